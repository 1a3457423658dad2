/*
 * Tests the arrival flight details screen, reached through BookingSteps with the web service reset
 * before each test. A valid arrival flight leads to the payment screen and leaves the flight
 * values in AppState. Pressing continue with fields missing, or with a flight too soon, answers
 * with a toast and opens nothing.
 */
package meltania.reservationapp.views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.AppState;

import static meltania.reservationapp.AppTestSupport.server;
import static meltania.reservationapp.AppTestSupport.waitFor;
import static meltania.reservationapp.views.BookingSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArrivalFlightDetailsActivityTest {
    @Before
    public void startService() {
        server();
    }

    @Test
    public void arrivalFlightGoesOnToPayForTheBooking() {
        ArrivalFlightDetailsActivity screen = flightDetails(FROM_AIRPORT, false, "", ArrivalFlightDetailsActivity.class);
        assertEquals("Los Angeles International Airport", text(screen, R.id.airport_text));
        // The airline and origin city lists arrive from the service after the screen opens, so the
        // checks wait for the adapter first.
        waitFor(() -> screen.originCityText.getAdapter() != null);
        assertEquals("United Airlines", screen.airlineText.getAdapter().getItem(2));
        assertEquals("Long Beach", screen.originCityText.getAdapter().getItem(2));

        arrivalFlight(screen, day(5) + " 04:00 PM");
        RidePaymentActivity pay = payment(screen);
        assertEquals("Pay Now", text(pay, R.id.payment_button));
        assertEquals("United Airlines", AppState.routeCode);
        assertEquals("UA 456", AppState.arrivalFlightNumber);
        assertEquals(day(5) + " 04:00 PM", AppState.arrivalFlightTime);
        assertEquals("Domestic", AppState.tripRegion);
    }

    @Test
    public void answersBlankFieldsAndAFlightTooSoon() {
        ArrivalFlightDetailsActivity screen = flightDetails(FROM_AIRPORT, false, "", ArrivalFlightDetailsActivity.class);
        // Set after the screen is open; the message at the end shows that this 5-hour limit is the
        // one read when continue is pressed.
        AppState.minFlightHours = 5;
        type(screen, R.id.arrival_date_txt, "");
        // Each answer names the first problem left, so the fields are filled one at a time:
        // airline, flight number, date, time, and finally the time limit.
        assertEquals("Please select the airline", answer(screen));
        type(screen, R.id.arrival_airline_txt, "United Airlines");
        assertEquals("Please enter the flight number", answer(screen));
        type(screen, R.id.arrival_flight_no_txt, "UA 456");
        assertEquals("Please select the travel date", answer(screen));
        // Three hours from now, formatted as MM/dd/yyyy hh:mm a. The first 10 characters are the
        // date, and from index 11 (after the space) comes the time, so the flight is 3 hours away,
        // under the 5 required.
        String soon = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(new Date(System.currentTimeMillis() + 3 * 3600000L));
        type(screen, R.id.arrival_date_txt, soon.substring(0, 10));
        assertEquals("Please select the flight time", answer(screen));
        type(screen, R.id.arrival_time_txt, soon.substring(11));
        assertEquals("Selected time should be more than 5 hours from now", answer(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
