/*
 * Robolectric tests of the fare screen. Each test reaches ScheduleRideActivity through the
 * BookingSteps helpers and picks a row of the fare list. It then checks the texts the screen
 * shows, the values left in AppState and the screen started next. The private helpers read the
 * list row by row, read the error popup after running the main looper, and enter a custom gratuity
 * through its dialog. Two tests hand answers straight to fareService's parsers so its error path
 * is reached without a request.
 */
package meltania.reservationapp.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import meltania.reservationapp.R;
import meltania.reservationapp.commons.AppState;

import static meltania.reservationapp.AppTestSupport.next;
import static meltania.reservationapp.AppTestSupport.server;
import static meltania.reservationapp.AppTestSupport.waitFor;
import static meltania.reservationapp.views.BookingSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRideActivityTest {
    @Before
    public void startService() {
        server();
    }

    // The fare list as it reads: vehicle and price of each line
    private static String fareList(ScheduleRideActivity fares) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < fares.fareDetailsList.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row for each
            // position, so every row is read as drawn rather than reused.
            View line = fares.fareDetailsList.getAdapter().getView(i, null, fares.fareDetailsList);
            list.append(((TextView) line.findViewById(R.id.fare_vehicle_txt)).getText()).append(' ')
                    .append(((TextView) line.findViewById(R.id.fare_price_txt)).getText()).append("; ");
        }
        // Every row ends in "; ", the last one included, so the expected strings end that way too.
        return list.toString();
    }

    // The message of the error popup a fare screen shows, once its main thread has run
    private static String errorPopup() {
        // Dialogs are posted to the main thread, so its looper is idled first to make the latest
        // alert dialog the one this screen raised.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_txt)).getText().toString();
    }

    /**
     * Opens the custom gratuity dialog, types the amount and confirms it; the looper is then idled
     * so the new gratuity and total are shown before the caller reads them.
     */
    private static void customGratuity(ScheduleRideActivity fares, String amount) {
        fares.findViewById(R.id.to_airport_custom_per).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.custom_gra_txt)).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenVehicleWithExtrasAndGratuityGoesOnToTheFlightDetails() {
        logIn();
        ScheduleRideActivity fares = fares(FROM_AIRPORT, false, "");
        assertEquals("Shared Ride Van $28.00; Private Van $89.00; Luxury SUV $115.00; Executive Car $99.00; ", fareList(fares));

        chooseVehicle(fares, 1);
        // The vehicle name keeps a trailing space, so the match here is exact.
        assertEquals("Private Van ", text(fares, R.id.vehicle_name));
        assertEquals("Up to 10 passengers", text(fares, R.id.vehicle_detail));
        assertEquals("$89.00", text(fares, R.id.fare_txt));
        assertEquals("Meet & greet? ($15.00 fee)", text(fares, R.id.meet_greet_txt));
        // The default gratuity is 15% of the fare: 89.00 × 0.15 = 13.35.
        assertEquals("$13.35", text(fares, R.id.gratuity_txt));
        fares.meetGreetCheckBox.performClick();
        type(fares, R.id.no_of_bags, "2");
        fares.findViewById(R.id.to_airport_10_per).performClick();
        assertEquals("$8.90", text(fares, R.id.gratuity_txt));
        // At 10% the gratuity is 8.90, and 89.00 + 8.90 + 15.00 meet and greet + 10.00 for the two
        // bags = 122.90.
        assertEquals("$122.90", text(fares, R.id.total_fare));
        fares.findViewById(R.id.to_airport_15_per).performClick();
        assertEquals("$13.35", text(fares, R.id.gratuity_txt));
        // Switching back to 15% gives 89.00 + 13.35 + 15.00 + 10.00 = 127.35, so the earlier
        // gratuity is replaced, not added to.
        assertEquals("$127.35", text(fares, R.id.total_fare));

        fares.findViewById(R.id.continue_button).performClick();
        next(fares, ArrivalFlightDetailsActivity.class);
        // The meet-and-greet fee chosen above is stored for the next screen to use.
        assertEquals("15.00", AppState.meetGreetCharge);
        assertEquals("1,1", AppState.specialServices);
    }

    @Test
    public void bagCountsTypedDigitByDigitAddTheirFeeOnce() {
        ScheduleRideActivity fares = fares(TO_AIRPORT, true, "");
        chooseVehicle(fares, 1);
        // 204.70 is the starting total, before any bags are typed.
        assertEquals("$204.70", text(fares, R.id.total_fare));
        type(fares, R.id.no_of_bags, "1");
        type(fares, R.id.no_of_bags, "12");
        // Typing "1" then "12" must leave a fee for 12 bags only: 264.70 − 204.70 = 60.00, which
        // is 5.00 a bag as in the first test; counting the "1" as well would give 65.00.
        assertEquals("$264.70", text(fares, R.id.total_fare));
        type(fares, R.id.no_of_bags_from, "1");
        type(fares, R.id.no_of_bags_from, "10");
        // The second bag field behaves the same way: 10 bags add 50.00, giving 314.70.
        assertEquals("$314.70", text(fares, R.id.total_fare));
    }

    @Test
    public void sharedRideHasNoMeetAndGreet() {
        ScheduleRideActivity fares = fares(FROM_AIRPORT, false, "");
        chooseVehicle(fares, 0);
        assertEquals("Shared Ride Van ", text(fares, R.id.vehicle_name));
        assertFalse(fares.meetGreetCheckBox.isShown());
        assertEquals(1, AppState.asksPickupTime);
    }

    @Test
    public void gratuityUnderTheMinimumIsRefusedAndLoggedOutCustomersLogIn() {
        ScheduleRideActivity fares = fares(TO_AIRPORT, false, "WELCOME10");
        chooseVehicle(fares, 1);
        // With the WELCOME10 code the 89.00 fare shows as 80.10, which is 10% off.
        assertEquals("$80.10", text(fares, R.id.fare_txt));
        assertEquals("Login to continue", text(fares, R.id.continue_button));

        customGratuity(fares, "5");
        assertEquals("$85.10", text(fares, R.id.total_fare));
        // A custom gratuity of 5.00 gives 80.10 + 5.00 = 85.10, but it is below the minimum of
        // 8.01 (10% of 80.10). So only a toast appears and no screen is started.
        fares.findViewById(R.id.continue_button).performClick();
        assertEquals("Enter Gratuity more than or equal to $8.01", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fares).getNextStartedActivity());

        customGratuity(fares, "20");
        assertEquals("$100.10", text(fares, R.id.total_fare));
        // 20.00 passes the minimum. Because no one is logged in, continuing opens LoginActivity
        // and marks that login as one made for a booking.
        fares.findViewById(R.id.continue_button).performClick();
        next(fares, LoginActivity.class);
        assertEquals(1, (int) AppState.loginForBooking);
    }

    @Test
    public void charterFaresArePricedByTheHour() {
        ScheduleRideActivity fares = fares(CHARTER, false, "");
        assertEquals("Executive Car $225.00; Luxury SUV $285.00; Stretch Limousine $405.00; Executive Mini Coach $495.00; ",
                fareList(fares));
        chooseVehicle(fares, 2);
        assertEquals("Up To Passengers 10", text(fares, R.id.vehicle_detail).trim());
        // The gratuity on this charter row is 20% of 405.00, which is 81.00, so the total is
        // 405.00 + 81.00 = 486.00.
        assertEquals("$81.00", text(fares, R.id.gratuity_txt));
        assertEquals("$486.00", text(fares, R.id.total_fare));
    }

    @Test
    public void aFareAnswerWithAShortOrMissingServiceIsReportedAsAnError() throws Exception {
        ScheduleRideActivity fares = fares(TO_AIRPORT, false, "");
        // Each answer reports success with one detail whose Service value is the case under test.
        // Here Service has three pipe-separated parts; the charter answer below has no Service
        // attribute at all. Both must end in the generic error popup.
        fares.fareService.parseFareWithPromo(xml("<Response><Result>Success</Result><Detail><Vehicle>Private Van [Up to 10 passengers]</Vehicle>"
                + "<Price>89.00</Price><ServiceId>2</ServiceId><id>21</id><Gratuity>13.35</Gratuity><TotalPrice>89.00</TotalPrice>"
                + "<Serviceinformation>Non-stop private van</Serviceinformation><Service>VAN|15|10</Service></Detail></Response>"));
        assertEquals("Something Went Wrong!", errorPopup());

        // Clears the latest dialog so the next errorPopup can only find the one the charter screen
        // raises.
        ShadowAlertDialog.reset();
        ScheduleRideActivity charter = fares(CHARTER, false, "");
        charter.fareService.parseCharterFares(xml("<Response><Result>Success</Result><Fares id=\"41\" name=\"Executive Car (3 Passengers)\" "
                + "capacity=\"3\" Amount=\"225.00\" DiscountAmt=\"0.00\" TotalAmt=\"225.00\" HourlyRate=\"75.00\" serviceid=\"4\" "
                + "Serviceinformation=\"Chauffeured sedan\"/></Response>"));
        assertEquals("Something Went Wrong!", errorPopup());
    }

    @Test
    public void anUnservedAddressShowsTheServiceAnswer() {
        HomeActivity home = form(TO_AIRPORT, false, "Harbor Boulevard", "2", "");
        home.findViewById(R.id.get_fares_button).performClick();
        ScheduleRideActivity fares = next(home, ScheduleRideActivity.class);
        // The fare request answers asynchronously, so the test waits until the error message is
        // shown before reading it; the fare list must then stay hidden.
        waitFor(() -> fares.fareErrorMsg.isShown());
        assertEquals("We do not serve this zip code", text(fares, R.id.fare_error_msg));
        assertFalse(fares.fareDetailsList.isShown());
    }
}
