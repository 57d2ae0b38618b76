/*
 * Shows an exercise plan one step at a time. Each step is a JSON object whose "title" becomes the
 * subtitle and whose "photo" host-and-path is loaded over https with Picasso. With an active
 * network the plan comes from ActivityTypeNarmesh.jsonData and the step count from pictureCount.
 * Offline, both come from what was persisted per type in preferences. onCreate loads the entry at
 * position 0, and the two arrow buttons move through the plan through showNext and showPrevious,
 * which read the entry at the new position. Both arrows are disabled while a photo loads and
 * re-enabled by the Picasso callback, so position cannot change mid-load.
 */
package com.zalletia.diet;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySeeNarmesh extends AppCompatActivity {

    private TextView subtitleView;
    private ImageView leftButton, rightButton;
    private ImageView photoView;

    /**
     * Zero-based index of the step on screen; it stays equal to step - 1 because every forward or
     * back press changes both together.
     */
    public int position = 0;
    /**
     * Number of steps the forward arrow may reach; at 0 every forward press only reports the last
     * move.
     */
    private int totalCount = 0;
    /**
     * One-based counterpart of position, compared with totalCount to stop at the last step; with
     * totalCount 3 it runs 1, 2, 3.
     */
    public int step = 1;
    /**
     * Parsed plan shared by loadFromJson, showNext and showPrevious; replaced each time
     * loadFromJson parses successfully.
     */
    private JSONArray steps;
    private String photoPath = "";
    private String title = "";
    /**
     * Plan text saved for offline use for this screen's type, "" when the preference has no value.
     */
    private String savedJson = "";
    /**
     * Written by ActivityTypeNarmesh.fetchNarmeshPlan before this screen opens: the type whose
     * plan response is awaited.
     */
    public static int narmeshType;
    private SharedPreferences prefs;
    private Bundle extras;
    /**
     * Item count of the latest accepted plan response, written by ActivityTypeNarmesh and reset to
     * 0 in its onResume.
     */
    public static int pictureCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_narmesh);

        Log.i("sssge", "" + narmeshType);

        // Online, the count comes from the latest response. Offline, it comes from the count
        // persisted for this screen's "type" extra, and it is 0 if the type was never fetched.
        if (isOnline()) {
            totalCount = pictureCount;
        } else {
            // Example: a "type" extra of "3" reads the key "num_pic3" from the "photo_number"
            // preferences.
            totalCount = getSharedPreferences("photo_number", MODE_PRIVATE).getInt("num_pic" + getIntent().getStringExtra("type"), 0);
            Log.i("sssge", narmeshType + "/" + totalCount);
        }

        TextView txtShare = (TextView) findViewById(R.id.txt_main_share);
        TextView txtMenu = (TextView) findViewById(R.id.txt_main_menu);
        TextView txtTitle = (TextView) findViewById(R.id.txt_main_logo);
        final TextView pageTitle = (TextView) findViewById(R.id.txt_title);
        TextView txtBack = (TextView) findViewById(R.id.txt_back);
        txtShare.setVisibility(View.GONE);
        txtMenu.setVisibility(View.GONE);
        subtitleView = (TextView) findViewById(R.id.txt_subtitle);
        leftButton = (ImageView) findViewById(R.id.txt_left);
        rightButton = (ImageView) findViewById(R.id.txt_right);
        photoView = (ImageView) findViewById(R.id.img_photo);

        txtTitle.setTypeface(FontHelper.getTypeface(getBaseContext(), FontHelper.TEXT_FONT));
        subtitleView.setTypeface(FontHelper.getTypeface(getBaseContext(), FontHelper.TEXT_FONT));
        pageTitle.setTypeface(FontHelper.getTypeface(getBaseContext(), FontHelper.TEXT_FONT));
        txtBack.setTypeface(FontHelper.getTypeface(getBaseContext(), FontHelper.TEXT_FONT));

        txtTitle.setText("Exercise");
        txtTitle.setTextSize(15);

        pageTitle.setPadding(10, 10, 10, 10);

        extras = getIntent().getExtras();
        // Falls back to type "1" when the intent carries no extras at all.
        String type = "1";
        if (extras != null) {
            type = extras.getString("type");
        }
        // The offline plan is kept per type, e.g. type "2" reads "json_narmesh" from the
        // "narmesh_2" preferences.
        prefs = getSharedPreferences("narmesh_" + type, MODE_PRIVATE);
        savedJson = prefs.getString("json_narmesh", "");

        pageTitle.setText(ActivityTypeNarmesh.pendingTitle);

        if (isOnline()) {

            // Parses the shared response text and picks the entry at position 0; if the text does
            // not parse, the stack trace is printed and title and photoPath keep "".
            loadFromJson(ActivityTypeNarmesh.jsonData);
            subtitleView.setText(title);
            // The arrows stay disabled until Picasso reports success or error, so a press cannot
            // move position while the current photo is still loading.
            rightButton.setEnabled(false);
            leftButton.setEnabled(false);

            Picasso.with(G.appContext)
                    .load("https://" + photoPath)
                    .error(R.drawable.error_flat2)
                    .into(photoView, new Callback() {
                        @Override
                        public void onSuccess() {
                            rightButton.setEnabled(true);
                            leftButton.setEnabled(true);
                        }

                        @Override
                        public void onError() {
                            rightButton.setEnabled(true);
                            leftButton.setEnabled(true);
                            // On a failed load the error drawable is shown, and navigation is
                            // still re-enabled so the user can move to another step.
                            showMessageDialog("", "please check the internet connection and then try again");
                        }
                    });
        } else {
            if (savedJson.equals("") || savedJson == null) {
                showNoInternetDialog();
            } else {
                // dialogShown is static, so the offline notice appears once across all openings of
                // this screen rather than once per opening; nothing here resets it.
                if (dialogShown == 0) {
                    showOfflineDialog();
                    dialogShown++;
                }

                // Same steps as the online path, but reading the plan text saved for this type.
                loadFromJson(savedJson);
                subtitleView.setText(title);
                rightButton.setEnabled(false);
                leftButton.setEnabled(false);

                Picasso.with(G.appContext)
                        .load("https://" + photoPath)
                        .error(R.drawable.error_flat2)
                        .into(photoView, new Callback() {
                            @Override
                            public void onSuccess() {
                                rightButton.setEnabled(true);
                                leftButton.setEnabled(true);
                            }

                            @Override
                            public void onError() {
                                rightButton.setEnabled(true);
                                leftButton.setEnabled(true);
                                showMessageDialog("", "please check the internet connection and then try again");
                            }
                        });
            }
        }

        // The left arrow moves forward. Example with totalCount 3: presses take step from 1 to 2
        // to 3 while showNext moves position from 0 to 1 to 2, and a fourth press shows "Last
        // move".
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (step < totalCount) {
                    // step is raised before showNext runs, so the next press compares the new
                    // value with totalCount.
                    step++;
                    showNext(steps);
                } else {
                    showMessageDialog("!", "Last move");
                }

            }
        });

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The right arrow moves back and is allowed only while position is at least 1; on the
        // first step it shows "First move" instead.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (position >= 1) {
                    // step is lowered here and position inside showPrevious, which keeps position
                    // equal to step - 1.
                    step--;
                    showPrevious(steps);
                } else {
                    showMessageDialog("!", "First move");
                }

            }
        });

    }

    /**
     * Static guard for the offline notice, shared by every instance of this activity; see the
     * checks before each showOfflineDialog call.
     */
    static int dialogShown = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Parses the whole plan text into steps and takes title and photo from the entry at the
     * current position, so callers move position first and call this afterwards. A JSONException,
     * from bad text, an index outside the array or a missing key, is only printed, and fields not
     * yet assigned keep their previous values.
     */
    private void loadFromJson(String jsonString) {
        JSONObject jsonObject;
        try {
            steps = new JSONArray(jsonString);

            jsonObject = (JSONObject) steps.get(position);
            title = jsonObject.getString("title");
            photoPath = jsonObject.getString("photo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances one step. Online it reads the next entry from the array already in memory; offline
     * it re-parses savedJson through loadFromJson at the new position. Either way it sets the
     * subtitle and starts the photo load with both arrows locked.
     */
    private void showNext(final JSONArray steps) {
        if (isOnline()) {
            try {
                // Online, position moves first and the entry is read straight from the passed
                // array without parsing again.
                position++;

                JSONObject jsonObject = (JSONObject) steps.get(position);

                title = jsonObject.getString("title");
                photoPath = jsonObject.getString("photo");

                subtitleView.setText(title);
                rightButton.setEnabled(false);
                leftButton.setEnabled(false);

                Picasso.with(G.appContext)
                        .load("https://" + photoPath)
                        .error(R.drawable.error_flat2)
                        .into(photoView, new Callback() {
                            @Override
                            public void onSuccess() {
                                rightButton.setEnabled(true);
                                leftButton.setEnabled(true);
                            }

                            @Override
                            public void onError() {
                                rightButton.setEnabled(true);
                                leftButton.setEnabled(true);
                                showMessageDialog("!", "please check the internet connection and then try again");
                            }
                        });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Offline with nothing saved, only the no-internet dialog is shown and position is
            // left unchanged.
            if (savedJson.equals("") || savedJson == null) {
                showNoInternetDialog();
            } else {

                if (dialogShown == 0) {
                    showOfflineDialog();
                    dialogShown++;
                }

                // Incremented before loadFromJson because that method reads the entry at the
                // current position.
                position++;
                loadFromJson(savedJson);
                subtitleView.setText(title);
                rightButton.setEnabled(false);
                leftButton.setEnabled(false);

                Picasso.with(G.appContext)
                        .load("https://" + photoPath)
                        .error(R.drawable.error_flat2)
                        .into(photoView, new Callback() {
                            @Override
                            public void onSuccess() {
                                rightButton.setEnabled(true);
                                leftButton.setEnabled(true);
                            }

                            @Override
                            public void onError() {
                                rightButton.setEnabled(true);
                                leftButton.setEnabled(true);
                                showMessageDialog("!", "please check the internet connection and then try again");
                            }
                        });
            }
        }
    }

    /**
     * Mirror of showNext that moves one step back; the right-arrow handler has already checked
     * that position is at least 1.
     */
    private void showPrevious(final JSONArray steps) {
        if (isOnline()) {
            try {
                position--;

                JSONObject jsonObject = (JSONObject) steps.get(position);

                title = jsonObject.getString("title");
                photoPath = jsonObject.getString("photo");

                subtitleView.setText(title);
                rightButton.setEnabled(false);
                leftButton.setEnabled(false);

                Picasso.with(G.appContext)
                        .load("https://" + photoPath)
                        .error(R.drawable.error_flat2)
                        .into(photoView, new Callback() {
                            @Override
                            public void onSuccess() {
                                rightButton.setEnabled(true);
                                leftButton.setEnabled(true);
                            }

                            @Override
                            public void onError() {
                                rightButton.setEnabled(true);
                                leftButton.setEnabled(true);
                                showMessageDialog("!", "please check the internet connection and then try again");
                            }
                        });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Offline with nothing saved, only the no-internet dialog is shown and position is
            // left unchanged.
            if (savedJson.equals("") || savedJson == null) {
                showNoInternetDialog();
            } else {

                if (dialogShown == 0) {
                    showOfflineDialog();
                    dialogShown++;
                }

                // Decremented before loadFromJson, which reads the entry at the current position.
                position--;
                loadFromJson(savedJson);
                subtitleView.setText(title);
                rightButton.setEnabled(false);
                leftButton.setEnabled(false);

                Picasso.with(G.appContext)
                        .load("https://" + photoPath)
                        .error(R.drawable.error_flat2)
                        .into(photoView, new Callback() {
                            @Override
                            public void onSuccess() {
                                rightButton.setEnabled(true);
                                leftButton.setEnabled(true);
                            }

                            @Override
                            public void onError() {
                                rightButton.setEnabled(true);
                                leftButton.setEnabled(true);
                                showMessageDialog("!", "please check the internet connection and then try again");
                            }
                        });
            }
        }
    }

    /**
     * True for an active network that is connected or connecting. It is checked again on every
     * step move, so the source can switch between the live response and the saved plan partway
     * through.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Non-cancelable dialog on the shared dialog_ok layout, sized to 98% of the screen width; only
     * its button closes it.
     */
    private void showNoInternetDialog() {
        final Dialog dialog = new Dialog(this, R.style.PauseDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ok);

        dialog.setCancelable(false);

        // Example: a 1080-pixel-wide screen gives (int)(1080 * 0.98) = 1058 pixels.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
        dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView logo = (TextView) dialog.findViewById(R.id.txt_icon);
        TextView title = (TextView) dialog.findViewById(R.id.txt_title);
        TextView message = (TextView) dialog.findViewById(R.id.txt_matn);
        TextView buttonOk = (TextView) dialog.findViewById(R.id.txt_ok);

        logo.setTypeface(FontHelper.getTypeface(ActivitySeeNarmesh.this, FontHelper.ICON_FONT));

        title.setTypeface(FontHelper.getTypeface(ActivitySeeNarmesh.this, FontHelper.TEXT_FONT));
        buttonOk.setTypeface(FontHelper.getTypeface(ActivitySeeNarmesh.this, FontHelper.TEXT_FONT));
        message.setTypeface(FontHelper.getTypeface(ActivitySeeNarmesh.this, FontHelper.TEXT_FONT));

        logo.setText(getResources().getString(R.string.about));
        buttonOk.setText("Confirm");
        title.setText("Internet");
        message.setText("please check the internet connection and then try again");

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same dialog as showNoInternetDialog but with a caller-supplied title and body; used for the
     * step limits and for failed photo loads.
     */
    private void showMessageDialog(String titleText, String body) {
        final Dialog dialog = new Dialog(this, R.style.PauseDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ok);
        dialog.setCancelable(false);

        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
        dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView logo = (TextView) dialog.findViewById(R.id.txt_icon);
        TextView title = (TextView) dialog.findViewById(R.id.txt_title);
        TextView message = (TextView) dialog.findViewById(R.id.txt_matn);
        TextView buttonOk = (TextView) dialog.findViewById(R.id.txt_ok);

        logo.setTypeface(FontHelper.getTypeface(ActivitySeeNarmesh.this, FontHelper.ICON_FONT));

        title.setTypeface(FontHelper.getTypeface(ActivitySeeNarmesh.this, FontHelper.TEXT_FONT));
        buttonOk.setTypeface(FontHelper.getTypeface(ActivitySeeNarmesh.this, FontHelper.TEXT_FONT));
        message.setTypeface(FontHelper.getTypeface(ActivitySeeNarmesh.this, FontHelper.TEXT_FONT));

        logo.setText(getResources().getString(R.string.about));
        buttonOk.setText("OK");
        title.setText(titleText);
        message.setText(body);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same dialog layout telling the user the plan also works offline; the dialogShown checks keep
     * it to one showing while that counter stays above 0.
     */
    private void showOfflineDialog() {
        final Dialog dialog = new Dialog(this, R.style.PauseDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ok);

        dialog.setCancelable(false);

        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
        dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView logo = (TextView) dialog.findViewById(R.id.txt_icon);
        TextView title = (TextView) dialog.findViewById(R.id.txt_title);
        TextView message = (TextView) dialog.findViewById(R.id.txt_matn);
        TextView buttonOk = (TextView) dialog.findViewById(R.id.txt_ok);

        logo.setTypeface(FontHelper.getTypeface(ActivitySeeNarmesh.this, FontHelper.ICON_FONT));

        title.setTypeface(FontHelper.getTypeface(ActivitySeeNarmesh.this, FontHelper.TEXT_FONT));
        buttonOk.setTypeface(FontHelper.getTypeface(ActivitySeeNarmesh.this, FontHelper.TEXT_FONT));
        message.setTypeface(FontHelper.getTypeface(ActivitySeeNarmesh.this, FontHelper.TEXT_FONT));

        logo.setText(getResources().getString(R.string.about));
        buttonOk.setText("Confirm");
        title.setText("");
        message.setText("you also access to this part offline;but if the pictures are not shown ,It's neccessary to  turn on your internet device.");

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
