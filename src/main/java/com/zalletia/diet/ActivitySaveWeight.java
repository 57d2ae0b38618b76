/*
 * Shows the user's weight history as a bar chart, records new weights and runs a side drawer menu
 * that opens other screens and dialogs. The history lives in two SharedPreferences files,
 * "weight_list" holding floats and "date_list" holding strings, both keyed "1", "2", "3" and so
 * on; getWeightEntries and getDateLabels read them side by side, and refreshChart turns them into
 * bars with date labels on the x axis. On the first visit onCreate fetches the history from the
 * server through loadWeightHistory, which fills both files and redraws; later visits draw straight
 * from the stored values. A new weight goes card click, then ConfirmDialog, then registerWeight,
 * which appends to both files, redraws and sends the value to the server. Most menu rows play a
 * fade animation and do their work in its end callback.
 */
package com.zalletia.diet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.zalletia.diet.loader.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity that holds the chart, the drawer and the weight-recording flow. Its state is a mix
 * of view references, cached settings strings and two static fields for the pending weight.
 */
public class ActivitySaveWeight extends AppCompatActivity {
    public DrawerLayout drawerLayout;
    private Toolbar toolbar;
    ConfirmDialog weightDialog;
    /**
     * Each field is its own Animation instance built from the same fade resource. Menu rows 5 and
     * 6 and the settings row all share animSettings, and setAnimationListener replaces the
     * previous listener, so the row clicked last decides what runs when that fade ends.
     */
    Animation animWeight, animHelp, animMain, animExit, animSettings, animMenu, animDrawer, animShare;
    private TextView registerText, decText, notLowText;
    private View.OnClickListener dismissClickListener;
    /**
     * Whole-number part of the weight waiting to be recorded. registerWeight joins it with
     * weightFraction as whole + "." + fraction, so 75 and 5 give "75.5". Because it is static, one
     * value is shared by every instance of the activity and outlives any single screen.
     */
    public static int weightWhole;
    /**
     * Digits after the decimal point, placed after the dot as they are. A value of 5 reads as .5,
     * and a value of 12 reads as .12, not as 1.2.
     */
    public static int weightFraction;
    private CardView regWeightCard, nonDecWeightCard;
    private SharedPreferences weightListPrefs;
    private SharedPreferences settingsPrefs;
    /**
     * Copies of the profile settings, read once in onCreate. A missing key becomes "". Later
     * writes to "weightKG" or "weightG" do not refresh these copies, so showProfileDialog and
     * uploadCurrentWeight see the values from when the activity was created.
     */
    private String height, age, weightKg, weightGrams, sex, handedness, activityLevel, dietType;
    /**
     * Phone number used as the account key in server URLs. It is overwritten in onCreate from the
     * "mobile" setting.
     */
    String mobile = "";
    private BarChart chartView;
    /**
     * Set to 1 when the next arrow scrolls to the newest bars and to 2 when the previous arrow
     * scrolls back to the start.
     */
    int chartPage = 1;

