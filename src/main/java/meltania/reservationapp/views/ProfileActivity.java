/*
 * Shows and edits the signed-in user's profile. It fills name, phone, email and the two
 * notification checkboxes from the "loginDetails" shared preferences, checks them on save and
 * sends them to AccountService.registerUser while a loading animation plays. The AccountService
 * instance holds a reference to this activity, and onUserUpdated is the path that hides the loader
 * and leaves the screen. A side drawer built from LoginPreferences navigation items routes to
 * other screens by label text. Leaving by the back arrow, the back key or onUserUpdated goes to a
 * flight-details screen when a non-empty "registration" extra was passed and
 * AppState.bookingAwaitsLogin is 1, and otherwise goes home.
 */
package meltania.reservationapp.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import meltania.reservationapp.R;
import meltania.reservationapp.api.AccountService;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.LoginPreferences;
import meltania.reservationapp.commons.NetworkUtils;
import meltania.reservationapp.commons.StringHolder;
import meltania.reservationapp.menu.SideMenuAdapter;

/**
 * Lifecycle order matters: onCreate sets the layout, then initViews, then setupViews, and only
 * then reads preferences into the fields those methods looked up.
 */
public class ProfileActivity extends Activity {
    /**
     * Static, so it is shared by every instance; showLoader, hideLoader and onUserUpdated create
     * it on the main looper the first time any of them runs.
     */
    public static Handler uiHandler;
    public ImageView loadingImage;
    /**
     * Static and reassigned by each initViews call, so it holds the drawable of the most recently
     * created instance.
     */
    public static AnimationDrawable loadingAnimation;
    Bundle extras;
    /**
     * Copied from smsCheckBox at save time and passed to registerUser, together with emailChecked.
     */
    boolean smsChecked = false;
    boolean emailChecked = false;
    /**
     * Stays "" unless the launching intent carries a "registration" extra; a non-empty value with
     * AppState.bookingAwaitsLogin == 1 makes every exit go to a flight-details screen instead of
     * home.
     */
    String registration = "";
    EditText firstNameField;
    EditText lastNameField;
    EditText phoneField;
    EditText emailField;
    CheckBox smsCheckBox;
    CheckBox emailCheckBox;
    AccountService profileUpdater;
    SharedPreferences loginPrefs;
    ImageView wifiIcon;
    CheckBox termsCheckBox;
    private DrawerLayout drawerLayout;//drawer layout reference for side menu
    private ListView sliderList;
    private ActionBarDrawerToggle drawerToggle;
    // adapter for showing left side menu list
    private SideMenuAdapter menuAdapter;
    // navigation items list
    private List<StringHolder> menuItems;
    /**
     * Registered in onResume and unregistered in onPause, so it only receives connectivity
     * broadcasts while the screen is in the foreground.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        }
    };

    /**
     * Makes the part of fullText from the first "Terms" to the end tappable, and opens
     * TermsConditionActivity on a tap.
     */
    private SpannableStringBuilder buildTermsText(String fullText) {
        SpannableStringBuilder ss = new SpannableStringBuilder(fullText);
        final String clickableText = "Terms";
        // fullText must contain "Terms"; with -1 here the substring call on the next line throws.
        int indexStart = fullText.indexOf(clickableText);
        int indexEnd = fullText.substring(indexStart, fullText.length()).length();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent termsAndConditionActivity = new Intent(ProfileActivity.this, TermsConditionActivity.class);
                startActivity(termsAndConditionActivity);
            }
        };
        ss.setSpan(clickableSpan, indexStart, fullText.length(), 0);
        return ss;
    }

    /**
     * Looks up the form views and the loader; it must run after setContentView, and showLoader and
     * hideLoader depend on loadingImage and loadingAnimation set here.
     */
    public void initViews() {
        TextView title = (TextView) findViewById(R.id.tTitle);
        title.setText(R.string.my_profile_title);
        wifiIcon = (ImageView) findViewById(R.id.wifi_icon);
        // The wifi icon is hidden on this screen.
        wifiIcon.setVisibility(View.GONE);
        firstNameField = (EditText) findViewById(R.id.first_name);
        lastNameField = (EditText) findViewById(R.id.last_name);
        phoneField = (EditText) findViewById(R.id.mobile_no);
        emailField = (EditText) findViewById(R.id.email_text);
        smsCheckBox = (CheckBox) findViewById(R.id.sms_notification_checkbox);
        emailCheckBox = (CheckBox) findViewById(R.id.email_notification_checkbox);
        loadingImage= (ImageView) findViewById(R.id.loading_img);
        // The cast on the next line holds only if this drawable resource is an animation list; any
        // other drawable type throws ClassCastException.
        loadingImage.setBackgroundResource(R.drawable.loaderimage);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
    }
    /**
     * Matches the tapped label trimmed and case-insensitively; an unknown label falls through and
     * does nothing. Exceptions are printed and swallowed, so a bad position leaves the drawer as
     * it was.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void navigateToMenuItem(int position) {
        try {
            // get selected menu item
            final StringHolder slidingItem = menuItems.get(position);

            // start the screen matching the selected item, then close the drawer
            if (slidingItem.getText().trim().equalsIgnoreCase("Home")) {
                Intent homeIntent = new Intent(ProfileActivity.this, HomeActivity.class);
                // ActivityOptions custom animations need API 16, which is why the method carries
                // the JELLY_BEAN target annotation.
                Bundle bndlotion = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                startActivity(homeIntent, bndlotion);
                // Resets the seat count before the booking flow starts again; the Book a Ride, My
                // Trip and Payment branches do the same.
                AppState.lastSeatCount = 0;
                drawerLayout.closeDrawer(Gravity.START);
            } else if (slidingItem.getText().trim().equalsIgnoreCase("Where is my Ride")) {
                // no action for this item
            } else if (slidingItem.getText().trim().equalsIgnoreCase("Sign up")) {
                Intent signUp = new Intent(ProfileActivity.this, CreateAccountActivity.class);
                Bundle bndlotion3 = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                startActivity(signUp, bndlotion3);
                drawerLayout.closeDrawer(Gravity.START);
            } else if (slidingItem.getText().trim().equalsIgnoreCase("Book a Ride")) {
                Intent bookyourRide = new Intent(ProfileActivity.this, HomeActivity.class);
                Bundle bndlotion6 = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                startActivity(bookyourRide, bndlotion6);
                AppState.lastSeatCount = 0;
                drawerLayout.closeDrawer(Gravity.START);
            } else if (slidingItem.getText().trim().equalsIgnoreCase("My Trip")) {
                Intent myReservations = new Intent(ProfileActivity.this, MyReservations.class);
                Bundle bndlotion5 = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                startActivity(myReservations, bndlotion5);
                // Unlike Home and Sign up, this branch removes the profile screen from the back
                // stack; Support & FAQ, Contact Us and Login/Sign up do too.
                finish();
                drawerLayout.closeDrawer(Gravity.START);
                AppState.lastSeatCount = 0;
            } else if (slidingItem.getText().trim().equalsIgnoreCase("LAX Rideshare")) {
                Intent laxRideSharingIntent = new Intent(ProfileActivity.this, LaxRideShareWebView.class);
                Bundle bndlotion7 = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                startActivity(laxRideSharingIntent, bndlotion7);
                drawerLayout.closeDrawer(Gravity.START);
            } else if (slidingItem.getText().trim().equalsIgnoreCase("Payment")) {
                Intent payment = new Intent(ProfileActivity.this, RidePaymentActivity.class);
                Bundle bndlotion8 = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                startActivity(payment, bndlotion8);
                drawerLayout.closeDrawer(Gravity.START);
                AppState.lastSeatCount = 0;
                // Opening Payment also marks the app state as logged in.
                AppState.isLoggedIn = true;
            } else if (slidingItem.getText().trim().equalsIgnoreCase("Support & FAQ")) {
                Intent support = new Intent(ProfileActivity.this, SupportFAQs.class);
                Bundle bndlotion7 = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                startActivity(support, bndlotion7);
                finish();
                drawerLayout.closeDrawer(Gravity.START);
            } else if (slidingItem.getText().trim().equalsIgnoreCase("Contact Us")) {
                Intent contactUs = new Intent(ProfileActivity.this, ContactUs.class);
                Bundle bndlotion8 = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                startActivity(contactUs, bndlotion8);
                finish();
                drawerLayout.closeDrawer(Gravity.START);
            } else if (slidingItem.getText().trim().equalsIgnoreCase("Change Login")) {
                // This branch leaves the drawer open; only the dialog's "No" button closes it.
                showLogoutDialog();
            } else if (slidingItem.getText().trim().equalsIgnoreCase("Login/Sign up")) {

                drawerLayout.closeDrawer(Gravity.START);
                Intent myProfileIntent = new Intent(ProfileActivity.this, LoginActivity.class);
                Bundle bndlotion10 = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                startActivity(myProfileIntent, bndlotion10);
                finish();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Called from the showLoader runnable on the main thread, so the Handler binds to the main
     * looper. After millisec ms it hides the loader whatever happened, and it toasts only when
     * NetworkUtils.isInternetReachable() is false; for example, with 30000 the loader disappears
     * 30 s after it was shown.
     */
    public void checkInternetAfterDelay (long millisec) {
        try {
            Handler aHandler = new Handler();
            aHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideLoader();
                        if (!NetworkUtils.isInternetReachable()) {
                            Toast.makeText(ProfileActivity.this, "Internet unavailable ", Toast.LENGTH_LONG).show();
                        } else {
                            // Reachable: the loader is already hidden and nothing else is done.
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, millisec);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


    /**
     * Wires the back arrow, the side drawer and its menu, and the drawer header that shows either
     * the user's name and picture or a login image.
     */
    public void setupViews() {
        LinearLayout back = (LinearLayout) findViewById(R.id.back_img_layout);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Same exit rule as onBackPressed and onUserUpdated: booking flow pending
                    // means go back to flight details.
                    if (!registration.equalsIgnoreCase("") && (AppState.bookingAwaitsLogin == 1)) {
                        Intent flightDetailsActivity;
                        // Only tripKind 0 with roundTripFlag 0 goes to arrival details; every
                        // other case goes to departure details, e.g. tripKind 0 with roundTripFlag
                        // 1 goes to DepartureFlightDetailsActivity.
                        if (AppState.tripKind == 0 && AppState.roundTripFlag == 0) {
                            flightDetailsActivity = new Intent(ProfileActivity.this, ArrivalFlightDetailsActivity.class);
                        } else if (AppState.tripKind == 1 && AppState.roundTripFlag == 0) {
                            flightDetailsActivity = new Intent(ProfileActivity.this, DepartureFlightDetailsActivity.class);

                        } else {
                            flightDetailsActivity = new Intent(ProfileActivity.this, DepartureFlightDetailsActivity.class);

                        }
                        startActivity(flightDetailsActivity);
                    } else {
                        Intent homeIntent = new Intent(ProfileActivity.this,HomeActivity.class);
                        startActivity(homeIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Outside the try, so the screen finishes even if starting the next activity
                // threw.
                finish();
            }
        });
        //sliding layout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.side_menu_layout);
        sliderList = (ListView) findViewById(R.id.slider_list);
        menuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    drawerLayout.openDrawer(Gravity.START);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // initailizing Navigation Items
        menuItems = LoginPreferences.getNavigationItems();

        menuAdapter = new SideMenuAdapter(getApplicationContext(), menuItems);
        menuAdapter.notifyDataSetChanged();
        sliderList.setAdapter(menuAdapter);
        sliderList.setOnItemClickListener(new MenuItemClickListener());
        // Both drawer callbacks only invalidate the options menu so it is rebuilt when the drawer
        // opens or closes.
        drawerToggle = new ActionBarDrawerToggle(ProfileActivity.this,
                drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                try {
                    invalidateOptionsMenu();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                try {
                    invalidateOptionsMenu();
                } catch (final Exception e) {
                    e.printStackTrace();
                }

            }
        };
    // add drawer toggle listener
        drawerLayout.setDrawerListener(drawerToggle);
        TextView userName=(TextView)findViewById(R.id.userName);
        // Joins first and last name with one space; it is shown only when a customer id is stored.
        userName.setText(LoginPreferences.getPreference(LoginPreferences.firstNameKey)+" "+LoginPreferences.getPreference(LoginPreferences.lastNameKey));

        ImageView imgProfile=(ImageView)findViewById(R.id.profile_image_view);
        ImageView imgLogin=(ImageView)findViewById(R.id.login_img_view);
        // An empty stored customer id is treated as a guest: name and picture are hidden and the
        // login image is shown.
        if(LoginPreferences.getPreference(LoginPreferences.customerIdKey).equalsIgnoreCase("")){
            imgProfile.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
            imgLogin.setVisibility(View.VISIBLE);
        }else{
            imgProfile.setVisibility(View.VISIBLE);
            userName.setVisibility(View.VISIBLE);
            imgLogin.setVisibility(View.GONE);
            // Decodes the cached picture only when the file exists and a picture URL is stored;
            // otherwise the layout's default image stays.
            if(NetworkUtils.getProfilePicFile().exists() && !LoginPreferences.getPreference(LoginPreferences.profilePicUrlKey).equalsIgnoreCase("")){
                Bitmap bmp = BitmapFactory.decodeFile(NetworkUtils.getProfilePicFile().getAbsolutePath());
                imgProfile.setImageBitmap(bmp);
            }
        }
    }


    /**
     * Slide menu item click listener
     */
    class MenuItemClickListener implements
            ListView.OnItemClickListener {

        /**
         * Delegates to navigateToMenuItem with the tapped row position.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            try {
                navigateToMenuItem(position);
            } catch (final Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Posts to the main looper, so it may be called from any thread; the view changes always run
     * on the main thread. It also schedules the 30-second connectivity check, which hides the
     * loader again after that delay.
     */
    public void showLoader() {

        try{
            if(uiHandler == null){
                uiHandler = new Handler(Looper.getMainLooper());
            }

            uiHandler.post(new Runnable(){
                @Override
                public void run() {

                    try{
                        loadingImage.setVisibility(View.VISIBLE);
                        loadingAnimation.start();
                        checkInternetAfterDelay(30000);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }

            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Posts to the main looper like showLoader; calling it when the loader is already hidden just
     * sets GONE again and stops a stopped animation.
     */
    public void hideLoader() {

        try{
            if(uiHandler == null){
                uiHandler = new Handler(Looper.getMainLooper());
            }

            uiHandler.post(new Runnable(){
                @Override
                public void run() {

                    try{
                        loadingImage.setVisibility(View.GONE);
                        loadingAnimation.stop();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }

            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main looper: it hides the loader, shows the update message and leaves by the
     * same rule as the back button, then finishes. The arrival branch and the round-trip departure
     * branch use the right-to-left animation, while one-way departure and home use the default
     * transition.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onUserUpdated(){
        try{
            if(uiHandler == null){
                uiHandler = new Handler(Looper.getMainLooper());
            }

            uiHandler.post(new Runnable(){
                @Override
                public void run() {

                    try{
                        hideLoader();
                        Toast.makeText(ProfileActivity.this, R.string.user_update_message, Toast.LENGTH_LONG).show();
                        try {
                            if (!registration.equalsIgnoreCase("") && (AppState.bookingAwaitsLogin == 1)) {
                                Intent flightDetailsActivity;
                                if (AppState.tripKind == 0 && AppState.roundTripFlag == 0) {
                                    flightDetailsActivity = new Intent(ProfileActivity.this, ArrivalFlightDetailsActivity.class);
                                    Bundle bndlotion = ActivityOptions.makeCustomAnimation(ProfileActivity.this.getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                                    ProfileActivity.this.startActivity(flightDetailsActivity, bndlotion);
                                } else if (AppState.tripKind == 1 && AppState.roundTripFlag == 0) {
                                    flightDetailsActivity = new Intent(ProfileActivity.this, DepartureFlightDetailsActivity.class);
                                    ProfileActivity.this.startActivity(flightDetailsActivity);
                                } else {
                                    flightDetailsActivity = new Intent(ProfileActivity.this, DepartureFlightDetailsActivity.class);
                                    Bundle bndlotion = ActivityOptions.makeCustomAnimation(ProfileActivity.this.getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                                    ProfileActivity.this.startActivity(flightDetailsActivity, bndlotion);
                                }
                            } else {
                                Intent homeIntent = new Intent(ProfileActivity.this,HomeActivity.class);
                                startActivity(homeIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after navigation even if starting the next screen threw, since that
                        // exception is caught inside.
                        finish();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * "No" sits on the positive button and only closes the drawer and the dialog; "Yes" sits on
     * the neutral button and logs out.
     */
    public void showLogoutDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("      Do you want to logout?");
            builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent myProfileIntent = new Intent(ProfileActivity.this, LoginActivity.class);
                    Bundle bndlotion10 = ActivityOptions.makeCustomAnimation(ProfileActivity.this.getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                    startActivity(myProfileIntent, bndlotion10);
                    finish();
                    // Clears the whole "loginDetails" file, the same one onCreate reads the
                    // profile from; apply writes asynchronously.
                    SharedPreferences  loginDetails = App.getAppContext().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = loginDetails.edit();
                    editor.clear();
                    editor.apply();

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The super call finishes the activity first; the intent started afterwards picks the next
     * screen by the same rule as the back arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (!registration.equalsIgnoreCase("") && (AppState.bookingAwaitsLogin == 1)) {
                Intent flightDetailsActivity;
                if (AppState.tripKind == 0 && AppState.roundTripFlag == 0) {
                    flightDetailsActivity = new Intent(ProfileActivity.this, ArrivalFlightDetailsActivity.class);
                } else if (AppState.tripKind == 1 && AppState.roundTripFlag == 0) {
                    flightDetailsActivity = new Intent(ProfileActivity.this, DepartureFlightDetailsActivity.class);

                } else {
                    flightDetailsActivity = new Intent(ProfileActivity.this, DepartureFlightDetailsActivity.class);

                }
                startActivity(flightDetailsActivity);
            } else {
                Intent homeIntent = new Intent(ProfileActivity.this,HomeActivity.class);
                startActivity(homeIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }

    /**
     * Only PackageManager.NameNotFoundException, which getPackageInfo can throw, is caught here;
     * any other exception during setup propagates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Records this activity as the current one in App; onResume sets it again when the
            // screen returns to the foreground.
            App.setCurrentActivity(ProfileActivity.this);
            setContentView(R.layout.activity_profile);
            initViews();
            setupViews();
            TextView tVersionCode = (TextView) findViewById(R.id.version_code);
            extras = getIntent().getExtras();
            if (extras != null) {
                // Read after setupViews, which is fine because registration is only used later,
                // inside click handlers and callbacks.
                registration = extras.getString("registration");
            }
            String url = getString(R.string.service_url);

            loginPrefs = App.getAppContext().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
            firstNameField.setText(loginPrefs.getString("firstName",""));
            // The default is an empty string, so a missing phone number leaves the field as the
            // layout defines it.
            String mobileNumber=loginPrefs.getString("phoneNumber","".toString().trim());
            if(!mobileNumber.trim().isEmpty()) {
                phoneField.setText(mobileNumber);
                Log.d("Enterrr11r",mobileNumber+"11");
            }
            lastNameField.setText(loginPrefs.getString("lastName",""));
            emailField.setText(loginPrefs.getString("email",""));
            // TYPE_NULL stops the soft keyboard, and the key listener below consumes hardware
            // keys, so the email cannot be edited here.
            emailField.setInputType(InputType.TYPE_NULL);
            emailField.setTextIsSelectable(false);
            // Puts the cursor after the restored first name.
            firstNameField.setSelection(firstNameField.getText().length());
            emailField.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // consume every key so the email stays read-only
                    return true;
                }
            });
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                View decor = window.getDecorView();
                if (NetworkUtils.canResolveGoogle()) {
                    // Light status bar
                    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }

            }
            getApplicationContext();
            // The flags are stored as strings; only a case-insensitive "true" checks the box, and
            // any other value leaves the layout default.
            String isSmsChecked = loginPrefs.getString("smsChecked", "");
            if (isSmsChecked.equalsIgnoreCase("true")) {
                smsCheckBox.setChecked(true);

            }
            // The key is read exactly as spelled here, so it must match the key used wherever the
            // flag is written.
            String isEmialChecked = loginPrefs.getString("eamilChecked", "");
            if (isEmialChecked.equalsIgnoreCase("true")) {
                emailCheckBox.setChecked(true);
                Log.d("isemialchecked",loginPrefs.getString("eamilChecked", ""));
            }

            final TextView aboutUs = (TextView) findViewById(R.id.about_us);
            TextView tvTermsAndConditions = (TextView)findViewById(R.id.terms_conditions);
            tvTermsAndConditions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent termsAndConditionActivity = new Intent(ProfileActivity.this,TermsConditionActivity.class);
                    startActivity(termsAndConditionActivity);
                }
            });
            // Shows the package version name with a "v" prefix, for example "1.2" becomes "v1.2".
            tVersionCode.setText("v" + App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0).versionName);
            // The shared AccountService keeps a reference to this activity in its profileActivity
            // field.
            profileUpdater = AccountService.getInstance(this);
            profileUpdater.profileActivity = ProfileActivity.this;
            termsCheckBox = (CheckBox) findViewById(R.id.i_am_agree);
            // LinkMovementMethod is needed so that taps on the ClickableSpan reach its onClick.
            termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
            termsCheckBox.setText(buildTermsText("I agree to Acme Transit's Terms of Service"), TextView.BufferType.SPANNABLE);
            LinearLayout menuButton = (LinearLayout) findViewById(R.id.profile_layout);
            // Tapping the profile area inside the drawer only closes the drawer.
            menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        drawerLayout.closeDrawer(Gravity.START);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Pairs with the registration in onResume; unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    @Override
    public void onPause() {
        unregisterReceiver(connectivityReceiver);
        super.onPause();
    }
    /**
     * Registers for connectivity changes on every return to the foreground, matching the
     * unregister in onPause.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            App.setCurrentActivity(this);

            IntentFilter filter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(connectivityReceiver, filter);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Checks the form in order: first name, last name, email blank, email format, phone, terms
     * box. The first failure shows its message; only a full pass sends the update. Every path
     * except the update assigns a toast, so it is not null when shown.
     */
    public void saveChangeButtonClick(View view) {
        Toast toast=null;
        // With no connection no field is checked; only the network error is shown.
        if (NetworkUtils.isInternetAvailable()) {
            smsChecked = smsCheckBox.isChecked();
            emailChecked = emailCheckBox.isChecked();
            if(firstNameField.getText().toString().trim().equalsIgnoreCase("")) {
                toast = Toast.makeText(this, getResources().getString(R.string.first_name_blank), Toast.LENGTH_SHORT);
            }
            else if(lastNameField.getText().toString().trim().equalsIgnoreCase("")) {
                toast = Toast.makeText(this, getResources().getString(R.string.last_name_blank), Toast.LENGTH_SHORT);

            }
            else if(emailField.getText().toString().trim().equalsIgnoreCase("")){
                toast = Toast.makeText(
                        getApplicationContext(),
                        "Email Address can not be blank", Toast.LENGTH_SHORT);

            }
            else if(!NetworkUtils.isValidEmail(emailField.getText().toString().trim())) {
                toast = Toast.makeText(this, getResources().getString(R.string.enter_valid_email), Toast.LENGTH_SHORT);

            }
            else if(phoneField.getText().toString().trim().equalsIgnoreCase("")) {
                toast = Toast.makeText(this, getResources().getString(R.string.enter_phone_number), Toast.LENGTH_SHORT);

            }
            else if (termsCheckBox.isChecked()) {
                String token = "";
                final Integer isSharedRide = 1;
                showLoader();
                // Raised before the request so other code reading AppState can tell a profile
                // update is in progress.
                AppState.updatingProfile =1;
                token = "";
                Integer isSocialLogin;
                // The stored loginType must be an integer string, or Integer.valueOf throws; "0"
                // gives isSocialLogin 0 and any other number gives 1.
                if(Integer.valueOf(loginPrefs.getString("loginType", ""))==0){
                    isSocialLogin = 0;
                } else {
                    isSocialLogin = 1;
                }
                // Name and email are sent untrimmed, while the phone is trimmed; password, login
                // type, picture URL and customer id come from the stored login preferences.
                profileUpdater.registerUser(this,firstNameField.getText().toString(),lastNameField.getText().toString(),phoneField.getText().toString().trim(), emailField.getText().toString(), loginPrefs.getString("password","") , true, token, Integer.valueOf(loginPrefs.getString("loginType", "")),loginPrefs.getString("profilePicImageURL",""), smsChecked,emailChecked,loginPrefs.getString("customerID",""),isSocialLogin );
                // Returns before the final toast, because the loader and onUserUpdated report the
                // result.
                return;
            } else {
                toast = Toast.makeText(this, getResources().getString(R.string.messaging_service_checkbox), Toast.LENGTH_SHORT);

            }
        } else {
            toast = Toast.makeText(this, R.string.internet_unavailable_error, Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
