/*
 * Runs the main screen of a day-by-day diet plan: it shows one day's meals, lets the user step
 * between days, and opens dialogs for alternative foods, a daily message, the profile, an FAQ text
 * and exit. Each day's meal text is fetched once as a JSON array, cached in shared preferences,
 * and read back from that cache on later visits. parseMealSections splits a day's text into six
 * meal strings for FoodListAdapter. How far forward the user may go (limitDay) comes from a server
 * minute count read in loadTimeOffset and is saved under "limit_file". The current day is saved in
 * onPause and restored in onCreate.
 */
package com.zalletia.diet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.zalletia.diet.loader.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps the selected day in fields while it runs. It writes that day to the "setting"
 * preferences in onPause, and onCreate reads it back on the next launch, so the user returns to
 * the day they left.
 */
public class MainPage extends AppCompatActivity {

    /**
     * The right-hand menu drawer. It is opened and closed only at Gravity.END through the helpers
     * below, and onBackPressed also checks it.
     */
    public DrawerLayout drawerLayout;
    /**
     * Several of these Animation objects are shared by more than one view (menu5Anim by three menu
     * rows, menu1Anim, menuAnim and menu0Anim each by a menu row and a bottom card).
     * setAnimationListener replaces any earlier listener, so the action that runs always belongs
     * to the view clicked last.
     */
    Animation menuAnim, menu0Anim, menu1Anim, menu2Anim, menu3Anim, menu4Anim,
            menu5Anim, shareAnim, nextAnim, extraAnim, prevAnim;
    Context context;
    private Toolbar toolbar;
    /**
     * These profile strings are copied from the "setting" preferences in onCreate and refreshed by
     * loadProfileFromServer. showProfile compares activityLevel, dietType and sex against fixed
     * codes such as "1" or "0" to pick the label it displays.
     */
    private String height, sex, activityLevel, dietType, handedness;
    private String weightKg, weightGrams;
    private String age;
    private AVLoadingIndicatorView loadingIndicator;
    private SharedPreferences settingsPrefs;
    /**
     * The difference in minutes between the device clock and the server's "timeHouer" value.
     * loadTimeOffset computes it and also stores it as the string preference "diff".
     */
    private int timeOffset = 0;
    /**
     * Holds only the URL most recently built by a request method. Each request receives the string
     * when it is built, so assigning the field again later does not change a request already
     * queued.
     */
    private String requestUrl = "";
    private CardView cardPrevious, cardNext, cardNow;
    /**
     * The 1-based day now on screen. The JSON arrays are 0-based, so day N is read at index N - 1
     * for the diet table.
     */
    private int currentDay = 1;
    private TextView nowDayText;
    /**
     * The highest day the user may move forward to: "next" works only while limitDay > currentDay.
     * It is read from "limit_file" and recomputed by loadTimeOffset.
     */
    private int limitDay = 1;
    private CardView cardDown1, cardDown2, cardDown3;
    private TextView downText1, downText2, downText3;
    private ProgressBar progressBar;
    /**
     * The day restored from the "setting" preference "lastDay", which onPause writes; it defaults
     * to 1.
     */
    private int lastDay = 1;
    private RecyclerView foodRecyclerView;
    private RecyclerView.Adapter foodAdapter;
    private RecyclerView.LayoutManager foodLayoutManager;
    private RecyclerView altRecyclerView;
    private RecyclerView.Adapter altAdapter;
    private RecyclerView.LayoutManager altLayoutManager;
    private TextView dayText;
    private ImageView helpImage;
    /**
     * A single field shared by showFoodOptionsDialog, loadAlternativeFoods and
     * loadCachedAlternative. The two load methods show or dismiss the dialog that
     * showFoodOptionsDialog built most recently.
     */
    private Dialog foodDialog;
    private int selectedOption = 1;
    /**
     * Filled in onCreate from the cached diet array; the arrow handlers read the cache again into
     * their own local variable of the same name.
     */
    private String dietJson = "";
    /**
     * Points at the message TextView of the most recent today's-message dialog, so the
     * asynchronous response in loadTodayMessage writes into that dialog.
     */
    private TextView messageText;
    private TextView faqText;
    /**
     * The calorie target kept as a string. It is appended to "tbl_diet" to form the table name for
     * every diet request.
     */
    private String calorieTarget;
    /**
     * Starts at 0, so the first back press in onBackPressed can never fall inside the 2000 ms
     * window.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below; otherwise those lookups would
        // return null.
        setContentView(R.layout.main_page);
        context = this;
        helpImage = (ImageView) findViewById(R.id.img_help);
        helpImage.setBackgroundResource(R.drawable.alert_img_help);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        TextView menuText = (TextView) findViewById(R.id.txt_main_menu);
        TextView logoText = (TextView) findViewById(R.id.txt_main_logo);

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.rejim_loading);
        cardPrevious = (CardView) findViewById(R.id.card_pre);
        cardNext = (CardView) findViewById(R.id.card_next);
        cardNow = (CardView) findViewById(R.id.card_now);
        progressBar = (ProgressBar) findViewById(R.id.main_progress);

        // The profile values are read once here; showProfile uses them, and loadProfileFromServer
        // replaces them when height is empty.
        settingsPrefs = G.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        height = settingsPrefs.getString("ghad", "");

        age = settingsPrefs.getString("old", "");
        weightKg = settingsPrefs.getString("weightKG", "");
        weightGrams = settingsPrefs.getString("weightG", "");
        sex = settingsPrefs.getString("sex", "");
        activityLevel = settingsPrefs.getString("active", "");
        dietType = settingsPrefs.getString("rejimType", "");
        handedness = settingsPrefs.getString("hand", "");

        // The calorie target is chosen from the launch intent. When the extra "changeCET" equals
        // "changeCET", the stored "CET" is lowered by one (stored "3" becomes "2"). Otherwise, or
        // without extras, the stored value is used as is, with "1" when nothing is stored.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String CETValue = extras.getString("changeCET");
            if (CETValue.equals("changeCET")) {
                // Integer.parseInt throws NumberFormatException if the stored "CET" is not a whole
                // number. Nothing here catches it.
                int calorie = Integer.parseInt(settingsPrefs.getString("CET", "1")) - 1;
                calorieTarget = "" + calorie;
            } else {
                calorieTarget = settingsPrefs.getString("CET", "1");
            }
        } else {
            calorieTarget = settingsPrefs.getString("CET", "1");
        }
        settingsPrefs = G.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The chosen target is written back with commit(), which writes synchronously. So a launch
        // that decrements keeps the lower value for later launches and for the "CET" read in
        // loadTodayMessage.
        SharedPreferences.Editor editor1 = settingsPrefs.edit();
        editor1.putString("CET", calorieTarget);
        editor1.commit();
        foodRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_food);
        TextView leftText = (TextView) findViewById(R.id.txt_main_left);
        TextView leftTxt = (TextView) findViewById(R.id.txt_main_left_txt);
        TextView rightTxt = (TextView) findViewById(R.id.txt_main_right_txt);
        TextView rightText = (TextView) findViewById(R.id.txt_main_right);

        nowDayText = (TextView) findViewById(R.id.txt_main_now_txt);
        downText1 = (TextView) findViewById(R.id.txt_main_down1);
        downText2 = (TextView) findViewById(R.id.txt_main_down2);
        downText3 = (TextView) findViewById(R.id.txt_main_down3);
        cardDown1 = (CardView) findViewById(R.id.card_main_down1);
        cardDown2 = (CardView) findViewById(R.id.card_main_down2);
        cardDown3 = (CardView) findViewById(R.id.card_main_down3);

        TextView awe0Text = (TextView) findViewById(R.id.txt_menu_awe0);
        TextView awe1Text = (TextView) findViewById(R.id.txt_menu_awe1);
        TextView awe2Text = (TextView) findViewById(R.id.txt_menu_awe2);
        TextView awe3Text = (TextView) findViewById(R.id.txt_menu_awe3);
        TextView awe4Text = (TextView) findViewById(R.id.txt_menu_awe4);
        TextView awe5Text = (TextView) findViewById(R.id.txt_menu_awe5);
        TextView awe6Text = (TextView) findViewById(R.id.txt_menu_awe6);
        TextView awe7Text = (TextView) findViewById(R.id.txt_menu_awe7);
        TextView awe10Text = (TextView) findViewById(R.id.txt_menu_awe10);
        TextView awePText = (TextView) findViewById(R.id.txt_menu_awe_p);
        TextView menu0Text = (TextView) findViewById(R.id.txt_menu0);
        TextView menu1Text = (TextView) findViewById(R.id.txt_menu1);
        TextView menu2Text = (TextView) findViewById(R.id.txt_menu2);
        TextView menu3Text = (TextView) findViewById(R.id.txt_menu3);
        TextView menu4Text = (TextView) findViewById(R.id.txt_menu4);
        TextView menu5Text = (TextView) findViewById(R.id.txt_menu5);
        TextView menu6Text = (TextView) findViewById(R.id.txt_menu6);
        TextView menu7Text = (TextView) findViewById(R.id.txt_menu7);
        TextView rateText = (TextView) findViewById(R.id.txt_rate);
        TextView menuPText = (TextView) findViewById(R.id.txt_menup);

        dayText = (TextView) findViewById(R.id.txt_main_day);

        // The layout manager has to be set before any adapter is attached to foodRecyclerView, and
        // the code below attaches one.
        initFoodList();
        lastDay = settingsPrefs.getInt("lastDay", 1);
        SharedPreferences set = context.getSharedPreferences(context.getString(R.string.main_rejim_file), Context.MODE_PRIVATE);
        dietJson = set.getString(context.getString(R.string.main_rejim_key), "");
        // The diet is fetched from the server only when online and nothing is cached yet. Once
        // loadDietDay has stored the array, every later start reads the cache, even when online.
        if (isOnline() && dietJson.equals("")) {
            loadDietDay("tbl_diet" + calorieTarget, lastDay - 1);
        } else {
            loadingIndicator.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // lastDay is 1-based, so it is turned into a 0-based array index.
            int dayIndex = lastDay - 1;
            SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.main_rejim_file), Context.MODE_PRIVATE);
            String foodJson = pref.getString(getString(R.string.main_rejim_key), "");
            if (!foodJson.equals("") && foodJson != null) {

                try {
                    JSONArray jsonArray = new JSONArray(foodJson);
                    // An index past the end of the cached array makes JSONArray.get throw
                    // JSONException. The catch below handles it, and the meal list stays empty.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(dayIndex);
                    String foodString = jsonObject.getString("diet_rejim");
                    String day = jsonObject.getString("diet_day");


                    // parseMealSections turns the day's text into six meal strings, and a fresh
                    // adapter replaces any earlier one.
                    foodAdapter = new FoodListAdapter(MainPage.this, parseMealSections(foodString));
                    foodRecyclerView.setAdapter(foodAdapter);

                    dayText.setText("Diet for day " + day);


                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }


        }
        // Navigation starts from the restored day, whichever branch above ran.
        currentDay = lastDay;
        // Online, the saved limit is used at once, and loadTimeOffset later replaces it when the
        // server answers. Until that response arrives, the "next" check uses the limit from the
        // previous session.
        if (isOnline()) {
            limitDay = getSharedPreferences("limit_file", Context.MODE_PRIVATE).getInt("limit_day", 1);
            loadTimeOffset();
        } else {
            progressBar.setVisibility(View.GONE);
            // Offline, the last saved limit is the only source.
            SharedPreferences settings1 = getSharedPreferences("limit_file", Context.MODE_PRIVATE);
            limitDay = settings1.getInt("limit_day", 1);

        }

        LinearLayout menu0Layout = (LinearLayout) findViewById(R.id.lin_menu0);
        LinearLayout menu1Layout = (LinearLayout) findViewById(R.id.lin_menu1);
        LinearLayout menu2Layout = (LinearLayout) findViewById(R.id.lin_menu2);
        LinearLayout menu3Layout = (LinearLayout) findViewById(R.id.lin_menu3);
        LinearLayout menu4Layout = (LinearLayout) findViewById(R.id.lin_menu4);
        LinearLayout menu5Layout = (LinearLayout) findViewById(R.id.lin_menu5);
        LinearLayout menu6Layout = (LinearLayout) findViewById(R.id.lin_menu6);
        LinearLayout menu7Layout = (LinearLayout) findViewById(R.id.lin_menu7);
        LinearLayout menu10Layout = (LinearLayout) findViewById(R.id.lin_menu10);
        LinearLayout settingLayout = (LinearLayout) findViewById(R.id.lin_menu_setting);

        // FontHelper supplies two typefaces: ICON_FONT for icon glyph views and TEXT_FONT for text
        // views.
        menuText.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        leftText.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        leftTxt.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        rightTxt.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        rightText.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        nowDayText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        downText1.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        downText2.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        downText3.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        menu0Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        menu1Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        menu2Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        menu3Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        menu4Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        menu5Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        menuPText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        menu6Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        menu7Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        rateText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        logoText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        dayText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        awe0Text.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        awe1Text.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        awe2Text.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        awe3Text.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        awe4Text.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        awe5Text.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        awePText.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        awe6Text.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        awe7Text.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        awe10Text.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));

        // Each load creates its own Animation instance from the same fade resource, so these
        // objects can be started on their own views.
        menuAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        menu0Anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        menu1Anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        menu2Anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        menu3Anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        menu4Anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        menu5Anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        shareAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        prevAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        nextAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);
        extraAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_button);

        logoText.setText("Daily Diet");
        // The header is set from the restored day before any navigation happens.
        nowDayText.setText("Diet for day " + currentDay);
        cardNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving forward needs two things: the unlocked limit must be above the current
                // day, and the current day must not be above 168. For example, with limitDay 5 and
                // currentDay 4 the move is allowed; with currentDay 5 it is refused.
                if (limitDay > currentDay) {
                    // The "last day" message appears only once currentDay is above 168. With
                    // currentDay exactly 168 the else branch still runs and moves on to day 169.
                    if (currentDay > 168) {
                        showMessageDialog("!", "Last day of diet");
                        loadingIndicator.setVisibility(View.GONE);
                    } else {
                        loadingIndicator.setVisibility(View.VISIBLE);
                        // The listener is attached right after startAnimation and still takes
                        // effect, because the start callback fires when the animation first runs,
                        // not during this call.
                        cardNext.startAnimation(nextAnim);
                        nextAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The day changes inside onAnimationStart, so each click that gets
                                // past the checks moves exactly one day forward.
                                currentDay = currentDay + 1;
                                final int dayIndex = currentDay - 1;

                                SharedPreferences set = context.getSharedPreferences(context.getString(R.string.main_rejim_file), Context.MODE_PRIVATE);
                                // This local value shadows the field dietJson and is read fresh
                                // from the cache on each step, so a download finished since
                                // onCreate is seen here.
                                String dietJson = set.getString(context.getString(R.string.main_rejim_key), "");

                                // The same rule as onCreate: the server is asked only when online
                                // with an empty cache; otherwise the day is taken from the cached
                                // array at index currentDay - 1.
                                if (isOnline() && dietJson.equals("")) {
                                    nowDayText.setText(" Diet for day " + currentDay);
                                    loadDietDay("tbl_diet" + calorieTarget, currentDay - 1);
                                } else {
                                    loadingIndicator.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    nowDayText.setText(" Diet for day " + currentDay);
                                    SharedPreferences pre = context.getSharedPreferences(context.getString(R.string.main_rejim_file), Context.MODE_PRIVATE);
                                    String foodJson = pre.getString(getString(R.string.main_rejim_key), "");
                                    if (!foodJson.equals("")) {
                                        try {
                                            JSONArray jsonArray = new JSONArray(foodJson);
                                            // If the day is past the end of the cached array,
                                            // JSONException is caught below and the previous meal
                                            // list stays on screen.
                                            JSONObject jsonObject = (JSONObject) jsonArray.get(dayIndex);
                                            String foodString = jsonObject.getString("diet_rejim");
                                            foodAdapter = new FoodListAdapter(MainPage.this, parseMealSections(foodString));
                                            foodRecyclerView.setAdapter(foodAdapter);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }


                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }
                        });

                    }


                } else {
                    // The refusal message names the next locked day. With limitDay 5 it reads "Day
                    // 6".
                    int nextDay = limitDay + 1;
                    showMessageDialog("!", "Day " + nextDay + " will be visible to you for few hours later");
                }

            }
        });
        cardPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {
                    // Day 1 is the lower bound, so "previous" works only from day 2 upward.
                    if (currentDay < 2) {
                        showMessageDialog("!", "First day of diet");
                        loadingIndicator.setVisibility(View.GONE);
                    } else {
                        loadingIndicator.setVisibility(View.VISIBLE);
                        cardPrevious.startAnimation(prevAnim);
                        prevAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The day is decremented when the animation starts; the index for
                                // the array is then currentDay - 1.
                                currentDay = currentDay - 1;
                                final int dayIndex = currentDay - 1;
                                SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.main_rejim_file), Context.MODE_PRIVATE);
                                String dietJson = settings.getString(context.getString(R.string.main_rejim_key), "");
                                // The cache-or-fetch choice matches the forward handler; only the
                                // direction of the step differs.
                                if (isOnline() && dietJson.equals("")) {
                                    nowDayText.setText(" Diet for day " + currentDay);
                                    loadDietDay("tbl_diet" + calorieTarget, currentDay - 1);
                                } else {
                                    loadingIndicator.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    nowDayText.setText(" Diet for day " + currentDay);
                                    SharedPreferences set = context.getSharedPreferences(context.getString(R.string.main_rejim_file), Context.MODE_PRIVATE);
                                    String foodJson = set.getString(getString(R.string.main_rejim_key), "");
                                    if (!foodJson.equals("")) {
                                        try {
                                            JSONArray jsonArray = new JSONArray(foodJson);
                                            JSONObject jsonObject = (JSONObject) jsonArray.get(dayIndex);
                                            String foodString = jsonObject.getString("diet_rejim");
                                            foodAdapter = new FoodListAdapter(MainPage.this, parseMealSections(foodString));
                                            foodRecyclerView.setAdapter(foodAdapter);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }


                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }
                        });

                    }

                }

            }

        });
        menuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The drawer is toggled in onAnimationEnd, so it opens or closes only after the
                // fade has finished.
                menuText.startAnimation(menuAnim);
                menuAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // toggleRightDrawer checks whether the END drawer is open and then closes
                        // or opens it.
                        toggleRightDrawer();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        menu0Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu0Layout.startAnimation(menu0Anim);
                menu0Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {


                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // This menu row only closes the drawer once its fade ends.
                        closeRightDrawer();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        menu1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu1Layout.startAnimation(menu1Anim);
                menu1Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The help screen is started when the fade starts, and the drawer is
                        // closed at the same moment.
                        Intent intent = new Intent(MainPage.this, ActivityHelp.class);
                        startActivity(intent);
                        closeRightDrawer();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        menu2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu2Layout.startAnimation(menu2Anim);
                menu2Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                        // A stored "mNumsWeight" of 1 opens the weight screen even when offline.
                        // Any other value (0 by default) requires a connection, and offline a
                        // message dialog is shown instead.
                        SharedPreferences shared = getSharedPreferences("setting", MODE_PRIVATE);
                        int weightHistoryFetched = shared.getInt("mNumsWeight", 0);
                        if (weightHistoryFetched == 1) {
                            Intent intent = new Intent(MainPage.this, ActivitySaveWeight.class);
                            startActivity(intent);
                            closeRightDrawer();
                        } else {
                            if (isOnline()) {
                                Intent intent = new Intent(MainPage.this, ActivitySaveWeight.class);
                                startActivity(intent);
                                closeRightDrawer();
                            } else {

                                showMessageDialog("", "please check the internet connection and then try again");
                            }


                        }

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        menu3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu3Layout.startAnimation(menu3Anim);
                menu3Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The edit-data confirmation opens without closing the drawer.
                        showEditDataDialog();

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        menu4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu4Layout.startAnimation(menu4Anim);
                menu4Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The same ActivityExitPage screen is also opened from the profile
                        // dialog's exit entry.
                        Intent intent = new Intent(MainPage.this, ActivityExitPage.class);
                        startActivity(intent);
                        closeRightDrawer();

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        menu5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu5Layout.startAnimation(menu5Anim);
                menu5Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                        // The exit confirmation is shown and the drawer is asked to close in the
                        // same callback.
                        showExitConfirm();
                        closeRightDrawer();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This row starts menu5Anim, which menu5Layout and menu6Layout also use; the
                // listener set here replaces theirs for this run.
                settingLayout.startAnimation(menu5Anim);
                menu5Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                        showProfile();

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        menu6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // menu5Anim is shared here as well. Unlike the other rows, the privacy dialog
                // opens only in onAnimationEnd.
                menu6Layout.startAnimation(menu5Anim);
                menu5Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        showPrivacyDialog();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        cardDown1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cardDown1 shares menu1Anim with the help menu row, and its listener replaces
                // that row's listener.
                cardDown1.startAnimation(menu1Anim);
                menu1Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The current day is passed so the alternative foods are indexed from it;
                        // the table argument only decides whether the option row is shown.
                        showFoodOptionsDialog(currentDay, "tbl_jaigozin");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        cardDown2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cardDown2 reuses menuAnim from the toolbar menu button, so after this click the
                // menu button's old listener no longer applies.
                cardDown2.startAnimation(menuAnim);
                menuAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // showTodayMessage checks connectivity itself and shows a dialog instead
                        // when offline.
                        showTodayMessage(currentDay, "tbl_payam");


                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        cardDown3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardDown3.startAnimation(menu0Anim);
                menu0Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // This card opens ActivityTypeNarmesh directly, without closing the
                        // drawer.
                        Intent intent = new Intent(MainPage.this, ActivityTypeNarmesh.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


            }
        });
        menu7Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu7Layout.startAnimation(shareAnim);
                shareAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The shared text comes from the string resource share_app, and
                        // createChooser lets the user pick the app that receives it.
                        String shareText = getResources().getString(R.string.share_app);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        startActivity(Intent.createChooser(intent, "ارسال لینک دانلود برنامه از طریق"));


                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help dialog can be opened at any time, whether or not the frame animation
                // below is running.
                showHelpDialog();
            }
        });
        // The cast works only because the background was set from R.drawable.alert_img_help in
        // this method. The frames start only when Activity4.profileCalculated equals 1.
        if (Activity4.profileCalculated == 1) {
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) helpImage.getBackground();
            frameAnimation.start();
        }


    }

    /**
     * runOnUiThread lets the helper be called from any thread. On the UI thread it runs at once;
     * from another thread the close is posted to the UI thread.
     */
    public void closeRightDrawer() {
        runOnUiThread(new Runnable() {
            public void run() {
                drawerLayout.closeDrawer(Gravity.END);
            }
        });
    }

