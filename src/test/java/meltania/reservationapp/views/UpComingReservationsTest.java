/*
 * Robolectric test of the trip details screen. It signs up a customer, seeds one reservation a day
 * ahead on the server, opens it from the MyReservations list and checks the details shown. It then
 * presses the arrival button and checks the status dialog that follows.
 */
package meltania.reservationapp.views;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.AppState;
import webservice.ReservationWebService;

import static meltania.reservationapp.AppTestSupport.next;
import static meltania.reservationapp.AppTestSupport.server;
import static meltania.reservationapp.AppTestSupport.waitFor;
import static meltania.reservationapp.views.MyReservationsTest.inDays;
import static meltania.reservationapp.views.MyReservationsTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpComingReservationsTest {
    @Test
    public void showsTheTripAndTellsDispatchTheCustomerHasArrived() {
        ReservationWebService server = server();
        // Set before the list screen is built, so the screen opens on tab 0.
        AppState.tripsTab = 0;
        String customer = signUp("Lee");
        String trip = server.seedReservation(customer, inDays(1), "1", "LAX", "5 Main St, Burbank 91502", "Sedan", "80.00", "3");
        MyReservations trips = Robolectric.buildActivity(MyReservations.class).setup().get();
        ListView upcomingList = trips.findViewById(R.id.reservations_list);
        waitFor(() -> upcomingList.getAdapter() != null);
        // The list fills only after its request returns; the first row is then clicked as if
        // tapped, with no row view passed.
        upcomingList.performItemClick(null, 0, 0);

        UpComingReservations details = next(trips, UpComingReservations.class);
        // The number shown is the seeded trip's id with a leading #.
        assertEquals("#" + trip, ((TextView) details.findViewById(R.id.reservation_no_txt)).getText().toString());
        assertEquals("From Airport", ((TextView) details.findViewById(R.id.tTitle)).getText().toString());
        assertEquals("Sedan", ((TextView) details.findViewById(R.id.vehicle_txt)).getText().toString());
        assertEquals("3", ((TextView) details.findViewById(R.id.passenger_count_txt)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.arrival_called_button).getVisibility());

        details.findViewById(R.id.arrival_called_button).performClick();
        // The arrival status comes back asynchronously, so the test waits for its dialog and then
        // checks only the start of the message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Arrival Called", shadowOf(status).getTitle().toString());
        assertTrue(shadowOf(status).getMessage().toString().startsWith("Wait: 15 min\nTake the shuttle to LAX-it"));
    }
}
