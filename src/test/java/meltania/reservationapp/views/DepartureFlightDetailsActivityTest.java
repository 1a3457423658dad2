/*
 * Walks the departure-flight step of a booking under Robolectric, using BookingSteps helpers to
 * reach the screen, type into fields and press submit. The tests check the prefilled locations,
 * the airline and city lists filled after the screen opens, the arrival times offered for a
 * flight, and the validation answers. An accepted flight ends on the payment screen, or on the
 * arrival-flight screen for a round trip. The tests then read the chosen values back from
 * AppState.
 */
package meltania.reservationapp.views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.AppState;

import static meltania.reservationapp.AppTestSupport.next;
import static meltania.reservationapp.AppTestSupport.server;
import static meltania.reservationapp.AppTestSupport.waitFor;
import static meltania.reservationapp.views.BookingSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DepartureFlightDetailsActivityTest {
    @Before
    public void startService() {
        server();
        // AppState fields are static, so they are set back before each test. The 8-hour minimum
        // set here is the one the too-soon message below quotes.
        AppState.minFlightHours = 8;
        AppState.enteredAirline = "";
        AppState.enteredFlightTime = "";
        AppState.requestedArrivalTime = "";
    }

    @Test
    public void flightWithARequestedArrivalTimeGoesOnToPayment() {
        DepartureFlightDetailsActivity screen = flightDetails(TO_AIRPORT, false, "", DepartureFlightDetailsActivity.class);
        assertEquals("1200 Wilshire Blvd, Los Angeles, CA 90017, USA", text(screen, R.id.location_textview));
        assertEquals("Los Angeles International Airport", text(screen, R.id.airport_text));
        // The lists are filled after the screen opens, so the test waits for the city adapter
        // before reading them.
        waitFor(() -> screen.destinationCityText.getAdapter() != null);
        assertEquals(5, screen.airlineText.getAdapter().getCount());
        assertEquals("Delta Air Lines", screen.airlineText.getAdapter().getItem(1));
        assertEquals("Burbank", screen.destinationCityText.getAdapter().getItem(1));

        departureFlight(screen, day(4) + " 10:30 AM", 2);
        // For a 10:30 AM departure, the offered arrival times run from 4 hours down to 2.5 hours
        // before it in 30-minute steps. 07:30 AM, 3 hours ahead, is marked as suggested.
        assertEquals(Arrays.asList("06:30 AM", "07:00 AM", "07:30 AM (Suggested)", "08:00 AM"), screen.store.requestArrivalTimes);
        RidePaymentActivity pay = payment(screen);
        assertEquals("Pay Now", text(pay, R.id.payment_button));
        assertEquals(day(4) + " 10:30 AM", AppState.departureFlightTime);
        // The stored time matches the entry at position 2, the number passed to departureFlight,
        // with its "(Suggested)" label cut off. The round-trip test passes 1 and gets 07:00 AM.
        assertEquals("07:30 AM ", AppState.requestedArrivalTime);
        assertEquals("Delta Air Lines", AppState.airlineName);
        assertEquals("DL", AppState.airlineCode);
        assertEquals("International", AppState.tripCategory);
    }

    @Test
    public void answersBlankFieldsAndAFlightTooSoon() {
        DepartureFlightDetailsActivity screen = flightDetails(TO_AIRPORT, false, "", DepartureFlightDetailsActivity.class);
        waitFor(() -> screen.destinationCityText.getAdapter() != null);
        assertEquals("Please select the airline", answer(screen));
        type(screen, R.id.autocompleteteairlinetxt, "Delta Air Lines");
        assertEquals("Please select the flight time", answer(screen));
        // In the MM/dd/yyyy hh:mm a format, the first ten characters are the date and everything
        // after the space at index 10 is the time.
        String soon = ZonedDateTime.now(ZoneId.of("America/Los_Angeles")).plusHours(2)
                .format(DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US));
        type(screen, R.id.requested_pickUp_date_edittext, soon.substring(0, 10));
        type(screen, R.id.requested_pickUp_time_edittext, soon.substring(11));
        assertEquals("Please select the requested arrival time", answer(screen));
        screen.arrivalText.performClick();
        // Clicking the arrival field sets arrivalMode to 1, and only then is the list read for
        // entry 2.
        waitFor(() -> screen.arrivalMode == 1);
        screen.arrivalText.setText(screen.store.requestArrivalTimes.get(2));
        // With the airline, time and arrival filled in, a flight 2 hours away fails the 8-hour
        // minimum.
        assertEquals("Selected time should  be more than 8 hours from now", answer(screen));
        String past = ZonedDateTime.now(ZoneId.of("America/Los_Angeles")).minusHours(10)
                .format(DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US));
        type(screen, R.id.requested_pickUp_date_edittext, past.substring(0, 10));
        type(screen, R.id.requested_pickUp_time_edittext, past.substring(11));
        // A flight 10 hours in the past is refused with the same message.
        assertEquals("Selected time should  be more than 8 hours from now", answer(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void backArrowKeepsTheEnteredFlight() {
        DepartureFlightDetailsActivity screen = flightDetails(TO_AIRPORT, false, "", DepartureFlightDetailsActivity.class);
        waitFor(() -> screen.destinationCityText.getAdapter() != null);
        type(screen, R.id.autocompleteteairlinetxt, "United Airlines");
        type(screen, R.id.flight_notxt, "UA 77");
        screen.findViewById(R.id.back_img_layout).performClick();
        assertTrue(screen.isFinishing());
        // A fresh instance shows what was typed before the back arrow, so the entries outlive the
        // finished screen.
        DepartureFlightDetailsActivity again = Robolectric.buildActivity(DepartureFlightDetailsActivity.class).setup().get();
        assertEquals("United Airlines", text(again, R.id.autocompleteteairlinetxt));
        assertEquals("UA 77", text(again, R.id.flight_notxt));
    }

    @Test
    public void roundTripGoesOnToTheReturnFlight() {
        DepartureFlightDetailsActivity screen = flightDetails(TO_AIRPORT, true, "", DepartureFlightDetailsActivity.class);
        departureFlight(screen, day(4) + " 10:30 AM", 1);
        ArrivalFlightDetailsActivity arrival = next(screen, ArrivalFlightDetailsActivity.class);
        assertEquals("07:00 AM", AppState.requestedArrivalTime);
        // The arrival date starts out as the departure day.
        assertEquals(day(4), text(arrival, R.id.arrival_date_txt));
    }

    @Test
    public void charterAsksForThePickupTime() {
        DepartureFlightDetailsActivity screen = flightDetails(CHARTER, false, "", DepartureFlightDetailsActivity.class);
        // For a charter, the airport field shows a street address instead of an airport name.
        assertEquals("300 N Glenoaks Blvd, Burbank, CA 91502, USA", text(screen, R.id.airport_text));
        assertEquals("Please select the pickup date and time", answer(screen));
        type(screen, R.id.charter_date_time_txt, day(3) + " 09:00 AM");
        answer(screen);
        payment(screen);
        // The typed pickup date and time are stored unchanged in AppState.charterDateTime.
        assertEquals(day(3) + " 09:00 AM", AppState.charterDateTime);
    }
}