    private ImageView nextButton;
    private ImageView prevButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_weight);

        nextButton = (ImageView) findViewById(R.id.nextn);
        prevButton = (ImageView) findViewById(R.id.pren);

        // The paging arrows stay hidden until refreshChart finds at least ten dates, which is more
        // than the ten-bar visible window can show at once.
        nextButton.setVisibility(View.INVISIBLE);
        prevButton.setVisibility(View.INVISIBLE);

        // "weight_list" holds the weight series. "setting" holds the profile, the account's mobile
        // and the screen flags such as "mNumsWeight" and "btnno".
        weightListPrefs = getSharedPreferences("weight_list", Context.MODE_PRIVATE);
        settingsPrefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // All profile values are stored as strings. Codes such as "active", "rejimType" and "sex"
        // are turned into words only in showProfileDialog.
        height = settingsPrefs.getString("ghad", "");
        age = settingsPrefs.getString("old", "");
        weightKg = settingsPrefs.getString("weightKG", "");
        weightGrams = settingsPrefs.getString("weightG", "");
        sex = settingsPrefs.getString("sex", "");
        activityLevel = settingsPrefs.getString("active", "");
        dietType = settingsPrefs.getString("rejimType", "");
        handedness = settingsPrefs.getString("hand", "");
        mobile = settingsPrefs.getString("mobile", "");


        TextView logoText = (TextView) findViewById(R.id.txt_main_logo);

        chartView = (BarChart) findViewById(R.id.barChart);

        SharedPreferences.Editor editor = settingsPrefs.edit();

        // on the first visit the weight history is fetched from the server
        if (!settingsPrefs.contains("mNumsWeight")) {
            // The flag is written before the request is queued. A later visit therefore takes the
            // local branch even if this fetch fails or finds nothing.
            editor.putInt("mNumsWeight", 1);
            editor.apply();

            // The fetch is asynchronous and its response handler draws the chart, so on this path
            // the chart gets no data from onCreate itself.
            loadWeightHistory();
        } else {
            // On local visits the chart is built from stored values, then cleared with
            // chart.clear() and built again from the same data. The response handler of
            // loadWeightHistory uses the same three-call sequence.
            refreshChart();

            chartView.clear();
            refreshChart();
        }

        // Default pending weight of 75.5, which is what registerWeight records unless other code
        // changes the static fields first.
        weightWhole = 75;
        weightFraction = 5;

        regWeightCard = (CardView) findViewById(R.id.regWeight);
        nonDecWeightCard = (CardView) findViewById(R.id.non_dec_weight);
        decText = (TextView) findViewById(R.id.txtDec);

        // "btnno" is written when the non-decreasing-weight card is used. From then on the card
        // and its caption stay hidden on every visit.
        if (getSharedPreferences("setting", MODE_PRIVATE).contains("btnno")) {
            nonDecWeightCard.setVisibility(View.GONE);
            decText.setVisibility(View.GONE);
        }

        animMenu = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        animMain = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        animHelp = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        animDrawer = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        animWeight = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        animExit = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        animSettings = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        animShare = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);

        toolbar = (Toolbar) findViewById(R.id.app_bar);

        TextView shareText = (TextView) findViewById(R.id.txt_main_share);
        TextView menuButtonText = (TextView) findViewById(R.id.txt_main_menu);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        menuButtonText.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        shareText.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        logoText.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        registerText = (TextView) findViewById(R.id.txtreg);
        registerText.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        decText.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));


        TextView menuText0 = (TextView) findViewById(R.id.txt_menu0);
        TextView menuText1 = (TextView) findViewById(R.id.txt_menu1);
        TextView menuText2 = (TextView) findViewById(R.id.txt_menu2);
        TextView menuText3 = (TextView) findViewById(R.id.txt_menu3);
        TextView menuText4 = (TextView) findViewById(R.id.txt_menu4);
        TextView menuText5 = (TextView) findViewById(R.id.txt_menu5);
        TextView menuText7 = (TextView) findViewById(R.id.txt_menu7);
        TextView menuTextP = (TextView) findViewById(R.id.txt_menup);


        LinearLayout menuLayout0 = (LinearLayout) findViewById(R.id.lin_menu0);
        LinearLayout menuLayout1 = (LinearLayout) findViewById(R.id.lin_menu1);
        LinearLayout menuLayout2 = (LinearLayout) findViewById(R.id.lin_menu2);
        LinearLayout menuLayout3 = (LinearLayout) findViewById(R.id.lin_menu3);
        LinearLayout menuLayout4 = (LinearLayout) findViewById(R.id.lin_menu4);
        LinearLayout menuLayout5 = (LinearLayout) findViewById(R.id.lin_menu5);
        LinearLayout menuLayout6 = (LinearLayout) findViewById(R.id.lin_menu6);
        LinearLayout menuLayout7 = (LinearLayout) findViewById(R.id.lin_menu7);
        LinearLayout menuLayoutSetting = (LinearLayout) findViewById(R.id.lin_menu_setting);

        TextView menuAweText0 = (TextView) findViewById(R.id.txt_menu_awe0);
        TextView menuAweText1 = (TextView) findViewById(R.id.txt_menu_awe1);
        TextView menuAweText2 = (TextView) findViewById(R.id.txt_menu_awe2);
        TextView menuAweText3 = (TextView) findViewById(R.id.txt_menu_awe3);
        TextView menuAweText4 = (TextView) findViewById(R.id.txt_menu_awe4);
        TextView menuAweText5 = (TextView) findViewById(R.id.txt_menu_awe5);
        TextView menuAweText6 = (TextView) findViewById(R.id.txt_menu_awe6);
        TextView menuAweText7 = (TextView) findViewById(R.id.txt_menu_awe7);
        TextView menuAweTextP = (TextView) findViewById(R.id.txt_menu_awe_p);

        notLowText = (TextView) findViewById(R.id.txt_5);
        // Called after nonDecWeightCard and notLowText have been looked up, because its response
        // handler changes their visibility.
        loadNotLowStatus();

        menuText0.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        menuText1.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        menuText2.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        menuText3.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        menuText4.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        menuText5.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        menuTextP.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        menuText7.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));

        menuAweText0.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        menuAweText1.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        menuAweText2.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        menuAweText3.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        menuAweText4.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        menuAweText5.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        menuAweText6.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        menuAweText7.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        menuAweTextP.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        notLowText.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));

        // Given to ConfirmDialog as its confirm action. It relies on the weightDialog field, which
        // is assigned in the register card's click handler before the dialog is shown, then
        // records the weight through registerWeight.
        dismissClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                weightDialog.dismiss();
                registerWeight();
            }
        };

        //view Listener
        menuButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuButtonText.startAnimation(animMenu);

                // The listener is attached right after the animation starts, and onAnimationEnd
                // opens or closes the drawer depending on its current state.
                animMenu.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        toggleDrawer();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        // Row 0 returns to MainPage once its fade ends.
        menuLayout0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuLayout0.startAnimation(animMain);

                animMain.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Intent intent = new Intent(ActivitySaveWeight.this, MainPage.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        menuLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuLayout1.startAnimation(animHelp);
                animHelp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Intent intent = new Intent(ActivitySaveWeight.this, ActivityHelp.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


            }
        });

        // Row 2 only closes the drawer.
        menuLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuLayout2.startAnimation(animDrawer);

                animDrawer.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        closeDrawer();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        // Row 3 asks whether to re-enter the profile data. Saying yes wipes the stored profile.
        menuLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuLayout3.startAnimation(animWeight);
                animWeight.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showEditDataDialog();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        // Row 4 opens the exit page activity.
        menuLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuLayout4.startAnimation(animExit);
                animExit.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Intent intent = new Intent(ActivitySaveWeight.this, ActivityExitPage.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        // Row 5 asks for confirmation before closing the app.
        menuLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuLayout5.startAnimation(animSettings);
                animSettings.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showExitDialog();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        // Row 6 shows the server-loaded question text in a scrolling dialog.
        menuLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuLayout6.startAnimation(animSettings);
                animSettings.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showFaqDialog();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        // The settings row shows the cached profile values in a dialog.
        menuLayoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuLayoutSetting.startAnimation(animSettings);
                animSettings.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showProfileDialog();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        // The connection is checked before anything else. Without a network only the message
        // dialog appears and no weight is stored locally or sent.
        regWeightCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isNetworkAvailable()) {
                    weightDialog = new ConfirmDialog(ActivitySaveWeight.this, dismissClickListener);

                    weightDialog.show();

                    // setLayout makes the dialog span the full width. If the dialog has no window
                    // it is dismissed straight away.
                    Window window = weightDialog.getWindow();
                    if (window != null) {
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        weightDialog.dismiss();
                    }
                } else {
                    showMessageDialog("!", "please check the internet connection and then try again");
                }

            }
        });
        // Sets "btnno" so onCreate hides this card on later visits. It also removes the stored
        // diet entry and the "res_jaygozin" value, then opens MainPage with a "changeCET" extra,
        // all after the fade ends.
        nonDecWeightCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                nonDecWeightCard.startAnimation(animWeight);
                animWeight.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        settingsPrefs.edit().putString("btnno", "1").apply();
                        // The file name and key for the stored diet come from string resources, so
                        // they must match whatever reads them elsewhere in the app.
                        getSharedPreferences(getString(R.string.main_rejim_file), MODE_PRIVATE).edit().remove(getString(R.string.main_rejim_key)).apply();
                        getSharedPreferences("jaygozine_", MODE_PRIVATE).edit().remove("res_jaygozin").apply();

                        Intent intent = new Intent(ActivitySaveWeight.this, MainPage.class);
                        intent.putExtra("changeCET", "changeCET");
                        startActivity(intent);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        menuLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuLayout7.startAnimation(animShare);
                animShare.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {


                        // Shares the app's share text as plain text through the system chooser.
                        String shareBody = getResources().getString(R.string.share_app);

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");

                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "ارسال لینک دانلود برنامه از طریق"));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    /**
     * Posts the call to the UI thread so it can be used from any thread. END gravity matches the
     * side where the drawer is attached.
     */
    public void openDrawer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });
    }

    /**
     * Same as openDrawer but closing, also posted to the UI thread.
     */
    public void closeDrawer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(GravityCompat.END);
            }
        });
    }

    /**
     * The open check runs on the calling thread, then openDrawer or closeDrawer posts the change.
     */
    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    /**
     * Confirmation dialog for quitting. Yes calls finishAffinity, which finishes this activity and
     * the activities below it in the task that share its affinity. No just dismisses the dialog.
     */
    private void showExitDialog() {

        final Dialog dialog = new Dialog(ActivitySaveWeight.this, R.style.PauseDialog);
        Window window = dialog.getWindow();
        // requestFeature must come before setContentView, otherwise Android throws because content
        // has already been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.setCancelable(true);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Uses 98% of the screen width, truncated to an int. On a 1080 px wide screen that is
        // 1058.4, which becomes 1058.
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.98);
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView dialogTextIcon = (TextView) dialog.findViewById(R.id.txt_icon);
        TextView dialogTextTitle = (TextView) dialog.findViewById(R.id.txt_dialog_title);
        TextView dialogTextTitle1 = (TextView) dialog.findViewById(R.id.txt_dialog_title1);
        TextView yesButton = (TextView) dialog.findViewById(R.id.txt_dialog_yes);
        TextView noButton = (TextView) dialog.findViewById(R.id.txt_dialog_no);

        dialogTextIcon.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        dialogTextTitle.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        dialogTextTitle1.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        yesButton.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        noButton.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivityCompat.finishAffinity(ActivitySaveWeight.this);

            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Reuses the exit dialog layout with new texts. Yes notifies the server, deletes every stored
     * profile key and sends the user to Activity3 to enter the data again. No only dismisses.
     */
    private void showEditDataDialog() {

        final Dialog dialog = new Dialog(ActivitySaveWeight.this, R.style.PauseDialog);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.setCancelable(true);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.98);
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView dialogTextIcon = (TextView) dialog.findViewById(R.id.txt_icon);
        TextView dialogTextTitle = (TextView) dialog.findViewById(R.id.txt_dialog_title);
        TextView dialogTextTitle1 = (TextView) dialog.findViewById(R.id.txt_dialog_title1);
        TextView yesButton = (TextView) dialog.findViewById(R.id.txt_dialog_yes);
        TextView noButton = (TextView) dialog.findViewById(R.id.txt_dialog_no);

        dialogTextIcon.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        dialogTextTitle.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        dialogTextTitle1.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        yesButton.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        noButton.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));

        dialogTextIcon.setText(getResources().getString(R.string.accounts));
        dialogTextIcon.setTextColor(getResources().getColor(R.color.colorPrimary));

        noButton.setText("No");
        yesButton.setText("Yes");
        dialogTextTitle.setText("Editing data");
        dialogTextTitle1.setText("");
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The mobile is read before the removals below, and "mobile" is not among the keys
                // removed, so the account key survives the reset.
                requestChangeInfo(settingsPrefs.getString("mobile", ""));

                // Each key is removed with its own editor and a synchronous commit, so the file is
                // written once per key, nine times in all, before Activity3 starts.
                settingsPrefs.edit().remove("ghad").commit();
                settingsPrefs.edit().remove("old").commit();
                settingsPrefs.edit().remove("weightKG").commit();
                settingsPrefs.edit().remove("weightG").commit();
                settingsPrefs.edit().remove("sex").commit();
                settingsPrefs.edit().remove("active").commit();
                settingsPrefs.edit().remove("rejimType").commit();
                settingsPrefs.edit().remove("hand").commit();
                settingsPrefs.edit().remove("CET").commit();

                Intent intent = new Intent(ActivitySaveWeight.this, Activity3.class);
                startActivity(intent);

            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Records the pending weight. It shows a confirmation dialog, appends the weight and today's
     * date to the two history files, redraws the chart and sends the value to the server. The
     * profile's "weightKG" and "weightG" are only updated when OK is pressed in that dialog.
     */
    private void registerWeight() {

        final Dialog dialog = new Dialog(ActivitySaveWeight.this, R.style.PauseDialog);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ok);
        dialog.setCancelable(true);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.98);
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView dialogTextIcon = (TextView) dialog.findViewById(R.id.txt_icon);
        TextView dialogTitleView = (TextView) dialog.findViewById(R.id.txt_title);
        TextView dialogTextView = (TextView) dialog.findViewById(R.id.txt_matn);
        TextView okButton = (TextView) dialog.findViewById(R.id.txt_ok);

        dialogTextIcon.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        dialogTitleView.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        okButton.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        dialogTextView.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));

        dialogTextIcon.setText(getResources().getString(R.string.weight));
        okButton.setText("OK");
        dialogTitleView.setText("");

        dialogTextView.setText("Registration done");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();


                // Reopens the same "setting" file through the application context and reassigns
                // the field before writing.
                settingsPrefs = G.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor edtWeight = settingsPrefs.edit();


                // The whole and fractional parts are stored as separate strings, which is the
                // format the profile and uploadCurrentWeight read back.
                edtWeight.putString("weightKG", "" + weightWhole);
                edtWeight.putString("weightG", "" + weightFraction);

                edtWeight.commit();


            }
        });
        dialog.show();

        // Clears the old chart data before the history files change, and refreshChart below draws
        // it again.
        chartView.clear();

        // Builds "75.5" from 75 and 5. Float.valueOf then parses that string for storage.
        String weightStr = weightWhole + "." + weightFraction;
        SharedPreferences weightListPrefs = getSharedPreferences("weight_list", Context.MODE_PRIVATE);
        SharedPreferences.Editor edtWeight = weightListPrefs.edit();

        // store the weight under the first free index
        for (int i = 1; i < 300; i++) {
            if (!weightListPrefs.contains("" + i)) {

                edtWeight.putFloat("" + i, Float.valueOf(weightStr));


                edtWeight.apply();
                break;
            }
        }

        // Splitting on "/" and joining the first three parts keeps a three-part date as it is and
        // drops any further parts, so "a/b/c/d" becomes "a/b/c". Fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String dateStr = DateHelper.getCurrentDate();

        String[] separated = dateStr.split("/");

        String date = separated[0] + "/" + separated[1] + "/" + separated[2];

        SharedPreferences datePrefs = getSharedPreferences("date_list", Context.MODE_PRIVATE);
        SharedPreferences.Editor edtDate = datePrefs.edit();

        // The date index is searched separately from the weight index. Bar n and label n line up
        // only while both files hold the same number of keys.
        for (int i = 1; i < 300; i++) {
            if (!datePrefs.contains("" + i)) {

                edtDate.putString("" + i, date);


                edtDate.apply();
                break;
            }
        }

        // apply() updates the in-memory preferences right away, so the reads inside refreshChart
        // already see the new entries even before the disk write finishes.
        refreshChart();


        // The request is built from the static weight fields and this date, not from the stored
        // string.
        sendWeightUpdate(date);
    }

    /**
     * Tells the server that this mobile's profile is being re-entered. Both the response and any
     * error are ignored, and the mobile is placed in the query string exactly as stored.
     */
    private void requestChangeInfo(String mobile) {
        String url = G.serverUrl + "/changeInfo.php?mobile=" + mobile;


        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        G.getInstance().addToRequestQueue(jsArrayRequest);
    }

    /**
     * Fills a profile dialog from the values cached in onCreate. Activity level codes 1 to 4
     * become low to very high, diet codes 1 and 2 become the two diet names, and sex codes 0 and 1
     * become Female and Male. An unknown or empty code leaves that line with whatever the layout
     * already shows.
     */
    private void showProfileDialog() {

        final Dialog dialog = new Dialog(ActivitySaveWeight.this, R.style.PauseDialog);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_profile);
        dialog.setCancelable(true);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // This dialog uses 95% of the screen width, slightly narrower than the 98% used by the
        // others.
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.95);
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView p1TextView = (TextView) dialog.findViewById(R.id.txt_p1);
        TextView p2TextView = (TextView) dialog.findViewById(R.id.txt_p2);
        TextView p3TextView = (TextView) dialog.findViewById(R.id.txt_p3);
        TextView p4TextView = (TextView) dialog.findViewById(R.id.txt_p4);
        TextView p5TextView = (TextView) dialog.findViewById(R.id.txt_p5);
        TextView p6TextView = (TextView) dialog.findViewById(R.id.txt_p6);
        TextView p7TextView = (TextView) dialog.findViewById(R.id.txt_p7);
        TextView ptTextView = (TextView) dialog.findViewById(R.id.txt_p_t1);
        TextView ptTextView2 = (TextView) dialog.findViewById(R.id.txt_p_t2);
        TextView ptTextView3 = (TextView) dialog.findViewById(R.id.txt_p_t3);
        TextView ptTextView4 = (TextView) dialog.findViewById(R.id.txt_p_t4);
        TextView ptTextView5 = (TextView) dialog.findViewById(R.id.txt_p_t5);
        TextView ptTextView6 = (TextView) dialog.findViewById(R.id.txt_p_t6);
        TextView ptTextView7 = (TextView) dialog.findViewById(R.id.txt_p_t7);
        TextView edtButton = (TextView) dialog.findViewById(R.id.txt_p_edit);
        TextView exitButton = (TextView) dialog.findViewById(R.id.txt_p_exit);
        EditText editText = (EditText) dialog.findViewById(R.id.edt_p);

        p1TextView.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        p2TextView.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        p3TextView.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        p4TextView.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        p5TextView.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        p6TextView.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        p7TextView.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        ptTextView.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        ptTextView2.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        ptTextView3.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        ptTextView4.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        ptTextView5.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        ptTextView6.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        ptTextView7.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        edtButton.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        exitButton.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        editText.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));

        ptTextView.setText(height);
        ptTextView2.setText(weightKg);
        ptTextView3.setText(age);

        // The checks are independent ifs, but since each compares against a different literal, at
        // most one of them sets the text.
        if (activityLevel.equals("1")) {
            ptTextView4.setText("low");
        }
        if (activityLevel.equals("2")) {
            ptTextView4.setText("medium");
        }
        if (activityLevel.equals("3")) {
            ptTextView4.setText("high");
        }
        if (activityLevel.equals("4")) {
            ptTextView4.setText("very high");
        }

        if (dietType.equals("1")) {
            ptTextView5.setText("weight lose diet");
        }
        if (dietType.equals("2")) {
            ptTextView5.setText("weight stabilization diet");
        }

        if (sex.equals("0")) {
            ptTextView6.setText("Female");
        }
        if (sex.equals("1")) {
            ptTextView6.setText("Male");
        }

        ptTextView7.setText(handedness);

        // Opens the edit confirmation on top. The profile dialog stays open underneath.
        edtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showEditDataDialog();
            }
        });

        // The exit page is started first, then this dialog is dismissed.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySaveWeight.this, ActivityExitPage.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a scrolling dialog whose body text is filled in later by loadFaq, plus a text that
     * opens the privacy policy page in a browser.
     */
    private void showFaqDialog() {

        final Dialog dialog = new Dialog(ActivitySaveWeight.this, R.style.PauseDialog);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ok_scrool2);
        dialog.setCancelable(true);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.98);
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView dialogTextIcon = (TextView) dialog.findViewById(R.id.txt_icon);
        TextView dialogTitleView = (TextView) dialog.findViewById(R.id.txt_title);
        TextView dialogTextView = (TextView) dialog.findViewById(R.id.txt_matn);
        TextView okButton = (TextView) dialog.findViewById(R.id.txt_ok);
        TextView urlText = (TextView) dialog.findViewById(R.id.txt_url);
        AVLoadingIndicatorView avLoadingIndicatorView = (AVLoadingIndicatorView) dialog.findViewById(R.id.avloading);

        dialogTextIcon.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        dialogTitleView.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        okButton.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        dialogTextView.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        urlText.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));

        // The request only starts here. Its response arrives on the main thread after the dialog
        // is shown and replaces the body text.
        loadFaq(avLoadingIndicatorView, dialogTextView);
        dialogTextIcon.setText("");
        okButton.setText("Close");
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        urlText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Opens the policy page with ACTION_VIEW in whatever app handles web URLs.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://diet-server.example/privacypolicy/"));
                startActivity(myIntent);
            }
        });

        dialog.show();
    }

    /**
     * Shows the spinner, fetches the FAQ array and puts the "faq_question" of its first element
     * into the dialog. On a network error it hides the spinner and shows the connection message.
     * Other elements of the array are not read.
     */
    private void loadFaq(final AVLoadingIndicatorView avLoadingIndicatorView, final TextView dialogTextView) {

        avLoadingIndicatorView.setVisibility(View.VISIBLE);
        String url = G.serverUrl + "/getFaq.php";

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                avLoadingIndicatorView.setVisibility(View.GONE);

                try {
                    // An empty array or a missing field throws JSONException, which is only
                    // logged. By then the spinner is already hidden and the body keeps its layout
                    // text.
                    JSONObject jsonObject = (JSONObject) response.get(0);
                    String question = jsonObject.getString("faq_question");
                    dialogTextView.setText(question);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                avLoadingIndicatorView.setVisibility(View.GONE);
                showMessageDialog("!", "please check the internet connection and then try again");
            }
        });
        G.getInstance().addToRequestQueue(jsArrayRequest);

    }

    /**
     * Asks the server for this mobile's "notlow" flag. On a response that parses, the
     * non-decreasing-weight card and its caption are set invisible. On a network error their
     * visibility is left unchanged.
     */
    private void loadNotLowStatus() {
        String url = G.serverUrl + "/notlow.php?mobile=" + settingsPrefs.getString("mobile", "");

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                try {
                    JSONObject jsonObject = (JSONObject) response.get(0);
                    String state = jsonObject.getString("notlow");

                    if (state.equals("1")) {
                        nonDecWeightCard.setVisibility(View.INVISIBLE);
                        notLowText.setVisibility(View.INVISIBLE);
                    } else {
                        nonDecWeightCard.setVisibility(View.INVISIBLE);
                        notLowText.setVisibility(View.INVISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        G.getInstance().addToRequestQueue(jsArrayRequest);
    }

    /**
     * Turns the stored weight series into bar entries, with key i becoming x = i - 1. Keys "1" to
     * "3" give bars at x 0, 1 and 2. Reading stops at the first missing key, and at most 299 keys
     * are read.
     */
    private ArrayList<BarEntry> getWeightEntries() {
        ArrayList<BarEntry> entries = new ArrayList<>();
        SharedPreferences weightListPrefs = getSharedPreferences("weight_list", Context.MODE_PRIVATE);

        if (weightListPrefs.contains("1")) {
            for (int i = 1; i < 300; i++) {
                if (weightListPrefs.contains("" + i)) {


                    float weight = weightListPrefs.getFloat("" + i, 0f);

                    entries.add(new BarEntry(i - 1, weight));
                } else {
                    break;
                }
            }
        } else {
            // no history yet: show the weight from the settings, or zero
            settingsPrefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
            String weightKG = settingsPrefs.getString("weightKG", "");
            String weightG = settingsPrefs.getString("weightG", "");
            if (weightKG != null && weightG != null) {
                if (!weightKG.equals("") && !weightG.equals("")) {
                    Float weightFloat = Float.parseFloat(weightKg + "." + weightGrams);
                    entries.add(new BarEntry(0f, weightFloat));
                } else {
                    // A single zero bar keeps the chart with one entry that lines up with the one
                    // fallback label from getDateLabels.
                    entries.add(new BarEntry(0f, 0f));
                }
            } else {
                entries.add(new BarEntry(0f, 0f));
            }
        }

        return entries;
    }

    /**
     * Reads the stored dates in the same contiguous key order as getWeightEntries, so label index
     * i names the bar at x = i. With no stored dates it returns one label with today's date.
     */
    public String[] getDateLabels() {
        String[] dateLabels = new String[0];
        SharedPreferences dateListPrefs = getSharedPreferences("date_list", Context.MODE_PRIVATE);
        if (dateListPrefs.contains("1")) {
            List<String> strings = new ArrayList<>();
            for (int i = 1; i < 300; i++) {
                if (dateListPrefs.contains("" + i)) {
                    String date = dateListPrefs.getString("" + i, "");
                    strings.add(date);

                } else {
                    break;
                }
            }

            // Copies the list into an array of exactly the found size, which
            // IndexAxisValueFormatter and setLabelCount need.
            dateLabels = new String[strings.size()];


            for (int i = 0; i < strings.size(); i++) {
                dateLabels[i] = strings.get(i);
            }

        } else {
            // The same three-part split used in registerWeight, so the fallback label has the same
            // format as stored dates.
            String dateStr = DateHelper.getCurrentDate();

            String[] separated = dateStr.split("/");

            String date = separated[0] + "/" + separated[1] + "/" + separated[2];
            dateLabels = new String[]{date};
        }

        return dateLabels;
    }

    /**
     * Rebuilds the whole chart from the stored series. It makes one bar data set, labels the x
     * axis by index with the dates, shows at most ten bars at a time and scrolls to the newest.
     * The arrow listeners are attached again on each call and capture this call's label array.
     */
    public void refreshChart() {

        final BarDataSet set = new BarDataSet(getWeightEntries(), "");
        set.setBarBorderWidth(.9f);
        set.setValueTextSize(13f);
        // MATERIAL_COLORS has several colors, and the data set cycles through them bar by bar.
        set.setColors(ColorTemplate.MATERIAL_COLORS);


        BarData data = new BarData(set);
        data.setValueFormatter(new WeightValueFormatter());
        // Each bar uses 0.6 of its one-unit slot, leaving a gap between bars. Value labels are
        // formatted by WeightValueFormatter.
        data.setBarWidth(0.6f);


        XAxis xAxis = chartView.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        final String[] dateLabels = getDateLabels();


        // Maps each x value to the label at that index. x = 2 shows dateLabels[2]. Positions
        // outside the array get an empty label.
        IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(dateLabels);

        // A granularity of 1 keeps axis labels on whole x values, so every label falls on a bar
        // index rather than between two dates.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setLabelCount(dateLabels.length);
        xAxis.setTextSize(12f);
        // Turning the labels by -90 degrees makes them vertical so long date strings do not
        // overlap.
        xAxis.setLabelRotationAngle(-90f);

        chartView.getAxisRight().setEnabled(false);
        chartView.getAxisRight().setDrawLabels(false);

        chartView.getAxisLeft().setTextSize(17f);


        chartView.setData(data);

        Description description = new Description();
        description.setText("");
        chartView.setDescription(description);
        chartView.getLegend().setEnabled(false);
        // setFitBars pads the x range by half a bar width so the first and last bars are not cut
        // off.
        chartView.setFitBars(true); // make the x-axis fit exactly all bars
        // No more than ten x units are visible at once, and more bars than that scroll. This is
        // the threshold that shows the arrows below.
        chartView.setVisibleXRangeMaximum(10f);

        chartView.getAxisLeft().setEnabled(false);
        chartView.getAxisLeft().setDrawAxisLine(false);
        chartView.getAxisLeft().setDrawLabels(false);
        chartView.getAxisLeft().setDrawGridLines(false);
        chartView.getXAxis().setDrawGridLines(false);

        // Animates the x axis over 2500 ms and the y axis over 3000 ms.
        chartView.animateXY(2500, 3000);

        // Moves the left edge of the viewport to the last date index, which scrolls the view to
        // the newest bars.
        chartView.moveViewTo(dateLabels.length - 1, chartView.getBarData().getYMax(), YAxis.AxisDependency.RIGHT);

        chartView.setBackgroundColor(Color.WHITE);

        // With ten or more dates the arrows appear. Below ten, they keep whatever visibility they
        // already had.
        if (dateLabels.length >= 10) {

            nextButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
        }


        // Jumps back to the newest bars, then hides this arrow and shows the previous one.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                chartPage = 1;
                chartView.moveViewTo(dateLabels.length - 1, chartView.getBarData().getYMax(), YAxis.AxisDependency.RIGHT);
                nextButton.setVisibility(View.INVISIBLE);
                prevButton.setVisibility(View.VISIBLE);
            }
        });

        // Moving the left edge to x = -1 scrolls to the first bar. After that only the next arrow
        // is shown.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                chartPage = 2;
                chartView.moveViewTo(-1f, chartView.getBarData().getYMax(), YAxis.AxisDependency.RIGHT);
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Forces a redraw with the new data and settings.
        chartView.invalidate();
    }

    /**
     * Fetches the saved history for this mobile. newweight=0 asks for a read without a new value.
     * A reply of "0" means there is no history, so today's date is stored as entry "1" and the
     * profile weight is stored and uploaded as the first point. Any other reply is parsed as an
     * array of {date, weight} objects. Network errors are ignored.
     */
    private void loadWeightHistory() {

        SharedPreferences settingPref = getSharedPreferences("setting", Context.MODE_PRIVATE);
        String mobile = settingPref.getString("mobile", "");
        String url = G.serverUrl + "/UpdateWeight.php?newweight=0&mobile=" + mobile;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("objsf", response);
                        // "0" means the server has no saved history
                        if (!response.equals("0")) {
                            SharedPreferences datePrefs = getSharedPreferences("date_list", Context.MODE_PRIVATE);
                            SharedPreferences weightPrefs = getSharedPreferences("weight_list", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edtDate = datePrefs.edit();
                            SharedPreferences.Editor edtWeight = weightPrefs.edit();

                            JSONArray jsonArray;

                            try {
                                jsonArray = new JSONArray(response);
                                // Element i is stored under key i + 1, so the server's order
                                // becomes the bar order. Keys beyond the array's length that were
                                // already stored are not removed.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject;


                                    // A malformed element is skipped, but its key stays empty, and
                                    // both readers stop at the first missing key.
                                    try {
                                        jsonObject = jsonArray.getJSONObject(i);
                                        edtDate.putString("" + (i + 1), jsonObject.getString("date"));
                                        edtWeight.putFloat("" + (i + 1), Float.valueOf(jsonObject.getString("weight")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Both files are applied only after the loop, so the chart below
                                // sees the full series at once.
                                edtDate.apply();
                                edtWeight.apply();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {

                            // Seeds a history that has no stored entries. Date key "1" is written
                            // here, and uploadCurrentWeight writes weight key "1" so the pair
                            // stays aligned.
                            String dateStr = DateHelper.getCurrentDate();

                            String[] separated = dateStr.split("/");

                            String date = separated[0] + "/" + separated[1] + "/" + separated[2];

                            SharedPreferences datePrefs = getSharedPreferences("date_list", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edtDate = datePrefs.edit();
                            edtDate.putString("1", date);
                            edtDate.apply();
                            uploadCurrentWeight(date);
                        }

                        // Runs for both branches, after the stores are updated. It uses the same
                        // build, clear and rebuild sequence as onCreate.
                        refreshChart();

                        chartView.clear();
                        refreshChart();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        G.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Sends the weight just recorded, built from weightWhole and weightFraction, along with its
     * date. Both the response and any error are ignored.
     */
    private void sendWeightUpdate(String date) {
        String url = G.serverUrl + "/UpdateWeight.php?mobile=" + mobile + "&newweight=" + weightWhole + "." + weightFraction + "&updateTime=" + date;

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        G.getInstance().addToRequestQueue(jsArrayRequest);
    }

    /**
     * Stores the profile weight as the first history point and sends it to the server with the
     * given date. The value is built from weightKg and weightGrams read in onCreate, so empty
     * settings give "." and Float.valueOf throws NumberFormatException.
     */
    private void uploadCurrentWeight(String date) {

        // Clears the chart before weight key "1" changes. The caller then redraws.
        chartView.clear();

        Float weightFloat = Float.valueOf(weightKg + "." + weightGrams);
        SharedPreferences weightListPref = getSharedPreferences("weight_list", Context.MODE_PRIVATE);
        SharedPreferences.Editor edtWeightList = weightListPref.edit();
        edtWeightList.putFloat("1", weightFloat);
        edtWeightList.apply();

        String url = G.serverUrl + "/UpdateWeight.php?mobile=" + mobile + "&newweight=" + weightKg + "." + weightGrams + "&updateTime=" + date;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }

        });
        G.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Shows a one-button message. setCancelable(false) means back or an outside tap does not close
     * it, only OK does.
     */
    private void showMessageDialog(String title, String matn) {

        final Dialog dialog = new Dialog(ActivitySaveWeight.this, R.style.PauseDialog);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ok);
        dialog.setCancelable(false);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.98);
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView dialogTextIcon = (TextView) dialog.findViewById(R.id.txt_icon);
        TextView dialogTitleView = (TextView) dialog.findViewById(R.id.txt_title);
        TextView dialogTextView = (TextView) dialog.findViewById(R.id.txt_matn);
        TextView okButton = (TextView) dialog.findViewById(R.id.txt_ok);

        dialogTextIcon.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.ICON_FONT));
        dialogTitleView.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        okButton.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));
        dialogTextView.setTypeface(FontHelper.getTypeface(ActivitySaveWeight.this, FontHelper.TEXT_FONT));

        dialogTextIcon.setText(getResources().getString(R.string.about));
        okButton.setText("OK");
        dialogTitleView.setText(title);

        dialogTextView.setText(matn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns true when a default network exists and is connected or still connecting.
     * getActiveNetworkInfo gives null when there is no default network, and that case returns
     * false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
