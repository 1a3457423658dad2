/*
 * Shows the fare options for a requested ride, lets the user pick one and adjust extras, and
 * stores the chosen booking values in the shared AppState before moving on. onCreate binds the
 * views, builds the side menu, starts the loader and sends one fare request chosen by fareType.
 * Results come back through showFareResult or showError, which post their UI work to the static
 * main-looper handler. Tapping a fare row fills the details panel and sets totalFareText and
 * totalWithGratuity. Every fee control then moves totalFareText by the change in its own fee, and
 * nextButtonOnClick checks the gratuity, writes the service-id lists and routes to flight details
 * or login.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import meltania.reservationapp.R;
import meltania.reservationapp.api.ReservationService;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.LoginPreferences;
import meltania.reservationapp.commons.NetworkUtils;
import meltania.reservationapp.commons.StringHolder;
import meltania.reservationapp.menu.FareDetailsAdapter;
import meltania.reservationapp.menu.SideMenuAdapter;

public class ScheduleRideActivity extends Activity {

    /**
     * Shared service instance from getInstance. Its parallel lists (vehicleNames, prices,
     * fareNames, fareAmounts and the percent lists) are read by list position in the fare row
     * click handler, so one index must mean the same row in every list.
     */
    ReservationService fareService;
    FareDetailsAdapter fareAdapter;
    LinearLayout additionalInfoLayout, listLayout, continueButtonLayout, sideMenuLayout, fromAirportLayout;
    Bundle extras;
    public Activity activity;
    Button continueButton, fromAirport10PerButton, fromAirport15PerButton, fromAirportCustomButton,
            toAirport10PerButton, toAirport15PerButton, toAirportCustomButton;
    TextView fareText, vehicleName, vehicleDetail, totalFare, fareErrorMsg, gratuityInfoText, fromAirportHeader, toAirportHeader;
    ListView fareDetailsList;
    SharedPreferences loginPrefs;

    /**
     * stepIndex is set to 0 when the details panel opens. A back press at 0 or below returns to
     * the list and raises it to 1, and the next back press finishes. fareType comes from the
     * intent: 0 and 1 use the vehicle/price lists, and any other value uses the
     * fareNames/fareAmounts lists.
     */
    Integer stepIndex = 0, fareType;
    /**
     * True while the details panel of a chosen fare is on screen; the back handlers reset it when
     * the list returns.
     */
    boolean showingDetails = false;
    /**
     * totalFareText is the running total kept as a decimal string. Each fee handler parses it,
     * adds or removes its own change, writes it back and reformats it into totalFare. selectedFare
     * holds the raw fare string of the chosen row.
     */
    String currentDate, selectedFare, customerId, totalFareText = "0";
    /**
     * minGratuity stays null until a fare row is tapped and is the lower bound checked by the
     * continue button. totalWithGratuity is the fare plus the gratuity currently counted in the
     * total, so a gratuity change can remove exactly that amount before adding the new one.
     */
    Double  minGratuity,gratuityAmount,totalWithGratuity;
    /**
     * bagsFee is the fee for the noOfBags field that is currently counted in totalFareText, at 5
     * per bag. The watcher needs it to subtract the old fee when the count changes.
     */
    Double bagFee = 0.00, bagsFee = 0.00, adjustedFare,extrasTotal = 0.00,meetGreetFee=0.00,meetGreetFromFee=0.00;
    /**
     * bagsFromFee plays the same role for noOfBagsFrom. discountedFare and fullFare come from the
     * chosen row, and fullFare greater than discountedFare marks a promo price.
     */
    Double bagsFromFee = 0.00,meetGreetCharge=0.00,discountedFare=0.00,fullFare=0.00;
    EditText gratuityText,gratuityTextHalf,noOfBags,noOfBagsFrom,bulkyLuggage,bulkyLuggageForm;
    CheckBox meetGreetCheckBox,meetGreetFromAirportCheckBox;
    /**
     * Static, so it is shared by every instance of this activity. It is created lazily by
     * whichever poster runs first and is bound to the main looper, so posted runnables touch views
     * on the UI thread whatever thread the caller is on.
     */
    public static Handler mainHandler;
    public AnimationDrawable loadingAnimation;
    ImageView loadingImage,vehicleImage;
    /**
     * US currency format, so 1234.5 is shown as "$1,234.50". nextButtonOnClick relies on this
     * shape when it strips the sign and commas.
     */
    NumberFormat currencyFormat;

    // Menu Items
    private DrawerLayout drawerLayout;
    private List<StringHolder> drawerItems;
    private SideMenuAdapter drawerAdapter;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    /**
     * A password transformation that hands back the text unchanged, so the field shows the typed
     * characters.
     */
    private class PlainTextTransformation extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(final CharSequence source, final View view) {
            return source;
        }
    }

    /**
     * Scales, rounds half up with Math.round, then scales back. For example, 1.125 at 2 places
     * becomes 112.5, rounds to 113 and returns 1.13.
     */
    static double roundDecimal(double value, int places) {
        return  Math.round(value * Math.pow(10, places)) / Math.pow(10, places);

    }

    /**
     * Returns the first two characters when the string is longer than two, the first character
     * when it has one or two, and an empty string unchanged. For example, "14 seats" gives "14"
     * and "8)" gives "8". A null input throws inside the try, and the catch returns it as is.
     */
    public String limitToTwoChars(String loposString) {
        String retString = "";

        try {
            if (loposString.length() > 2) {

                if (loposString.length() < 2)
                    return loposString;

                retString = loposString.substring(0, 2);
            } else {
                if (loposString.length() < 1)
                    return loposString;

                retString = loposString.substring(0, 1);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            return loposString;
        }
        return retString;
    }
    /**
     * Looks up views, so it must run after setContentView. onCreate calls it before any fare
     * request.
     */
    public void setupNavigation()
    {
        LinearLayout backImageLayout=(LinearLayout)this.findViewById(R.id.back_img_layout);

        // Back image returns to the home screen
        backImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ScheduleRideActivity.this,HomeActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.left_to_right_activity1,
                                R.anim.left_to_right_activity2).toBundle();
                startActivity(i, bndlanimation);
                ScheduleRideActivity.this.finish();

            }
        });
        // Defines DrawerLayout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        LinearLayout mainLayout= (LinearLayout)findViewById(R.id.side_menu_layout);
        // Defines ListView
        drawerList = (ListView) findViewById(R.id.slider_list);


        // Tapping the side menu area opens the drawer from the start edge. The catch keeps a
        // missing drawer from ending the tap handler with an exception.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    drawerLayout.openDrawer(Gravity.START);
                } catch(Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
        });

        // The labels listed here are the ones onDrawerItemSelected compares by text, so a renamed
        // label must be changed in both places.
        drawerItems = LoginPreferences.getNavigationItems();

        drawerAdapter = new SideMenuAdapter(this.getApplicationContext(), drawerItems);

        drawerList.setAdapter(drawerAdapter);
        // Drawer rows go through the inner listener, which passes only the position on to
        // onDrawerItemSelected.
        drawerList.setOnItemClickListener(new ScheduleRideActivity.RideListItemClickListener());
        // The same string resource is passed for both open and close descriptions. Each state
        // change only asks the options menu to rebuild.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerOpened(View drawerView) {
                try {
                    invalidateOptionsMenu();
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                try {
                    invalidateOptionsMenu();
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        TextView userName = (TextView)findViewById(R.id.userName);
        // Shows first and last name joined by one space, read from the stored login preferences.
        userName.setText(LoginPreferences.getPreference(LoginPreferences.firstNameKey) + " " + LoginPreferences.getPreference(LoginPreferences.lastNameKey));
        ImageView profileImageView = (ImageView)findViewById(R.id.profile_image_view);
        ImageView loginImageView = (ImageView)findViewById(R.id.login_img_view);

        // An empty stored customer id is treated as logged out: the login icon replaces the name
        // and profile picture.
        if (LoginPreferences.getPreference(LoginPreferences.customerIdKey).equalsIgnoreCase("")) {
            profileImageView.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
            loginImageView.setVisibility(View.VISIBLE);
        }
        else {
            profileImageView.setVisibility(View.VISIBLE);
            userName.setVisibility(View.VISIBLE);
            loginImageView.setVisibility(View.GONE);
            // The cached picture is decoded only when the file exists and a profile picture URL is
            // stored. Otherwise the image view keeps its layout default.
            if (NetworkUtils.getProfilePicFile().exists() && (!(LoginPreferences.getPreference(LoginPreferences.profilePicUrlKey).equalsIgnoreCase("")))) {
            Bitmap bitmap = BitmapFactory.decodeFile(NetworkUtils.getProfilePicFile().getAbsolutePath());
                profileImageView.setImageBitmap(bitmap);
            }
        }

    }
    /** Handles a side menu item selection */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void onDrawerItemSelected(int position) {
        // Each branch compares the trimmed label ignoring case. Branches that end in return skip
        // the drawer close at the bottom.
        try{
            // The position indexes the same list given to the adapter, so it lines up with the row
            // that was tapped.
            StringHolder item = drawerItems.get(position);

            // Opens Home, clears the remembered seat count and closes the drawer, but keeps this
            // activity in the back stack.
            if (item.getText().trim().equalsIgnoreCase("Home")) {
                Intent i = new Intent(ScheduleRideActivity.this,HomeActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1,
                                R.anim.right_to_left_activity2).toBundle();
                startActivity(i, bndlanimation);
                AppState.lastSeatCount = 0;
                drawerLayout.closeDrawer(Gravity.START);
                return;
            }
            // This label does nothing and leaves the drawer open.
            if (item.getText().trim().equalsIgnoreCase("Where is my Ride")){
                return;
            }else if (item.getText().trim().equalsIgnoreCase("Login/Sign up")){
                drawerLayout.closeDrawer(Gravity.START);
                AppState.loginForBooking = 0;
                Intent i = new Intent(ScheduleRideActivity.this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1,
                                R.anim.right_to_left_activity2).toBundle();
                startActivity(i , bndlanimation);
                finish();
                return;
            }
            else if(item.getText().trim().equalsIgnoreCase("My Trips")){
                // only closes the drawer
            }else if (item.getText().trim().equalsIgnoreCase("LAX Rideshare")) {
                // Opens the web screen and keeps this activity, so back returns here.
                Intent i = new Intent(ScheduleRideActivity.this,LaxRideShareWebView.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1,
                                R.anim.right_to_left_activity2).toBundle();
                startActivity(i, bndlanimation);
            }
            else if (item.getText().trim().equalsIgnoreCase("Support & FAQ")) {
                // Support and Contact Us finish this screen after starting theirs, so back does
                // not return to the fare list.
                Intent i = new Intent(ScheduleRideActivity.this,SupportFAQs.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1,
                                R.anim.right_to_left_activity2).toBundle();
                startActivity(i, bndlanimation);
                finish();
            }
            else if (item.getText().trim().equalsIgnoreCase("Book a Ride")){
                Intent i = new Intent(ScheduleRideActivity.this,HomeActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1,
                                R.anim.right_to_left_activity2).toBundle();
                startActivity(i, bndlanimation);
                AppState.lastSeatCount = 0;
            }
            else if (item.getText().trim().equalsIgnoreCase("My Trip")) {
                Intent i = new Intent(ScheduleRideActivity.this, MyReservations.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1,
                                R.anim.right_to_left_activity2).toBundle();
                startActivity(i, bndlanimation);
            }

            else if (item.getText().trim().equalsIgnoreCase("Payment")) {
                Intent i = new Intent(ScheduleRideActivity.this, RidePaymentActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1,
                                R.anim.right_to_left_activity2).toBundle();
                startActivity(i, bndlanimation);
                drawerLayout.closeDrawer(Gravity.START);
                // Choosing Payment sets the shared logged-in flag to true before returning.
                AppState.isLoggedIn =true;
                return;
            }
            else if (item.getText().trim().equalsIgnoreCase("Contact Us")) {
                Intent i = new Intent(ScheduleRideActivity.this,ContactUs.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1,
                                R.anim.right_to_left_activity2).toBundle();
                startActivity(i, bndlanimation);
                finish();
            }
            else if (item.getText().trim().equalsIgnoreCase("Change Login")) {
                // The drawer stays open until the user answers the logout dialog.
                confirmLogout();
                return;
            }
            else if (item.getText().trim().equalsIgnoreCase("Login")) {
                drawerLayout.closeDrawer(Gravity.START);
                Intent i = new Intent(ScheduleRideActivity.this,LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1,
                                R.anim.right_to_left_activity2).toBundle();
                startActivity(i , bndlanimation);
                finish();
                return;
            }
            else {
                // Any label not matched above returns without closing the drawer.
                return;
            }
            // Reached by the branches that neither return nor finish, and by the Support and
            // Contact Us branches.
            drawerLayout.closeDrawer(Gravity.START);
        }
        catch(Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }
    }
    /**
     * Schedules a single check after delayMillis: it hides the loader and, if the internet is not
     * reachable, shows a long toast. It acts as a fallback when no result has hidden the loader
     * first.
     */
    public void checkInternetDelayed(long delayMillis) {
        try {
            // A plain Handler binds to the calling thread's looper. showLoading calls this from a
            // runnable on the main looper, so the check also runs on the UI thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        hideLoading();
                        if(!NetworkUtils.isInternetReachable()){
                            Toast.makeText(activity,"Internet unavailable "+"",Toast.LENGTH_LONG).show();
                        }
                    }catch(Exception ex){
                        ThrowableExtension.printStackTrace(ex);
                    }
                }
            }, delayMillis);
        } catch(Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Fills the fare list when status is "Success" in any case, and otherwise swaps the list for
     * the error text. A null status throws inside the runnable and is only logged by the catch.
     */
    public void showFareResult(final String status, final String error){
        try{
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        hideLoading();
                        if (status.equalsIgnoreCase("Success")) {

                            // Fare types 0 and 1 show vehicle names with discounted and total
                            // prices in adapter mode 0. Other types show fare names in mode 1,
                            // with fareAmounts passed for both price columns.
                            if(fareType == 0 || fareType == 1) {
                                fareAdapter = new FareDetailsAdapter(fareService.vehicleNames, fareService.prices,fareService.totalPrices,0);
                            }
                            else{
                                Log.d("totalFareeee", String.valueOf(fareService.fareTotals));
                                fareAdapter = new FareDetailsAdapter(fareService.fareNames, fareService.fareAmounts, fareService.fareAmounts,1);

                            }
                            fareDetailsList.setAdapter(fareAdapter);
                        }else{
                            fareDetailsList.setVisibility(View.GONE);
                            fareErrorMsg.setVisibility(View.VISIBLE);
                            // An empty error string keeps whatever text the layout gives the error
                            // view.
                            if(!error.equalsIgnoreCase("")) {
                                fareErrorMsg.setText(error);
                            }
                        }
                    }
                    catch(Exception ex){
                        ThrowableExtension.printStackTrace(ex);
                    }
                }
            });
        }

        catch(Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Shows and starts the loader on the main looper, then arms a 50000 ms internet check that
     * hides it again if no result arrives.
     */
    public void showLoading(){
        try{
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    try{
                        loadingImage.setVisibility(View.VISIBLE);
                        loadingAnimation.start();
                        checkInternetDelayed(50000);
                    } catch(Exception ex){
                        ThrowableExtension.printStackTrace(ex);
                    }
                }
            });
        }
        catch(Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Hides the loader and opens the retry dialog with a fixed title, both on the main looper, so
     * it can be called from any thread.
     */
    public void showError(final String message){
        try{
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideLoading();
                        showErrorDialog("Opps...", message);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });

        }
        catch(Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Builds the two-button error popup on the activity field, so that field must already be set;
     * onCreate sets it before the first request. Yes retries the fare request and No closes this
     * screen.
     */
    public void showErrorDialog(String API_Name, String Msg)
    {
        try
        {
            LayoutInflater mLayoutInflater = activity.getLayoutInflater();
            View v = mLayoutInflater.inflate(R.layout.error_popup_with_buttons,null);

            final TextView yesButton = (TextView)v.findViewById(R.id.yes_click);
            final TextView noButton = (TextView)v.findViewById(R.id.no_click);

            final TextView Title = (TextView)v.findViewById(R.id.title_txt);
            TextView Message = (TextView)v.findViewById(R.id.message_txt);
            Title.setText(API_Name);
            Message.setText(Msg);

            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setView(v);
            // A window feature must be requested before the dialog is shown, so this comes before
            // show().
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The transparent window background lets the popup layout supply its own shape.
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        showLoading();
                        // The retry for types 0 and 1 sends the same call with fareType passed
                        // through, using AppState.pickupZip. The first request in onCreate uses
                        // the zip field for its own fare type instead.
                        if (fareType == 0) {
                            fareService.requestFareWithPromoCode(fareType, ScheduleRideActivity.this, extras.getString("passengerCount"), AppState.selectedAirport
                                    , currentDate, AppState.pickupZip, extras.getString("promocode"));
                        }
                        if (fareType == 1) {
                            fareService.requestFareWithPromoCode(fareType, ScheduleRideActivity.this, extras.getString("passengerCount"), AppState.selectedAirport
                                    , currentDate, AppState.pickupZip, extras.getString("promocode"));
                        }
                        if (fareType == 2) {
                            // Charter hours are parsed from AppState, so a non-numeric value
                            // throws here and the catch stops the retry after the loader has been
                            // shown. currentDate is sent as both dates.
                            fareService.requestCharterFare(ScheduleRideActivity.this, extras.getString("passengerCount"), Double.parseDouble(AppState.charterHours),
                                    AppState.arrivalCity, AppState.departureCity, currentDate, currentDate, extras.getString("promocode"));

                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // Declining a retry finishes the activity instead of leaving an empty
                        // list.
                        finish();
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                }
            });
        }
        catch(Exception ex)
        {
            ThrowableExtension.printStackTrace(ex);
        }
    }
    /**
     * Stops and hides the loader on the main looper. Calling it from a runnable that is already on
     * that looper only defers the work by one message.
     */
    public void hideLoading(){
        try{
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    try{
                        loadingImage.setVisibility(View.GONE);
                        loadingAnimation.stop();
                    }
                    catch(Exception ex){
                        ThrowableExtension.printStackTrace(ex);
                    }
                }
            });
        }catch(Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }
    }
    /**
     * Writes the same fee label on both meet and greet boxes. For example, price "10" gives "Meet
     * & greet? ($10 fee)".
     */
    public void updateMeetGreetLabels(final String price ){
        try
        {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    meetGreetFromAirportCheckBox.setText("Meet & greet? ($"+ price +" fee)");
                    meetGreetCheckBox.setText("Meet & greet? ($"+ price +" fee)");
                }
            });
        }catch(Exception ex)
        {
            ThrowableExtension.printStackTrace(ex);
        }
    }
    /**
     * Opens a non-cancelable prompt for a custom gratuity amount and, on OK, replaces the current
     * gratuity in the running total.
     */
    public void customGratutityOnClick(View view){
        final NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.custom_fare_popup, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set the custom fare layout on the dialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.custom_gra_txt);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                // Only an empty entry and a lone dot are skipped. Any other entry
                                // is parsed as a double.
                                if (!userInput.getText().toString().equalsIgnoreCase("")&&!userInput.getText().toString().equalsIgnoreCase(".")){
                                    Log.d("compound_box", String.valueOf(userInput.getText()));
                                    gratuityText.setText(formatter.format(Double.parseDouble(userInput.getText().toString().trim())));
                                    AppState.gratuity =userInput.getText().toString().trim();
                                    // Removes the old fare-plus-gratuity and adds the new one, so
                                    // extras survive. For example, a total of 51 with
                                    // totalWithGratuity 46 (fare 40) and a custom 8 gives 51 - 46
                                    // + 8 + 40 = 53.
                                    totalFareText =String.valueOf(Double.parseDouble(totalFareText)- totalWithGratuity);
                                    totalFareText = String.valueOf(Double.parseDouble(totalFareText) + Double.parseDouble(userInput.getText().toString().trim())+Double.parseDouble(AppState.fare));
                                    totalFare.setText(currencyFormat.format(Double.parseDouble(totalFareText)));
                                    // Records the new fare-plus-gratuity so the next gratuity
                                    // change removes the right amount.
                                    totalWithGratuity = Double.parseDouble(userInput.getText().toString().trim())+Double.parseDouble(AppState.fare);
                                    // The per-leg gratuity is half the amount entered, e.g. 8
                                    // gives "4.0". The full-fare gratuity fields are left as they
                                    // were.
                                    AppState.legGratuity = String.valueOf((Double.parseDouble(userInput.getText().toString().trim()))/2.0);
                                }
                            }
                        }
                )
        ;

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Asks before logging out. The positive slot is labelled "No" and only closes the drawer; the
     * neutral slot "Yes" performs the logout.
     */
    public void confirmLogout(){
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle("      Do you want to logout?");

            alertDialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    dialog.dismiss();
                }
            });

            alertDialogBuilder.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent(ScheduleRideActivity.this, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Bundle bndlanimation =
                            ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1,
                                    R.anim.right_to_left_activity2).toBundle();
                    // The login screen starts with a cleared task, then this activity finishes,
                    // then the whole "loginDetails" preference file is cleared. apply() writes the
                    // change asynchronously.
                    startActivity(i, bndlanimation);
                    finish();
                    SharedPreferences.Editor editor = App.getAppContext().getSharedPreferences("loginDetails", Context.MODE_PRIVATE).edit();
                    editor.clear();
                    editor.apply();

                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }catch(Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }
    }
    /**
     * Handles the percent gratuity buttons. The percent comes from AppState, which the fare row
     * click sets from the selected row. A NumberFormatException from parsing leaves the state as
     * it was at the point it failed.
     */
    public void gratuityCalculation(View view) {
        try {
            NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);


            // after selecting gratuity button
            switch (view.getId()) {

                case R.id.to_airport_10_per: {
                    // For example, a fare of "40" at a first percent of 10.0 gives 4.0.
                    Double calGraValue = Double.parseDouble(AppState.fare) * (AppState.firstGratuityPercent / 100);
                    gratuityText.setText(formatter.format(calGraValue));
                    AppState.gratuity =String.valueOf(calGraValue);
                    // Swaps the gratuity inside the total while keeping extras. With a total of
                    // 51, totalWithGratuity 46 and a new gratuity of 4 on fare 40, the result is
                    // 51 - 46 + 4 + 40 = 49, and totalWithGratuity becomes 44.
                    totalFareText =String.valueOf(Double.parseDouble(totalFareText)- totalWithGratuity);
                    totalFareText = String.valueOf(Double.parseDouble(totalFareText) + calGraValue+Double.parseDouble(AppState.fare));
                    totalFare.setText(currencyFormat.format(Double.parseDouble(totalFareText)));
                    totalWithGratuity = calGraValue+Double.parseDouble(AppState.fare);
                    AppState.legGratuity = String.valueOf((calGraValue)/2.0);
                    // When a promo lowered the price, the gratuity on the full fare is kept too,
                    // halved for each leg. Without a promo, both full-fare values are cleared to
                    // empty strings.
                    if (fullFare>discountedFare) {
                        try {
                            Double calReturnValue = fullFare * (AppState.firstGratuityPercent / 100);
                            AppState.fullFareGratuity = String.valueOf(calReturnValue);
                            AppState.fullLegGratuity = String.valueOf(calReturnValue/2.0);
                        }catch (Exception ex){
                            ThrowableExtension.printStackTrace(ex);
                        }
                    }
                    else {
                        AppState.fullFareGratuity ="";
                        AppState.fullLegGratuity="";
                    }
                    break;
                }
                // Same swap as the first button but at the second percent. It also writes
                // legGratuity before the total and sets AppState.gratuity twice with the same
                // value.
                case R.id.to_airport_15_per: {
                    Double calGraValue = Double.parseDouble(AppState.fare) * (AppState.secondGratuityPercent / 100);
                    gratuityText.setText(formatter.format(calGraValue));
                    AppState.gratuity =String.valueOf(calGraValue);
                    AppState.legGratuity = String.valueOf((calGraValue)/2.0);
                    totalFareText =String.valueOf(Double.parseDouble(totalFareText)- totalWithGratuity);
                    totalFareText = String.valueOf(Double.parseDouble(totalFareText) + calGraValue+Double.parseDouble(AppState.fare));
                    totalFare.setText(currencyFormat.format(Double.parseDouble(totalFareText)));
                    totalWithGratuity = calGraValue+Double.parseDouble(AppState.fare);
                    AppState.gratuity =String.valueOf(calGraValue);

                    if (fullFare>discountedFare) {
                        try {
                            Double calReturnValue = fullFare * (AppState.secondGratuityPercent / 100);
                            AppState.fullFareGratuity = String.valueOf(calReturnValue);
                            AppState.fullLegGratuity = String.valueOf(calReturnValue/2.0);
                        }catch (Exception ex){
                            ThrowableExtension.printStackTrace(ex);
                        }
                    }
                    else {
                        AppState.fullFareGratuity ="";
                        AppState.fullLegGratuity="";
                    }
                    break;
                }

                // The custom button under this handler only shows a toast. The custom amount is
                // entered through customGratutityOnClick instead.
                case R.id.to_airport_custom_per:

                    Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show();
                    break;
                default:

            }
        }
        catch(NumberFormatException nfe){
            ThrowableExtension.printStackTrace(nfe);
        }
    }

    /**
     * Checks the connection and the minimum gratuity, then builds the extras and service-id values
     * in AppState and routes on tripKind and roundTripFlag. Any exception, including a still-null
     * minGratuity before a row is picked, is logged and the click does nothing.
     */
    public void nextButtonOnClick(View view) {
        try{
            Toast toast;
            // Both the connection check and the internet check must pass before anything is
            // written to AppState.
            if(NetworkUtils.hasNetworkConnection() && NetworkUtils.isInternetAvailable(App.getAppContext()))
            {
                Log.d("backamountt",String.valueOf(bagsFee));
                Log.d("discode_valuess",AppState.appliedPromoCode);
                // An empty bag field forces its fee to zero so the extras total ignores a stale
                // value.
                if (noOfBags.getText().toString().equalsIgnoreCase("")){
                    bagsFee =  0.00;
                }
                if (noOfBagsFrom.getText().toString().equalsIgnoreCase("")){
                    bagsFromFee =  0.00;
                }

                // gratuity must be at least the minimum for the selected fare
                String gratuityHolder = gratuityText.getText().toString();
                // The gratuity text is in currencyFormat form. Dropping the first character and
                // the commas turns "$1,234.50" into 1234.50 before the comparison.
                if (minGratuity<=Double.parseDouble(gratuityHolder.substring(1).replaceAll(",",""))) {
                    AppState.totalFare = totalFareText;
                    AppState.bulkyLuggageText =   "$"+bagFee;
                    // Adds both bag fees and the single meet and greet charge string, which is
                    // "0.0" whenever the last box change was an uncheck.
                    extrasTotal = bagsFee+Double.parseDouble(AppState.meetGreetCharge)+bagsFromFee;
                    List<String> displayValues = new ArrayList<String>();
                    List<String> actualValues = new ArrayList<String>();
                    AppState.extrasTotal =String.valueOf(extrasTotal);
                    String specialServiceIds = "";
                    String noOfBagsText = "";
                    String charterServiceIds = "";
                    String arrivalServiceIds = "";

                    // Round trip with tripKind 1: the meet and greet id goes to the arrival list.
                    // Bags on noOfBagsFrom add "1" there, joined with a comma when meet and greet
                    // is also ticked, giving "<id>,1".
                    if (AppState.tripKind == 1&&AppState.roundTripFlag ==1){

                        if (meetGreetFromAirportCheckBox.isChecked()){
                            arrivalServiceIds = fareService.meetAndGreetId;
                        }
                        if (bagsFee>0){
                            charterServiceIds = "1";
                            specialServiceIds = "1";
                        }
                        if (bagsFromFee>0){
                            if (meetGreetFromAirportCheckBox.isChecked()){
                                arrivalServiceIds = arrivalServiceIds+",";
                            }
                            noOfBagsText = "1";
                            arrivalServiceIds = arrivalServiceIds+"1";
                        }
                    }
                    // Round trip with tripKind 0 mirrors the case above. Here noOfBags feeds the
                    // arrival list and noOfBagsFrom sets the bag count text and specialServiceIds.
                    if (AppState.tripKind == 0&&AppState.roundTripFlag ==1){

                        if (meetGreetCheckBox.isChecked()){
                            arrivalServiceIds = fareService.meetAndGreetId;
                        }
                        if (bagsFromFee>0){
                            noOfBagsText = "1";
                            specialServiceIds = "1";
                        }
                        if (bagsFee>0){
                            if (meetGreetCheckBox.isChecked()){
                                arrivalServiceIds = arrivalServiceIds+",";
                            }
                            charterServiceIds = "1";
                            arrivalServiceIds = arrivalServiceIds+"1";
                        }
                    }
                    if (AppState.tripKind == 1&&AppState.roundTripFlag ==0){
                        if (bagsFee>0){
                            charterServiceIds ="1";
                            specialServiceIds ="1";
                        }
                    }
                    // One-way with tripKind 0: a ticked meet and greet box plus bags gives
                    // "<meetAndGreetId>,1", bags alone give "1", and neither gives an empty
                    // string.
                    if (AppState.tripKind == 0&&AppState.roundTripFlag ==0){
                        if (meetGreetCheckBox.isChecked()){
                            specialServiceIds = fareService.meetAndGreetId;
                        }
                        if (bagsFee>0){
                            if (meetGreetCheckBox.isChecked()){
                                specialServiceIds = specialServiceIds+",";
                            }
                            charterServiceIds = "1";
                            specialServiceIds = specialServiceIds+"1";
                        }
                    }
                    if (AppState.tripKind == 2){
                        if (bagsFee>0) {
                            charterServiceIds = "1";
                        }
                    }
                    // For tripKind 2 the stored list is charterServiceIds; for any other kind it
                    // is specialServiceIds.
                    if (AppState.tripKind==2){
                        AppState.specialServices = charterServiceIds;
                    }
                    else{
                        AppState.specialServices = specialServiceIds;
                    }

                    AppState.arrivalSpecialServices = arrivalServiceIds;

                    Log.d("bulkyLuggage",AppState.extrasTotal+"  d  "+AppState.isRefundable+" a "+AppState.arrivalSpecialServices);
                    AppState.meetGreetText =   "$"+AppState.meetGreetCharge;
                    AppState.returnExtraBags = String.valueOf(bagsFromFee);
                    AppState.extraBags = String.valueOf(bagsFee);

                    // the two bag fees are stored the other way round in this case
                    if (AppState.tripKind == 0&&AppState.roundTripFlag ==1) {
                        AppState.returnExtraBags = String.valueOf(bagsFee);
                        AppState.extraBags = String.valueOf(bagsFromFee);
                    }
                    Intent i;
                    // Without a login, the login screen is started over this one and the fare type
                    // is kept in AppState. The two flags record that a booking is waiting, and the
                    // click returns without starting a details screen.
                    if (AppState.tripKind == 0&&AppState.roundTripFlag ==0){
                        if (AppState.isLoggedIn) {
                            i = new Intent(this, ArrivalFlightDetailsActivity.class);
                            i.putExtra("reservationType", fareType);
                            AppState.fareType = fareType;
                        }else {
                            Intent loginIntent = new Intent(this, LoginActivity.class);
                            startActivity(loginIntent);
                            AppState.fareType = fareType;
                            AppState.loginForBooking = 1;
                            AppState.bookingAwaitsLogin = 1;
                            return;

                        }
                    }
                    else if(AppState.tripKind == 1&&AppState.roundTripFlag ==0){
                        if (AppState.isLoggedIn) {
                            i = new Intent(this, DepartureFlightDetailsActivity.class);
                            i.putExtra("reservationType", fareType);
                            AppState.fareType = fareType;
                        }else{
                            Intent loginIntent = new Intent(this,LoginActivity.class);
                            startActivity(loginIntent);
                            AppState.fareType = fareType;
                            AppState.loginForBooking = 1;
                            AppState.bookingAwaitsLogin = 1;
                            return;
                        }
                    }
                    else {
                        // Every case not matched above, round trips and tripKind 2 included,
                        // stores half the selected fare as the leg fare. For example, "95" gives
                        // "47.50".
                        AppState.legFare = String.format("%.2f", Double.valueOf(selectedFare) / 2.0);
                        Log.d("halftotal",AppState.legFare);
                        if (AppState.isLoggedIn) {
                            i = new Intent(this, DepartureFlightDetailsActivity.class);
                            i.putExtra("reservationType", fareType);
                            AppState.fareType = fareType;
                        }else{
                            Intent loginIntent = new Intent(this,LoginActivity.class);
                            startActivity(loginIntent);
                            AppState.fareType = fareType;
                            AppState.loginForBooking = 1;
                            AppState.bookingAwaitsLogin = 1;
                            return;
                        }
                    }
                    // Reached only when logged in; the details screen chosen above receives the
                    // fare type as "reservationType".
                    startActivity(i);

                }
                else{
                    // Names the minimum in currency form, e.g. "$6.00", so the user knows the
                    // lowest accepted gratuity.
                    toast = Toast.makeText(activity, "Enter Gratuity more than or equal to "+currencyFormat.format(minGratuity) , Toast.LENGTH_SHORT);
                    toast.show();
                }
            }else{
                toast = Toast.makeText(activity, R.string.internet_unavailable_error, Toast.LENGTH_SHORT);
                toast.show();
            }
        }catch(Exception ex)
        {ThrowableExtension.printStackTrace(ex);
        }

    }

    /**
     * A two-step back. From the details panel (stepIndex 0) it returns to the list and sets
     * stepIndex to 1, and a further press finishes. Because onCreate also starts at 0, the first
     * press on a fresh screen only sets the list layout.
     */
    @Override
    public void onBackPressed(){
        if (stepIndex <= 0) {
            showingDetails = false;
            listLayout.setVisibility(View.VISIBLE);
            additionalInfoLayout.setVisibility(View.GONE);
            stepIndex++;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            // Weight 10 gives the list the whole area once the continue bar is hidden; the details
            // view uses weight 9 with the bar shown.
            layoutParams.weight = 10f;
            listLayout.setLayoutParams(layoutParams);
            continueButtonLayout.setVisibility(View.GONE);
        } else {
            this.finish();
        }
    }

    /**
     * Only NumberFormatException is caught around the setup, so any other exception here leaves
     * onCreate. The steps follow a fixed order: views, navigation, loader, then the fare request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
        super.onCreate(savedInstanceState);
            // The title feature must be removed before setContentView adds content, or Android
            // throws.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_schedule_ride);
            currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
        fareService = ReservationService.getInstance(this);
            loadingImage = (ImageView)this.findViewById(R.id.loading_img);
            // The loader drawable is set as the background here, and getBackground later returns
            // it as the AnimationDrawable.
            loadingImage.setBackgroundResource(R.drawable.loaderimage);

            additionalInfoLayout = (LinearLayout)this.findViewById(R.id.additonal_info_layout);
            listLayout = (LinearLayout)this.findViewById(R.id.list_layout);
            totalFare = (TextView)this.findViewById(R.id.total_fare);
            sideMenuLayout = (LinearLayout)this.findViewById(R.id.side_menu_layout);
            fareErrorMsg = (TextView)this.findViewById(R.id.fare_error_msg);
            gratuityInfoText = (TextView)this.findViewById(R.id.gratuity_info_txt);

            stepIndex = 0;
            noOfBags = (EditText)this.findViewById(R.id.no_of_bags);
           noOfBagsFrom = (EditText)this.findViewById(R.id.no_of_bags_from);

            meetGreetCheckBox = (CheckBox)this.findViewById(R.id.meet_greet_txt);
            meetGreetFromAirportCheckBox = (CheckBox)this.findViewById(R.id.meet_greet_txt_from_airport);
            toAirportHeader = (TextView)this.findViewById(R.id.to_airport_header);
            fromAirportHeader = (TextView)this.findViewById(R.id.form_airport_header_txt);

            gratuityText = (EditText)this.findViewById(R.id.gratuity_txt);

            gratuityTextHalf = (EditText)this.findViewById(R.id.gratuity_txt_half);

            vehicleImage = (ImageView)this.findViewById(R.id.vehicle_image);
            bulkyLuggageForm = (EditText)this.findViewById(R.id.bulky_laggage_form);
            bulkyLuggage = (EditText)this.findViewById(R.id.bulky_laggage);
            fromAirportLayout = (LinearLayout) this.findViewById(R.id.from_airport_layout);
            continueButton = (Button)this.findViewById(R.id.continue_button);
            fromAirport10PerButton = (Button)this.findViewById(R.id.from_airport_10_per);
            fromAirport15PerButton = (Button)this.findViewById(R.id.from_airport_15_per);
            fromAirportCustomButton = (Button)this.findViewById(R.id.from_airport_custom_per);


            toAirport10PerButton = (Button)this.findViewById(R.id.to_airport_10_per);
            toAirport15PerButton = (Button)this.findViewById(R.id.to_airport_15_per);
            toAirportCustomButton = (Button)this.findViewById(R.id.to_airport_custom_per);
            final TextView versionName = (TextView) this.findViewById(R.id.version_code);
            try {
                String urlString = getString(R.string.service_url);
                PackageInfo pInfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
                versionName.setText("v" + pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }
            TextView title = (TextView) this.findViewById(R.id.tTitle);
            title.setText(R.string.schedule_ride_activity_title);
            // The continue label depends on the login state; onRestart applies the same rule
            // again.
            if (!AppState.isLoggedIn) {
                continueButton.setText(R.string.next_button1);
            }
            if (AppState.isLoggedIn) {
                continueButton.setText(R.string.next_button);
                loginPrefs = App.getAppContext().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
                customerId = loginPrefs.getString("customerID", "");
            }
            // With no key listener, the gratuity fields cannot be typed into and change only
            // through code.
            gratuityText.setKeyListener(null);
            gratuityTextHalf.setKeyListener(null);

            // Read before the fare request, which needs passengerCount and promocode from these
            // extras.
            extras = getIntent().getExtras();
            continueButtonLayout = (LinearLayout)findViewById(R.id.continue_button_layout);

        setupNavigation();
            // permitAll switches off every StrictMode thread-policy check for this thread from
            // here on.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // Must come after setBackgroundResource above. It is hidden until showLoading posts
            // its start.
            loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
            loadingImage.setVisibility(View.GONE);


        // activity must be set before showLoading, because the delayed toast and the error dialog
        // use it.
        activity = this;
        // Hands this activity to the shared service instance obtained above.
        fareService.scheduleRideView = this;

        // Today's date in month/day/four-digit-year form, sent with every fare request from this
        // screen.
        currentDate = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        // Posted to the main looper, so the loader appears after onCreate returns, when
        // loadingAnimation is already set.
        showLoading();

        vehicleName = (TextView)this.findViewById(R.id.vehicle_name);
        vehicleDetail = (TextView)this.findViewById(R.id.vehicle_detail);
        fareText = (TextView)this.findViewById(R.id.fare_txt);
            LinearLayout profileLayout = (LinearLayout)this.findViewById(R.id.profile_layout);

            profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(ScheduleRideActivity.this, ProfileActivity.class);
                        startActivity(i);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
            // Meet and greet starts at "0.0" for each new screen so an earlier booking's charge is
            // not carried into extrasTotal.
            AppState.meetGreetCharge = "0.0";
            AppState.cardExpiry = "-";
            // Checking adds the service's meet and greet price to the running total and records it
            // as the charge. Unchecking subtracts it and resets the charge to "0.0". For example,
            // a total of "46.00" with price "10" becomes "56.0".
            meetGreetFromAirportCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String feeMeet = "0";
                    if(meetGreetFromAirportCheckBox.isChecked()) {
                        Double valueTotal = Double.parseDouble(totalFareText) + Double.parseDouble(fareService.meetAndGreetPrice);
                        AppState.meetGreetCharge = fareService.meetAndGreetPrice;
                        totalFareText = String.valueOf(valueTotal);
                        totalFare.setText(currencyFormat.format(Double.parseDouble(totalFareText)));
                        meetGreetFromFee = Double.parseDouble(fareService.meetAndGreetPrice);
                        feeMeet = "1";

                    }
                    else{
                        Double valueTotal = Double.parseDouble(totalFareText) - Double.parseDouble(fareService.meetAndGreetPrice);
                        AppState.meetGreetCharge = "0.0";
                        totalFareText = String.valueOf(valueTotal);
                        totalFare.setText(currencyFormat.format(Double.parseDouble(totalFareText)));
                        meetGreetFromFee = 0.00;
                        feeMeet = "2";
                    }
                    Log.d("value",feeMeet);
                }
            });

            // Same add and remove as the other box, tracked in meetGreetFee. Both boxes write the
            // single AppState.meetGreetCharge.
            meetGreetCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(meetGreetCheckBox.isChecked()) {
                        Double valueTotal = Double.parseDouble(totalFareText) + Double.parseDouble(fareService.meetAndGreetPrice);
                        AppState.meetGreetCharge = fareService.meetAndGreetPrice;
                        totalFareText = String.valueOf(valueTotal);
                        totalFare.setText(currencyFormat.format(Double.parseDouble(totalFareText)));
                        meetGreetFee = Double.parseDouble(fareService.meetAndGreetPrice);

                    }
                    else{
                        Double valueTotal = Double.parseDouble(totalFareText) - Double.parseDouble(fareService.meetAndGreetPrice);
                        AppState.meetGreetCharge = "0.0";
                        totalFareText = String.valueOf(valueTotal);
                        totalFare.setText(currencyFormat.format(Double.parseDouble(totalFareText)));
                        meetGreetFee = 0.00;

                    }
                }
            });

            noOfBagsFrom.setTransformationMethod(new PlainTextTransformation());
        // Number input with decimal and sign flags for the bulky luggage fields.
        bulkyLuggageForm.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

            // A null transformation shows the bag counts as typed.
            noOfBags.setTransformationMethod(null);
        noOfBagsFrom.setTransformationMethod(null);
        bulkyLuggage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // Reprices the second bag field on every edit by removing the fee counted so far and
        // adding the new one.
        noOfBagsFrom.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence c, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
            }

            // this is to update your fare value
            public void afterTextChanged(Editable c) {
                try{
                    if (!c.toString().equals("")) {
                        Double previousFee = bagsFromFee;
                        // Each bag costs 5; for example, "3" gives 15.0.
                        bagsFromFee = Double.parseDouble(String.valueOf(c)) * 5;
                        // With a total of 50 and a previous fee of 10, typing 3 gives 50 - 10 + 15
                        // = 55.
                        adjustedFare = Double.parseDouble(totalFareText) - previousFee + bagsFromFee;
                        totalFareText = String.valueOf(adjustedFare);
                        Log.d("addfare32", totalFareText + bagsFromFee);
                        totalFare.setText(currencyFormat.format(Double.parseDouble(totalFareText)));
                    } else {
                        // Clearing the field removes the fee counted so far before zeroing it, so
                        // the total returns to its value without these bags.
                        adjustedFare = Double.parseDouble(totalFareText) - bagsFromFee;
                        totalFareText = String.valueOf(adjustedFare);
                        bagsFromFee = 0.00;
                        Log.d("addfare12", totalFareText + bagsFromFee);
                        totalFare.setText(currencyFormat.format(Double.parseDouble(totalFareText)));
                    }
                }
                catch(NumberFormatException nfe){
                    ThrowableExtension.printStackTrace(nfe);
                }
            }
        });
        // Same repricing as the watcher above, for the first bag field and bagsFee.
        noOfBags.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence c, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
            }

            // this is to update your fare value
            public void afterTextChanged(Editable c) {
            try{
                    if (!c.toString().equals("")){
                        Double previousFee = bagsFee;
                        bagsFee = Double.parseDouble(String.valueOf(c))*5;
                        Log.d("addfare",String.valueOf(bagsFee));
                        adjustedFare = Double.parseDouble(totalFareText)-previousFee+bagsFee;
                        totalFareText = String.valueOf(adjustedFare);
                        totalFare.setText(currencyFormat.format(Double.parseDouble(totalFareText)));
                    }
                    else{
                        adjustedFare = Double.parseDouble(totalFareText)-bagsFee;
                        totalFareText = String.valueOf(adjustedFare);
                        bagsFee =  0.00;
                        Log.d("addfare1",String.valueOf(bagsFee));

                        totalFare.setText(currencyFormat.format(Double.parseDouble(totalFareText)));
                        Log.d("addfare",String.valueOf(bagsFee));
                    }

                }
                catch(NumberFormatException nfe){

                    ThrowableExtension.printStackTrace(nfe);
                }
            }
        });
        fareDetailsList = (ListView)findViewById(R.id.fare_details_list);

        LinearLayout backImageLayout=(LinearLayout) this.findViewById(R.id.back_img_layout);

        // Click listener for list view
        fareDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                view.startAnimation(AnimationUtils.loadAnimation(ScheduleRideActivity.this,
                        R.anim.anim_item));

                String vehicleTitle;
                try {
                    // With no connection, the tap only shows a toast and the list stays as it was.
                    if (!NetworkUtils.hasNetworkConnection() || !NetworkUtils.isInternetAvailable(App.getAppContext())) {
                        Toast.makeText(activity, R.string.internet_unavailable_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // updated the 10% and 15% gratuity text
                    toAirport10PerButton.setText(fareService.firstGratuityPercents.get(position) + "%");
                    toAirport15PerButton.setText(fareService.secondGratuityPercents.get(position) + "%");
                    AppState.firstGratuityPercent = Double.parseDouble(fareService.firstGratuityPercents.get(position));
                    AppState.secondGratuityPercent = Double.parseDouble(fareService.secondGratuityPercents.get(position));

                    // reset the optional fee value
                    bagsFee=0.00;
                    bagsFromFee=0.00;

                    // For tripKind 2 these two values are left for the fare branch further down to
                    // set.
                    if (AppState.tripKind != 2) {
                        AppState.serviceId = fareService.serviceIds.get(position);
                        AppState.vehicleKey  = fareService.vehicleKeys.get(position);
                    }

                    noOfBags.setText("");
                    noOfBagsFrom.setText("");
                    // setChecked fires the listener only when the state changes, so a ticked box
                    // removes its price here. totalFareText is rebuilt further down in any case.
                    meetGreetFromAirportCheckBox.setChecked(false);
                    meetGreetCheckBox.setChecked(false);

                    showingDetails = true;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    // Weight 9 leaves room for the continue bar that is shown next.
                    layoutParams.weight = 9f;
                    listLayout.setLayoutParams(layoutParams);
                    continueButtonLayout.setVisibility(View.VISIBLE);

                    if(AppState.tripKind==0) {
                        meetGreetCheckBox.setVisibility(View.VISIBLE);
                        // tripKind 0 fetches the row's special services behind the loader, using
                        // the service id from the tapped row.
                        showLoading();
                        fareService.requestSpecialServices(ScheduleRideActivity.this, Integer.parseInt(fareService.serviceIds.get(position)),1);
                    }
                    // headers for the from and to airport sections
                    if (AppState.roundTripFlag==1&&AppState.tripKind==0){
                        toAirportHeader.setText(R.string.additional_info_from_airport);
                        fromAirportHeader.setText(R.string.additional_info_to_airport);
                    }
                    if (AppState.roundTripFlag==1&&AppState.tripKind==1){
                        toAirportHeader.setText(R.string.additional_info_to_airport);
                        fromAirportHeader.setText(R.string.additional_info_from_airport);
                        // serviceId here is the value set from serviceIds above; "0" keeps the
                        // return meet and greet box hidden.
                        if (!AppState.serviceId.equalsIgnoreCase("0")) {
                            meetGreetFromAirportCheckBox.setVisibility(View.VISIBLE);
                        }
                        showLoading();
                        fareService.requestSpecialServices(ScheduleRideActivity.this, Integer.parseInt(fareService.serviceIds.get(position)),1);
                    }
                    // tripKind 2 uses a single extras section, so the second one is hidden.
                    if(AppState.tripKind==2){
                        toAirportHeader.setText(R.string.additional_txt);
                        fromAirportLayout.setVisibility(View.GONE);
                    }

                    meetGreetCheckBox.setChecked(false);
                    stepIndex = 0;
                    listLayout.setVisibility(View.GONE);
                    additionalInfoLayout.setVisibility(View.VISIBLE);
                    // Fare types other than 0 and 1 read the fareNames/fareAmounts lists; the else
                    // branch reads vehicleNames/prices.
                    if (fareType != 0 && fareType != 1) {
                        AppState.defaultGratuityPercent = Integer.parseInt(fareService.defaultGratuityPercents.get(position));
                        vehicleTitle = null;

                        try {
                            // The name is split at "(". For example, "Name (8)" shows "Name " and
                            // a detail of "8". A name without "(" throws on values[1], and the
                            // outer catch ends the tap before the image is chosen.
                            final String[] values=fareService.fareNames.get(position).split(Pattern.quote("("));
                            vehicleName.setText(values[0]);
                            vehicleDetail.setText("Up To Passengers " + limitToTwoChars(values[1]));
                            gratuityInfoText.setText(fareService.fareServiceInfos.get(position));
                            vehicleTitle = fareService.fareNames.get(position);
                            AppState.selectedVehicle = fareService.fareNames.get(position);

                            // discounted and full fare of the selected item
                            Double fareVal = Double.valueOf(fareService.fareAmounts.get(position));
                            Double fareTotal = Double.valueOf(fareService.fareTotals.get(position));
                            discountedFare = fareVal;
                            fullFare = fareTotal;
                            if (fareTotal>fareVal){
                                AppState.promoSaving = String.format("%.2f",fareTotal-fareVal);
                                AppState.appliedPromoCode =extras.getString("promocode");
                                AppState.fullFare = String.format("%.2f", fareTotal);
                                AppState.fullFareGratuity = String.valueOf(roundDecimal((fareTotal*(AppState.defaultGratuityPercent/100.0)),2));
                                AppState.promoApplied = true;
                            }
                            else {
                                AppState.promoSaving = "";
                                AppState.appliedPromoCode ="";
                                AppState.fullFare = "";
                                AppState.fullFareGratuity = "";
                                AppState.promoApplied =false;
                            }
                            fareText.setText("$"+fareService.fareAmounts.get(position));

                            // These overwrite the service id and key with the values from the fare
                            // lists.
                            AppState.serviceId = fareService.fareServiceIds.get(position);
                            AppState.vehicleKey = fareService.fareReferenceIds.get(position);

                            selectedFare = fareService.fareAmounts.get(position);
                            AppState.fare = selectedFare;
                            totalFareText = fareService.fareAmounts.get(position);
                            // For example, a fare of "120" with a minimum percent of "10" gives
                            // minGratuity 12.0, and a default of 18 gives a gratuity of 21.6.
                            minGratuity = roundDecimal((Double.parseDouble(selectedFare)*(Double.parseDouble(fareService.minGratuityPercents.get(position))/100.0)),2);
                            gratuityAmount = roundDecimal((Double.parseDouble(selectedFare)*(AppState.defaultGratuityPercent/100.0)),2);
                            // With those numbers the total is 120 + 21.6, stored as "141.60".
                            // totalWithGratuity keeps the same sum unrounded for later gratuity
                            // swaps.
                            Double totalWithGratuity1 = Double.parseDouble(fareService.fareAmounts.get(position))+(Double.parseDouble(selectedFare)*(AppState.defaultGratuityPercent/100.0));
                            totalWithGratuity = Double.parseDouble(fareService.fareAmounts.get(position))+(Double.parseDouble(selectedFare)*(AppState.defaultGratuityPercent/100.0));
                            totalFareText = String.format("%.2f",totalWithGratuity1);
                            gratuityText.setText(currencyFormat.format(gratuityAmount));
                            AppState.gratuity =String.valueOf(gratuityAmount);
                            totalFare.setText(currencyFormat.format(Double.parseDouble(totalFareText)));
                        } catch (NumberFormatException nfe) {
                            ThrowableExtension.printStackTrace(nfe);
                        }
                    } else {
                        AppState.defaultGratuityPercent = Integer.parseInt(fareService.defaultGratuityPercents.get(position));
                        gratuityInfoText.setText(fareService.serviceInformations.get(position));

                        // The vehicle name is the text before "[", and the detail is the text
                        // between the first "[" and the next "]". For example, "Van [Up to 9]"
                        // shows "Van " and "Up to 9".
                        String[] values=fareService.vehicleNames.get(position).split(Pattern.quote("["));
                        vehicleName.setText(values[0]);
                        int first=fareService.vehicleNames.get(position).indexOf('[');
                        int last=fareService.vehicleNames.get(position).indexOf(']',first);
                        String str100 = fareService.vehicleNames.get(position).substring(first+1, last);
                        vehicleDetail.setText(str100);

                        AppState.selectedVehicle = fareService.vehicleNames.get(position);
                        Double fareVal = Double.valueOf(fareService.prices.get(position));
                        Double fareTotal = Double.valueOf(fareService.totalPrices.get(position));
                        discountedFare = fareVal;
                        fullFare = fareTotal;

                        // A promo example: a total of 100 against 80 saves "20.0". On a round
                        // trip, the full leg fare becomes "50.00", and at 15% the full leg
                        // gratuity becomes "7.50".
                        if (fareTotal>fareVal){
                            AppState.promoSaving = String.valueOf(fareTotal-fareVal);
                            AppState.appliedPromoCode =extras.getString("promocode");
                            AppState.fullFare = String.format("%.2f", fareTotal);
                            AppState.fullFareGratuity = String.valueOf(roundDecimal((fareTotal*(AppState.defaultGratuityPercent/100.0)),2));
                            if (AppState.roundTripFlag==1){
                                AppState.fullLegFare = String.format("%.2f",fareTotal/2.0);
                                AppState.fullFareGratuity = String.valueOf(roundDecimal((fareTotal*(AppState.defaultGratuityPercent/100.0)),2));
                                Double returnTime = 0.0;
                                AppState.fullLegGratuity = String.format("%.2f",Double.valueOf(AppState.fullFareGratuity)/2.0);

                            }
                            AppState.promoApplied = true;
                        }
                        else {
                            AppState.appliedPromoCode = "";
                            AppState.promoSaving = "";
                            AppState.fullFare = "";
                            AppState.fullLegFare = "";
                            AppState.promoApplied =false;
                            AppState.fullFareGratuity = "";
                            AppState.fullLegGratuity = "";
                        }
                        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
                        fareText.setText(formatter.format(fareVal));

                        AppState.serviceId = fareService.serviceIds.get(position);
                        AppState.vehicleKey = fareService.vehicleKeys.get(position);
                        vehicleTitle = fareService.vehicleNames.get(position);
                        selectedFare = fareService.prices.get(position);

                        AppState.fare = selectedFare;
                        // A round trip also stores half the fare, and the gratuity is halved into
                        // legGratuity. In this branch AppState.gratuity keeps its earlier value.
                        if (AppState.roundTripFlag==1) {
                            AppState.halfFare =  String.format("%.2f", Double.valueOf(selectedFare) / 2.0);

                            minGratuity = roundDecimal((Double.parseDouble(selectedFare) * (Double.parseDouble(fareService.minGratuityPercents.get(position)) / 100.0)),2);
                            gratuityAmount = roundDecimal((Double.parseDouble(selectedFare) * (AppState.defaultGratuityPercent / 100.0)),2);
                            gratuityText.setText(currencyFormat.format(gratuityAmount));
                            AppState.legGratuity = String.format("%.2f", gratuityAmount / 2.0);
                        }
                        else{
                            try{
                                Log.d("valueeesss",AppState.gratuity);
                            minGratuity = roundDecimal((Double.parseDouble(selectedFare) * (Double.parseDouble(fareService.minGratuityPercents.get(position)) / 100.0)),2);
                            gratuityAmount = roundDecimal((Double.parseDouble(selectedFare) * (AppState.defaultGratuityPercent / 100.0)),2);
                            gratuityText.setText(currencyFormat.format(gratuityAmount));
                            AppState.gratuity =String.valueOf(gratuityAmount);
                        }
                            catch (NumberFormatException nfe){
                                ThrowableExtension.printStackTrace(nfe);
                            }
                        }
                        // The total is the fare plus the rounded gratuity. For example, 120 + 21.6
                        // gives "141.6", and the gratuity buttons later swap it out using
                        // totalWithGratuity.
                        totalWithGratuity = Double.parseDouble(fareService.prices.get(position)) + gratuityAmount;
                        totalFareText = String.valueOf(totalWithGratuity);
                        totalFare.setText(currencyFormat.format(totalWithGratuity));
                    }
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                    return;
                }

                try {
                    // Takes up to the first three characters of the title, so short titles do not
                    // throw.
                    String trimmedDeviceName = vehicleTitle.substring(0, Math.min(vehicleTitle.length(), 3));

                    // Checks run in order and the first match wins. A title containing both "Van"
                    // and "SUV" gets the van image, and the exclusive-service title is tested
                    // before the plain "Van" check.
                    if (trimmedDeviceName.equalsIgnoreCase("Bus")|| vehicleTitle.contains("Mini-Bus")){
                        vehicleImage.setImageResource(R.drawable.bus_slider);
                    }
                    else if (trimmedDeviceName.equalsIgnoreCase("Mini-Bus")){
                        vehicleImage.setImageResource(R.drawable.mini_bus);
                    }
                    else if(vehicleTitle.contains("Exclusive Service (Van or Sedan)")){
                        vehicleImage.setImageResource(R.drawable.bus_slider13);
                    }
                    else if(vehicleTitle.contains("Van") || vehicleTitle.contains("Airport")){
                        vehicleImage.setImageResource(R.drawable.van_slider);
                    }
                    else if(vehicleTitle.contains("SUV")){
                        vehicleImage.setImageResource(R.drawable.suv_slider);
                    }
                    else if(vehicleTitle.contains("Car")){
                        vehicleImage.setImageResource(R.drawable.car_slider);
                    }
                    else if(vehicleTitle.contains("Share")) {
                        vehicleImage.setImageResource(R.drawable.van_slider);
                    }
                    else if(vehicleTitle.contains("WheelChair")) {
                        vehicleImage.setImageResource(R.drawable.van_slider);
                    }
                    else if(vehicleTitle.contains("Limousine")) {
                        vehicleImage.setImageResource(R.drawable.limo_slider);
                    }
                    else if(vehicleTitle.contains("Passenger Motor Coach")) {
                        vehicleImage.setImageResource(R.drawable.bus_slider);
                    }
                    else{
                        vehicleImage.setImageResource(R.drawable.coming_soon_80x80);
                    }

                    // these services ask for a pickup time instead of an arrival time
                    if (AppState.serviceId.equalsIgnoreCase("0")||AppState.serviceId.equalsIgnoreCase("5")){
                        AppState.asksPickupTime = 1;
                        // Hiding both boxes here overrides the visibility set earlier in this tap
                        // for these service ids.
                        meetGreetCheckBox.setVisibility(View.GONE);
                        meetGreetFromAirportCheckBox.setVisibility(View.GONE);
                    }
                    else{
                        AppState.asksPickupTime = 0;
                    }
                    Log.d("ServiceIDDD", AppState.serviceId);

                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
        });

        // getInt returns 0 when the extra is missing, so a missing fare type is requested as type
        // 0.
        fareType = extras.getInt("fareType");

            // Types 0 and 1 send the same call but read different pickup zip fields from AppState.
            if(fareType == 0) {
                fareService.requestFareWithPromoCode(fareType, this, extras.getString("passengerCount"), AppState.selectedAirport
                        , currentDate, AppState.pickupZipForFareType0, extras.getString("promocode"));
            }
            if(fareType == 1) {
                fareService.requestFareWithPromoCode(fareType, this, extras.getString("passengerCount"), AppState.selectedAirport
                        , currentDate,AppState.pickupZipForFareType1, extras.getString("promocode"));
            }

            if(fareType == 2) {
                // A charter request parses the charter hours, and a non-numeric value is caught by
                // the NumberFormatException handler around onCreate.
                fareService.requestCharterFare(this, extras.getString("passengerCount"),Double.parseDouble(AppState.charterHours),
                        AppState.arrivalCity, AppState.departureCity, currentDate,currentDate, extras.getString("promocode"));
            }

       // A View keeps one click listener, so this two-step back handler replaces the one
       // setupNavigation set on the same layout.
       backImageLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            try {
            if (stepIndex <= 0) {
                showingDetails = false;
                listLayout.setVisibility(View.VISIBLE);
                additionalInfoLayout.setVisibility(View.GONE);
                stepIndex++;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0);
                layoutParams.weight = 10f;
                listLayout.setLayoutParams(layoutParams);
                continueButtonLayout.setVisibility(View.GONE);
            } else {
                finish();
            }
            }catch(Exception ex){
                ThrowableExtension.printStackTrace(ex);
            }
        }
    });

            // Round trips show the second extras section; the charter branch of a row tap can hide
            // it again.
            if(AppState.roundTripFlag==1){
                fromAirportLayout.setVisibility(View.VISIBLE);
            }
    }catch (NumberFormatException nfe){
        ThrowableExtension.printStackTrace(nfe);
    }

    }

    /**
     * Resets the continue label when the user comes back, since the login started from
     * nextButtonOnClick may have changed AppState.isLoggedIn in the meantime.
     */
    @Override
    protected void onRestart() {
        if ( !AppState.isLoggedIn) {
            continueButton.setText(R.string.next_button1);
        }
        if (AppState.isLoggedIn) {
            continueButton.setText(R.string.next_button);
        }
        super.onRestart();
    }

    // This is an inner class implementing AdapterView.OnItemClickListener
    class RideListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Forwards only the position; the drawer labels are matched inside
                // onDrawerItemSelected.
                onDrawerItemSelected(position);
            }catch(Exception ex){
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

}
