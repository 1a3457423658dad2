/*
 * Shows a payment screen that lists the user's saved cards and, through a floating button,
 * switches to a form for adding a new card. Both modes are backed by the CreditCardManager
 * returned by getInstance. onCreate wires the views and asks the manager for the saved cards. The
 * public callbacks updateCardList, showError, onPaymentResult and showMessageAndReload post their
 * UI work to a static main-looper Handler, so they can be called from any thread. The fields
 * showingCardList, formMode and hasSavedCard track which mode is shown and whether a saved card is
 * chosen, while the typed card holder name and zip are kept in AppState as drafts between visits.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.formedittextvalidator.CreditCardValidator;
import com.andreabaccega.formedittextvalidator.OrValidator;
import com.andreabaccega.widget.FormEditText;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import meltania.reservationapp.R;
import meltania.reservationapp.api.CreditCardManager;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.LoginPreferences;
import meltania.reservationapp.commons.NetworkUtils;
import meltania.reservationapp.commons.StringHolder;
import meltania.reservationapp.menu.CreditCardAdapter;
import meltania.reservationapp.menu.SideMenuAdapter;

public class RidePaymentActivity extends Activity {
    private DrawerLayout drawerLayout;
    private ListView sliderList;
    /**
     * Holds the saved cards as parallel lists (cardNumbers, cardTypes, displayNames, cardNames,
     * zipCodes, expiryDates, infoIds), which this screen always reads at the same index.
     */
    CreditCardManager paymentService;
    private ActionBarDrawerToggle drawerToggle;
    private SideMenuAdapter sliderAdapter;
    /**
     * Static and created lazily on the main looper by whichever helper needs it first; every UI
     * callback below posts through it so that view changes happen on the UI thread.
     */
    public static Handler mainHandler;
    public Activity currentActivity;
    /**
     * True while the saved-card list is shown and false while the add-card form is open; back
     * navigation finishes the screen only when it is true.
     */
    private boolean showingCardList = true;
    ListView creditCardList;
    TextView noCreditErrorText;
    /**
     * Type code of the chosen saved card, as the manager stores it; it is passed on unchanged as
     * ccType when paying with a saved card.
     */
    String cardType;
    /**
     * Labels of the side menu rows, in the same order as the list, so a row position indexes
     * straight into it.
     */
    private List<StringHolder> menuItems;
    FormEditText creditCardNumber;
    ImageView loadingImage;
    LinearLayout ccLayoutMain, flightDetailsLayout;
    Button payButton;
    /**
     * Frame animation taken from loadingImage's background in onCreate; showLoading starts it and
     * hideLoading stops it.
     */
    public AnimationDrawable loadingAnimation;
    EditText cardNameText, cvvText, zipText;
    Spinner monthSpinner, yearSpinner;
    /**
     * expiryMonth holds the two-digit spinner value, expiryYear the last two digits of the chosen
     * year, and selectedYear the full four-digit year; the first two are concatenated into the
     * expiry sent with a new card.
     */
    String expiryMonth, expiryYear, selectedYear;
    /**
     * currentMonth is zero-based as returned by Calendar, so January is 0.
     */
    int currentYear, currentMonth;
    Integer cardIndex = 0;
    /**
     * Details of the saved card picked through loadCardDetails; only infoId and cardType are read
     * when paying.
     */
    String cardNumber = "", cardLabel = "", cardExpiry = "", cardHolderName1 = "", cardZipCode = "", infoId = "";
    /**
     * Whether a saved card is selected; Pay Now forwards to confirmation only when this is true.
     */
    boolean hasSavedCard = false;
    /**
     * 0 while the card list is shown and 1 while the add-card form is open; the floating button
     * switches between the two.
     */
    Integer formMode = 0;
    /**
     * Static regex list built by initCardPatterns; each pattern's position is the card type index
     * used by the text watcher.
     */
    static ArrayList<String> cardPatterns;
    ImageView cardTypeImage;
    /**
     * Index 0 to 4 of the last card pattern the typed number matched; the type code sent to the
     * server is this value plus one, so index 0 is sent as type 1.
     */
    Integer cardTypeIndex = 0;
    /**
     * Built afresh by updateCardList each time a non-empty list arrives, and null until then.
     */
    CreditCardAdapter creditCardAdapter;
    /**
     * Read for customerID, tokenID and loginType, all stored as strings and parsed to integers
     * where a request needs them.
     */
    SharedPreferences loginPrefs;

    /**
     * Builds the card number patterns in a fixed order that the text watcher's switch maps to
     * logos: 0 a prefix of 51 to 55, 1 a leading 4, 2 a prefix of 34 or 37, 3 a prefix of 300 to
     * 305, 36 or 38, and 4 a prefix of 6011 or 65. Each pattern needs at least seven digits in
     * all, so "4111111" matches index 1 but "411111" matches nothing. The static list is replaced
     * on every call.
     */
    public static ArrayList<String> initCardPatterns() {
        cardPatterns = new ArrayList<>();
        cardPatterns.add("^5[1-5][0-9]{5,}$");
        cardPatterns.add("^4[0-9]{6,}$");
        cardPatterns.add("^3[47][0-9]{5,}$");
        cardPatterns.add("^3(?:0[0-5]|[68][0-9])[0-9]{4,}$");
        cardPatterns.add("^6(?:011|5[0-9]{2})[0-9]{3,}$");
        return cardPatterns;
    }

    /**
     * Handles a click on a side menu item.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void handleDrawerItem(int position) {
        // The row's label, trimmed and compared case-insensitively, decides the action, so these
        // strings must stay in step with what LoginPreferences.getNavigationItems returns. Home
        // and Book a Ride both open HomeActivity and reset AppState.lastSeatCount to 0 without
        // finishing this screen.
        try {
            StringHolder item = menuItems.get(position);
            if (item.getText().trim().equalsIgnoreCase("Home")) {
                Intent i = new Intent(RidePaymentActivity.this, HomeActivity.class);
                // Every launch uses the same pair of right-to-left animations, which are packed
                // into the options bundle passed to startActivity.
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                RidePaymentActivity.this.startActivity(i, bndlanimation);
                AppState.lastSeatCount = 0;
            } else if (item.getText().trim().equalsIgnoreCase("Book a Ride")) {
                Intent i = new Intent(RidePaymentActivity.this, HomeActivity.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                RidePaymentActivity.this.startActivity(i, bndlanimation);
                AppState.lastSeatCount = 0;
            } else if (item.getText().trim().equalsIgnoreCase("Where is my Ride")) {
            } else if (item.getText().trim().equalsIgnoreCase("My Trips")) {

            } else if (item.getText().trim().equalsIgnoreCase("Contact Us")) {
                // Contact Us and Support & FAQ finish this screen after starting their target, so
                // pressing back there does not return here.
                Intent i = new Intent(RidePaymentActivity.this, ContactUs.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                RidePaymentActivity.this.startActivity(i, bndlanimation);
                RidePaymentActivity.this.finish();
            } else if (item.getText().trim().equalsIgnoreCase("Support & FAQ")) {
                Intent i = new Intent(RidePaymentActivity.this, SupportFAQs.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                RidePaymentActivity.this.startActivity(i, bndlanimation);
                RidePaymentActivity.this.finish();
            } else if (item.getText().trim().equalsIgnoreCase("My Trip")) {
                // My Trip, in the singular, closes the drawer itself and returns early, skipping
                // the shared close at the bottom.
                Intent i = new Intent(RidePaymentActivity.this, MyReservations.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                RidePaymentActivity.this.startActivity(i, bndlanimation);
                RidePaymentActivity.this.finish();
                drawerLayout.closeDrawer(GravityCompat.START);
                AppState.lastSeatCount = 0;
                return;
            } else if (item.getText().trim().equalsIgnoreCase("Sign up")) {
                Intent i = new Intent(RidePaymentActivity.this, CreateAccountActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the whole back stack, so the sign-up
                // screen becomes the only activity left.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                RidePaymentActivity.this.startActivity(i, bndlanimation);
                drawerLayout.closeDrawer(GravityCompat.START);
                RidePaymentActivity.this.finish();
                return;
            }else if (item.getText().trim().equalsIgnoreCase("Login/Sign up")) {
                // Uses the same clear-the-stack launch as Sign up, but closes the drawer before
                // starting LoginActivity.
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent i = new Intent(RidePaymentActivity.this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                RidePaymentActivity.this.startActivity(i, bndlanimation);
                RidePaymentActivity.this.finish();
                return;
            } else if (item.getText().trim().equalsIgnoreCase("Change Login")) {
                try {
                    // Shows the logout confirmation; the drawer is closed only if the user answers
                    // No there.
                    showLogoutDialog();

                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
                return;
            } else if (item.getText().trim().equalsIgnoreCase("LAX Rideshare")) {
                // LAX Rideshare opens the web view screen on top of this one without finishing it.
                Intent i = new Intent(RidePaymentActivity.this, LaxRideShareWebView.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                RidePaymentActivity.this.startActivity(i, bndlanimation);
            } else if (item.getText().trim().equalsIgnoreCase("Payment")) {
                // Starts a new instance of this same screen and sets AppState.isLoggedIn to true.
                // The new instance reads that flag in onCreate to hide the pay button, and it
                // makes a successful card save reload the screen instead of going to confirmation.
                Intent i = new Intent(RidePaymentActivity.this, RidePaymentActivity.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                RidePaymentActivity.this.startActivity(i, bndlanimation);
                drawerLayout.closeDrawer(GravityCompat.START);
                AppState.lastSeatCount = 0;
                AppState.isLoggedIn=true;
                return;
            } else {
                // Labels that match none of the cases return without closing the drawer.
                return;
            }
            // Reached only by Home, Book a Ride, Where is my Ride, My Trips, Contact Us, Support &
            // FAQ and LAX Rideshare; all of these except Where is my Ride close the drawer here.
            if ((!item.getText().trim().equalsIgnoreCase("Where is my Ride"))) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Schedules a one-shot check, time milliseconds later, that hides the loading overlay
     * unconditionally and then shows a toast if NetworkUtils reports the internet as unreachable.
     * showLoading calls it with 30000, so a request still pending after 30 seconds has its overlay
     * removed and the inputs re-enabled anyway.
     */
    public void checkInternetDelayed(long time) {
        try {
            // new Handler() binds to the calling thread's looper; showLoading calls this from
            // inside a main-handler runnable, so the delayed check also runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        hideLoading();
                        if (!NetworkUtils.isInternetReachable()) {
                            Toast.makeText(RidePaymentActivity.this, "Internet unavailable " , Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }, time);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Copies the saved card at index out of the manager's parallel lists into this screen's
     * fields. hasSavedCard is set first, so when index is out of range the first get throws, the
     * exception is logged, hasSavedCard stays true, and the previous infoId and cardType remain in
     * place.
     */
    public void loadCardDetails(Integer index) {
        try {
            hasSavedCard = true;
            cardNumber = paymentService.cardNumbers.get(index);
            cardLabel = paymentService.displayNames.get(index);
            cardHolderName1 = paymentService.cardNames.get(index);
            cardZipCode = paymentService.zipCodes.get(index);
            cardType = paymentService.cardTypes.get(index);
            cardExpiry = paymentService.expiryDates.get(index);
            infoId = paymentService.infoIds.get(index);

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Shows the given message and reloads the saved cards
     */
    public void showMessageAndReload(final String message) {
        try {
            // Created lazily in the same way as in the other callbacks, since any of them may be
            // the first to run.
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Redraws the current list before the message is shown and the cards are
                        // requested again.
                        creditCardAdapter.notifyDataSetChanged();
                        Toast.makeText(RidePaymentActivity.this, message, Toast.LENGTH_LONG).show();
                        // The customer id and login type are parsed with Integer.valueOf; if
                        // either is missing, the default "" throws NumberFormatException, which is
                        // caught below, and no fetch is made.
                        paymentService.fetchCreditCardDetails(RidePaymentActivity.this, Integer.valueOf(loginPrefs.getString("customerID", "")), loginPrefs.getString("tokenID", ""), Integer.valueOf(loginPrefs.getString("loginType", "")));

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Handles the outcome of a card save; success is detected by the message containing "Success",
     * compared case-sensitively.
     */
    public void onPaymentResult(final String message, final String infoId) {
        try {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(new Runnable() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void run() {
                    try {
                        // The overlay is hidden on every outcome, before the message is shown.
                        hideLoading();
                        // When AppState.isLoggedIn is false, a successful save goes straight on to
                        // confirmation, carrying the values still in the form rather than anything
                        // from the manager's lists.
                        if (message.contains("Success") && !AppState.isLoggedIn) {
                            try {
                                Intent i = new Intent(RidePaymentActivity.this, ConfirmReservationActivity.class);
                                i.putExtra("infoId", infoId);
                                i.putExtra("ccId", cvvText.getText().toString().trim());
                                // The pattern index plus one is the same type code sent to
                                // insertCreditCard, so a number matching the second pattern is
                                // sent as "2".
                                i.putExtra("ccType", String.valueOf(cardTypeIndex+1));
                                i.putExtra("ccNum", creditCardNumber.getText().toString());
                                i.putExtra("ccName", cardNameText.getText().toString());
                                // The two-digit month is followed by the two-digit year, so March
                                // 2031 becomes "0331".
                                i.putExtra("ccExpiry", expiryMonth + expiryYear);
                                String zip = "";
                                // Only a zip of exactly five characters after trimming is
                                // forwarded; "9021" and "902101" both become "".
                                if (zipText.getText().toString().trim().length() == 5) {
                                    zip = zipText.getText().toString().trim();
                                }
                                i.putExtra("cczip", zip);
                                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                                startActivity(i, bndlanimation);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                        // The server's message is shown in every case, including after the
                        // confirmation screen has been started.
                        Toast.makeText(RidePaymentActivity.this, message, Toast.LENGTH_LONG).show();
                        // With AppState.isLoggedIn true, the screen restarts itself from its own
                        // intent so that onCreate fetches the list again. The drafts in AppState
                        // are cleared first, so the new instance starts with an empty form.
                        if (message.contains("Success") && AppState.isLoggedIn) {
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                            AppState.enteredCardNumber = "";
                            AppState.enteredCardName = "";
                            AppState.enteredCvv = "";
                            AppState.billingZip = "";
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Shows the saved cards, or the empty message when there are none
     */
    public void updateCardList() {
        try {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {


                        hideLoading();
                        // With no saved cards, the adapter is not rebuilt and hasSavedCard is
                        // cleared, so Pay Now then asks the user to add a card.
                        if (paymentService.cardNumbers.size() > 0) {
                            creditCardList.setVisibility(View.VISIBLE);
                            noCreditErrorText.setVisibility(View.GONE);
                        } else {
                            hasSavedCard = false;
                            creditCardList.setVisibility(View.GONE);
                            noCreditErrorText.setVisibility(View.VISIBLE);
                            return;
                        }
                        // A new adapter is built on each update over the manager's lists, which is
                        // what later lets showMessageAndReload refresh it.
                        creditCardAdapter = new CreditCardAdapter(RidePaymentActivity.this, paymentService.cardNumbers, paymentService.cardTypes, paymentService.displayNames);
                        creditCardList.setAdapter(creditCardAdapter);
                        // Selects the first card by default, so Pay Now works without a tap;
                        // loadCardDetails replaces infoId and cardType when another card is
                        // chosen.
                        if (paymentService.cardNumbers.size() > 0) {
                            infoId = paymentService.infoIds.get(0);
                            cardType = paymentService.cardTypes.get(0);
                            hasSavedCard = true;
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Deletes the saved card at the given position
     *
     * @param index - Index of the selected card in the array list

     */
    public void deleteCard(Integer index) {
        // The overlay is shown before the request and removed by hideLoading, which
        // updateCardList, showError and onPaymentResult each call, or by the 30-second check that
        // showLoading schedules.
        try {
            showLoading();
            paymentService.cardTypes.get(index);
            // The manager's infoId for the card is parsed to an int; a non-numeric id or a missing
            // customer id throws NumberFormatException, which is logged, and the overlay then
            // stays up until the delayed check clears it.
            paymentService.deleteCreditCard(this, Integer.valueOf(paymentService.infoIds.get(index)), Integer.valueOf(loginPrefs.getString("customerID", "")), loginPrefs.getString("tokenID", ""), Integer.valueOf(loginPrefs.getString("loginType", "")));
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Shows an error popup with retry and cancel buttons
     *
     * @param title   - to be displayed in the popup
     * @param message - to be displayed in the popup
     */
    public void showErrorPopup(final String title, final String message) {
        try {
            // Inflates through currentActivity, which onCreate sets to this screen.
            LayoutInflater li = currentActivity.getLayoutInflater();
            final View temp = li.inflate(R.layout.error_popup_with_buttons, null);
            TextView buttonYes = (TextView) temp.findViewById(R.id.yes_click);
            TextView buttonNo = (TextView) temp.findViewById(R.id.no_click);
            TextView title_txt = (TextView) temp.findViewById(R.id.title_txt);
            TextView message_txt = (TextView) temp.findViewById(R.id.message_txt);
            title_txt.setText(title);
            message_txt.setText(message);

            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
            final AlertDialog dialog = builder.create();
            // The dialog cannot be dismissed by tapping outside it, so the user has to choose one
            // of the two buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setView(temp);
            // requestWindowFeature has to run before the dialog is shown, which is why it comes
            // before the background is set and show is called.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A transparent window background lets the inflated layout's own shape show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            dialog.setCanceledOnTouchOutside(false);
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The popup is closed before the overlay appears, so the retry runs behind
                        // the loading animation rather than behind the dialog.
                        dialog.dismiss();
                        showLoading();
                        // Retry repeats whichever request the current mode made: a fresh list
                        // fetch while the list is shown, otherwise the card insert with the form's
                        // current values.
                        if (showingCardList) {
                            paymentService.fetchCreditCardDetails(RidePaymentActivity.this, Integer.valueOf(loginPrefs.getString("customerID", "")), loginPrefs.getString("tokenID", ""), Integer.valueOf(loginPrefs.getString("loginType", "")));
                        } else {
                            try {
                                String zip = "";
                                if (zipText.getText().toString().trim().length() == 5) {
                                    zip = zipText.getText().toString().trim();
                                }
                                // The arguments follow the same order as in paymentButtonClick:
                                // customer, number, expiry, holder name, five-digit zip or "",
                                // type code, CVV as an int, token and login type.
                                paymentService.insertCreditCard(RidePaymentActivity.this, Integer.valueOf(loginPrefs.getString("customerID", "")), creditCardNumber.getText().toString(), expiryMonth + expiryYear, cardNameText.getText().toString(), zip, Integer.valueOf( cardTypeIndex+1), Integer.valueOf(cvvText.getText().toString().trim()), loginPrefs.getString("tokenID", ""), Integer.valueOf(loginPrefs.getString("loginType", "")));
                                // The number and CVV are blanked in AppState, while the name and
                                // zip are kept as drafts.
                                AppState.enteredCardNumber = "";
                                AppState.enteredCardName = cardNameText.getText().toString();
                                AppState.enteredCvv = "";
                                AppState.billingZip = zipText.getText().toString();
                            } catch (NumberFormatException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                }
            });
            // Cancel leaves the screen while the list is shown; otherwise it goes back to the list
            // in the same way as the back button.
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();

                        try {
                            AppState.enteredCardNumber = "";
                            AppState.enteredCardName = cardNameText.getText().toString();
                            AppState.enteredCvv = "";
                            AppState.billingZip = zipText.getText().toString();
                            if (showingCardList) {
                                finish();
                            } else {
                                try {
                                    showingCardList = true;
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    if (AppState.isLoggedIn) {
                                        payButton.setVisibility(View.GONE);
                                    } else {
                                        payButton.setText(R.string.pay_card_title);
                                    }
                                    // Swapping the layouts back to the card list comes before the
                                    // mode flags are reset and the list is refetched.
                                    flightDetailsLayout.setVisibility(View.GONE);
                                    ccLayoutMain.setVisibility(View.VISIBLE);
                                    hasSavedCard = true;
                                    // Both mode flags return to the list state before the cards
                                    // are requested again.
                                    formMode = 0;
                                    showLoading();
                                    paymentService.fetchCreditCardDetails(RidePaymentActivity.this, Integer.valueOf(loginPrefs.getString("customerID", "")), loginPrefs.getString("tokenID", ""), Integer.valueOf(loginPrefs.getString("loginType", "")));
                                } catch (NumberFormatException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Method to check if the card is duplicate based on the card type and card number
     *
     * @param cardNumber - card number entered by the user
     * @return true|false
     */
    public boolean isDuplicateCard(String cardNumber) {

        // Only the last four characters of each number are compared; numbers shorter than four
        // characters are compared whole.
        String lastFourDigits = "";
        if (cardNumber != null && cardNumber.length() >= 4) {
            lastFourDigits = cardNumber.substring(cardNumber.length() - 4);
        } else {
            // A null cardNumber stays null here, and equalsIgnoreCase(null) is false, so no saved
            // card can match it.
            lastFourDigits = cardNumber;
        }
        boolean isUpdateMode = false;

        // A saved card counts as a duplicate only when its last four characters match, ignoring
        // case, and its stored type equals the current pattern index plus one. For example, an
        // entered number ending in 1234 with cardTypeIndex 1 matches a saved card ending in 1234
        // only if that card's type is "2". A non-numeric stored type throws NumberFormatException
        // out of this method.
        for (int i = 0; i < paymentService.cardNumbers.size(); i++) {
            String infoId = paymentService.cardNumbers.get(i);
            String lastFourDigitsOld = "";
            if (infoId != null && infoId.length() >= 4) {
                lastFourDigitsOld = infoId.substring(infoId.length() - 4);
            } else {
                lastFourDigitsOld = infoId;
            }
            if (lastFourDigitsOld.equalsIgnoreCase(lastFourDigits)) {
                if (cardTypeIndex+1==Integer.parseInt(paymentService.cardTypes.get(i))) {
                    isUpdateMode = true;
                }
            }
        }

        return isUpdateMode;
    }

    /**
     * Shows the animated overlay and disables every input, the pay button and the card list, so
     * nothing can be edited or submitted while a request is running.
     */
    public void showLoading() {
        try {


            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        loadingImage.setVisibility(View.VISIBLE);
                        loadingAnimation.start();

                        cvvText.setClickable(false);
                        cvvText.setEnabled(false);
                        cardNameText.setEnabled(false);
                        cardNameText.setClickable(false);
                        creditCardNumber.setClickable(false);
                        creditCardNumber.setEnabled(false);
                        yearSpinner.setClickable(false);
                        yearSpinner.setEnabled(false);
                        monthSpinner.setClickable(false);
                        monthSpinner.setEnabled(false);

                        payButton.setClickable(false);
                        payButton.setEnabled(false);

                        creditCardList.setClickable(false);
                        creditCardList.setEnabled(false);

                        zipText.setClickable(false);
                        zipText.setEnabled(false);
                        // Every call schedules a fresh 30-second check; earlier checks still fire,
                        // so several calls in a row each lead to their own later hideLoading.
                        checkInternetDelayed(30000);

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Hides the overlay first so that the popup's buttons can be used, then shows the popup titled
     * "Oops..." with the given message.
     */
    public void showError(final String message) {
        try {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideLoading();
                        showErrorPopup("Oops...", message);

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Reverses showLoading: it hides and stops the animation and re-enables the same views. Both
     * methods only set visibility and enabled state, so a second call has no further effect.
     */
    public void hideLoading() {
        try {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadingImage.setVisibility(View.GONE);
                        loadingAnimation.stop();

                        cvvText.setClickable(true);
                        cvvText.setEnabled(true);
                        cardNameText.setEnabled(true);
                        cardNameText.setClickable(true);

                        creditCardNumber.setClickable(true);
                        creditCardNumber.setEnabled(true);
                        yearSpinner.setClickable(true);
                        yearSpinner.setEnabled(true);
                        monthSpinner.setClickable(true);
                        monthSpinner.setEnabled(true);

                        payButton.setClickable(true);
                        payButton.setEnabled(true);

                        creditCardList.setClickable(true);
                        creditCardList.setEnabled(true);

                        zipText.setClickable(true);
                        zipText.setEnabled(true);

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Sets up the header back button, the navigation drawer and the profile header; onCreate calls
     * it once, after the form fields have been looked up.
     */
    public void setupDrawerAndViews() {
        //      Back Image Layout

        LinearLayout backImg = (LinearLayout) findViewById(R.id.back_img_layout);
        // The header back button behaves the same as onBackPressed: it keeps the name and zip
        // drafts, clears the number and CVV, then finishes on the list or goes back from the form
        // to the list.
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    AppState.enteredCardNumber = "";
                    AppState.enteredCardName = cardNameText.getText().toString();
                    AppState.enteredCvv = "";
                    AppState.billingZip = zipText.getText().toString();
                    if (showingCardList) {
                        finish();
                    } else {
                        try {
                            showingCardList = true;
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            if (AppState.isLoggedIn) {
                                payButton.setVisibility(View.GONE);
                            } else {
                                payButton.setText(R.string.pay_card_title);
                            }
                            flightDetailsLayout.setVisibility(View.GONE);
                            ccLayoutMain.setVisibility(View.VISIBLE);
                            hasSavedCard = true;
                            formMode = 0;
                            showLoading();
                            paymentService.fetchCreditCardDetails(RidePaymentActivity.this, Integer.valueOf(loginPrefs.getString("customerID", "")), loginPrefs.getString("tokenID", ""), Integer.valueOf(loginPrefs.getString("loginType", "")));
                        } catch (NumberFormatException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });

        //    Slider Drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        LinearLayout drawerMenuButton = (LinearLayout) findViewById(R.id.side_menu_layout);
        sliderList = (ListView) findViewById(R.id.slider_list);
        drawerMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Opens the drawer from the start edge, the same edge that handleDrawerItem
                    // closes.
                    drawerLayout.openDrawer(GravityCompat.START);
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
        });


        // The menu labels come from LoginPreferences, and handleDrawerItem matches on their text,
        // so the two must stay in step.
        menuItems = LoginPreferences.getNavigationItems();

        // Getting adapter for the side menu items
        sliderAdapter = new SideMenuAdapter(getApplicationContext(), menuItems);

        sliderList.setAdapter(sliderAdapter);

        // Click event for single list row
        sliderList.setOnItemClickListener(new RidePaymentActivity.DrawerItemClickListener());


        // The two app_name strings are the content descriptions for opening and closing; the
        // overrides only rebuild the options menu once the drawer settles.
        drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */drawerLayout, /* DrawerLayout object */R.string.app_name,  R.string.app_name) {

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {

                try {
                    invalidateOptionsMenu(); // creates call to
                    // onPrepareOptionsMenu()
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {

                try {
                    invalidateOptionsMenu(); // creates call to
                    // onPrepareOptionsMenu()
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }


        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);

        // The header shows the first and last name joined by a single space.
        TextView userName = (TextView) findViewById(R.id.userName);
        userName.setText(LoginPreferences.getPreference(LoginPreferences.firstNameKey) + " " + LoginPreferences.getPreference(LoginPreferences.lastNameKey));
        ImageView profileImg = (ImageView) findViewById(R.id.profile_image_view);
        ImageView loginImageView =(ImageView)findViewById(R.id.login_img_view);
        // An empty stored customer id is treated as signed out: the login image replaces the
        // avatar and the name.
        if (LoginPreferences.getPreference(LoginPreferences.customerIdKey).equalsIgnoreCase("")) {
            profileImg.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
            loginImageView.setVisibility(View.VISIBLE);
        } else {
            profileImg.setVisibility(View.VISIBLE);
            userName.setVisibility(View.VISIBLE);
            loginImageView.setVisibility(View.GONE);
            // The cached profile picture file is used only when it exists and a picture URL is
            // also stored; otherwise the layout's default image stays.
            if (NetworkUtils.getProfilePicFile().exists() && !LoginPreferences.getPreference(LoginPreferences.profilePicUrlKey).equalsIgnoreCase("")) {
                Bitmap bitmap = BitmapFactory.decodeFile(NetworkUtils.getProfilePicFile().getAbsolutePath());
                profileImg.setImageBitmap(bitmap);
            }
        }

    }



    /**
     * Asks the user to confirm logout. The positive button is labelled No and only closes the
     * drawer. The neutral button is labelled Yes and opens LoginActivity, finishes this screen and
     * clears the "loginDetails" preferences, the same file that loginPrefs reads the ids and token
     * from.
     */
    public void showLogoutDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set title
            alertDialogBuilder.setTitle("      Do you want to logout?");

            // set buttons
            alertDialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    dialog.dismiss();

                }
            });
            alertDialogBuilder.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent(RidePaymentActivity.this, LoginActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                    RidePaymentActivity.this.startActivity(i, bndlanimation);
                    RidePaymentActivity.this.finish();
                    SharedPreferences loginPrefs = App.getAppContext().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = loginPrefs.edit();
                    prefsEditor.clear();
                    prefsEditor.apply();

                }
            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Stores the name and zip as drafts and blanks the number and CVV in AppState before leaving
     * or switching modes, so the next onCreate refills only the first two.
     */
    @Override
    public void onBackPressed() {
        try {
            AppState.enteredCardNumber = "";
            AppState.enteredCardName = cardNameText.getText().toString();
            AppState.enteredCvv = "";
            AppState.billingZip = zipText.getText().toString();
            // While the list is shown the screen finishes, and the super.onBackPressed() call
            // below also runs in that case.
            if (showingCardList) {
                finish();
            } else {
                try {
                    showingCardList = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (AppState.isLoggedIn) {
                        payButton.setVisibility(View.GONE);
                    } else {
                        payButton.setText(R.string.pay_card_title);
                    }
                    flightDetailsLayout.setVisibility(View.GONE);
                    ccLayoutMain.setVisibility(View.VISIBLE);
                    hasSavedCard = true;
                    formMode = 0;
                    showLoading();
                    paymentService.fetchCreditCardDetails(RidePaymentActivity.this, Integer.valueOf(loginPrefs.getString("customerID", "")), loginPrefs.getString("tokenID", ""), Integer.valueOf(loginPrefs.getString("loginType", "")));
                } catch (NumberFormatException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // Returning here keeps super.onBackPressed() from closing the screen after the
                // form has been swapped back to the list.
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Runs the validators on the card number field and shows "valid" only if it passes.
     * testValidity is evaluated before the &&, so every field in the array is checked even after
     * one has failed.
     */
    public void onClickValidate(View v) {
        FormEditText[] allFields = {creditCardNumber};
        boolean allValid = true;
        for (FormEditText field : allFields) {
            allValid = field.testValidity() && allValid;
        }
        if (allValid) {
            Toast.makeText(this, "valid", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView, which is why the title bar
            // is removed first.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);


            setContentView(R.layout.activity_ride_payment);

            loginPrefs = App.getAppContext().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
            cardIndex = 0;
            currentActivity = this;
            flightDetailsLayout = (LinearLayout) findViewById(R.id.flight_details_layout);
            creditCardList = (ListView) findViewById(R.id.credit_card_list);
            cardNameText = (EditText) findViewById(R.id.card_holder_name);
            payButton = (Button) findViewById(R.id.payment_button);
            // With AppState.isLoggedIn set, the pay button is hidden while the list is shown and
            // only reappears when the add-card form is opened.
            if (AppState.isLoggedIn) {
                payButton.setText(R.string.add_card_title);
                payButton.setVisibility(View.GONE);
            }
            noCreditErrorText = (TextView) findViewById(R.id.no_credit_error_msg);
            TextView versionCode = (TextView) findViewById(R.id.version_code);
            TextView AboutUs = (TextView) findViewById(R.id.about_us);
            TextView termsConditions = (TextView) findViewById(R.id.terms_conditions);
            termsConditions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(RidePaymentActivity.this, TermsConditionActivity.class);
                    startActivity(i);
                }
            });
            getString(R.string.service_url);
            // Shows the installed versionName with a "v" in front of it.
            versionCode.setText("v" + App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0).versionName);
            // The manager keeps this activity in its activity field, and this screen is also
            // passed with each request.
            paymentService = CreditCardManager.getInstance(this);
            paymentService.activity = this;
            showingCardList = true;
            cardTypeImage = (ImageView) findViewById(R.id.credit_card_image);
            // Replaces the current thread's policy with one that permits all operations, so
            // StrictMode flags nothing on the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);


            creditCardNumber = (FormEditText) findViewById(R.id.creditcart);
            cardNameText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            creditCardNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            ccLayoutMain = (LinearLayout) findViewById(R.id.cc_layout_main);
            try {

                // showLoading only posts its work, so that work runs after onCreate returns. By
                // then loadingImage, loadingAnimation and the other views it touches have been
                // assigned below, so calling it before those lookups still works.
                showLoading();
                // The list fetch starts as soon as the screen opens; if the stored ids are not
                // numeric, no request is made and the overlay stays until its 30-second check.
                paymentService.fetchCreditCardDetails(RidePaymentActivity.this, Integer.valueOf(loginPrefs.getString("customerID", "")), loginPrefs.getString("tokenID", ""), Integer.valueOf(loginPrefs.getString("loginType", "")));
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }

            loadingImage = (ImageView) findViewById(R.id.loading_img);
            loadingImage.setBackgroundResource(R.drawable.loaderimage);


            cvvText = (EditText) findViewById(R.id.cvv_no_txt);
            zipText = (EditText) findViewById(R.id.zip_txt);

            // Removing the transformation method shows the CVV and zip characters as typed instead
            // of masked.
            cvvText.setTransformationMethod(null);
            zipText.setTransformationMethod(null);

            cvvText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            creditCardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);

            // The drawable set two lines up must be an AnimationDrawable for this cast to succeed.
            loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
            loadingImage.setVisibility(View.GONE);


            String[] arraySpinner = new String[]{
                    "Credit Card", "Debit Card", "Net Banking"
            };
            monthSpinner = (Spinner) findViewById(R.id.month_spinner);
            yearSpinner = (Spinner) findViewById(R.id.year_spinner);
            zipText = (EditText) findViewById(R.id.zip_txt);

            TextView tTitle = (TextView) findViewById(R.id.tTitle);
            tTitle.setText(R.string.payment_screen_title);

            setupDrawerAndViews();
            LinearLayout profileLayout = (LinearLayout) findViewById(R.id.profile_layout);
            profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        Intent i = new Intent(RidePaymentActivity.this, ProfileActivity.class);
                        startActivity(i);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });

            // Card numbers must pass the library's credit card check; the given message is the
            // error shown when a number fails it.
            creditCardNumber.addValidator(new OrValidator("This is not a valid credit card number",
                    new CreditCardValidator(null)));


            initCardPatterns();

            Integer[] cardDrawableIds = new Integer[]{R.drawable.mastercard_curved, R.drawable.visa_curved, R.drawable.american_express_curved, R.drawable.diners_club, R.drawable.discover_curved};
            // Keeps cardTypeIndex and the logo in step with the typed number, so the type code
            // sent later matches the logo shown.
            creditCardNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        String cardNo = charSequence.toString();
                        if (cardNo.length() >= 4)
                            for (int j = 0; j < cardPatterns.size(); j++) {
                                if (cardNo.substring(0, 4).matches(cardPatterns.get(j))) {
                                    switch (j) {
                                        case 0:
                                            cardTypeImage.setImageResource(R.drawable.mastercard_curved);
                                            break;
                                        case 1:
                                            cardTypeImage.setImageResource(R.drawable.visa_curved);
                                            break;
                                        case 2:
                                            cardTypeImage.setImageResource(R.drawable.american_express_curved);
                                            break;
                                        case 3:
                                            cardTypeImage.setImageResource(R.drawable.diners_club);
                                            break;
                                        case 4:
                                            cardTypeImage.setImageResource(R.drawable.discover_curved);
                                            break;
                                        default:
                                            break;
                                    }
                                    cardTypeIndex = j;
                                    Log.d("cartType", cardTypeIndex + "onchange");
                                }
                            }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                    try {
                        // The whole number is matched against each pattern. The prefixes do not
                        // overlap, so at most one pattern matches; for example "5500000" matches
                        // index 0 and shows the first logo. If nothing matches, cardTypeIndex
                        // keeps its previous value.
                        if (!creditCardNumber.getText().toString().equalsIgnoreCase("")) {
                            for (int i = 0; i < cardPatterns.size(); i++) {
                                if (creditCardNumber.getText().toString().matches(cardPatterns.get(i))) {
                                    switch (i) {
                                        case 0:
                                            cardTypeImage.setImageResource(R.drawable.mastercard_curved);
                                            break;
                                        case 1:
                                            cardTypeImage.setImageResource(R.drawable.visa_curved);
                                            break;
                                        case 2:
                                            cardTypeImage.setImageResource(R.drawable.american_express_curved);
                                            break;
                                        case 3:
                                            cardTypeImage.setImageResource(R.drawable.diners_club);
                                            break;
                                        case 4:
                                            cardTypeImage.setImageResource(R.drawable.discover_curved);
                                            break;
                                        default:
                                            break;
                                    }
                                    cardTypeIndex = i;
                                    Log.d("cartType", cardTypeIndex + "after");
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                }
            });


            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, arraySpinner);
            ArrayList years = new ArrayList();

            ArrayList cards = new ArrayList();
            cards.add("5044 **** **** 3586");
            cards.add("5034 **** **** 1182");

            ArrayList month = new ArrayList();
            // The month values are zero-padded strings, so the expiry always starts with a
            // two-digit month.
            month.add("01");
            month.add("02");
            month.add("03");
            month.add("04");
            month.add("05");
            month.add("06");
            month.add("07");
            month.add("08");
            month.add("09");
            month.add("10");
            month.add("11");
            month.add("12");
            // Offers the current year and the next twenty, 21 entries in all, starting with the
            // current year.
            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            for (int i = thisYear; i <= (thisYear + 20); i++) {
                years.add(Integer.toString(i));
            }
            ArrayAdapter<String> yearsAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, years);
            yearSpinner.setAdapter(yearsAdapter);

            ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, month);
            monthSpinner.setAdapter(monthAdapter);

            ArrayAdapter<String> cardsAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, cards);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
            // The floating button switches between the list and the add-card form, using formMode
            // to decide which way.
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ccLayoutMain.setVisibility(View.GONE);

                        // Opening the form clears hasSavedCard, so Pay Now cannot reuse a saved
                        // card until the list is shown again.
                        if (formMode == 0) {
                            if (!AppState.isLoggedIn) {
                                payButton.setText(R.string.add_card_title);
                            }
                            // In either login state the button becomes visible in the form, and
                            // its label is changed only when AppState.isLoggedIn is false.
                            payButton.setVisibility(View.VISIBLE);
                            flightDetailsLayout.setVisibility(View.VISIBLE);
                            formMode = 1;
                            hasSavedCard = false;
                            showingCardList = false;
                        } else {
                            // A second press goes back to the list and refetches the cards, the
                            // same sequence that the back button runs.
                            try {
                                showingCardList = true;
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                if (AppState.isLoggedIn) {
                                    payButton.setVisibility(View.GONE);
                                } else {
                                    payButton.setText(R.string.pay_card_title);
                                }
                                flightDetailsLayout.setVisibility(View.GONE);
                                ccLayoutMain.setVisibility(View.VISIBLE);
                                hasSavedCard = true;
                                formMode = 0;
                                showLoading();
                                paymentService.fetchCreditCardDetails(RidePaymentActivity.this, Integer.valueOf(loginPrefs.getString("customerID", "")), loginPrefs.getString("tokenID", ""), Integer.valueOf(loginPrefs.getString("loginType", "")));
                            } catch (NumberFormatException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                }
            });


        // The current year and zero-based month are captured once here and used later to reject
        // expiry dates that have already passed.
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH);

        // These are placeholders until the spinners report a selection; expiryYear has four digits
        // at this point.
        expiryMonth = String.valueOf(1);
        expiryYear = String.valueOf(currentYear);


        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Takes the month item as shown, for example "03".
                expiryMonth = String.valueOf(parent.getItemAtPosition(position));
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closing the keyboard after a choice keeps it from covering the form.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // selectedYear keeps the four-digit year for the past-date check, while expiryYear
                // keeps only its last two digits, so "2031" gives "31".
                selectedYear = String.valueOf(parent.getItemAtPosition(position));
                expiryYear = selectedYear;
                if (selectedYear != null && selectedYear.length() >= 3) {
                    expiryYear = expiryYear.substring(expiryYear.length() - 2);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Refills the form from the drafts kept in AppState, which the back handlers and
        // successful saves update.
        try {
            creditCardNumber.setText(AppState.enteredCardNumber);
            cardNameText.setText(AppState.enteredCardName);
            cvvText.setText(AppState.enteredCvv);
            zipText.setText(AppState.billingZip);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    public void paymentButtonClick(View v) {

        try {
            // Both a connected network and internet availability must be reported before anything
            // is sent; otherwise only a toast is shown.
            if (NetworkUtils.hasNetworkConnection() && NetworkUtils.isInternetAvailable(App.getAppContext())) {

                // The path taken depends on the button's visible text being "Pay Now", ignoring
                // case; any other text, such as add_card_title, runs the add-card validation.
                if (payButton.getText().toString().equalsIgnoreCase("Pay Now")) {
                    // A saved card is paid for by its infoId and stored type alone, and the card
                    // fields are sent empty.
                    if (hasSavedCard) {
                        Intent i = new Intent(RidePaymentActivity.this, ConfirmReservationActivity.class);
                        i.putExtra("ccId", "");
                        i.putExtra("ccType", cardType);
                        i.putExtra("ccNum", "");
                        i.putExtra("ccName", "");
                        i.putExtra("ccExpiry", "");
                        i.putExtra("cczip", "");
                        i.putExtra("infoId", infoId);
                        startActivity(i);
                    } else {
                        Toast.makeText(RidePaymentActivity.this, R.string.add_new_card_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    FormEditText[] allFields = {creditCardNumber};
                    boolean allFieldsValid = true;
                    for (FormEditText field : allFields) {
                        allFieldsValid = field.testValidity() && allFieldsValid;
                    }
                    // The checks run in this order and stop at the first failure: number validity,
                    // a CVV of at least three characters, no more than three characters unless the
                    // type code is 3, and then the duplicate check.
                    if (!allFieldsValid) {
                        Toast.makeText(RidePaymentActivity.this, R.string.wrong_card_error, Toast.LENGTH_SHORT).show();
                    } else if (cvvText.getText().toString().equalsIgnoreCase("") || cvvText.getText().toString().length() < 3) {
                        Toast.makeText(RidePaymentActivity.this, R.string.cid_blank_msg, Toast.LENGTH_SHORT).show();
                    } else if ((cardTypeIndex+1 != 3) && (cvvText.getText().toString().length() > 3)) {
                        Toast.makeText(RidePaymentActivity.this, R.string.digit_3_cvv_no, Toast.LENGTH_SHORT).show();
                    } else if (isDuplicateCard(creditCardNumber.getText().toString())) {
                        Toast.makeText(RidePaymentActivity.this, R.string.duplicate_card_error, Toast.LENGTH_SHORT).show();
                    } else {
                        // Only a date in the current year can be in the past, since the year list
                        // starts at the current year. With currentMonth 4 (May) and expiryMonth
                        // "03" in that year, 5 > 3, so the card is rejected.
                        if ((currentMonth + 1) > Integer.parseInt(expiryMonth) && (currentYear) == Integer.parseInt(selectedYear)) {
                            Toast.makeText(RidePaymentActivity.this, "expiry date can not be past date", Toast.LENGTH_SHORT).show();
                            System.out.println("expiry date can not be past date");
                        } else {
                            try {
                                showLoading();
                                String zip = "";
                                // As in onPaymentResult, a zip is sent only if it has exactly five
                                // characters after trimming.
                                if (zipText.getText().toString().trim().length() == 5) {
                                    zip = zipText.getText().toString().trim();
                                }
                                // Integer.valueOf on the CVV throws for non-digit text, as it does
                                // for missing ids; the exception is logged, and the overlay shown
                                // just before stays until the delayed check clears it.
                                paymentService.insertCreditCard(this, Integer.valueOf(loginPrefs.getString("customerID", "")), creditCardNumber.getText().toString(), expiryMonth + expiryYear, cardNameText.getText().toString(), zip, Integer.valueOf( cardTypeIndex+1), Integer.valueOf(cvvText.getText().toString().trim()), loginPrefs.getString("tokenID", ""), Integer.valueOf(loginPrefs.getString("loginType", "")));
                                // The number and CVV are cleared from the drafts once the request
                                // is sent, while the name and trimmed zip are kept.
                                AppState.enteredCardNumber = "";
                                AppState.enteredCardName = cardNameText.getText().toString();
                                AppState.enteredCvv = "";
                                AppState.billingZip = zipText.getText().toString().trim();

                            } catch (NumberFormatException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                }
            } else {
                // Shown when either network check fails, before any validation is run.
                Toast.makeText(this, R.string.internet_unavailable_error, Toast.LENGTH_SHORT).show();
            }
        } catch (
                Exception e
                )

        {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Slide menu item click listener
     */
    class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Forwards the tapped row position to handleDrawerItem, which reads the label at
                // that position from menuItems.
                handleDrawerItem(position);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
