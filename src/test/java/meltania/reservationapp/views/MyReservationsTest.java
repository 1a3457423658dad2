/*
 * Tests MyReservations against the reservation service from server(): reservations are seeded for
 * a customer created through AccountService, then the upcoming and completed tabs are checked for
 * their lists, their empty and offline messages, and the retry button of the error popup. Loads
 * and tab switches finish asynchronously, so each check polls with waitFor until an adapter or
 * message appears. One test stops the server to force a failure and restarts it in a finally block
 * so later tests can still reach it.
 */
package meltania.reservationapp.views;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import meltania.reservationapp.R;
import meltania.reservationapp.api.AccountService;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.LoginPreferences;
import webservice.ReservationWebService;

import static meltania.reservationapp.AppTestSupport.next;
import static meltania.reservationapp.AppTestSupport.server;
import static meltania.reservationapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReservationsTest {
    ReservationWebService server;

    /**
     * tripsTab and isShared are static, so without this a tab chosen in one test would carry into
     * the next; the tests expect to start on the upcoming list.
     */
    @Before
    public void setUp() {
        server = server();
        AppState.tripsTab = 0;
        AppState.isShared = false;
    }

    // Signs a new customer up through the app's account service, as the sign-up screen does; returns the customer id
    static String signUp(String lastName) {
        CreateAccountActivity signUp = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        // Registers with the optional extras left empty, false or 0, then blocks until the
        // registration has stored a customer id, which the reservations are seeded for.
        AccountService.getInstance(signUp).registerUser(signUp, "Ann", lastName, "5550100", "ann@example.com", "secret1",
                false, "", 0, "", false, false, "", 0);
        waitFor(() -> !LoginPreferences.getPreference(LoginPreferences.customerIdKey).isEmpty());
        return LoginPreferences.getPreference(LoginPreferences.customerIdKey);
    }

    /**
     * Gives now plus the given days as MM/dd/yyyy hh:mm a, e.g. inDays(2) for an upcoming trip and
     * inDays(-3) for a completed one; the long factor matters, since as int arithmetic 25 days of
     * 86400000 ms would already overflow.
     */
    static String inDays(int days) {
        return new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    @Test
    public void listsUpcomingAndCompletedTripsAndOpensOne() {
        String customer = signUp("Lee");
        // Two days ahead places this reservation on the upcoming tab and three days back places
        // the next one on the completed tab; seedReservation returns the reservation number.
        String upcoming = server.seedReservation(customer, inDays(2), "0", "12 Ocean Ave, Santa Monica 90401", "LAX", "Shared Van", "25.00", "2");
        String completed = server.seedReservation(customer, inDays(-3), "1", "LAX", "5 Main St, Burbank 91502", "Sedan", "80.00", "1");

        MyReservations trips = Robolectric.buildActivity(MyReservations.class).setup().get();
        ListView upcomingList = trips.findViewById(R.id.reservations_list);
        waitFor(() -> upcomingList.getAdapter() != null);
        assertEquals(1, upcomingList.getAdapter().getCount());
        // getView with a null convert view builds a fresh row, whose number is shown with a
        // leading #.
        assertEquals("#" + upcoming, ((TextView) upcomingList.getAdapter().getView(0, null, upcomingList).findViewById(R.id.reservation_no_txt)).getText().toString());

        trips.findViewById(R.id.complete_reservation_status_layout).performClick();
        ListView completedList = trips.findViewById(R.id.completed_listview);
        waitFor(() -> completedList.getAdapter() != null);
        assertEquals(1, completedList.getAdapter().getCount());
        // A null view is enough, since the list's item listener acts on position 0.
        completedList.performItemClick(null, 0, 0);

        UpComingReservations details = next(trips, UpComingReservations.class);
        assertEquals("#" + completed, ((TextView) details.findViewById(R.id.reservation_no_txt)).getText().toString());
        assertEquals("5 Main St, Burbank 91502", ((TextView) details.findViewById(R.id.dropoff_location_txt)).getText().toString());
        assertEquals("$80.00", ((TextView) details.findViewById(R.id.fare_txt)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.arrival_called_button).getVisibility());
    }

    @Test
    public void tellsWhenThereAreNoTripsOrNoNetwork() {
        signUp("Lee");
        MyReservations trips = Robolectric.buildActivity(MyReservations.class).setup().get();
        TextView message = trips.findViewById(R.id.message_txt);
        // The message only becomes visible once the service has answered that there are no trips.
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(trips.getString(R.string.no_upcoming_trips), message.getText().toString());

        trips.findViewById(R.id.complete_reservation_status_layout).performClick();
        waitFor(() -> message.getVisibility() == View.VISIBLE
                && message.getText().toString().equals(trips.getString(R.string.no_completed_trips)));

        // With no network, switching tabs must toast straight away rather than call the service.
        shadowOf((ConnectivityManager) trips.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        trips.findViewById(R.id.upcoming_reservation_status_layout).performClick();
        assertEquals(trips.getString(R.string.internet_unavailable_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void retryOnTheCompletedTabReloadsTheCompletedTrips() {
        String customer = signUp("Lee");
        String completed = server.seedReservation(customer, inDays(-3), "1", "LAX", "5 Main St, Burbank 91502", "Sedan", "80.00", "1");
        MyReservations trips = Robolectric.buildActivity(MyReservations.class).setup().get();
        waitFor(() -> trips.findViewById(R.id.message_txt).getVisibility() == View.VISIBLE);  // no upcoming trips
        trips.findViewById(R.id.complete_reservation_status_layout).performClick();
        ListView completedList = trips.findViewById(R.id.completed_listview);
        waitFor(() -> completedList.getAdapter() != null);

        trips.showError("Something went wrong!");  // as the service does when a load fails
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The popup's yes button reloads the tab that is showing, here the completed one, so its
        // list comes back visible holding the seeded reservation.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes_click).performClick();
        waitFor(() -> completedList.getVisibility() == View.VISIBLE);
        assertEquals(completed, completedList.getAdapter().getItem(0));
    }

    @Test
    public void offersToRetryWhenTheServiceFails() {
        String customer = signUp("Lee");
        String upcoming = server.seedReservation(customer, inDays(2), "0", "12 Ocean Ave, Santa Monica 90401", "LAX", "Shared Van", "25.00", "2");
        // The first load fails while stopped; the finally block listens on 18080 again even if the
        // wait times out, so the retry below and later tests reach the service.
        server.stop();
        MyReservations trips;
        try {
            trips = Robolectric.buildActivity(MyReservations.class).setup().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            server.listen(18080);
        }
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Something went wrong!", ((TextView) popup.findViewById(R.id.message_txt)).getText().toString());

        // Retry once the server is back must load the upcoming list with the seeded reservation.
        popup.findViewById(R.id.yes_click).performClick();
        ListView upcomingList = trips.findViewById(R.id.reservations_list);
        waitFor(() -> upcomingList.getAdapter() != null);
        assertEquals(upcoming, upcomingList.getAdapter().getItem(0));
    }
}
