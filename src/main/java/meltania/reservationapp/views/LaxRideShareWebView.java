/*
 * Shows a fixed LAX rideshare web page inside an Android WebView, with a slide-out side menu that
 * moves to the app's other screens. onCreate inflates the layout, sets up the loading image, then
 * calls setupViews to wire the back button, the drawer, its menu list and the signed-in user
 * header. It then enables JavaScript, schedules the loading timeout and loads the page URL from
 * string resources. A tap on a menu row goes through MenuItemClickListener to openMenuItem, which
 * matches the row's trimmed text to decide where to go. The static loading image, its animation
 * and the main-thread handler are shared by every instance of this screen.
 */
package meltania.reservationapp.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import meltania.reservationapp.R;
import meltania.reservationapp.menu.SideMenuAdapter;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.LoginPreferences;
import meltania.reservationapp.commons.NetworkUtils;
import meltania.reservationapp.commons.StringHolder;

public class LaxRideShareWebView extends Activity {
    private WebView webView;
    /**
     * Static, so each new instance of this screen replaces the view and animation that onCreate
     * stores here.
     */
    private static ImageView loadingImage;
    private static AnimationDrawable loadingAnimation;
    /**
     * Created lazily on the main looper by postLoadingTimeout or hideLoading, whichever runs
     * first, and then reused by both.
     */
    private static Handler handler;

    private DrawerLayout drawerLayout;
    private List<StringHolder> menuItems;
    private SideMenuAdapter menuAdapter;
    private ListView sliderList;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;


