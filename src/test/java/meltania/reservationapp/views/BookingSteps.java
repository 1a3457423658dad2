package meltania.reservationapp.views;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import meltania.reservationapp.R;
import meltania.reservationapp.api.AccountService;
import meltania.reservationapp.api.CreditCardManager;
import meltania.reservationapp.api.ReservationService;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.LoginPreferences;

import static meltania.reservationapp.AppTestSupport.next;
import static meltania.reservationapp.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

// The booking screens walked as a customer walks them, for the booking tests.
final class BookingSteps {
    /**
     * Radio button ids on Home; form clicks the one passed as kind.
     */
    static final int TO_AIRPORT = R.id.to_airport_radio, FROM_AIRPORT = R.id.from_airport_radio, CHARTER = R.id.charter_radio;

    private BookingSteps() {
    }

    static String day(int daysAhead) {
        // The long literal keeps the product in long. In int arithmetic, day(25) would be
        // 2,160,000,000 and overflow. The date is formatted in the default time zone.
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + daysAhead * 86400000L));
    }

    // An answer of the web service as the app reads it
    static Document xml(String answer) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(answer)));
    }

    /**
     * setText fires the field's TextWatchers just as typing does.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // A new customer signed up through the app's account service, as the sign-up screen does it
    static void logIn() {
        Activity context = Robolectric.setupActivity(Activity.class);
        AccountService.getInstance(context).registerUser(context, "Ann", "Lee", "3105550100", "ann@example.com", "secret1",
                false, "", 0, "", false, true, "", 0);
        // The customer counts as logged in once a customer id is stored in the login preferences.
        waitFor(() -> !LoginPreferences.getPreference(LoginPreferences.customerIdKey).isEmpty());
    }

    // Presses "continue" on a flight details screen and returns the message it shows
    static String answer(Activity screen) {
        screen.findViewById(R.id.continue_button).performClick();
        // If a step shows no toast, this returns the toast of an earlier step.
        return ShadowToast.getTextOfLatestToast();
    }

    static HomeActivity home() {
        // Reset first so the wait sees this screen's airports and not an earlier screen's.
        AppState.airportsLoaded = 0;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> AppState.airportsLoaded == 1);
        return home;
    }

    // Taps an address field of Home, searches the address list and picks the first match
    static void pickAddress(HomeActivity home, int field, String search) {
        home.findViewById(field).performClick();
        SearchAddressActivity screen = next(home, SearchAddressActivity.class);
        type(screen, R.id.autoCompleteTextView, search);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list_search);
        // The matches arrive from the search asynchronously.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Measured and laid out so the list creates its row views; without this, getChildAt(0) is
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        list.getChildAt(0).performClick();
        waitFor(screen::isFinishing);
        // Robolectric does not pass a finished screen's result back, so Home is handed it here.
        shadowOf(home).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static void pickAirport(HomeActivity home, String code) {
        home.findViewById(R.id.airport_txt).performClick();
        AirportSearchActivity screen = next(home, AirportSearchActivity.class);
        shadowOf((ListView) screen.findViewById(R.id.airport_list))
                .performItemClick(ReservationService.getInstance(home).airportNames.indexOf(code));
        shadowOf(home).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    // Fills Home for a ride between the address found by the search and LAX (or the drop-off address of a charter)
    static HomeActivity form(int kind, boolean roundTrip, String address, String passengers, String promoCode) {
        HomeActivity home = home();
        home.findViewById(kind).performClick();
        if (roundTrip) {
            home.findViewById(R.id.round_trip_checkbox).performClick();
        }
        pickAddress(home, R.id.pickup_address_txt, address);
        if (kind == CHARTER) {
            pickAddress(home, R.id.dropoff_address_txt, "Glenoaks");
            type(home, R.id.charter_hours_edit, "3");
        } else {
            pickAirport(home, "LAX");
        }
        type(home, R.id.passenger_count_edit, passengers);
        type(home, R.id.promo_code_edit, promoCode);
        return home;
    }

    static ScheduleRideActivity fares(int kind, boolean roundTrip, String promoCode) {
        HomeActivity home = form(kind, roundTrip, "1200 Wilshire", "2", promoCode);
        home.findViewById(R.id.get_fares_button).performClick();
        // peek leaves the intent in place for next to consume.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        ScheduleRideActivity fares = next(home, ScheduleRideActivity.class);
        waitFor(() -> fares.fareDetailsList.getAdapter() != null);
        return fares;
    }

    // Chooses a vehicle from the fare list and waits for its meet & greet price where the screen asks for it
    static void chooseVehicle(ScheduleRideActivity fares, int position) {
        // "0" marks the price as not yet fetched, so the wait below can see the new one.
        fares.fareService.meetAndGreetPrice = "0";
        shadowOf(fares.fareDetailsList).performItemClick(position);
        // Runs the click's posted work so the meet & greet boxes are shown or hidden before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        if (fares.meetGreetCheckBox.isShown() || fares.meetGreetFromAirportCheckBox.isShown()) {
            waitFor(() -> !fares.fareService.meetAndGreetPrice.equals("0"));
        }
    }

    // A logged-in customer's ride with the second vehicle of the list, up to the flight details screen
    static <T extends Activity> T flightDetails(int kind, boolean roundTrip, String promoCode, Class<T> screen) {
        logIn();
        ScheduleRideActivity fares = fares(kind, roundTrip, promoCode);
        chooseVehicle(fares, 1);
        fares.findViewById(R.id.continue_button).performClick();
        return next(fares, screen);
    }

    static void departureFlight(DepartureFlightDetailsActivity screen, String flightTime, int arrivalChoice) {
        waitFor(() -> screen.destinationCityText.getAdapter() != null);
        // flightTime is "MM/dd/yyyy hh:mm a": the first 10 characters are the date, and from 11 on
        // is the time.
        type(screen, R.id.requested_pickUp_date_edittext, flightTime.substring(0, 10));
        type(screen, R.id.requested_pickUp_time_edittext, flightTime.substring(11));
        type(screen, R.id.autocompleteteairlinetxt, "Delta Air Lines");
        type(screen, R.id.flight_notxt, "DL 123");
        type(screen, R.id.flight_type_txt, "International");
        type(screen, R.id.desination_city_txt, "Burbank");
        screen.arrivalText.performClick();
        // The click loads the arrival times; arrivalMode 1 means they can be chosen.
        waitFor(() -> screen.arrivalMode == 1);
        // arrivalChoice is an index into the loaded times.
        screen.arrivalText.setText(screen.store.requestArrivalTimes.get(arrivalChoice));
        screen.findViewById(R.id.continue_button).performClick();
    }

    static void arrivalFlight(ArrivalFlightDetailsActivity screen, String flightTime) {
        waitFor(() -> screen.originCityText.getAdapter() != null);
        type(screen, R.id.arrival_airline_txt, "United Airlines");
        type(screen, R.id.arrival_flight_no_txt, "UA 456");
        type(screen, R.id.arrival_date_txt, flightTime.substring(0, 10));
        type(screen, R.id.arrival_time_txt, flightTime.substring(11));
        type(screen, R.id.arrival_flight_type_txt, "Domestic");
        screen.findViewById(R.id.continue_button).performClick();
    }

    // The payment screen that the given one opened, once it has listed the customer's cards
    static RidePaymentActivity payment(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        CreditCardManager.getInstance(from).cardNumbers = null;  // the shared card manager holds an earlier screen's list
        return cardsListed(next(from, RidePaymentActivity.class));
    }

    // The payment screen started as the menu (isLoggedIn true) or the flight details (false) start it
    static RidePaymentActivity paymentScreen(boolean fromMenu) {
        AppState.isLoggedIn = fromMenu;
        CreditCardManager.getInstance(RuntimeEnvironment.getApplication()).cardNumbers = null;
        return cardsListed(Robolectric.buildActivity(RidePaymentActivity.class).setup().get());
    }

    private static RidePaymentActivity cardsListed(RidePaymentActivity pay) {
        // Both conditions are needed: the card list is set and the number field is enabled.
        waitFor(() -> pay.paymentService.cardNumbers != null && pay.creditCardNumber.isEnabled());
        return pay;
    }

    // Opens the card form with + (unless it is open), fills it and taps the pay button (it reads "Add Card" there)
    static void addCard(RidePaymentActivity pay, String number, String cvv, int month, int yearsAhead) {
        if (!pay.flightDetailsLayout.isShown()) {
            pay.findViewById(R.id.fab).performClick();
        }
        // Focuses the number field, as a customer's tap would.
        shadowOf(pay).setCurrentFocus(pay.creditCardNumber);
        type(pay, R.id.creditcart, number);
        type(pay, R.id.card_holder_name, "Ann Lee");
        type(pay, R.id.cvv_no_txt, cvv);
        type(pay, R.id.zip_txt, "90017");
        // Month positions start at 0 for January, so month 6 is position 5.
        pay.monthSpinner.setSelection(month - 1);
        pay.yearSpinner.setSelection(yearsAhead);
        // Runs the spinners' selection callbacks before the tap reads them.
        shadowOf(Looper.getMainLooper()).idle();
        pay.findViewById(R.id.payment_button).performClick();
    }
}
