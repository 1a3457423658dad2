/*
 * Shows the final review of a ride booking and sends it. onCreate reads the trip already chosen in
 * the static AppState fields and fills in the to-airport leg, the from-airport leg, both legs, or
 * the charter view, then wires up the book and back controls. A book tap passes a five-second
 * debounce, shows the spinner with its buttons disabled, and calls submitReservation. That method
 * checks connectivity and the terms checkbox, then passes AppState values and intent extras to one
 * ReservationInfo.submit call chosen by tripKind and roundTripFlag. The result and loading methods
 * post their work through a static main-looper Handler, so any thread can call them, and most
 * methods catch and print their own exceptions instead of crashing.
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
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import meltania.reservationapp.R;
import meltania.reservationapp.api.ReservationInfo;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.LoginPreferences;
import meltania.reservationapp.commons.NetworkUtils;

/**
 * Keeps per-screen state in instance fields, but reads and sometimes overwrites trip data in the
 * static AppState fields that other screens share, so changes here are visible to them.
 */
public class ConfirmReservationActivity extends Activity {
    /**
     * Frame animation taken from the background of loadingImg in onCreate; showLoading starts it
     * and hideLoading stops it.
     */
    public AnimationDrawable loadingAnimation;
    /**
     * Static, so every instance shares it; it is created lazily on first use by showLoading,
     * showError, handleBookingResult or hideLoading. It is bound to the main looper, so anything
     * posted to it touches views on the UI thread whatever thread posted it.
     */
    public static Handler mainHandler;
    /**
     * Set to this at the start of onCreate; showErrorPopup, submitReservation's offline toast and
     * the delayed hide use it as their context, so it must be set before any of them run.
     */
    public Activity activity;
    /**
     * Static, so it is shared by every instance; onCreate resets it to 0 each time the screen is
     * created.
     */
    static Integer loadState = 0;
    /**
     * Must be checked before submitReservation sends anything; its label carries the clickable
     * terms link built by makeTermsLink.
     */
    CheckBox agreeCheckBox;
    Animation slideUpAnimation, slideDownAnimation;
    ImageView additionalArrow, fareArrow, loadingImg;
    ReservationInfo reservationService;
    /**
     * Views whose names end in Arrival, Arv or From belong to the from-airport leg; the others
     * belong to the to-airport leg, and the charter view reuses those.
     */
    TextView rideFeeArrivalText, gratuityArrivalText, meetGreetArrivalText, extraBagsArrivalText, bulkyLuggageArrivalText, totalFareArrivalText, passengerCountArrivalText, passengerCountText, vehicleTypeText, rideFeeText, gratuityText, extraBagsText, totalFareText, totalFareAmountText, meetGreetText;
    TextView airportViewTxt, flightNumberText, flightNumberFromText, flightTimeText, flightTimeFromText, airlineText, airlineFromText, flightTypeText, flightTypeFromText, pickupAddressText, pickupTimeText, dropoffAddressText,
            vehicleTypeArrivalText, pickupAddressArrivalText, dropoffAddressArrivalText, pickupTimeArrivalText, bulkyLuggageTxt, airportViewArrivalText, charterHours, totalFareArvTxt;
    /**
     * Section containers that onCreate shows or hides for each trip kind, and that
     * expandableButton collapses and expands as groups.
     */
    LinearLayout toAirportLayout, fromAirportLayout, additionalInfoLayout, additionalInfoFromLayout, fareDetailsToLayout, fareDetailsFromAirportLayout, fareDetailsFromLayout, charterLayout;
    /**
     * The two main headers are the tap targets for expandableButton; onCreate makes them visible
     * only for round trips.
     */
    LinearLayout fareMainHeader, fareHeaderToAirport, additionalMainHeader, additionalHeaderFromAirport, additionalHeaderToAirport, titleBarLayout;
    /**
     * Disabled while loading is shown; the yes button of the retry popup calls performClick on it
     * to run the whole booking tap again.
     */
    Button bookButton;
    LinearLayout backLayout;
    /**
     * Holds the elapsedRealtime value of the last accepted book tap, for the five-second debounce;
     * it is 0 until the first tap.
     */
    private long lastClickTime = 0;
    /**
     * Sent as the third submit argument through String.valueOf. onCreate sets it to 1 for single
     * legs and 3 for charter, and round trips keep this default of 1.
     */
    Integer tripType = 1;
    /**
     * US-locale currency formatter, so a parsed 12.5 is shown as $12.50.
     */
    NumberFormat currencyFormat;
    double fareTotal = 0.0;
    /**
     * Private preferences file loginDetails. submitReservation reads customerID and email from it,
     * and the thank-you intent reads email; a missing key gives an empty string.
     */
    SharedPreferences loginPrefs;
    /**
     * Intent extras from the launching screen. Every submit branch reads the card and info fields
     * under ccType, ccNum, ccName, ccExpiry, ccId, infoId and cczip; if the screen was started
     * without extras, every branch throws and nothing is sent.
     */
    Bundle extras;

    /**
     * fareCollapsed and additionalCollapsed flip between 0 (expanded) and 1 (collapsed) in
     * expandableButton.
     */
    Integer fareCollapsed = 0, passengerCount = 0, additionalCollapsed = 0, extraCharge = 0;

