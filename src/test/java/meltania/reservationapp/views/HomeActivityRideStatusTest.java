/*
 * Tests ride tracking on the Home screen under Robolectric. The tests keep a handle to the server
 * so they can seed a reservation and stop and restart it. openHome must run before track, since
 * track reads its fields from the home screen that openHome builds. A found ride fills the status
 * line and shows the arrived button, and pressing that button opens dialogs. A missing ride, a
 * blank number and a network failure each get their own answer.
 */
package meltania.reservationapp.views;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.CustomMapFragment;
import meltania.reservationapp.commons.DragFrameLayout;
import webservice.ReservationWebService;

import static meltania.reservationapp.AppTestSupport.server;
import static meltania.reservationapp.AppTestSupport.waitFor;
import static meltania.reservationapp.views.MyReservationsTest.inDays;
import static meltania.reservationapp.views.MyReservationsTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The ride-status part of Home: where is my ride, and telling dispatch that the customer is ready.
@RunWith(RobolectricTestRunner.class)
public class HomeActivityRideStatusTest {
    ReservationWebService server;
    HomeActivity home;
    TextView rideStatus;

    @Before
    public void setUp() {
        server = server();
    }

    void track(String reservationNo, String lastName) {
        ((EditText) home.findViewById(R.id.track_reservation_edit)).setText(reservationNo);
        ((EditText) home.findViewById(R.id.track_last_name_edit)).setText(lastName);
        home.findViewById(R.id.track_ride_button).performClick();
    }

    void openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        rideStatus = home.findViewById(R.id.ride_status_txt);
    }

    @Test
    public void showsWhereTheRideIsAndTellsDispatchTheCustomerIsReady() {
        String customer = signUp("Lee");
        // seedReservation returns the reservation number. That number is then typed into the
        // tracking form with the matching last name.
        String trip = server.seedReservation(customer, inDays(1), "0", "12 Ocean Ave, Santa Monica 90401", "LAX", "Shared Van", "25.00", "2");
        openHome();
        CustomMapFragment map = (CustomMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_container);
        assertTrue(map.getView().getParent() instanceof DragFrameLayout);

        track(trip, "Lee");
        waitFor(() -> rideStatus.getText().length() > 0);
        // The pattern accepts any whole number of minutes and coordinates near 3x.x, -118.x, but
        // requires exactly 22.5 miles. Passing the text as the message shows the actual status if
        // the match fails.
        assertTrue(rideStatus.getText().toString(), rideStatus.getText().toString().matches(
                "Reservation #" + trip + ": your vehicle arrives in \\d+ min \\(22\\.5 miles away, at 3\\d\\.\\d+, -118\\.\\d+\\)"));
        View arrived = home.findViewById(R.id.arrived_button);
        assertEquals(View.VISIBLE, arrived.getVisibility());

        arrived.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog pickup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Arrival Called", shadowOf(pickup).getTitle().toString());
        // The first press reports the arrival with a 15-minute wait and shuttle directions.
        assertTrue(shadowOf(pickup).getMessage().toString().startsWith("Wait: 15 min\nTake the shuttle to LAX-it"));

        EditText reservationNo = home.findViewById(R.id.track_reservation_edit);
        // Spaces are added around the number in the field, and the second press still gets the
        // ready-for-pickup answer.
        reservationNo.setText(" " + trip + " ");
        arrived.performClick();
        // Waiting for a dialog other than the first one keeps the earlier arrival dialog from
        // ending the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != pickup);
        assertEquals("Ready for Pickup", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        reservationNo.setText("");
        arrived.performClick();
        // A blank number is answered with a toast right away, with no wait.
        assertEquals(home.getString(R.string.track_ride_blank), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersTrackingRequestsThatFindNoRide() {
        openHome();
        track("", "Lee");
        assertEquals(home.getString(R.string.track_ride_blank), ShadowToast.getTextOfLatestToast());

        track("50999", "Nobody");
        waitFor(() -> rideStatus.getText().length() > 0);
        assertEquals("No reservation found for these details", rideStatus.getText().toString());
        // When no ride is found, the arrived button is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.arrived_button).getVisibility());

        // With the server stopped the request fails, which shows the generic error dialog. The
        // finally block makes the server listen on 18080 again even if the wait throws.
        server.stop();
        try {
            track("50999", "Nobody");
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            server.listen(18080);
        }
        assertEquals("Something went wrong!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
