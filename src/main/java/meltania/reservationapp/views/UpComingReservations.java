/*
 * Shows one reservation whose details all come as strings from the starting Intent's extras. For
 * upcoming trips it lets the customer report arrival through the shared ReservationService. While
 * alive, the screen registers itself in the service's upComingReservationsView field and removes
 * that entry in onDestroy; showStatusDialog presents an arrival status as an alert.
 */
package meltania.reservationapp.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import meltania.reservationapp.R;
import meltania.reservationapp.api.ReservationService;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.LoginPreferences;

// Shows one trip from My Trips; for an upcoming trip the customer can tell dispatch that they have arrived.
public class UpComingReservations extends Activity {
    ReservationService reservationService;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_upcoming_reservations);
        App.setCurrentActivity(this);
        reservationService = ReservationService.getInstance(this);
        // This overwrites any earlier screen's registration, so the most recently created instance
        // is the one held.
        reservationService.upComingReservationsView = this;
        extras = getIntent().getExtras();

        ((TextView) findViewById(R.id.tTitle)).setText(extras.getString("resTypeLebal"));
        ((TextView) findViewById(R.id.reservation_no_txt)).setText("#" + extras.getString("myResNo"));
        ((TextView) findViewById(R.id.pickup_time_txt)).setText(extras.getString("myResPickupTime"));
        ((TextView) findViewById(R.id.pickup_location_txt)).setText(extras.getString("lPickupLoc"));
        ((TextView) findViewById(R.id.dropoff_location_txt)).setText(extras.getString("myDropoffLoc"));
        ((TextView) findViewById(R.id.vehicle_txt)).setText(extras.getString("myResVehicle"));
        ((TextView) findViewById(R.id.passenger_count_txt)).setText(extras.getString("myResPassanger"));
        ((TextView) findViewById(R.id.flight_time_txt)).setText(extras.getString("flightTime"));
        ((TextView) findViewById(R.id.fare_txt)).setText("$" + extras.getString("fare"));

        findViewById(R.id.back_img_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button arrivalButton = (Button) findViewById(R.id.arrival_called_button);
        // Only the exact ResType "upcoming" shows the button; a missing extra or any other value
        // hides it with GONE, which also frees its layout space.
        arrivalButton.setVisibility("upcoming".equals(extras.getString("ResType")) ? View.VISIBLE : View.GONE);
        arrivalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // myResNo and arvDep must hold integer text, since Integer.valueOf throws
                // NumberFormatException otherwise. The customer id comes from the login
                // preferences, and the last two arguments are fixed at 0.0.
                reservationService.setArrivalCalled(UpComingReservations.this,
                        LoginPreferences.getPreference(LoginPreferences.customerIdKey),
                        extras.getString("myResPickupTime"), Integer.valueOf(extras.getString("myResNo")),
                        Integer.valueOf(extras.getString("arvDep")), 0.0, 0.0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points here, so a newer instance that registered
        // after this one keeps its registration.
        if (reservationService.upComingReservationsView == this) {
            reservationService.upComingReservationsView = null;
        }
        super.onDestroy();
    }

    public void showStatusDialog(String status, String wait, String airportInstructions, String endInstructions) {
        // The message fills arrival_status_message with the wait, the airport instructions and the
        // end instructions, in that order; Ok only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(status)
                .setMessage(getString(R.string.arrival_status_message, wait, airportInstructions, endInstructions))
                .setPositiveButton("Ok", null)
                .show();
    }
}