    /**
     * Makes the text from the first Terms to the end of termsString a link that opens
     * TermsConditionActivity. The end index is the start plus the length of the tail, which always
     * equals termsString.length(). For Read Terms now, the start is 5 and the tail Terms now has 9
     * characters, so the span covers 5 to 14. If Terms is absent, indexOf gives -1 and substring
     * throws, and this method has no catch of its own.
     */
    private SpannableStringBuilder makeTermsLink(String termsString) {
        SpannableStringBuilder sb = new SpannableStringBuilder(termsString);

        final int termsStartLocationInThisString = termsString.indexOf("Terms");
        final int termsEndLocationInThisString = termsStartLocationInThisString + termsString.substring(termsStartLocationInThisString,
                termsString.length()).length();

        // The span's click reaches this handler only because onCreate gives the checkbox a
        // LinkMovementMethod; without it, a tap would only toggle the box.
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent angleLayoutIntent = new Intent(ConfirmReservationActivity.this, TermsConditionActivity.class);
                startActivity(angleLayoutIntent);
            }
        };

        sb.setSpan(clickSpan, termsStartLocationInThisString, termsEndLocationInThisString, 0);
        return sb;
    }

    /**
     * Shows the spinner and disables back and book, so no second submit or exit starts while one
     * is pending. The changes are posted to the main looper, so they take effect only after the
     * current click handler has returned.
     */
    public void showLoading() {
        try {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        loadingImg.setVisibility(View.VISIBLE);
                        loadingAnimation.start();
                        backLayout.setEnabled(false);
                        backLayout.setClickable(false);
                        bookButton.setEnabled(false);
                        bookButton.setClickable(false);
                        // Safety timer: 30000 ms after the spinner appears, it is hidden whatever
                        // happened to the request. This timer is not cancelled when a result
                        // arrives earlier, so it still fires later and calls hideLoading again.
                        hideLoadingAfterDelay(30000);
                    } catch (Exception exception) {
                        ThrowableExtension.printStackTrace(exception);
                    }
                }

            });
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    /**
     * new Handler() binds to the looper of the calling thread. showLoading calls this from a
     * runnable on the main looper, so the delayed runnable runs there too. On a thread without a
     * looper, the constructor throws, the catch prints it, and no timer is set.
     */
    public void hideLoadingAfterDelay(long delay) {
        try {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        hideLoading();
                        // Reachability is checked when the timer fires, not when loading began, so
                        // the toast reflects the state thirty seconds later.
                        if (!NetworkUtils.isInternetReachable()) {
                            Toast.makeText(activity, "Internet unavailable ", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception exception) {
                        ThrowableExtension.printStackTrace(exception);
                    }
                }
            }, delay);
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    /**
     * Posts the retry popup to the main thread with the fixed title Oops... and the given message,
     * so background callers can use it safely with respect to the view thread.
     */
    public void showError(final String message) {
        try {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        showErrorPopup("Oops...", message);
                    } catch (Exception exception) {
                        ThrowableExtension.printStackTrace(exception);
                    }
                }
            });
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    /**
     * Hides the spinner first in every case, then dispatches on status, ignoring case. Success
     * opens the thank-you screen, Failed shows reservationNo as an alert message, and any other
     * value shows a generic toast. A null status throws inside the runnable after the spinner is
     * hidden, and the exception is only printed.
     */
    public void handleBookingResult(final String status, final String reservationNo) {

        try {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {

                // ActivityOptions.makeCustomAnimation and startActivity with an options Bundle
                // need API 16, which this annotation declares for the runnable.
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void run() {
                    try {
                        hideLoading();

                        if (status.equalsIgnoreCase("Success")) {
                            try {
                                Intent intent = new Intent(ConfirmReservationActivity.this, ThankYouActivity.class);
                                intent.putExtra("reservationNo", reservationNo);
                                String reservationDate;

                                // Date sent on: tripKind 1 uses the departure flight time, 0 the
                                // arrival flight time, and any other value, such as charter kind
                                // 2, the charter date and time. For a round trip, only the leg
                                // matching tripKind gives the date.
                                if (AppState.tripKind == 1)
                                    reservationDate = AppState.departureFlightTime;
                                else if (AppState.tripKind == 0)
                                    reservationDate = AppState.arrivalFlightTime;
                                else
                                    reservationDate = AppState.charterDateTime;

                                intent.putExtra("date", reservationDate);
                                // Email comes from login preferences and is empty when none is
                                // stored.
                                intent.putExtra("email", loginPrefs.getString("email", ""));
                                // Enter and exit animations come from the two
                                // right_to_left_activity resources and are applied through the
                                // options Bundle.
                                Bundle bdl = ActivityOptions.makeCustomAnimation(getApplicationContext(),
                                        R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                                startActivity(intent, bdl);
                            } catch (Exception exception) {
                                ThrowableExtension.printStackTrace(exception);
                            }
                        } else if (status.equalsIgnoreCase("Failed")) {
                            // On failure, the second argument is shown as the alert message.
                            showAlert(reservationNo);
                        } else {
                            // Any other status, including InternalError, shows the same Something
                            // went wrong toast.
                            Toast tst = status.equalsIgnoreCase("InternalError")
                                    ? Toast.makeText(ConfirmReservationActivity.this, "Something went wrong", Toast.LENGTH_LONG)
                                    : Toast.makeText(ConfirmReservationActivity.this, "Something went wrong", Toast.LENGTH_LONG);
                            tst.show();
                        }
                    } catch (Exception exception) {
                        ThrowableExtension.printStackTrace(exception);
                    }
                }

            });
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    /**
     * Reverses showLoading: hides and stops the spinner and re-enables back and book. It posts
     * even when already on the main thread, so it runs after any earlier showLoading post, and a
     * show followed quickly by a hide ends with the spinner hidden.
     */
    public void hideLoading() {
        try {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        loadingImg.setVisibility(View.GONE);
                        loadingAnimation.stop();
                        backLayout.setEnabled(true);
                        backLayout.setClickable(true);
                        bookButton.setEnabled(true);
                        bookButton.setClickable(true);
                    } catch (Exception exception) {
                        ThrowableExtension.printStackTrace(exception);
                    }
                }

            });
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    /**
     * Plain system dialog whose single Ok button only dismisses it. It is built with this activity
     * as context and must be created on the UI thread, as it is from the runnable posted by
     * handleBookingResult.
     */
    public void showAlert(String msg) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // The leading spaces are part of the title text and shift it right in the title area.
            alertDialogBuilder.setTitle("          Error Message!");
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    /**
     * Custom dialog built from error_popup_with_buttons with the given title and message. Yes
     * retries by clicking book again, and no closes this screen. It ends by calling hideLoading,
     * so the spinner is gone and both buttons are enabled while the popup is up.
     */
    public void showErrorPopup(final String errorTitle, String errorMessage) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated with a null parent, so the layout params declared on the popup layout's
            // root are not applied.
            View view = inflater.inflate(R.layout.error_popup_with_buttons, null);

            TextView yes = (TextView) view.findViewById(R.id.yes_click);
            TextView no = (TextView) view.findViewById(R.id.no_click);
            TextView errorTitleText = (TextView) view.findViewById(R.id.title_txt);
            TextView errorMsgText = (TextView) view.findViewById(R.id.message_txt);
            errorTitleText.setText(errorTitle);
            errorMsgText.setText(errorMessage);
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();

            // Touching outside the dialog does not dismiss it; the choice is left to the two
            // buttons or the back key.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setView(view);
            // Requests no title before show, and the transparent window background removes the
            // default dialog frame, so only the inflated layout is visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);

            yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // performClick runs the book listener, so the five-second debounce still
                        // applies. If the last accepted tap was recorded at 100000 ms and yes is
                        // pressed at 103000 ms, 3000 is less than 5000, and the retry is silently
                        // ignored.
                        bookButton.performClick();
                    } catch (Exception exception) {
                        ThrowableExtension.printStackTrace(exception);
                    }
                }

            });

            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // Dismisses first, then closes this screen, ending the booking flow
                        // without a retry.
                        finish();
                    } catch (Exception exception) {
                        ThrowableExtension.printStackTrace(exception);
                    }
                }

            });

            hideLoading();

        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    /**
     * Sends the booking through at most one ReservationInfo.submit call. With no network
     * connection or no reachable internet, it hides the spinner and toasts; it does the same when
     * the terms box is unchecked. Otherwise it picks a branch by tripKind and roundTripFlag:
     * (0,0), (1,0), (1,1), (0,1), or tripKind 2 with any flag. These conditions never overlap. For
     * any other combination nothing is sent, and the spinner stays until its 30-second timer hides
     * it.
     */
    public void submitReservation() {
        try {
            // A connection and actual internet reachability must both hold; if either fails, the
            // flow ends here with the internet_unavailable_error toast.
            if (!NetworkUtils.hasNetworkConnection() || !NetworkUtils.isInternetAvailable(App.getAppContext())) {
                hideLoading();
                Toast.makeText(activity, R.string.internet_unavailable_error, Toast.LENGTH_SHORT).show();
            } else {

                // With the terms box unchecked, the spinner is hidden and the
                // messaging_service_checkbox text is shown; nothing is sent.
                if (!agreeCheckBox.isChecked()) {
                    hideLoading();
                    String message = getResources().getString(R.string.messaging_service_checkbox);
                    Toast.makeText(ConfirmReservationActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Single trip from the airport: direction string Arrival, the arrival
                        // flight time and number, and the single-leg fare and gratuity.
                        if (AppState.tripKind == 0 && AppState.roundTripFlag == 0) {
                            try {
                                // With a promo applied, fare and gratuity in the shared AppState
                                // are overwritten with their full values before sending.
                                // promoApplied itself is not cleared, and any later reader of
                                // AppState.fare sees the full fare.
                                if (AppState.promoApplied) {
                                    AppState.fare = AppState.fullFare;
                                    AppState.gratuity = AppState.fullFareGratuity;
                                }
                                // Passes this activity, then values in fixed positions: customer
                                // id, tripType, card fields from the extras, AppState trip fields
                                // and many empty strings. The order must match
                                // ReservationInfo.submit exactly, because a shifted String
                                // argument can still compile. infoId and cczip are followed by
                                // toString, so a missing extra throws; the catch below prints it,
                                // and the spinner remains until its timer fires.
                                reservationService.submit(this, loginPrefs.getString("customerID", "").toString(), String.valueOf(tripType),
                                        AppState.arrivalFlightTime, AppState.arrivalCity,
                                        String.valueOf(AppState.passengerCount), "",
                                        AppState.fare, AppState.gratuity,
                                        AppState.quoteToken, extras.getString("ccType"),
                                        extras.getString("ccNum"), extras.getString("ccName"), extras.getString("ccExpiry"),
                                        extras.getString("ccId"), extras.getString("ccType"), extras.getString("infoId").toString(), "",
                                        "", AppState.pickupNotes,
                                        AppState.quoteId, "", "", "",
                                        AppState.tipAmount, "",
                                        AppState.promoCode, "", AppState.arrivalCity,
                                        "", AppState.arrivalFlightNumber, "", "",
                                        AppState.arrivalFlightTime, "",
                                        AppState.paymentStatus, "",
                                        AppState.tipPercent, AppState.baggageCount,
                                        "", "", "", "", "", "", loginPrefs.getString("email", "").toString(), extras.getString("ccType"),
                                        "", "", loginPrefs.getString("email", "").toString(), "", "", "", "",
                                        extras.getString("cczip").toString(), AppState.extrasTotal,
                                        AppState.vehicleKey, AppState.specialServices,
                                        "", "Arrival", AppState.arrivalZone, "", "0.00",
                                        AppState.appliedPromoCode, AppState.selectedVehicle,
                                        AppState.stopName, "",
                                        AppState.serviceId);

                            } catch (Exception exception) {
                                ThrowableExtension.printStackTrace(exception);
                            }
                        }

                        // Single trip to the airport: direction Departure, the departure flight
                        // fields, pickup ZIP, tax, discount, and the requested pickup and arrival
                        // times; the card type slot before ccNum is the literal 0.
                        if (AppState.tripKind == 1 && AppState.roundTripFlag == 0) {
                            try {
                                if (AppState.promoApplied) {
                                    AppState.fare = AppState.fullFare;
                                    AppState.gratuity = AppState.fullFareGratuity;
                                }
                                reservationService.submit(this, loginPrefs.getString("customerID", "").toString(), String.valueOf(tripType), "", "", "", "", "",
                                        "", "", "0", extras.getString("ccNum"), extras.getString("ccName"), extras.getString("ccExpiry"),
                                        extras.getString("ccId"), extras.getString("ccType"), extras.getString("infoId").toString(), "",
                                        "", "", AppState.quoteId,
                                        AppState.pickupZip, AppState.vehicleKey,
                                        "", "", AppState.taxAmount, "",
                                        AppState.discountAmount, "", AppState.arrivalCity,
                                        "", AppState.departureFlightNumber, AppState.requestedPickupTime,
                                        "", AppState.departureFlightTime, "",
                                        AppState.airlineCode, AppState.flightTypeCode,
                                        "", AppState.destinationCity,
                                        String.valueOf(AppState.passengerCount),
                                        AppState.travelDate, AppState.dropoffNotes,
                                        AppState.fare, AppState.gratuity,
                                        loginPrefs.getString("email", "").toString(), extras.getString("ccType"), "",
                                        AppState.requestedArrivalTime, loginPrefs.getString("email", "").toString(), "",
                                        "", AppState.selectedVehicle,
                                        AppState.stopName, extras.getString("cczip").toString(),
                                        AppState.extrasTotal, "", "",
                                        AppState.specialServices, "Departure", "",
                                        AppState.aptSuite, "0.00",
                                        AppState.appliedPromoCode, "", "",
                                        AppState.serviceId, "");

                            } catch (Exception exception) {
                                ThrowableExtension.printStackTrace(exception);
                            }
                        }
                        // Round trip where tripKind is 1: direction Both, per-leg fare and
                        // gratuity in two slot pairs, and both the arrival and departure flight
                        // fields, so one call carries both legs.
                        if (AppState.roundTripFlag == 1 && AppState.tripKind == 1) {
                            try {
                                // Round trips reset legFare and legGratuity, not fare and
                                // gratuity, when a promo is applied.
                                if (AppState.promoApplied) {
                                    AppState.legFare = AppState.fullLegFare;
                                    AppState.legGratuity = AppState.fullLegGratuity;
                                }
                                reservationService.submit(this, loginPrefs.getString("customerID", "").toString(), String.valueOf(tripType),
                                        AppState.departureFlightTime, AppState.arrivalCity,
                                        String.valueOf(AppState.passengerCount), "",
                                        AppState.legFare, AppState.legGratuity,
                                        AppState.quoteToken, extras.getString("ccType"),
                                        extras.getString("ccNum"), extras.getString("ccName"), extras.getString("ccExpiry"),
                                        extras.getString("ccId"), extras.getString("ccType"), extras.getString("infoId").toString(), "",
                                        "", AppState.pickupNotes,
                                        AppState.quoteId, AppState.quoteToken,
                                        AppState.vehicleKey, "",
                                        AppState.tipAmount, AppState.taxAmount,
                                        AppState.promoCode, AppState.discountAmount,
                                        AppState.arrivalCity, AppState.arrivalCity,
                                        AppState.arrivalFlightNumber, AppState.departureFlightNumber,
                                        AppState.requestedPickupTime, AppState.arrivalFlightTime,
                                        AppState.departureFlightTime, AppState.paymentStatus,
                                        AppState.airlineCode,
                                        AppState.flightTypeCode + AppState.tipPercent,
                                        AppState.baggageCount, AppState.destinationCity,
                                        String.valueOf(AppState.passengerCount),
                                        AppState.travelDate, AppState.dropoffNotes,
                                        AppState.legFare, AppState.legGratuity,
                                        loginPrefs.getString("email", "").toString(), extras.getString("ccType"), "",
                                        AppState.requestedArrivalTime, loginPrefs.getString("email", "").toString(), "",
                                        "", AppState.selectedVehicle,
                                        AppState.stopName, extras.getString("cczip").toString(),
                                        AppState.extrasTotal, AppState.vehicleKey,
                                        AppState.arrivalSpecialServices, AppState.specialServices,
                                        "Both", AppState.arrivalZone,
                                        AppState.aptSuite, "0.00",
                                        AppState.appliedPromoCode, AppState.selectedVehicle,
                                        AppState.stopName, AppState.serviceId,
                                        AppState.serviceId);
                            } catch (Exception exception) {
                                ThrowableExtension.printStackTrace(exception);
                            }

                        }

                        // Round trip where tripKind is 0; its argument layout closely follows the
                        // tripKind 1 round-trip branch above, and it also sends direction Both.
                        if (AppState.roundTripFlag == 1 && AppState.tripKind == 0) {

                            try {
                                if (AppState.promoApplied) {
                                    AppState.legFare = AppState.fullLegFare;
                                    AppState.legGratuity = AppState.fullLegGratuity;
                                }
                                reservationService.submit(this, loginPrefs.getString("customerID", "").toString(), String.valueOf(tripType),
                                        AppState.departureFlightTime, AppState.arrivalCity,
                                        String.valueOf(AppState.passengerCount), "",
                                        AppState.legFare, AppState.legGratuity,
                                        AppState.pickupZip, extras.getString("ccType"),
                                        extras.getString("ccNum"), extras.getString("ccName"), extras.getString("ccExpiry"),
                                        extras.getString("ccId"), extras.getString("ccType"), extras.getString("infoId").toString(), "",
                                        "", AppState.pickupNotes,
                                        AppState.quoteId, AppState.pickupZip,
                                        AppState.vehicleKey, "",
                                        AppState.tipAmount, AppState.taxAmount,
                                        AppState.promoCode, AppState.discountAmount,
                                        AppState.arrivalCity, AppState.arrivalCity,
                                        AppState.arrivalFlightNumber, AppState.departureFlightNumber,
                                        AppState.requestedPickupTime, AppState.arrivalFlightTime,
                                        AppState.departureFlightTime, AppState.paymentStatus,
                                        AppState.airlineCode,
                                        AppState.flightTypeCode + AppState.tipPercent,
                                        AppState.baggageCount, AppState.destinationCity,
                                        String.valueOf(AppState.passengerCount),
                                        AppState.travelDate, AppState.dropoffNotes,
                                        AppState.legFare, AppState.legGratuity,
                                        loginPrefs.getString("email", "").toString(), extras.getString("ccType"), "",
                                        AppState.requestedArrivalTime, "", "", "",
                                        AppState.selectedVehicle, AppState.stopName,
                                        extras.getString("cczip").toString(), AppState.extrasTotal,
                                        AppState.vehicleKey, AppState.arrivalSpecialServices,
                                        AppState.specialServices, "Both",
                                        AppState.arrivalZone, AppState.aptSuite,
                                        "0.00", AppState.appliedPromoCode,
                                        AppState.selectedVehicle, AppState.stopName,
                                        AppState.serviceId, AppState.serviceId);

                            } catch (Exception exception) {
                                ThrowableExtension.printStackTrace(exception);
                            }
                        }
                        // Charter, run whatever roundTripFlag is: charterDateTime fills two slots,
                        // charterHours is sent, Credit Card and 1 are fixed literals,
                        // defaultGratuityPercent goes through String.valueOf, and the direction
                        // string is Departure.
                        if (AppState.tripKind == 2) {
                            try {
                                if (AppState.promoApplied) {
                                    AppState.fare = AppState.fullFare;
                                    AppState.gratuity = AppState.fullFareGratuity;
                                }
                                reservationService.submit(this, loginPrefs.getString("customerID", "").toString(), String.valueOf(tripType), "", "", "", "", "",
                                        "", AppState.quoteToken, "1", extras.getString("ccNum"),
                                        extras.getString("ccName"), extras.getString("ccExpiry"), extras.getString("ccId"),
                                        extras.getString("ccType"), extras.getString("infoId").toString(), "0", "Credit Card",
                                        AppState.pickupNotes, AppState.quoteId,
                                        AppState.pickupZip, AppState.vehicleKey,
                                        "", AppState.tipAmount,
                                        AppState.taxAmount, AppState.promoCode,
                                        AppState.discountAmount, "", "", "", "",
                                        AppState.charterDateTime, "", "", "", "", "", "", "",
                                        String.valueOf(AppState.passengerCount),
                                        AppState.charterDateTime, AppState.dropoffNotes,
                                        AppState.fare, AppState.gratuity,
                                        loginPrefs.getString("email", "").toString(), extras.getString("ccType"), "", "",
                                        loginPrefs.getString("email", "").toString(), AppState.charterHours, "",
                                        AppState.selectedVehicle, AppState.stopName,
                                        extras.getString("cczip").toString(), AppState.extrasTotal, "", "",
                                        AppState.specialServices, "Departure",
                                        AppState.arrivalZone, AppState.aptSuite,
                                        "0.00", AppState.appliedPromoCode,
                                        AppState.selectedVehicle, String.valueOf(AppState.defaultGratuityPercent),
                                        AppState.serviceId, "");
                            } catch (Exception exception) {
                                ThrowableExtension.printStackTrace(exception);
                            }
                        }

                    } catch (Exception exception) {
                        ThrowableExtension.printStackTrace(exception);
                    }

                }

            }
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    /**
     * Toggles the fare or additional-info group when its main header is tapped, with the flip
     * state kept in fareCollapsed or additionalCollapsed. It has the public void (View) signature
     * that a layout onClick attribute needs.
     */
    public void expandableButton(View v) {
        try {
            int id = v.getId();
            switch (id) {
                case R.id.fare_main_header:
                    try {
                        // From 0, the to-airport and from-airport fare sections are all hidden and
                        // the counter becomes 1; the next tap sets all four visible again and
                        // returns it to 0. The arrow swaps between down and up to match.
                        if (fareCollapsed == 0) {
                            fareDetailsToLayout.setVisibility(View.GONE);
                            fareDetailsFromLayout.setVisibility(View.GONE);
                            fareHeaderToAirport.setVisibility(View.GONE);
                            fareDetailsFromAirportLayout.setVisibility(View.GONE);
                            fareArrow.setImageResource(R.drawable.down_arrow);
                            fareCollapsed++;
                        } else {
                            fareDetailsToLayout.setVisibility(View.VISIBLE);
                            fareDetailsFromLayout.setVisibility(View.VISIBLE);
                            fareHeaderToAirport.setVisibility(View.VISIBLE);
                            fareDetailsFromAirportLayout.setVisibility(View.VISIBLE);
                            fareArrow.setImageResource(R.drawable.up_arrow);
                            fareCollapsed--;
                        }
                    } catch (Exception exception) {
                        ThrowableExtension.printStackTrace(exception);
                    }

                    break;


                // Same flip as the fare group, applied to the four additional-info containers with
                // additionalCollapsed as the counter.
                case R.id.additional_main_header:
                    try {
                        if (additionalCollapsed == 0) {
                            additionalInfoLayout.setVisibility(View.GONE);
                            additionalInfoFromLayout.setVisibility(View.GONE);
                            additionalHeaderToAirport.setVisibility(View.GONE);
                            additionalHeaderFromAirport.setVisibility(View.GONE);
                            additionalArrow.setImageResource(R.drawable.down_arrow);
                            additionalCollapsed++;
                        } else {
                            additionalInfoLayout.setVisibility(View.VISIBLE);
                            additionalInfoFromLayout.setVisibility(View.VISIBLE);
                            additionalHeaderToAirport.setVisibility(View.VISIBLE);
                            additionalHeaderFromAirport.setVisibility(View.VISIBLE);
                            additionalArrow.setImageResource(R.drawable.up_arrow);
                            additionalCollapsed--;
                        }
                    } catch (Exception exception) {
                        ThrowableExtension.printStackTrace(exception);
                    }

                    break;

                // Taps from any other view id are ignored.
                default:
                    break;
            }
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    /**
     * The back key closes this screen, like the back layout does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds the review screen in order: context fields and the shared service, the layout,
     * spinner and preferences, the terms link, the view lookups, then the trip-specific fill-in
     * and the two click handlers. Everything sits in one try, so an exception anywhere skips all
     * later steps, including the book and back wiring at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Set first, because later helpers use activity as their context.
            activity = this;
            // Takes the shared ReservationInfo instance and points its activity field at this
            // screen each time the screen is created.
            reservationService = ReservationInfo.getInstance(this);
            reservationService.activity = this;
            currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);

            titleBarLayout = (LinearLayout) findViewById(R.id.title_bar_layout);

            // Inflates the screen; the findViewById lookups below all depend on this content.
            setContentView(R.layout.confirm_reservation_layout);

            loadingImg = (ImageView) findViewById(R.id.loading_img);
            loadingImg.setBackgroundResource(R.drawable.loaderimage);
            loginPrefs = App.getAppContext()
                    .getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
            extras = getIntent().getExtras();
            // The loaderimage background is cast to AnimationDrawable here. A drawable of another
            // type would throw ClassCastException, and the outer catch would end onCreate early.
            loadingAnimation = (AnimationDrawable) loadingImg.getBackground();
            loadingImg.setVisibility(View.GONE);
            // The static counter goes back to 0 each time the screen is created.
            loadState = 0;

            slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.slide_down);
            slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

            agreeCheckBox = (CheckBox) findViewById(R.id.i_agree_checkbox);
            // A LinkMovementMethod routes touches to the ClickableSpan in the label, so a tap on
            // the terms text opens the terms screen.
            agreeCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

            String termsString = "I agree to Bluebird Transit's Terms of Service";

            // BufferType SPANNABLE keeps the span attached to the displayed text so it stays
            // clickable.
            agreeCheckBox.setText(makeTermsLink(termsString), TextView.BufferType.SPANNABLE);

            fareArrow = (ImageView) findViewById(R.id.fare_exa_col_image);
            additionalArrow = (ImageView) findViewById(R.id.additional_exa_col_image);
            fareDetailsToLayout = (LinearLayout) findViewById(R.id.fare_details_to_layout);
            airportViewTxt = (TextView) findViewById(R.id.airport_view_txt);
            totalFareAmountText = (TextView) findViewById(R.id.total_fare);
            flightNumberText = (TextView) findViewById(R.id.fligt_no);
            flightNumberFromText = (TextView) findViewById(R.id.fligt_no_from);
            flightTimeText = (TextView) findViewById(R.id.flight_time);
            bulkyLuggageTxt = (TextView) findViewById(R.id.bulky_luggage_txt);
            fareHeaderToAirport = (LinearLayout) findViewById(R.id.fare_header_to_airport);
            fareDetailsFromLayout = (LinearLayout) findViewById(R.id.fare_details_layout_from);
            fareMainHeader = (LinearLayout) findViewById(R.id.fare_main_header);
            additionalMainHeader = (LinearLayout) findViewById(R.id.additional_main_header);
            additionalHeaderToAirport = (LinearLayout) findViewById(R.id.additional_header_layout_to_airport);

            flightTimeFromText = (TextView) findViewById(R.id.flight_time_form);
            airlineText = (TextView) findViewById(R.id.airline_txt);
            charterLayout = (LinearLayout) findViewById(R.id.charter_layout);
            charterHours = (TextView) findViewById(R.id.charter_hours);
            airlineFromText = (TextView) findViewById(R.id.airline_txt_form);
            flightTypeText = (TextView) findViewById(R.id.flight_type_txt);
            flightTypeFromText = (TextView) findViewById(R.id.flight_type_txt_from);
            additionalInfoLayout = (LinearLayout) findViewById(R.id.additional_info_layout);
            totalFareArvTxt = (TextView) findViewById(R.id.total_fare_arv);
            toAirportLayout = (LinearLayout) findViewById(R.id.to_airport_layout);
            fromAirportLayout = (LinearLayout) findViewById(R.id.from_airport_layout);


            fareDetailsFromAirportLayout = (LinearLayout) findViewById(R.id.fare_details_from_airport);

            rideFeeText = (TextView) findViewById(R.id.ride_fee_textview);
            gratuityText = (TextView) findViewById(R.id.gratuity);
            extraBagsText = (TextView) findViewById(R.id.extra_bags_txt);
            meetGreetText = (TextView) findViewById(R.id.meet_greet_txt);
            totalFareText = (TextView) findViewById(R.id.total_fare_txt);
            pickupAddressText = (TextView) findViewById(R.id.passanger_pickup_address_textview);
            pickupAddressArrivalText = (TextView) findViewById(R.id.passanger_pickup_address_textview_arrival);
            pickupTimeText = (TextView) findViewById(R.id.passanger_pickUp_time_textview);
            pickupTimeArrivalText = (TextView) findViewById(R.id.passanger_pickUp_time_textview_arrival);
            dropoffAddressText = (TextView) findViewById(R.id.passanger_drop_Off_address_textview);
            dropoffAddressArrivalText = (TextView) findViewById(R.id.passanger_drop_Off_address_textview_arrival);
            passengerCountText = (TextView) findViewById(R.id.passanger_count_textview);

            passengerCountArrivalText = (TextView) findViewById(R.id.passanger_count_textview_arrival);
            vehicleTypeText = (TextView) findViewById(R.id.vehicle_type);
            vehicleTypeArrivalText = (TextView) findViewById(R.id.vehicle_type_arrival);
            rideFeeArrivalText = (TextView) findViewById(R.id.ride_fee_textview_arv);
            gratuityArrivalText = (TextView) findViewById(R.id.gratuity_arv);
            meetGreetArrivalText = (TextView) findViewById(R.id.meet_greet_txt_arv);
            extraBagsArrivalText = (TextView) findViewById(R.id.extra_bags_txt_arv);
            bulkyLuggageArrivalText = (TextView) findViewById(R.id.bulky_luggage_txt_arv);
            totalFareArrivalText = (TextView) findViewById(R.id.total_fare_txt_arv);
            airportViewArrivalText = (TextView) findViewById(R.id.airport_view_txt_arrival);

            TextView toAirportHeader = (TextView) findViewById(R.id.to_a_header);
            TextView toAirportAdditional = (TextView) findViewById(R.id.to_a_additional);

            TextView fromAirportHeader = (TextView) findViewById(R.id.from_a_header);
            TextView fromAirportAdditional = (TextView) findViewById(R.id.from_a_additional);
            additionalHeaderFromAirport = (LinearLayout) findViewById(R.id.additional_header_layout_form_airport);
            additionalInfoFromLayout = (LinearLayout) findViewById(R.id.additional_info_layout_from);

            // Keeps the part of selectedVehicle before the first [, quoted because [ is a regex
            // metacharacter. Sedan [4] gives Sedan with its trailing space, a name without [ is
            // kept whole, and a leading [ gives an empty string. A null selectedVehicle throws
            // here and skips the rest of onCreate.
            String vehicleType = AppState.selectedVehicle.split(Pattern.quote("["))[0];


            // Single departure (to the airport). This block has no try of its own, so an empty or
            // non-numeric fare, gratuity, meetGreetCharge or totalFare makes parseDouble throw
            // straight to the outer catch.
            if (AppState.tripKind == 1 && AppState.roundTripFlag == 0) {
                tripType = 1;
                airportViewTxt.setVisibility(View.GONE);
                toAirportLayout.setVisibility(View.VISIBLE);
                toAirportAdditional.setTextColor(Color.parseColor("#ffffff"));
                additionalHeaderToAirport.setVisibility(View.VISIBLE);
                // LayoutParams height is in pixels; the header rows are fixed at 70 with a colored
                // background and white header text.
                additionalHeaderToAirport.getLayoutParams().height = 70;
                additionalHeaderToAirport.setBackgroundColor(Color.parseColor("#8dacce"));
                additionalInfoLayout.setVisibility(View.VISIBLE);
                fareHeaderToAirport.setVisibility(View.VISIBLE);
                fareHeaderToAirport.getLayoutParams().height = 70;
                fareHeaderToAirport.setBackgroundColor(Color.parseColor("#8dacce"));
                toAirportHeader.setTextColor(Color.parseColor("#ffffff"));
                fareDetailsToLayout.setVisibility(View.VISIBLE);

                flightNumberText.setText(AppState.airlineName + " #" + AppState.departureFlightNumber);
                flightTimeText.setText(AppState.departureFlightTime);
                airlineText.setText(AppState.airlineName);
                flightTypeText.setText(String.valueOf(AppState.tripCategory));
                pickupAddressText.setText(AppState.pickupLocation);
                // When asksPickupTime is 1 the requested pickup time is shown; any other value
                // shows the requested arrival time.
                pickupTimeText.setText(AppState.asksPickupTime == 1 ? AppState.requestedPickupTime : AppState.requestedArrivalTime);
                dropoffAddressText.setText(AppState.dropoffLocation);
                passengerCountText.setText(String.valueOf(AppState.passengerCount));
                vehicleTypeText.setText(vehicleType);
                bulkyLuggageTxt.setText(AppState.bulkyLuggageText);
                rideFeeText.setText(currencyFormat.format(Double.parseDouble(AppState.fare)));
                gratuityText.setText(currencyFormat.format(Double.parseDouble(AppState.gratuity)));
                meetGreetText.setText(currencyFormat.format(Double.parseDouble(AppState.meetGreetCharge)));
                // extraBags is the only amount checked for an empty value first; the other amounts
                // must hold parseable numbers.
                if (!AppState.extraBags.equalsIgnoreCase("")) {
                    extraBagsText.setText(currencyFormat.format(Double.parseDouble(AppState.extraBags)));
                }
                totalFareText.setText(currencyFormat.format(Double.parseDouble(AppState.totalFare)));
                totalFareAmountText.setText(currencyFormat.format(Double.parseDouble(AppState.totalFare)));
            }

            // Single arrival (from the airport). It fills the From and Arrival views and has its
            // own try, so a parse failure here stops only this block.
            if (AppState.tripKind == 0 && AppState.roundTripFlag == 0) {
                try {
                    tripType = 1;
                    fromAirportLayout.setVisibility(View.VISIBLE);
                    additionalHeaderFromAirport.setVisibility(View.VISIBLE);
                    airportViewArrivalText.setVisibility(View.GONE);
                    fareDetailsFromAirportLayout.setVisibility(View.VISIBLE);
                    fareDetailsFromLayout.setVisibility(View.VISIBLE);

                    additionalHeaderFromAirport.getLayoutParams().height = 70;
                    fromAirportHeader.setTextColor(Color.parseColor("#ffffff"));
                    fromAirportAdditional.setTextColor(Color.parseColor("#ffffff"));
                    fareDetailsFromAirportLayout.getLayoutParams().height = 70;
                    additionalHeaderFromAirport.setBackgroundColor(Color.parseColor("#8dacce"));
                    fareDetailsFromAirportLayout.setBackgroundColor(Color.parseColor("#8dacce"));
                    additionalInfoFromLayout.setVisibility(View.VISIBLE);

                    flightNumberFromText.setText(AppState.routeCode + " #" + AppState.arrivalFlightNumber);
                    flightTimeFromText.setText(AppState.arrivalFlightTime);
                    airlineFromText.setText(AppState.routeCode);
                    flightTypeFromText.setText(AppState.tripRegion);
                    Log.d("Arrival", AppState.tripRegion);

                    // For this leg, the drop-off field gets AppState.pickupLocation and the pickup
                    // field gets AppState.dropoffLocation, and the pickup time is the arrival
                    // flight time.
                    dropoffAddressArrivalText.setText(AppState.pickupLocation);
                    vehicleTypeArrivalText.setText(vehicleType);
                    pickupTimeArrivalText.setText(AppState.arrivalFlightTime);
                    passengerCountArrivalText.setText(String.valueOf(AppState.passengerCount));
                    pickupAddressArrivalText.setText(AppState.dropoffLocation);
                    bulkyLuggageArrivalText.setText(AppState.bulkyLuggageText);
                    rideFeeArrivalText.setText(currencyFormat.format(Double.parseDouble(AppState.fare)));
                    gratuityArrivalText.setText(currencyFormat.format(Double.parseDouble(AppState.gratuity)));
                    meetGreetArrivalText.setText(currencyFormat.format(Double.parseDouble(AppState.meetGreetCharge)));
                    if (!AppState.extraBags.equalsIgnoreCase("")) {
                        extraBagsArrivalText.setText(currencyFormat.format(Double.parseDouble(AppState.extraBags)));
                    }
                    totalFareArvTxt.setText(currencyFormat.format(Double.parseDouble(AppState.totalFare)));
                    totalFareArrivalText.setText(currencyFormat.format(Double.parseDouble(AppState.totalFare)));
                } catch (Exception exception) {
                    ThrowableExtension.printStackTrace(exception);
                }
            }

            // Round trip, for any tripKind, filling both legs and showing the main collapsible
            // headers. If tripKind is also 2, the charter block below runs afterwards and
            // overwrites the shared to-airport fields.
            if (AppState.roundTripFlag == 1) {
                try {
                    toAirportHeader.setText(R.string.to_airport_header);
                    toAirportAdditional.setText(R.string.to_airport_header);

                    airportViewTxt.setVisibility(View.VISIBLE);
                    toAirportLayout.setVisibility(View.VISIBLE);


                    additionalMainHeader.setVisibility(View.VISIBLE);
                    fareMainHeader.setVisibility(View.VISIBLE);

                    flightNumberText.setText(AppState.airlineName + " #" + AppState.departureFlightNumber);
                    flightTimeText.setText(AppState.departureFlightTime);
                    airlineText.setText(AppState.airlineName);
                    flightTypeText.setText(String.valueOf(AppState.tripCategory));
                    pickupAddressText.setText(AppState.pickupLocation);
                    pickupTimeText.setText(AppState.asksPickupTime == 1 ? AppState.requestedPickupTime : AppState.requestedArrivalTime);
                    dropoffAddressText.setText(AppState.dropoffLocation);
                    passengerCountText.setText(String.valueOf(AppState.passengerCount));
                    vehicleTypeText.setText(vehicleType);
                    bulkyLuggageTxt.setText(AppState.bulkyLuggageText);
                    // Each leg shows halfFare and legGratuity rather than the single-trip fare and
                    // gratuity.
                    rideFeeText.setText(currencyFormat.format(Double.parseDouble(AppState.halfFare)));
                    gratuityText.setText(currencyFormat.format(Double.parseDouble(AppState.legGratuity)));
                    // The meet-and-greet charge is shown here as stored, without currency
                    // formatting.
                    meetGreetText.setText(AppState.meetGreetCharge);
                    if (!AppState.extraBags.equalsIgnoreCase("")) {
                        extraBagsText.setText(currencyFormat.format(Double.parseDouble(AppState.extraBags)));
                    }
                    // The outbound total is halfFare + extraBags (0 if empty) + legGratuity. For
                    // example, 50.00, empty and 10.00 give 60.0, shown as $60.00;
                    // totalFareAmountText still shows the whole totalFare.
                    totalFareText.setText(currencyFormat.format(Double.parseDouble(AppState.halfFare) + Double.parseDouble(AppState.extraBags.equalsIgnoreCase("") ? "0" : AppState.extraBags)
                            + Double.parseDouble(AppState.legGratuity)));
                    totalFareAmountText.setText(currencyFormat.format(Double.parseDouble(AppState.totalFare)));


                    // from-airport leg
                    fromAirportHeader.setText(R.string.from_airport_header);
                    fromAirportAdditional.setText(R.string.from_airport_header);
                    fromAirportLayout.setVisibility(View.VISIBLE);
                    airportViewArrivalText.setVisibility(View.VISIBLE);

                    flightNumberFromText.setText(AppState.routeCode + " #" + AppState.arrivalFlightNumber);
                    flightTimeFromText.setText(AppState.arrivalFlightTime);
                    airlineFromText.setText(AppState.routeCode);
                    flightTypeFromText.setText(String.valueOf(AppState.tripRegion));

                    dropoffAddressArrivalText.setText(AppState.pickupLocation);
                    vehicleTypeArrivalText.setText(vehicleType);
                    pickupTimeArrivalText.setText(AppState.arrivalFlightTime);
                    passengerCountArrivalText.setText(String.valueOf(AppState.passengerCount));
                    pickupAddressArrivalText.setText(AppState.dropoffLocation);
                    // The luggage row of the return leg shows AppState.promoText.
                    bulkyLuggageArrivalText.setText(AppState.promoText);
                    rideFeeArrivalText.setText(currencyFormat.format(Double.parseDouble(AppState.halfFare)));
                    gratuityArrivalText.setText(currencyFormat.format(Double.parseDouble(AppState.legGratuity)));
                    meetGreetArrivalText.setText(currencyFormat.format(Double.parseDouble(AppState.meetGreetCharge)));
                    // The return leg uses its own returnExtraBags value, with the same empty
                    // check.
                    if (!AppState.returnExtraBags.equalsIgnoreCase("")) {
                        extraBagsArrivalText.setText(currencyFormat.format(Double.parseDouble(AppState.returnExtraBags)));
                    }

                    // The return total also adds meetGreetCharge. For example, halfFare 50,
                    // returnExtraBags 15, legGratuity 10 and meetGreetCharge 5 give 80.0, shown as
                    // $80.00. An empty meetGreetCharge would throw here.
                    double returnFareTotal = Double.parseDouble(AppState.halfFare) + Double.parseDouble(AppState.returnExtraBags.equalsIgnoreCase("") ? "0" : AppState.returnExtraBags)
                            + Double.parseDouble(AppState.legGratuity) + Double.parseDouble(AppState.meetGreetCharge);
                    totalFareArvTxt.setText(currencyFormat.format(Double.parseDouble(AppState.totalFare)));
                    totalFareArrivalText.setText(currencyFormat.format(returnFareTotal));
                } catch (Exception exception) {
                    ThrowableExtension.printStackTrace(exception);
                }
            }
            // Charter: sets tripType to 3, reuses the to-airport views, shows the charter hours
            // row, and uses charterDateTime as the pickup time.
            if (AppState.tripKind == 2) {
                try {
                    tripType = 3;
                    airportViewTxt.setVisibility(View.GONE);
                    toAirportLayout.setVisibility(View.VISIBLE);
                    fareHeaderToAirport.setVisibility(View.VISIBLE);
                    fareDetailsToLayout.setVisibility(View.VISIBLE);
                    charterLayout.setVisibility(View.VISIBLE);
                    charterHours.setText(AppState.charterHours);

                    pickupAddressText.setText(AppState.pickupLocation);
                    pickupTimeText.setText(AppState.charterDateTime);
                    dropoffAddressText.setText(AppState.dropoffLocation);
                    passengerCountText.setText(String.valueOf(AppState.passengerCount));
                    vehicleTypeText.setText(vehicleType);
                    bulkyLuggageTxt.setText(AppState.bulkyLuggageText);
                    rideFeeText.setText(currencyFormat.format(Double.parseDouble(AppState.fare)));
                    gratuityText.setText(currencyFormat.format(Double.parseDouble(AppState.gratuity)));
                    // As in the round trip, meetGreetCharge is shown unformatted here.
                    meetGreetText.setText(AppState.meetGreetCharge);
                    if (!AppState.extraBags.equalsIgnoreCase("")) {
                        extraBagsText.setText(currencyFormat.format(Double.parseDouble(AppState.extraBags)));
                    }
                    totalFareText.setText(currencyFormat.format(Double.parseDouble(AppState.totalFare)));
                    totalFareAmountText.setText(currencyFormat.format(Double.parseDouble(AppState.totalFare)));
                } catch (Exception exception) {
                    ThrowableExtension.printStackTrace(exception);
                }
            }
            String phNo = LoginPreferences.getPreference(LoginPreferences.phoneNumberKey);

            phNo.trim().equalsIgnoreCase("");

            bookButton = (Button) findViewById(R.id.book_button);

            // Ignores taps within 5000 ms of the last accepted one, using elapsedRealtime, which
            // is counted from boot and does not follow changes to the wall clock.
            bookButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ignore repeated taps within five seconds
                    if (SystemClock.elapsedRealtime() - lastClickTime < 5000)
                        return;

                    // The show is posted to the main looper. Any hideLoading that
                    // submitReservation posts on an early exit is queued after it, so the spinner
                    // ends hidden.
                    showLoading();

                    submitReservation();

                    // The timestamp is taken after submitReservation returns, so the five-second
                    // window starts then. With a return at 10050 ms, a tap at 14000 ms is ignored
                    // and one at 15100 ms is accepted.
                    lastClickTime = SystemClock.elapsedRealtime();
                }

            });

            backLayout = (LinearLayout) findViewById(R.id.back_img_layout);

            // Closes the screen directly; it is disabled while loading is shown.
            backLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }

            });

        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }
}
