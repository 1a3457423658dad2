/*
 * Drives the trip form on the Home screen under Robolectric. BookingSteps helpers choose the trip
 * kind, addresses, airport, passengers and promo code, and getFares presses get fares and returns
 * the intent Home starts. The tests check the extras on that intent, the values Home writes into
 * AppState, and the toasts for blank fields and promo codes. They also check that reopening Home
 * adds no request threads. A server is started before each test.
 */
package meltania.reservationapp.views;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import meltania.reservationapp.R;
import meltania.reservationapp.api.ReservationService;
import meltania.reservationapp.commons.AppState;

import static meltania.reservationapp.AppTestSupport.server;
import static meltania.reservationapp.AppTestSupport.waitFor;
import static meltania.reservationapp.views.BookingSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Before
    public void startService() {
        server();
    }

    // Fills the form, gets the fares and returns the screen Home opened
    private static Intent getFares(HomeActivity home) {
        home.findViewById(R.id.get_fares_button).performClick();
        // peek waits without consuming the intent, which getNextStartedActivity then removes and
        // returns.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    // The request dispatcher threads running in the app
    private static long volleyThreads() {
        // Counts live threads whose class lies in the Volley package, which Volley's request queue
        // starts when it is started.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void searchedAddressAirportAndPromoCodeOpenTheFares() {
        HomeActivity home = form(TO_AIRPORT, false, "1200 Wilshire", "2", "WELCOME10");
        assertEquals("1200 Wilshire Blvd, Los Angeles, CA 90017, USA", text(home, R.id.pickup_address_txt));
        assertEquals("Los Angeles International Airport", text(home, R.id.airport_txt));
        home.findViewById(R.id.travel_date_txt).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 6 shows as 07 in the date field.
        picker.updateDate(2031, 6, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the picked date reaches the field before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07/04/2031", text(home, R.id.travel_date_txt));

        Intent fares = getFares(home);
        assertEquals("Promo code applied: 10% off", ShadowToast.getTextOfLatestToast());
        assertEquals(ScheduleRideActivity.class.getName(), fares.getComponent().getClassName());
        assertEquals(0, fares.getIntExtra("fareType", -1));
        assertEquals("2", fares.getStringExtra("passengerCount"));
        assertEquals("WELCOME10", fares.getStringExtra("promocode"));
        assertEquals("LAX", AppState.selectedAirport);
        assertEquals("90017", AppState.pickupZip);
        // tripKind numbers differ from fareType. To the airport is fareType 0 and tripKind 1, from
        // the airport is 1 and 0, and a charter is 2 and 2.
        assertEquals(1, AppState.tripKind);
        assertEquals(0, AppState.roundTripFlag);
        assertEquals("Los Angeles International Airport", AppState.dropoffLocation);
        assertEquals("07/04/2031", AppState.travelDate);
    }

    @Test
    public void aPromoCodeAnswerWithoutTheLoginFlagIsReportedAsAnError() throws Exception {
        HomeActivity home = home();
        // Feeds the coupon parser a failed answer with no login flag directly, without a network
        // call.
        ReservationService.getInstance(home).parseCouponResponse(xml(
                "<Response><Result>Fail</Result><Error>Internal error</Error></Response>"));
        assertEquals("Something went wrong!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void homeScreensOpenedAgainAddNoRequestThreads() {
        home();
        // The count after the first open is the baseline. Two more opens must leave it unchanged,
        // so reopening Home must start no further dispatcher threads.
        long threads = volleyThreads();
        home();
        home();
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void eachTripKindAsksForItsOwnFares() {
        HomeActivity home = form(FROM_AIRPORT, true, "Main Street Santa Monica", "3", "");
        assertEquals(1, getFares(home).getIntExtra("fareType", -1));
        assertEquals(0, AppState.tripKind);
        assertEquals(1, AppState.roundTripFlag);
        assertEquals("90401", AppState.pickupZip);

        home = form(CHARTER, false, "1200 Wilshire", "4", "");
        Intent charter = getFares(home);
        assertEquals(2, charter.getIntExtra("fareType", -1));
        assertEquals(2, AppState.tripKind);
        assertEquals("3", AppState.charterHours);
        assertEquals("300 N Glenoaks Blvd, Burbank, CA 91502, USA", AppState.dropoffLocation);
    }

    @Test
    public void answersEachBlankField() {
        HomeActivity home = home();
        String[] answers = {"Please select the pickup address", "Please select the airport",
                "Please enter the number of passengers", "Please select the drop-off address", "Please enter the charter hours"};
        Runnable[] fill = {
                () -> pickAddress(home, R.id.pickup_address_txt, "1200 Wilshire"),
                () -> pickAirport(home, "LAX"),
                () -> {
                    type(home, R.id.passenger_count_edit, "2");
                    home.findViewById(CHARTER).performClick();
                },
                () -> pickAddress(home, R.id.dropoff_address_txt, "Ocean"),
                () -> type(home, R.id.charter_hours_edit, "2")};
        // Each round presses get fares, expects the message for the first missing field, then
        // fills that field. The third fill also switches to charter, and only then are the
        // drop-off address and charter hours asked for. Round 0, with an empty form, answers with
        // the pickup address message, and after the fifth fill the fares screen opens.
        for (int i = 0; i < answers.length; i++) {
            home.findViewById(R.id.get_fares_button).performClick();
            assertEquals(answers[i], ShadowToast.getTextOfLatestToast());
            fill[i].run();
        }
        assertEquals(ScheduleRideActivity.class.getName(), getFares(home).getComponent().getClassName());
    }

    @Test
    public void promoCodeIsRefusedOrNeedsALogin() {
        HomeActivity home = form(TO_AIRPORT, false, "1200 Wilshire", "2", "NOPE");
        home.findViewById(R.id.get_fares_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid promo code", ShadowToast.getTextOfLatestToast());
        // A refused promo code keeps Home open.
        assertNull(shadowOf(home).getNextStartedActivity());

        type(home, R.id.promo_code_edit, "SAVE20");
        // SAVE20 opens the login screen instead of the fares, with a toast asking the user to log
        // in.
        assertEquals(LoginActivity.class.getName(), getFares(home).getComponent().getClassName());
        assertEquals("Please login to use this promo code", ShadowToast.getTextOfLatestToast());
    }
}
