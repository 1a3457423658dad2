/*
 * Collects the airline, flight number, date, time and flight type for a ride from the airport,
 * then opens the payment screen. onCreate stores this screen on the shared ReservationService as
 * arrivalDetailsView and requests the airline list. loadAirlines fills the airline dropdown and
 * only then requests origin cities, which loadOriginCities shows. continueToPayment checks the
 * fields and the minimum lead time, writes the flight details into AppState and starts
 * RidePaymentActivity.
 */
package meltania.reservationapp.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import meltania.reservationapp.R;
import meltania.reservationapp.api.ReservationService;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.AppState;

// Details of the flight the customer arrives with, for a ride from the airport; then on to payment.
public class ArrivalFlightDetailsActivity extends Activity {
    /**
     * Shared service whose airlineNames and originCities lists feed the two dropdowns.
     */
    ReservationService store;
    AutoCompleteTextView airlineText, originCityText, flightTypeText;
    EditText flightNumberEdit, flightDateEdit, flightTimeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_arrival_flight_details);
        App.setCurrentActivity(this);
        store = ReservationService.getInstance(this);
        store.arrivalDetailsView = this;
        AppState.isLoggedIn = false;

        ((TextView) findViewById(R.id.tTitle)).setText(R.string.from_airport_title);
        ((TextView) findViewById(R.id.airport_text)).setText(AppState.dropoffLocation);
        ((TextView) findViewById(R.id.location_textview)).setText(AppState.pickupLocation);
        airlineText = (AutoCompleteTextView) findViewById(R.id.arrival_airline_txt);
        originCityText = (AutoCompleteTextView) findViewById(R.id.origin_city_txt);
        flightTypeText = (AutoCompleteTextView) findViewById(R.id.arrival_flight_type_txt);
        flightNumberEdit = (EditText) findViewById(R.id.arrival_flight_no_txt);
        flightDateEdit = (EditText) findViewById(R.id.arrival_date_txt);
        flightTimeEdit = (EditText) findViewById(R.id.arrival_time_txt);
        // Flight type is limited to these two suggestions; whatever text ends up in the field is
        // later stored as tripRegion.
        flightTypeText.setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_item,
                new String[]{"Domestic", "International"}));
        // Prefilled with the travel date chosen on the home screen, in the same MM/dd/yyyy form
        // the picker writes.
        flightDateEdit.setText(AppState.travelDate);

        findViewById(R.id.back_img_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flightDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                new DatePickerDialog(ArrivalFlightDetailsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months count from 0, hence the +1: month index 2 and day 7
                        // give 03/07 followed by the year, the layout the parser in
                        // continueToPayment expects.
                        flightDateEdit.setText(String.format(Locale.US, "%02d/%02d/%d", month + 1, day, year));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        flightTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at 12:00 in 12-hour mode.
                new TimePickerDialog(ArrivalFlightDetailsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // Converts the picker's 24-hour value to the hh:mm a layout: hour 0
                        // becomes 12 AM, hour 12 becomes 12 PM and hour 13 becomes 01 PM.
                        flightTimeEdit.setText(String.format(Locale.US, "%02d:%02d %s",
                                hour % 12 == 0 ? 12 : hour % 12, minute, hour >= 12 ? "PM" : "AM"));
                    }
                }, 12, 0, false).show();
            }
        });
        findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueToPayment();
            }
        });
        store.requestAirlines(1, this);
    }

    /**
     * Fields are checked top to bottom and only the first blank one is reported; airline and
     * flight number are trimmed before the test, date and time are not.
     */
    void continueToPayment() {
        int blankMessage = 0;
        if (airlineText.getText().toString().trim().isEmpty()) {
            blankMessage = R.string.airline_blank_txt;
        } else if (flightNumberEdit.getText().toString().trim().isEmpty()) {
            blankMessage = R.string.flight_number_blank_txt;
        } else if (flightDateEdit.getText().toString().isEmpty()) {
            blankMessage = R.string.date_blank_txt;
        } else if (flightTimeEdit.getText().toString().isEmpty()) {
            blankMessage = R.string.flight_time_blank_txt;
        }
        if (blankMessage != 0) {
            Toast.makeText(this, blankMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        // Joins the two fields into one string such as 03/07/yyyy 02:30 PM for parsing and for
        // storage.
        String flightDateTime = flightDateEdit.getText() + " " + flightTimeEdit.getText();
        try {
            Date flight = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).parse(flightDateTime);
            // The flight must be at least minFlightHours ahead; the long constant keeps the
            // product in milliseconds as a long. With minFlightHours 2 the limit is 7,200,000 ms,
            // so a flight 90 minutes away (5,400,000 ms) is refused, and a past flight gives a
            // negative gap and is refused too.
            if (flight.getTime() - System.currentTimeMillis() < AppState.minFlightHours * 3600000L) {
                Toast.makeText(this, getString(R.string.flight_time_too_close, AppState.minFlightHours), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            // A date or time that does not fit the format is reported with the same message as a
            // missing time.
            Toast.makeText(this, R.string.flight_time_blank_txt, Toast.LENGTH_SHORT).show();
            return;
        }
        // The airline text is saved under routeCode.
        AppState.routeCode = airlineText.getText().toString();
        AppState.arrivalFlightNumber = flightNumberEdit.getText().toString();
        AppState.arrivalFlightTime = flightDateTime;
        // Flight type is not validated, so tripRegion may be empty.
        AppState.tripRegion = flightTypeText.getText().toString();
        startActivity(new Intent(this, RidePaymentActivity.class));
    }

    /**
     * Airline names must be on the service before this runs; the origin-city request is sent only
     * after they are shown.
     */
    public void loadAirlines() {
        airlineText.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, store.airlineNames));
        store.requestOriginAndDestination(1, this);
    }

    public void loadOriginCities() {
        // Shows whatever originCities the service holds at the time of the call.
        originCityText.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, store.originCities));
    }
}
