/*
 * Walks full bookings through the fares, flight details, payment and confirmation screens against
 * the test web service. It then checks the confirmation summary, the thank-you screen and the
 * fares the service stored. Each test starts with a reset service, a newly signed-up customer and
 * known AppState values. toConfirm builds the ride, book waits out the button's pause and taps it,
 * and thanks follows on to ThankYouActivity. The cases cover one-way, round trip, charter, missing
 * terms agreement, a card deleted before booking and blank extra-bag values.
 */
package meltania.reservationapp.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.LoginPreferences;

import static meltania.reservationapp.AppTestSupport.next;
import static meltania.reservationapp.AppTestSupport.server;
import static meltania.reservationapp.AppTestSupport.waitFor;
import static meltania.reservationapp.views.BookingSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfirmReservationActivityTest {
    @Before
    public void loggedInCustomer() {
        server();
        logIn();
        // AppState fields are static and outlive a test, so they are set here. Eight hours keeps
        // flights on days 4 and 6 valid, and no promo is marked as applied yet.
        AppState.minFlightHours = 8;
        AppState.promoApplied = false;
    }

    // A ride with the second vehicle (the first charter), meet & greet where offered, one bag (two on the return),
    // 10 % gratuity, flights on day 4 (and 6), paid with a new card
    private ConfirmReservationActivity toConfirm(int kind, boolean roundTrip, String promoCode) {
        ScheduleRideActivity fares = fares(kind, roundTrip, promoCode);
        chooseVehicle(fares, kind == CHARTER ? 0 : 1);
        // Ticks whichever meet & greet box the vehicle shows, preferring the departure one;
        // nothing is ticked when both are hidden.
        if (fares.meetGreetCheckBox.isShown() || fares.meetGreetFromAirportCheckBox.isShown()) {
            (fares.meetGreetCheckBox.isShown() ? fares.meetGreetCheckBox : fares.meetGreetFromAirportCheckBox).performClick();
        }
        type(fares, R.id.no_of_bags, "1");
        type(fares, R.id.no_of_bags_from, roundTrip ? "2" : "");
        fares.findViewById(R.id.to_airport_10_per).performClick();
        fares.findViewById(R.id.continue_button).performClick();
        Activity flights;
        // A one-way ride from the airport opens arrival details directly. Every other kind opens
        // departure details first: a charter enters only its pickup date and time, and an airport
        // ride enters a full flight with the offered arrival time at index 2. A round trip then
        // goes on to arrival details for the return.
        if (kind == FROM_AIRPORT && !roundTrip) {
            flights = next(fares, ArrivalFlightDetailsActivity.class);
            arrivalFlight((ArrivalFlightDetailsActivity) flights, day(4) + " 10:30 AM");
        } else {
            DepartureFlightDetailsActivity departure = next(fares, DepartureFlightDetailsActivity.class);
            flights = departure;
            if (kind == CHARTER) {
                type(departure, R.id.charter_date_time_txt, day(4) + " 10:30 AM");
                departure.findViewById(R.id.continue_button).performClick();
            } else {
                departureFlight(departure, day(4) + " 10:30 AM", 2);
            }
            if (roundTrip) {
                flights = next(departure, ArrivalFlightDetailsActivity.class);
                arrivalFlight((ArrivalFlightDetailsActivity) flights, day(6) + " 04:00 PM");
            }
        }
        RidePaymentActivity pay = payment(flights);
        // Card 4111111111111111 with CVV 123, month 6 (spinner index 5) and the year at spinner
        // position 2.
        addCard(pay, "4111111111111111", "123", 6, 2);
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        return next(pay, ConfirmReservationActivity.class);
    }

    // The text of a view that the summary shows (null when it is hidden)
    private static String shown(Activity screen, int id) {
        return screen.findViewById(id).isShown() ? text(screen, id) : null;
    }

    // The fares of the customer's coming rides as the service stored them
    private static List<String> storedFares() throws IOException {
        // Asks the service directly, outside the app, for this customer's future reservations
        // (IsFutureRes=1).
        URL url = new URL(App.getAppContext().getString(R.string.service_url) + "/GetMyBookedReservations?Customerid="
                + LoginPreferences.getPreference(LoginPreferences.customerIdKey) + "&LastSyncOn=&IsFutureRes=1");
        List<String> fares = new ArrayList<>();
        try (Scanner answer = new Scanner(url.openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole answer at once; the pattern then
            // collects each fare attribute's value in document order.
            Matcher fare = Pattern.compile(" fare=\"([^\"]*)\"").matcher(answer.useDelimiter("\\A").next());
            while (fare.find()) {
                fares.add(fare.group(1));
            }
        }
        return fares;
    }

    private static void book(ConfirmReservationActivity confirm) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));  // the button ignores taps within 5 s of the last
        confirm.findViewById(R.id.book_button).performClick();
    }

    private static ThankYouActivity thanks(ConfirmReservationActivity confirm) {
        // Booking is answered asynchronously, so the test waits until a screen has been started
        // before following it.
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        return next(confirm, ThankYouActivity.class);
    }

    @Test
    public void bookedTripIsThankedWithItsNumberDateAndEmail() throws IOException {
        ConfirmReservationActivity confirm = toConfirm(TO_AIRPORT, false, "WELCOME10");
        assertEquals("Delta Air Lines #DL 123", shown(confirm, R.id.fligt_no));
        assertEquals("Delta Air Lines", shown(confirm, R.id.airline_txt));
        assertEquals("International", shown(confirm, R.id.flight_type_txt));
        assertEquals(day(4) + " 10:30 AM", shown(confirm, R.id.flight_time));
        assertEquals("07:30 AM ", shown(confirm, R.id.passanger_pickUp_time_textview));
        assertEquals("1200 Wilshire Blvd, Los Angeles, CA 90017, USA", shown(confirm, R.id.passanger_pickup_address_textview));
        assertEquals("Los Angeles International Airport", shown(confirm, R.id.passanger_drop_Off_address_textview));
        assertEquals("Private Van ", shown(confirm, R.id.vehicle_type));
        // The gratuity is 10 % of the ride fee: 80.10 × 0.10 = 8.01. With one bag at 5.00, the
        // total is 80.10 + 8.01 + 5.00 = 93.11, the same value the service then stores.
        assertEquals("$80.10", shown(confirm, R.id.ride_fee_textview));
        assertEquals("$8.01", shown(confirm, R.id.gratuity));
        assertEquals("$5.00", shown(confirm, R.id.extra_bags_txt));
        assertEquals("$93.11", shown(confirm, R.id.total_fare));

        confirm.agreeCheckBox.setChecked(true);
        book(confirm);
        ThankYouActivity thanks = thanks(confirm);
        assertEquals("Your reservation number is 50001", text(thanks, R.id.reservation_no_txt));
        assertEquals(day(4) + " 10:30 AM", text(thanks, R.id.reservation_date_txt));
        assertEquals("A confirmation has been sent to ann@example.com", text(thanks, R.id.confirmation_email_txt));
        assertEquals(Collections.singletonList("93.11"), storedFares());
        thanks.findViewById(R.id.home_button).performClick();
        next(thanks, HomeActivity.class);
    }

    @Test
    public void termsMustBeAgreedTo() {
        ConfirmReservationActivity confirm = toConfirm(TO_AIRPORT, false, "");
        book(confirm);
        assertEquals("Please agree to the Terms of Service", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        // After the refusal, the loading image must be hidden and the button enabled again, so the
        // customer can retry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, confirm.loadingImg.getVisibility());
        assertTrue(confirm.bookButton.isEnabled());
    }

    @Test
    public void failedBookingShowsTheServiceMessage() {
        // The first booking is abandoned; it only leaves the customer with one saved card and the
        // trip details from the flight screens.
        toConfirm(FROM_AIRPORT, false, "").finish();
        RidePaymentActivity again = paymentScreen(false);
        again.findViewById(R.id.payment_button).performClick();
        ConfirmReservationActivity withSavedCard = next(again, ConfirmReservationActivity.class);
        // Removes the only card after the confirm screen has picked it up, so the booking names a
        // card the service no longer has.
        again.deleteCard(0);
        waitFor(() -> again.noCreditErrorText.isShown());

        withSavedCard.agreeCheckBox.setChecked(true);
        book(withSavedCard);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A valid payment card is required", shadowOf(alert).getMessage());
        assertNull(shadowOf(withSavedCard).getNextStartedActivity());
    }

    @Test
    public void roundTripShowsAndBooksBothLegs() throws IOException {
        ConfirmReservationActivity confirm = toConfirm(TO_AIRPORT, true, "ROUNDTRIP12");
        // Departure leg: 78.32 + 7.83 (10 %) + 5.00 for one bag = 91.15.
        assertEquals("$78.32", shown(confirm, R.id.ride_fee_textview));
        assertEquals("$7.83", shown(confirm, R.id.gratuity));
        assertEquals("$5.00", shown(confirm, R.id.extra_bags_txt));
        assertEquals("$91.15", shown(confirm, R.id.total_fare_txt));
        assertEquals("United Airlines #UA 456", shown(confirm, R.id.fligt_no_from));
        assertEquals("Domestic", shown(confirm, R.id.flight_type_txt_from));
        assertEquals("International", shown(confirm, R.id.flight_type_txt));
        // Return leg: 78.32 + 7.83 + 10.00 for two bags + 15.00 meet & greet = 111.15. Both legs
        // together give 91.15 + 111.15 = 202.30.
        assertEquals("$78.32", shown(confirm, R.id.ride_fee_textview_arv));
        assertEquals("$7.83", shown(confirm, R.id.gratuity_arv));
        assertEquals("$10.00", shown(confirm, R.id.extra_bags_txt_arv));
        assertEquals("$15.00", shown(confirm, R.id.meet_greet_txt_arv));
        assertEquals("$111.15", shown(confirm, R.id.total_fare_txt_arv));
        assertEquals("$202.30", shown(confirm, R.id.total_fare));

        confirm.agreeCheckBox.setChecked(true);
        book(confirm);
        assertEquals("Your reservation number is 50001", text(thanks(confirm), R.id.reservation_no_txt));
        assertEquals(Arrays.asList("116.15", "86.15"), storedFares());
    }

    @Test
    public void aLegWithNoExtraBagsValueCountsNone() {
        ConfirmReservationActivity confirm = toConfirm(TO_AIRPORT, true, "");
        // Without a promo the legs total 102.90 and 122.90; the return's extra 20.00 is its 15.00
        // meet & greet plus one more 5.00 bag.
        assertEquals("$102.90", shown(confirm, R.id.total_fare_txt));
        assertEquals("$122.90", shown(confirm, R.id.total_fare_txt_arv));
        // Blanking the static value and building a new confirm screen from the same Intent shows
        // how a blank count is read: the return's two bags (10.00) drop out, so 122.90 becomes
        // 112.90.
        AppState.returnExtraBags = "";
        ConfirmReservationActivity noReturnBags = Robolectric.buildActivity(ConfirmReservationActivity.class, confirm.getIntent()).setup().get();
        assertEquals("$112.90", shown(noReturnBags, R.id.total_fare_txt_arv));
        // Blanking the departure count as well drops its one bag, so 102.90 − 5.00 = 97.90, while
        // the return stays at 112.90.
        AppState.extraBags = "";
        ConfirmReservationActivity noBags = Robolectric.buildActivity(ConfirmReservationActivity.class, confirm.getIntent()).setup().get();
        assertEquals("$97.90", shown(noBags, R.id.total_fare_txt));
        assertEquals("$112.90", shown(noBags, R.id.total_fare_txt_arv));
    }

    @Test
    public void charterShowsItsHoursExtrasAndPickupTime() throws IOException {
        ConfirmReservationActivity confirm = toConfirm(CHARTER, false, "");
        assertEquals("3", shown(confirm, R.id.charter_hours));
        // For a charter, the pickup time shown is the date and time entered on the departure
        // screen.
        assertEquals(day(4) + " 10:30 AM", shown(confirm, R.id.passanger_pickUp_time_textview));
        assertEquals("300 N Glenoaks Blvd, Burbank, CA 91502, USA", shown(confirm, R.id.passanger_drop_Off_address_textview));
        assertEquals("$5.00", shown(confirm, R.id.extra_bags_txt));
        // The gratuity is 10 % of 225.00, so 225.00 + 22.50 + 5.00 for the bag = 252.50.
        assertEquals("$225.00", shown(confirm, R.id.ride_fee_textview));
        assertEquals("$252.50", shown(confirm, R.id.total_fare));
        confirm.agreeCheckBox.setChecked(true);
        book(confirm);
        assertEquals(day(4) + " 10:30 AM", text(thanks(confirm), R.id.reservation_date_txt));
        assertEquals(Collections.singletonList("252.50"), storedFares());
    }
}