    public void openRightDrawer() {
        runOnUiThread(new Runnable() {
            public void run() {

                drawerLayout.openDrawer(Gravity.END);
            }
        });
    }

    /**
     * The check and the open/close call are two separate steps, so the drawer state is read on the
     * calling thread before the action is posted.
     */
    public void toggleRightDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.END))
            closeRightDrawer();
        else
            openRightDrawer();
    }

    /**
     * Builds an untitled confirmation dialog that the user can dismiss. Yes closes the whole task;
     * No only dismisses it.
     */
    private void showExitConfirm() {
        final Dialog dialog = new Dialog(MainPage.this, R.style.PauseDialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.setCancelable(true);
        // The dialog is 98% of the screen width, cast down to int. On a 1080-pixel-wide screen
        // that gives 1058 (1058.4 truncated).
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView iconText = (TextView) dialog.findViewById(R.id.txt_icon);
        TextView title1Text = (TextView) dialog.findViewById(R.id.txt_dialog_title);
        TextView title2Text = (TextView) dialog.findViewById(R.id.txt_dialog_title1);
        final TextView yesText = (TextView) dialog.findViewById(R.id.txt_dialog_yes);
        final TextView noText = (TextView) dialog.findViewById(R.id.txt_dialog_no);


        iconText.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        title1Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        title2Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        yesText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        noText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        yesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // finishAffinity finishes this activity and all activities below it in the same
                // task with the same affinity.
                ActivityCompat.finishAffinity(MainPage.this);


            }
        });


        noText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Reuses the exit dialog layout but replaces its icon, title and button texts to ask whether
     * the user wants to edit their data.
     */
    private void showEditDataDialog() {

        final Dialog dialog = new Dialog(MainPage.this, R.style.PauseDialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.setCancelable(true);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView iconText = (TextView) dialog.findViewById(R.id.txt_icon);
        TextView title1Text = (TextView) dialog.findViewById(R.id.txt_dialog_title);
        TextView title2Text = (TextView) dialog.findViewById(R.id.txt_dialog_title1);
        final TextView yesText = (TextView) dialog.findViewById(R.id.txt_dialog_yes);
        final TextView noText = (TextView) dialog.findViewById(R.id.txt_dialog_no);


        iconText.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        title1Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        title2Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        yesText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        noText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));

        iconText.setText(getResources().getString(R.string.accounts));
        iconText.setTextColor(getResources().getColor(R.color.colorPrimary));
        noText.setText("No");
        yesText.setText("Yes");
        title1Text.setText("Editing data");
        title2Text.setText("");

        yesText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The change request is queued before the next screen starts, and its result is
                // not awaited. Activity3 receives the extras "design" = "A" and "design4" = "1".
                String inputMobile = settingsPrefs.getString("mobile", "");
                postChangeInfo(inputMobile);
                Intent intent = new Intent(MainPage.this, Activity3.class);



                intent.putExtra("design", "A");
                intent.putExtra("design4", "1");
                startActivity(intent);
            }
        });

        noText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Builds the alternative-foods dialog but does not show it here; loadAlternativeFoods or
     * loadCachedAlternative shows it. The three option buttons pick day offsets 19, 3 and 11, with
     * option 1 (offset 19) loaded first.
     */
    private void showFoodOptionsDialog(final int day, String altTbl) {

        foodDialog = new Dialog(MainPage.this, R.style.DialogTheme);
        foodDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        foodDialog.setContentView(R.layout.dialog_ok_scrool);
        foodDialog.setCancelable(true);
        // The computed width is not applied to foodDialog; the load methods size it to
        // MATCH_PARENT in both directions instead.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);

        TextView iconText = (TextView) foodDialog.findViewById(R.id.txt_icon);
        TextView titleText = (TextView) foodDialog.findViewById(R.id.txt_title);
        altRecyclerView = (RecyclerView) foodDialog.findViewById(R.id.recycler_view_food);

        // A new layout manager is attached before any adapter, each time the dialog is rebuilt.
        altLayoutManager = new LinearLayoutManager(this);
        altRecyclerView.setLayoutManager(altLayoutManager);
        final TextView okText = (TextView) foodDialog.findViewById(R.id.txt_ok);
        final TextView altText1 = (TextView) foodDialog.findViewById(R.id.sel1);
        final TextView altText2 = (TextView) foodDialog.findViewById(R.id.sel2);
        final TextView altText3 = (TextView) foodDialog.findViewById(R.id.sel3);
        LinearLayout selectLinear = (LinearLayout) foodDialog.findViewById(R.id.lin_select);
        final AVLoadingIndicatorView loadingIndicator = (AVLoadingIndicatorView) foodDialog.findViewById(R.id.avloading);
        // Option 1 starts highlighted in grey because it is the option loaded below.
        altText1.setBackgroundColor(Color.parseColor("#88757575"));

        iconText.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        titleText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        okText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        altText1.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        altText2.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        altText3.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        // The option row appears only when the table argument equals "tbl_jaigozin", compared
        // without regard to case.
        if (altTbl.equalsIgnoreCase("tbl_jaigozin")) {
            selectLinear.setVisibility(View.VISIBLE);

        }
        // Online, the whole diet table is fetched again; offline, the copy cached under
        // "res_jaygozin" is used, and a missing cache produces the no-internet dialog.
        if (isOnline()) {
            loadAlternativeFoods("tbl_diet" + calorieTarget, day, 19, titleText, loadingIndicator);
        } else {
            loadCachedAlternative("tbl_diet" + calorieTarget, day, 19, "J1", titleText, loadingIndicator);
        }

        iconText.setText("");
        okText.setText("Close");


        okText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                foodDialog.dismiss();
            }
        });

        altText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Grey marks the chosen option and the primary color resets the other two, so
                // exactly one option looks selected.
                altText1.setBackgroundColor(Color.parseColor("#88757575"));
                altText2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                altText3.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // Online with a cached "res_jaygozin" array, the cache is reused instead of a new
                // request; only an empty cache triggers loadAlternativeFoods.
                SharedPreferences settings = getSharedPreferences("jaygozine_", MODE_PRIVATE);
                String jaygozinJson = settings.getString("res_jaygozin", "");
                if (isOnline()) {
                    if (!jaygozinJson.equals("")) {
                        loadCachedAlternative("tbl_diet" + calorieTarget, day, 19, "J3", titleText, loadingIndicator);
                    } else {
                        selectedOption = 1;
                        loadAlternativeFoods("tbl_diet" + calorieTarget, day, 19, titleText, loadingIndicator);
                    }
                } else {
                    loadCachedAlternative("tbl_diet" + calorieTarget, day, 19, "J1", titleText, loadingIndicator);
                }


            }
        });
        altText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                altText2.setBackgroundColor(Color.parseColor("#88757575"));
                altText1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                altText3.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                SharedPreferences settings = getSharedPreferences("jaygozine_", MODE_PRIVATE);
                String jaygozinJson = settings.getString("res_jaygozin", "");
                if (isOnline()) {
                    if (!jaygozinJson.equals("")) {
                        // Option 2 uses day offset 3. For day 10 it shows the array entry at index
                        // 13.
                        loadCachedAlternative("tbl_diet" + calorieTarget, day, 3, "J3", titleText, loadingIndicator);
                    } else {
                        selectedOption = 2;
                        loadAlternativeFoods("tbl_diet" + calorieTarget, day, 3, titleText, loadingIndicator);
                    }
                } else {
                    loadCachedAlternative("tbl_diet" + calorieTarget, day, 3, "J2", titleText, loadingIndicator);
                }


            }
        });
        altText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                altText3.setBackgroundColor(Color.parseColor("#88757575"));
                altText2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                altText1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                SharedPreferences settings = getSharedPreferences("jaygozine_", MODE_PRIVATE);
                String jaygozinJson = settings.getString("res_jaygozin", "");
                if (isOnline()) {
                    if (!jaygozinJson.equals("")) {
                        // Option 3 uses day offset 11. For day 10 that is index 21; for day 165 it
                        // is 176, which wraps to index 8.
                        loadCachedAlternative("tbl_diet" + calorieTarget, day, 11, "J3", titleText, loadingIndicator);
                    } else {
                        selectedOption = 3;
                        loadAlternativeFoods("tbl_diet" + calorieTarget, day, 11, titleText, loadingIndicator);
                    }
                } else {
                    loadCachedAlternative("tbl_diet" + calorieTarget, day, 11, "J3", titleText, loadingIndicator);
                }


            }
        });


    }

    /**
     * Downloads the whole diet table for this calorie target and shows the entry at dayIndex
     * (0-based). The loading views are shown before the request and hidden again in both
     * callbacks.
     */
    private void loadDietDay(String tableName, final int dayIndex) {
        final SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        String mobile = settings.getString("mobile", "");
        progressBar.setVisibility(View.VISIBLE);

        // The table name and the stored "mobile" value go straight into the query string, so the
        // URL is used only as built here.
        requestUrl = G.serverUrl + "/service.php?tblName=" + tableName + "&mobile=" + mobile;
        loadingIndicator.setVisibility(View.VISIBLE);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(requestUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        loadingIndicator.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        try {
                            // Only one day is displayed, but the whole response array is cached
                            // below so that later days can be read offline.
                            JSONObject jsonObject = (JSONObject) response.get(dayIndex);
                            String foodString = jsonObject.getString("diet_rejim");
                            String day = jsonObject.getString("diet_day");
                            Log.i("", foodString);


                            foodAdapter = new FoodListAdapter(MainPage.this, parseMealSections(foodString));
                            foodRecyclerView.setAdapter(foodAdapter);

                            // The header text comes from the server's "diet_day" value, not from
                            // the index that was asked for.
                            dayText.setText(" Diet for day " + day);

                            progressBar.setVisibility(View.GONE);
                            // The cache is written only after parsing succeeds. If the day index
                            // is out of range, the JSONException skips this write, and the next
                            // start fetches again.
                            SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.main_rejim_file), MODE_PRIVATE).edit();
                            editor.putString(context.getString(R.string.main_rejim_key), response.toString());
                            editor.apply();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // On any request failure the user sees the connection message, and both
                        // loading views are hidden.
                        showMessageDialog("", "please check the internet connection and then try again");
                        progressBar.setVisibility(View.GONE);
                        loadingIndicator.setVisibility(View.GONE);


                    }
                });
        G.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Fetches the diet table and shows, in the alternative-foods dialog, the entry offset days
     * after the given day. The raw response is also cached for the offline path.
     */
    private void loadAlternativeFoods(String tableName, final int day, int offset, final TextView titleText, final AVLoadingIndicatorView alLoading) {
        final SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        String mobile = settings.getString("mobile", "");
        // The dialog is shown and stretched to full screen before the request is sent, so the
        // loading view inside it is visible while waiting.
        foodDialog.show();
        Window dialogWindow = foodDialog.getWindow();

        if (dialogWindow != null) {
            dialogWindow.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, // Width
                    ViewGroup.LayoutParams.MATCH_PARENT
            ); // Height
        }
        // The target index is the 1-based day plus the offset, used directly as an array index.
        // Day 5 with offset 19 reads index 24.
        final int sum = day + offset;

        requestUrl = G.serverUrl + "/service.php?tblName=" + tableName + "&mobile=" + mobile;
        alLoading.setVisibility(View.VISIBLE);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(requestUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        alLoading.setVisibility(View.GONE);
                        loadingIndicator.setVisibility(View.GONE);
                        // The response is cached before parsing, so even a day that fails to parse
                        // leaves a usable "res_jaygozin" array for later option clicks.
                        SharedPreferences.Editor editor = getSharedPreferences("jaygozine_", MODE_PRIVATE).edit();
                        editor.putString("res_jaygozin", response.toString());
                        editor.apply();
                        try {
                            JSONObject jsonObject;

                            // Wrap around past the last diet day
                            if (sum > 168) {
                                // For example, day 160 with offset 19 gives 179, read at index 11,
                                // and day 150 with offset 19 gives 169, read at index 1. A sum of
                                // exactly 168 is not wrapped and reads index 168.
                                jsonObject = (JSONObject) response.get(sum - 168);
                            } else {
                                jsonObject = (JSONObject) response.get(sum);
                            }
                            String foodString = jsonObject.getString("diet_rejim");
                            jsonObject.getString("diet_day");


                            altAdapter = new FoodListAdapter(MainPage.this, parseMealSections(foodString));
                            altRecyclerView.setAdapter(altAdapter);
                            // The title shows the day passed in, not the offset index that was
                            // read.
                            if (titleText != null) titleText.setText(" alternative foods day " + day);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The failure branch hides only the main progress bar; the loading view
                        // inside the dialog stays visible.
                        progressBar.setVisibility(View.GONE);


                        showMessageDialog("", "please check the internet connection and then try again");
                    }
                });
        G.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Shows the alternative-foods dialog from the "res_jaygozin" cache with the same
     * day-plus-offset indexing as loadAlternativeFoods. Without a cache it replaces the dialog
     * with the no-internet dialog.
     */
    private void loadCachedAlternative(String tableName, final int day, int offset, String altTbl, final TextView titleText, final AVLoadingIndicatorView alLoading) {
        foodDialog.show();
        Window dialogWindow = foodDialog.getWindow();

        if (dialogWindow != null) {
            dialogWindow.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, // Width
                    ViewGroup.LayoutParams.MATCH_PARENT
            ); // Height
        }

        SharedPreferences settings = getSharedPreferences("jaygozine_", MODE_PRIVATE);
        String jaygozinJson = settings.getString("res_jaygozin", "");
        // An empty string means nothing has been cached yet, because the cache is written only
        // with a whole response array.
        if (!jaygozinJson.equals("")) {
            alLoading.setVisibility(View.VISIBLE);
            final int sum = day + offset;
            int showDay;
            // The same wrap as the online path. Day 100 with offset 11 gives 111 unchanged; day
            // 160 with offset 19 gives 179 - 168 = 11.
            if (sum > 168) {
                showDay = sum - 168;
            } else {
                showDay = sum;
            }
            try {
                JSONArray jsonArray = new JSONArray(jaygozinJson);
                // When the index is out of range, the JSONException is caught and the loading view
                // keeps spinning, because it is hidden only on success.
                JSONObject jsonObject = (JSONObject) jsonArray.get(showDay);
                String foodString = jsonObject.getString("diet_rejim");
                jsonObject.getString("diet_day");
                alLoading.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.GONE);

                altAdapter = new FoodListAdapter(MainPage.this, parseMealSections(foodString));
                altRecyclerView.setAdapter(altAdapter);
                if (titleText != null) titleText.setText(" alternative food day " + day);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // The empty dialog is dismissed first, so only the no-internet message stays on
            // screen.
            foodDialog.dismiss();
            showNoInternetDialog();
        }
    }

    /**
     * Opens the daily-message dialog only when online; offline, a message dialog asks for a
     * connection. The message text arrives later through loadTodayMessage.
     */
    private void showTodayMessage(int day, String tblName) {
        if (isOnline()) {
            final Dialog dialog = new Dialog(MainPage.this, R.style.PauseDialog);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_today_message);
            dialog.setCancelable(true);
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView iconText = (TextView) dialog.findViewById(R.id.txt_icon);
            TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
            // Storing the view in a field is what lets the asynchronous response fill this
            // particular dialog.
            messageText = (TextView) dialog.findViewById(R.id.txt_matn);
            messageText.setPadding(10, 10, 10, 10);
            final TextView okText = (TextView) dialog.findViewById(R.id.txt_ok);
            TextView shareText = (TextView) dialog.findViewById(R.id.txt_share);
            final TextView altText1 = (TextView) dialog.findViewById(R.id.sel1);
            final TextView altText2 = (TextView) dialog.findViewById(R.id.sel2);
            final TextView altText3 = (TextView) dialog.findViewById(R.id.sel3);
            LinearLayout selectLinear = (LinearLayout) dialog.findViewById(R.id.lin_select);
            final AVLoadingIndicatorView alLoading = (AVLoadingIndicatorView) dialog.findViewById(R.id.avloading);
            altText1.setBackgroundColor(Color.parseColor("#88757575"));

            iconText.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
            titleText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            okText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            shareText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            messageText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            altText1.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            altText2.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            altText3.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            // The share view and option row are shown only for the table "tbl_jaigozin"; the click
            // handler here passes "tbl_payam".
            if (tblName.equalsIgnoreCase("tbl_jaigozin")) {
                shareText.setVisibility(View.VISIBLE);
                selectLinear.setVisibility(View.VISIBLE);

            }
            // The fixed "tbl_payam" table is requested regardless of the tblName argument.
            loadTodayMessage("tbl_payam", day, titleText, alLoading);

            iconText.setText("");
            okText.setText("Close");


            okText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            // The dialog is shown right after the request is queued, so it opens with the loading
            // view running until the response fills messageText.
            dialog.show();
        } else {
            showMessageDialog("Internet", "please check the internet connection and then try again");
        }
    }

    private void loadTodayMessage(String tableName, final int day, final TextView titleText, final AVLoadingIndicatorView alLoading) {
        // The calorie target is read again from preferences rather than from calorieTarget. After
        // onCreate's commit both hold the same value.
        requestUrl = G.serverUrl + "/downContent.php?tblName=" + tableName + "&CET="+settingsPrefs.getString("CET","1");
        alLoading.setVisibility(View.VISIBLE);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(requestUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        alLoading.setVisibility(View.GONE);
                        loadingIndicator.setVisibility(View.GONE);
                        try {

                            JSONObject jsonObject;

                            // Messages are indexed by the 1-based day itself, not day - 1. Day 3
                            // reads index 3, and day 170 wraps to index 2.
                            if (day > 168) {
                                jsonObject = (JSONObject) response.get(day - 168);
                            } else {
                                jsonObject = (JSONObject) response.get(day);
                            }
                            // Only "content" is displayed. "day" is read so that a missing key
                            // throws JSONException and leaves the message unset.
                            String contentString = jsonObject.getString("content");
                            jsonObject.getString("day");
                            messageText.setText(contentString);

                            Log.i("tabln", tableName);


                            // The title numbers the message with the day argument, so it matches
                            // the day currently shown on the main screen.
                            if (titleText != null) titleText.setText(" Today's message  " + day);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);


                        showMessageDialog("", "please check the internet connection and then try again");
                    }
                });
        G.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Asks the server for a minute count, turns it into the number of days the user may open, and
     * saves that limit for offline use. Both callbacks hide the main progress bar.
     */
    public void loadTimeOffset() {
        progressBar.setVisibility(View.VISIBLE);
        // The mobile number stored in the "setting" preferences identifies the user; "000" is sent
        // when none is stored.
        requestUrl = G.serverUrl + "/howHoure.php?mobile=" + settingsPrefs.getString("mobile", "000");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(requestUrl,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            JSONObject jsonObject = (JSONObject) response.get(0);
                            String defaultTime = jsonObject.getString("timeHouer");
                            // Integer division gives whole minutes since the Unix epoch, which
                            // matches the unit subtracted on the next line.
                            long rTime = (System.currentTimeMillis() / (60 * 1000L));
                            // The offset is the device's minute count minus the server's trimmed
                            // value. For example, 1000 minus 600 gives 400. A non-numeric value
                            // makes parseInt throw NumberFormatException, which the JSONException
                            // catch does not handle.
                            timeOffset = (int) rTime - Integer.parseInt(defaultTime.trim());

                            settingsPrefs = G.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
                            // The old "diff" is removed and the new one written in two commits.
                            // The limit below is then parsed back from the string just written.
                            settingsPrefs.edit().remove("diff").commit();
                            SharedPreferences.Editor editor = settingsPrefs.edit();
                            editor.putString("diff", "" + timeOffset);
                            editor.commit();
                            // Unlocked days: whole days in the stored minute difference, plus three
                            limitDay = (int) Math.floor((Integer.parseInt(settingsPrefs.getString("diff", "0")) / 1440)) + 3;
                            // For example, a diff of 4400 gives 4400 / 1440 = 3 in integer
                            // division (Math.floor changes nothing), so limitDay becomes 6. A diff
                            // between 0 and 1439 gives 3. The "Tabrik" flag records whether the
                            // one-time dialog below has been triggered.
                            int congratulationShown = settingsPrefs.getInt("Tabrik", 0);
                            // limitDay equals 7 when the integer division gives 4, that is, for a
                            // diff from 5760 to 7199 minutes. The flag is set to 1 first, so later
                            // responses skip this block.
                            if (limitDay == 7) {
                                if (congratulationShown != 1) {
                                    SharedPreferences.Editor ed = settingsPrefs.edit();
                                    ed.putInt("Tabrik", 1);
                                    ed.apply();
                                    drawerLayout.closeDrawer(Gravity.END);
                                    // The dialog's texts are passed as-is to MessageDialog, and it
                                    // is made non-cancelable right after it is created.
                                    MessageDialog dialog = new MessageDialog(
                                            MainPage.this,
                                            "تبریک",
                                            "انگیزه شما برای رسیدن به هدف تان قابل تحسین است." +
                                                    "ما در این مسیر همراه شما هستیم.\n" +
                                                    "در صورت تمایل جهت پیشرفت برنامه با زدن روی گزینه" +
                                                    " امتیاز دادن، به اپلیکیشن امتیاز دهید.",
                                            "امتیاز دادن",
                                            "بستن");
                                    dialog.setCancelable(false);

                                }
                            }
                            {
                                // The new limit is saved to "limit_file" on every successful
                                // response, so offline starts and the next launch begin with it.
                                SharedPreferences settings = getSharedPreferences("limit_file", MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = settings.edit();
                                editor1.putInt("limit_day", limitDay);
                                editor1.apply();
                                progressBar.setVisibility(View.GONE);

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);


                        showMessageDialog("", "please check the internet connection and then try again");
                    }
                });
        G.getInstance().addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Handles back presses: a first press closes the drawer or starts a two-second window, and a
     * second press inside that window closes the whole task.
     */
    @Override
    public void onBackPressed() {
        // The drawer is asked to close before the state check, so the check below sees the state
        // after that request.
        closeRightDrawer();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Gravity.RIGHT is checked here while the helpers use Gravity.END; the two sides match
        // only in left-to-right layouts.
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            // finishAffinity runs after super.onBackPressed, so the activities below this one in
            // the task are closed as well.
            ActivityCompat.finishAffinity(this);
        } else {
            lastBackPressTime = System.currentTimeMillis();
        }


    }

    /**
     * Sends the mobile number to the change-info endpoint. A successful response is only logged,
     * and a failure hides the progress bar and shows a message dialog.
     */
    private void postChangeInfo(final String mobileNumber) {

        requestUrl = G.serverUrl + "/changeInfo.php?mobile=" + mobileNumber;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(requestUrl,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.i("kkkkkkkkkkkkkkkkkkkkk", "___activityMain___changeInfoInDB");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);

                        // Both the title and the body of the failure dialog are empty strings, so
                        // only the icon and the OK button carry content.
                        showMessageDialog("","");
                    }
                });
        G.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Shows the stored profile in a dialog when a height is stored. Otherwise it fetches the
     * profile when online and, when offline, shows an empty message dialog.
     */
    private void showProfile() {
        // A non-empty height is taken as the sign that the profile fields are filled.
        if (!height.equals("")) {

            final Dialog dialog = new Dialog(MainPage.this, R.style.PauseDialog);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_profile);
            dialog.setCancelable(true);
            // This dialog is 95% of the screen width, against 98% for the other dialogs. On a
            // 1080-pixel screen that is 1026.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView p1Text = (TextView) dialog.findViewById(R.id.txt_p1);
            TextView p2Text = (TextView) dialog.findViewById(R.id.txt_p2);
            TextView p3Text = (TextView) dialog.findViewById(R.id.txt_p3);
            TextView p4Text = (TextView) dialog.findViewById(R.id.txt_p4);
            TextView p5Text = (TextView) dialog.findViewById(R.id.txt_p5);
            TextView p6Text = (TextView) dialog.findViewById(R.id.txt_p6);
            TextView p7Text = (TextView) dialog.findViewById(R.id.txt_p7);
            TextView p1TextV = (TextView) dialog.findViewById(R.id.txt_p_t1);
            TextView p2TextV = (TextView) dialog.findViewById(R.id.txt_p_t2);
            TextView p3TextV = (TextView) dialog.findViewById(R.id.txt_p_t3);
            TextView p4TextV = (TextView) dialog.findViewById(R.id.txt_p_t4);
            TextView p5TextV = (TextView) dialog.findViewById(R.id.txt_p_t5);
            TextView p6TextV = (TextView) dialog.findViewById(R.id.txt_p_t6);
            TextView p7TextV = (TextView) dialog.findViewById(R.id.txt_p_t7);
            TextView editText = (TextView) dialog.findViewById(R.id.txt_p_edit);
            TextView exitText = (TextView) dialog.findViewById(R.id.txt_p_exit);
            final EditText profileEdit = (EditText) dialog.findViewById(R.id.edt_p);


            p1Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            p2Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            p3Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            p4Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            p5Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            p6Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            p7Text.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            p1TextV.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            p2TextV.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            p3TextV.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            p4TextV.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            p5TextV.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            p6TextV.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            p7TextV.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            editText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            exitText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            profileEdit.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
            p1TextV.setText(height);
            p2TextV.setText(weightKg);
            p3TextV.setText(age);
            // Activity codes "1" to "4" map to four labels. Any other value leaves the text the
            // layout provides; the diet-type and sex checks below work the same way.
            if (activityLevel.equals("1"))
                p4TextV.setText("low");
            if (activityLevel.equals("2"))
                p4TextV.setText("medium");
            if (activityLevel.equals("3"))
                p4TextV.setText("high");
            if (activityLevel.equals("4"))
                p4TextV.setText("very high");

            if (dietType.equals("1"))
                p5TextV.setText("weight lose diet");
            if (dietType.equals("2"))
                p5TextV.setText("weight stabilization diet");

            if (sex.equals("0"))
                p6TextV.setText("Female");
            if (sex.equals("1"))
                p6TextV.setText("Male");

            // Handedness is displayed as stored, without any mapping.
            p7TextV.setText(handedness);

            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The edit confirmation opens on top of the profile dialog, which stays open
                    // underneath.
                    showEditDataDialog();

                }
            });
            exitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The profile dialog is dismissed after the exit screen is started.
                    Intent intent = new Intent(MainPage.this, ActivityExitPage.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            if (isOnline()) {

                // loadProfileFromServer saves the profile and then builds the same dialog itself,
                // so it does not come back through this method.
                loadProfileFromServer();
            } else {
                showMessageDialog("", "");

            }
        }


    }

    /**
     * Shows a scrollable dialog whose text loadFaq fills asynchronously, plus a link view that
     * opens a web page through ACTION_VIEW.
     */
    private void showPrivacyDialog() {
        final Dialog dialog = new Dialog(MainPage.this, R.style.PauseDialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ok_scrool2);
        dialog.setCancelable(true);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Like messageText, the view is kept in a field, and loadFaq writes into the one passed to
        // it.
        faqText = (TextView) dialog.findViewById(R.id.txt_matn);
        final TextView okText = (TextView) dialog.findViewById(R.id.txt_ok);
        TextView urlText = (TextView) dialog.findViewById(R.id.txt_url);

        AVLoadingIndicatorView avLoadingIndicatorView = (AVLoadingIndicatorView) dialog.findViewById(R.id.avloading);

        okText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        faqText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        urlText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));

        // The request is sent before the dialog is shown; the loading view stays visible until a
        // response or an error arrives.
        loadFaq(avLoadingIndicatorView, faqText);
        okText.setText("Close");
        okText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        urlText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // ACTION_VIEW with a web URI lets the system choose an app to open the page.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://diet-app.example/privacypolicy/"));
                startActivity(intent);
            }
        });
        dialog.show();

    }

    /**
     * Fetches the FAQ list and shows only the "faq_question" field of its first element.
     */
    private void loadFaq(final AVLoadingIndicatorView avLoadingIndicatorView, final TextView faqText) {
        avLoadingIndicatorView.setVisibility(View.VISIBLE);
        requestUrl = G.serverUrl + "/getFaq.php";
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(
                requestUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        avLoadingIndicatorView.setVisibility(View.GONE);
                        try {
                            // An empty response array makes get(0) throw JSONException; it is
                            // caught, and the text keeps what the layout provides.
                            JSONObject jsonObject = (JSONObject) response.get(0);
                            String faqString = jsonObject.getString("faq_question");
                            faqText.setText(faqString);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure both the main progress bar and the dialog's loading view are
                        // hidden before the message dialog appears.
                        progressBar.setVisibility(View.GONE);
                        avLoadingIndicatorView.setVisibility(View.GONE);

                        showMessageDialog("", "please check the internet connection and then try again");
                    }
                }
        );
        G.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Gives foodRecyclerView a vertical LinearLayoutManager. onCreate calls it before the first
     * adapter is set.
     */
    private void initFoodList() {
        foodLayoutManager = new LinearLayoutManager(this);
        foodRecyclerView.setLayoutManager(foodLayoutManager);
    }

    /**
     * Splits a day's meal text on six labels into six strings, in the order breakfast, first
     * snack, lunch, second snack, dinner and third snack. Each piece runs from the end of one
     * label to the start of the next. All six labels must be present and appear in this order, or
     * substring throws StringIndexOutOfBoundsException.
     */
    private ArrayList<String> parseMealSections(String text) {
        int breakfastLabel = text.indexOf("Breakfast :");
        // Each start index skips its label. If a label sits at index 0, its text starts at the
        // label's length; for "Breakfast :" that is 11.
        int breakfastStart = breakfastLabel + "Breakfast :".length();
        int snack1Label = text.indexOf("First Snack :");
        int snack1Start = snack1Label + "First Snack :".length();
        int lunchLabel = text.indexOf("Lunch :");
        int lunchStart = lunchLabel + "Lunch :".length();
        int snack2Label = text.indexOf("Second Snack :");
        int snack2Start = snack2Label + "Second Snack :".length();
        int dinnerLabel = text.indexOf("Dinner :");
        int dinnerStart = dinnerLabel + "Dinner :".length();

        int snack3Label = text.indexOf("Third Snack :");
        int snack3Start = snack3Label + "Third Snack :".length();

        // For example, "Breakfast : eggs First Snack : apple Lunch : rice Second Snack : nuts
        // Dinner : soup Third Snack : milk" yields "eggs", "apple", "rice", "nuts", "soup" and
        // "milk" after trimming.
        String breakfast = text.substring(breakfastStart, snack1Label);
        String snack1 = text.substring(snack1Start, lunchLabel);
        String lunch = text.substring(lunchStart, snack2Label);
        String snack2 = text.substring(snack2Start, dinnerLabel);
        String dinner = text.substring(dinnerStart, snack3Label);
        // The third snack runs to the end of the text, so anything after its label belongs to it.
        String snack3 = text.substring(snack3Start);

        ArrayList<String> foodList = new ArrayList<>();
        // trim removes the spaces and line breaks around each label, so the list holds only the
        // meal text.
        foodList.add(breakfast.trim());
        foodList.add(snack1.trim());
        foodList.add(lunch.trim());
        foodList.add(snack2.trim());
        foodList.add(dinner.trim());
        foodList.add(snack3.trim());

        return foodList;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // commit writes synchronously before the activity pauses, so the day is on disk when
        // onCreate reads "lastDay" on the next launch.
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("lastDay", currentDay);
        editor.commit();
        super.onPause();
    }

    /**
     * Uses the active network reported by ConnectivityManager. It is true while that network is
     * connected or still connecting, and false when there is no active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Builds a fixed connection-error dialog that can be closed only with its OK button.
     */
    private void showNoInternetDialog() {
        final Dialog dialog = new Dialog(MainPage.this, R.style.PauseDialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ok);
        // setCancelable(false) blocks dismissal by back press or by touching outside, leaving OK
        // as the only way out.
        dialog.setCancelable(false);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView iconText = (TextView) dialog.findViewById(R.id.txt_icon);
        TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
        TextView bodyText = (TextView) dialog.findViewById(R.id.txt_matn);
        final TextView okText = (TextView) dialog.findViewById(R.id.txt_ok);

        iconText.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        titleText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        okText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        bodyText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));

        iconText.setText(getResources().getString(R.string.about));
        okText.setText("Ok");
        titleText.setText("Internet");
        bodyText.setText("please check the internet connection and then try again");

        okText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a one-button dialog with the given title and body; empty strings leave those views
     * blank. Like the no-internet dialog, only OK closes it.
     */
    private void showMessageDialog(String title, String message) {
        final Dialog dialog = new Dialog(MainPage.this, R.style.PauseDialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ok);
        dialog.setCancelable(false);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView iconText = (TextView) dialog.findViewById(R.id.txt_icon);
        TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
        TextView bodyText = (TextView) dialog.findViewById(R.id.txt_matn);
        final TextView okText = (TextView) dialog.findViewById(R.id.txt_ok);


        iconText.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        titleText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        okText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));
        bodyText.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));

        iconText.setText(getResources().getString(R.string.about));
        okText.setText("OK");
        titleText.setText(title);
        bodyText.setText(message);

        okText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the help layout over a transparent window background; only its exit card closes it.
     */
    private void showHelpDialog() {
        final Dialog dialog = new Dialog(MainPage.this, R.style.PauseDialog);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_help);
        dialog.setCancelable(false);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        TextView txt = (TextView) dialog.findViewById(R.id.textViewHelp);
        CardView okText = (CardView) dialog.findViewById(R.id.btnHelpExit);


        txt.setTypeface(FontHelper.getTypeface(this, FontHelper.TEXT_FONT));


        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fetches the profile for the stored mobile number, saves it into the "setting" preferences,
     * copies it into the fields, and then shows the same profile dialog that showProfile builds.
     */
    private void loadProfileFromServer() {

        final SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
        String mobile = setting.getString("mobile", "");
        String url = G.serverUrl + "/loadInfo.php?mobile=" + mobile;

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // getJSONObject(0) throws JSONException for an empty array or a
                            // non-object element; the catch below handles it, and no dialog is
                            // shown.
                            JSONObject jsonObject = response.getJSONObject(0);
                            SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // Server keys map to preference keys as follows: "height" to "ghad",
                            // "year" to "old", "weight" to "weightKG", "activity" to "active" and
                            // "global" to "rejimType". "sex" and "hand" keep their names. A
                            // missing key throws JSONException before apply, so nothing is saved.
                            editor.putString("ghad", jsonObject.getString("height"));
                            editor.putString("old", jsonObject.getString("year"));
                            editor.putString("weightKG", jsonObject.getString("weight"));
                            editor.putString("sex", jsonObject.getString("sex"));
                            editor.putString("active", jsonObject.getString("activity"));
                            editor.putString("rejimType", jsonObject.getString("global"));
                            editor.putString("hand", jsonObject.getString("hand"));
                            editor.apply();
                            // apply updates the in-memory preferences at once, so these reads
                            // return the values just written even though the disk write happens
                            // later.
                            height = sp.getString("ghad", "");

                            age = sp.getString("old", "");
                            weightKg = sp.getString("weightKG", "");
                            // The response carries no grams value, so weightGrams keeps whatever
                            // "weightG" already held.
                            weightGrams = sp.getString("weightG", "");
                            sex = sp.getString("sex", "");
                            activityLevel = sp.getString("active", "");
                            dietType = sp.getString("rejimType", "");
                            handedness = sp.getString("hand", "");


                            // This dialog repeats the profile dialog from showProfile, with the
                            // same 95% width and the same code-to-label mapping.
                            final Dialog dialog = new Dialog(MainPage.this, R.style.PauseDialog);
                            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_profile);
                            dialog.setCancelable(true);
                            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
                            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                            TextView p1Text = (TextView) dialog.findViewById(R.id.txt_p1);
                            TextView p2Text = (TextView) dialog.findViewById(R.id.txt_p2);
                            TextView p3Text = (TextView) dialog.findViewById(R.id.txt_p3);
                            TextView p4Text = (TextView) dialog.findViewById(R.id.txt_p4);
                            TextView p5Text = (TextView) dialog.findViewById(R.id.txt_p5);
                            TextView p6Text = (TextView) dialog.findViewById(R.id.txt_p6);
                            TextView p7Text = (TextView) dialog.findViewById(R.id.txt_p7);
                            TextView p1TextV = (TextView) dialog.findViewById(R.id.txt_p_t1);
                            TextView p2TextV = (TextView) dialog.findViewById(R.id.txt_p_t2);
                            TextView p3TextV = (TextView) dialog.findViewById(R.id.txt_p_t3);
                            TextView p4TextV = (TextView) dialog.findViewById(R.id.txt_p_t4);
                            TextView p5TextV = (TextView) dialog.findViewById(R.id.txt_p_t5);
                            TextView p6TextV = (TextView) dialog.findViewById(R.id.txt_p_t6);
                            TextView p7TextV = (TextView) dialog.findViewById(R.id.txt_p_t7);
                            TextView editText = (TextView) dialog.findViewById(R.id.txt_p_edit);
                            TextView exitText = (TextView) dialog.findViewById(R.id.txt_p_exit);
                            final EditText profileEdit = (EditText) dialog.findViewById(R.id.edt_p);


                            p1Text.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            p2Text.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            p3Text.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            p4Text.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            p5Text.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            p6Text.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            p7Text.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            p1TextV.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            p2TextV.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            p3TextV.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            p4TextV.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            p5TextV.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            p6TextV.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            p7TextV.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            editText.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            exitText.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            profileEdit.setTypeface(FontHelper.getTypeface(MainPage.this, FontHelper.TEXT_FONT));
                            p1TextV.setText(height);
                            p2TextV.setText(weightKg);
                            p3TextV.setText(age);
                            if (activityLevel.equals("1"))
                                p4TextV.setText("low");
                            if (activityLevel.equals("2"))
                                p4TextV.setText("medium");
                            if (activityLevel.equals("3"))
                                p4TextV.setText("high");
                            if (activityLevel.equals("4"))
                                p4TextV.setText("very high");

                            if (dietType.equals("1"))
                                p5TextV.setText("weight lose diet");
                            if (dietType.equals("2"))
                                p5TextV.setText("weight stabilization diet");

                            if (sex.equals("0"))
                                p6TextV.setText("Female");
                            if (sex.equals("1"))
                                p6TextV.setText("Male");

                            p7TextV.setText(handedness);

                            editText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showEditDataDialog();

                                }
                            });
                            exitText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(MainPage.this, ActivityExitPage.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed profile request shows the connection message, and no profile
                        // dialog appears.
                        showMessageDialog("", "please check the internet connection and then try again");
                    }
                });
        G.getInstance().addToRequestQueue(jsonArrayRequest);
    }
}