    /**
     * Posts to the main thread so that hideLoadingAfterDelay builds its Handler on a thread that
     * has a Looper, whatever thread calls this method.
     */
    public void postLoadingTimeout() {
        try {
            if (handler == null)
                handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    try {
                        // 10000 ms, so hideLoading runs about ten seconds after this runnable
                        // runs, whether or not the page has finished loading.
                        hideLoadingAfterDelay(10000);
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Matches the row text case-insensitively after trimming, so " home " and "HOME" both go to
     * the Home branch; text that matches no branch does nothing, and an out-of-range position
     * throws and is caught below.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void openMenuItem(final int position) {
        try {
            StringHolder stringHolder = menuItems.get(position);
            if (stringHolder.getText().trim().equalsIgnoreCase("Home")) {
                startActivity(new Intent(LaxRideShareWebView.this, HomeActivity.class), ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle());
                // Resets the shared seat count before the booking screen opens; "Book a Ride" does
                // the same.
                AppState.lastSeatCount = 0;
                drawerLayout.closeDrawer(Gravity.START);
            } else if (stringHolder.getText().trim().equalsIgnoreCase("Where is my Ride")) {
                // Nothing to do for this entry.
            } else if (stringHolder.getText().trim().equalsIgnoreCase("Sign up")) {
                startActivity(new Intent(LaxRideShareWebView.this, CreateAccountActivity.class), ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle());
                drawerLayout.closeDrawer(Gravity.START);
            } else if (stringHolder.getText().trim().equalsIgnoreCase("Book a Ride")) {
                startActivity(new Intent(LaxRideShareWebView.this, HomeActivity.class), ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle());
                AppState.lastSeatCount = 0;
                drawerLayout.closeDrawer(Gravity.START);
            } else if (stringHolder.getText().trim().equalsIgnoreCase("My Trip")) {
                startActivity(new Intent(LaxRideShareWebView.this, MyReservations.class), ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle());
                drawerLayout.closeDrawer(Gravity.START);
            } else if (stringHolder.getText().trim().equalsIgnoreCase("LAX Rideshare")) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if (stringHolder.getText().trim().equalsIgnoreCase("Payment")) {
                startActivity(new Intent(LaxRideShareWebView.this, RidePaymentActivity.class), ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle());
                drawerLayout.closeDrawer(Gravity.START);
                // Sets the shared AppState login flag after starting the payment screen.
                AppState.isLoggedIn = true;
            } else if (stringHolder.getText().trim().equalsIgnoreCase("Support & FAQ")) {
                startActivity(new Intent(LaxRideShareWebView.this, SupportFAQs.class), ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle());
                // Unlike the other entries, this one finishes this screen, so back from the FAQ
                // screen does not return here; the drawer is still closed afterwards.
                finish();
                drawerLayout.closeDrawer(Gravity.START);
            } else if (stringHolder.getText().trim().equalsIgnoreCase("Contact Us")) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if (stringHolder.getText().trim().equalsIgnoreCase("Change Login")) {
                // Leaves the drawer open; the dialog's "No" button closes it.
                confirmLogout();
            } else if (stringHolder.getText().trim().equalsIgnoreCase("Login/Sign up")) {
                drawerLayout.closeDrawer(Gravity.START);
                startActivity(new Intent(LaxRideShareWebView.this, LoginActivity.class), ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle());
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one; postLoadingTimeout makes sure of that by calling it from the main thread.
     */
    public void hideLoadingAfterDelay(long delay) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideLoading();
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }, delay);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Posts its runnable through the shared main-looper handler, so calls from onPageFinished and
     * from the ten-second timeout both run on the main thread.
     */
    public void hideLoading() {
        try {
            if (handler == null)
                handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                 public void run() {
                }
            });
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout;
     * any failure is printed and the rest of the setup is skipped.
     */
    public void setupViews() {
        try {
            LinearLayout back_img_layout = (LinearLayout) findViewById(R.id.back_img_layout);
            back_img_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Home as a fresh activity and finishes this one, with no custom
                    // animation, unlike the menu entries.
                    Intent intent = new Intent(LaxRideShareWebView.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            LinearLayout sideMenuLayout = (LinearLayout) findViewById(R.id.side_menu_layout);
            sliderList = (ListView) findViewById(R.id.slider_list);

            sideMenuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        drawerLayout.openDrawer(Gravity.START);
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            });

            // The adapter and openMenuItem both read this same list, so the position passed to
            // onItemClick indexes the row the user tapped.
            menuItems = LoginPreferences.getNavigationItems();
            menuAdapter = new SideMenuAdapter(getApplicationContext(), menuItems);
            sliderList.setAdapter(menuAdapter);
            sliderList.setOnItemClickListener(new MenuItemClickListener());

            // Both app_name strings are only the accessibility descriptions for open and close;
            // each drawer state change asks for the options menu to be rebuilt.
            drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {

                @Override
                public void onDrawerOpened(View drawerView) {
                    try {
                        invalidateOptionsMenu();
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    try {
                        invalidateOptionsMenu();
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            };
            drawerLayout.setDrawerListener(drawerToggle);

            TextView userName = (TextView) findViewById(R.id.userName);
            // Joins the stored first and last names with a single space, for example "Ana" and
            // "Ruiz" give "Ana Ruiz".
            userName.setText(LoginPreferences.getPreference(LoginPreferences.firstNameKey) + " " + LoginPreferences.getPreference(LoginPreferences.lastNameKey));

            ImageView profileImageView = (ImageView) findViewById(R.id.profile_image_view);
            ImageView loginImageView = (ImageView) findViewById(R.id.login_img_view);

            // An empty stored customer id counts as signed out: the avatar and name are hidden and
            // the login icon is shown.
            if (LoginPreferences.getPreference(LoginPreferences.customerIdKey).equalsIgnoreCase("")) {
                profileImageView.setVisibility(View.GONE);
                userName.setVisibility(View.GONE);
                loginImageView.setVisibility(View.VISIBLE);
            } else {
                profileImageView.setVisibility(View.VISIBLE);
                userName.setVisibility(View.VISIBLE);
                loginImageView.setVisibility(View.GONE);
                // The cached picture is decoded only if the file exists and a picture URL is
                // stored; otherwise the ImageView keeps its layout image.
                if (NetworkUtils.getProfilePicFile().exists() && !LoginPreferences.getPreference(LoginPreferences.profilePicUrlKey).equalsIgnoreCase("")) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(NetworkUtils.getProfilePicFile().getAbsolutePath());
                    profileImageView.setImageBitmap(myBitmap);
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Inner class, so its clicks reach this activity's openMenuItem and menuItems.
     */
    class MenuItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                openMenuItem(position);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Builds and shows a two-button dialog; only the "Yes" choice signs the user out.
     */
    public void confirmLogout() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LaxRideShareWebView.this);
            alertDialogBuilder.setTitle("      Do you want to logout?");
            // "No" is put on the positive button slot and "Yes" on the neutral one, so the label
            // placement follows those slots rather than the usual yes/no order.
            alertDialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(LaxRideShareWebView.this, LoginActivity.class);
                    Bundle options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                    startActivity(intent, options);
                    finish();
                    // Runs after finish(), which only marks the activity to close, so the stored
                    // login details are still cleared; clearing the whole "loginDetails" file
                    // removes the customer id, names and picture URL that setupViews reads.
                    SharedPreferences pref = App.getAppContext().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.clear();
                    editor.apply();
                }
            });

            android.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers this screen as the app's current activity; onResume does it again when the
        // user returns to this screen.
        App.setCurrentActivity(this);
        setContentView(R.layout.activity_lax_ride_share_web_view);
        TextView titleText = (TextView) findViewById(R.id.tTitle);
        titleText.setText(R.string.laxservice_title);
        webView = (WebView) findViewById(R.id.laxrideshare_webview);
        loadingImage = (ImageView) findViewById(R.id.loading_img);
        loadingImage.setBackgroundResource(R.drawable.loaderimage);
        // The background must be set from the loader drawable first, because the cast assumes it
        // is an AnimationDrawable.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        loadingImage.setVisibility(View.GONE);
        // Runs before the WebView settings so the drawer and header work even while the page is
        // loading.
        setupViews();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Starts the fallback path postLoadingTimeout, then hideLoadingAfterDelay, then
        // hideLoading, so hideLoading still runs about ten seconds after onCreate if the page
        // never reports that it has finished.
        postLoadingTimeout();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            // Every navigation reloads the LAX rideshare page instead of following the link.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView not to follow the tapped link itself, so any
                // link inside the page reloads this same URL.
                view.loadUrl(App.getAppContext().getString(R.string.lax_ride_share_web_url));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }
        });
        // The first load; onPageFinished then calls hideLoading once the page has finished
        // loading.
        webView.loadUrl(App.getAppContext().getString(R.string.lax_ride_share_web_url));
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Needed because another screen may have set itself as current while this one was in
            // the background.
            App.setCurrentActivity(this);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

}
