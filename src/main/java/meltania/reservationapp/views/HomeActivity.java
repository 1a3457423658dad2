/*
 * Offers two tasks on one screen: booking a ride and following one already booked. onCreate clears
 * earlier booking choices, reads the login state, stores this screen on the shared
 * ReservationService as homeView, requests the airport list, and wires the form, the map fragment
 * and the side menu. Addresses and airports are picked in other screens and come back through
 * onActivityResult. requestFares checks the form, copies the choices into AppState for the later
 * screens, and opens the fare screen either at once or, when a promo code is entered, after
 * validateCoupon's answer reaches handleResponse. trackRide asks for the ride's position;
 * showRideStatus displays it and reveals the button that reports the customer as ready.
 */
package meltania.reservationapp.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import meltania.reservationapp.R;
import meltania.reservationapp.api.ReservationService;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.CustomMapFragment;
import meltania.reservationapp.commons.LoginPreferences;
import meltania.reservationapp.commons.StringHolder;
import meltania.reservationapp.menu.SideMenuAdapter;

// Books a ride: pickup address, airport, date, passengers, trip kind and promo code, then the fares.
// Also follows a booked ride: where the vehicle is, and telling dispatch that the customer is ready.
public class HomeActivity extends FragmentActivity {
    /**
     * Request codes tell onActivityResult which picker answered; the address search also receives
     * its code as an extra.
     */
    private static final int PICKUP_REQUEST = 1, DROPOFF_REQUEST = 2, AIRPORT_REQUEST = 3;
    /**
     * Static reference to the most recently created home screen.
     */
    public static Activity currentActivity;

    ReservationService reservationService;
    RadioGroup tripTypeGroup;
    CheckBox roundTripCheckBox;
    TextView pickupAddressText, dropoffAddressText, airportText, travelDateText, rideStatusText;
    EditText passengerCountEdit, charterHoursEdit, promoCodeEdit, trackReservationEdit, trackLastNameEdit, trackPhoneEdit;
    Button arrivedButton;
    /**
     * Empty until an airport is picked; requestFares refuses a non-charter trip while it is empty.
     */
    String airportCode = "";
    /**
     * Built in requestFares and kept here so handleResponse can start it after the promo code
     * check.
     */
    Intent fareIntent;
    private DrawerLayout drawerLayout;
    /**
     * Kept so a tapped list position can be turned back into its menu title.
     */
    private List<StringHolder> menuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        currentActivity = this;
        App.setCurrentActivity(this);
        // Each new home screen starts a booking from scratch.
        AppState.resetBookingState();
        // The user counts as logged in exactly when a customer id is stored.
        AppState.isLoggedIn = !LoginPreferences.getPreference(LoginPreferences.customerIdKey).equalsIgnoreCase("");
        reservationService = ReservationService.getInstance(this);
        reservationService.homeView = this;
        // The airport list is requested up front; the airport field checks AppState.airportsLoaded
        // before opening the search.
        reservationService.requestAirports(this);

        getSupportFragmentManager().beginTransaction().replace(R.id.map_container, new CustomMapFragment()).commit();
        ((TextView) findViewById(R.id.tTitle)).setText(R.string.book_ride_title);
        tripTypeGroup = (RadioGroup) findViewById(R.id.trip_type_group);
        roundTripCheckBox = (CheckBox) findViewById(R.id.round_trip_checkbox);
        pickupAddressText = (TextView) findViewById(R.id.pickup_address_txt);
        dropoffAddressText = (TextView) findViewById(R.id.dropoff_address_txt);
        airportText = (TextView) findViewById(R.id.airport_txt);
        travelDateText = (TextView) findViewById(R.id.travel_date_txt);
        passengerCountEdit = (EditText) findViewById(R.id.passenger_count_edit);
        charterHoursEdit = (EditText) findViewById(R.id.charter_hours_edit);
        promoCodeEdit = (EditText) findViewById(R.id.promo_code_edit);
        trackReservationEdit = (EditText) findViewById(R.id.track_reservation_edit);
        trackLastNameEdit = (EditText) findViewById(R.id.track_last_name_edit);
        trackPhoneEdit = (EditText) findViewById(R.id.track_phone_edit);
        rideStatusText = (TextView) findViewById(R.id.ride_status_txt);
        arrivedButton = (Button) findViewById(R.id.arrived_button);
        // Defaults to today in MM/dd/yyyy, the same layout the date picker writes.
        travelDateText.setText(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()));
        // The tracking fields are prefilled from the saved login so a signed-in user only has to
        // type the reservation number.
        trackLastNameEdit.setText(LoginPreferences.getPreference(LoginPreferences.lastNameKey));
        trackPhoneEdit.setText(LoginPreferences.getPreference(LoginPreferences.phoneNumberKey));

        tripTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A charter trip uses a dropoff address and a number of hours and has no airport
                // or round trip; every other choice shows the opposite set.
                boolean charter = checkedId == R.id.charter_radio;
                dropoffAddressText.setVisibility(charter ? View.VISIBLE : View.GONE);
                charterHoursEdit.setVisibility(charter ? View.VISIBLE : View.GONE);
                airportText.setVisibility(charter ? View.GONE : View.VISIBLE);
                roundTripCheckBox.setVisibility(charter ? View.GONE : View.VISIBLE);
            }
        });
        pickupAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAddress(PICKUP_REQUEST);
            }
        });
        dropoffAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAddress(DROPOFF_REQUEST);
            }
        });
        airportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the airport search only when airportsLoaded is 1; otherwise the list is
                // requested again and the user is asked to wait.
                if (AppState.airportsLoaded == 1) {
                    startActivityForResult(new Intent(HomeActivity.this, AirportSearchActivity.class), AIRPORT_REQUEST);
                } else {
                    reservationService.requestAirports(HomeActivity.this);
                    Toast.makeText(HomeActivity.this, R.string.airports_loading, Toast.LENGTH_SHORT).show();
                }
            }
        });
        travelDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(HomeActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        travelDateText.setText(String.format(Locale.US, "%02d/%02d/%d", month + 1, day, year));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                // Days before today are blocked; the one-second margin keeps the current moment
                // itself on the allowed side.
                dialog.getDatePicker().setMinDate(now.getTimeInMillis() - 1000);
                dialog.show();
            }
        });
        findViewById(R.id.get_fares_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFares();
            }
        });
        findViewById(R.id.track_ride_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackRide();
            }
        });
        arrivedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reservationNo = trackReservationEdit.getText().toString().trim();
                // Only a string of digits is accepted, so Integer.valueOf below is not given
                // letters or an empty string.
                if (!reservationNo.matches("\\d+")) {
                    Toast.makeText(HomeActivity.this, R.string.track_ride_blank, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uses the travel date field and the latitude and longitude last stored on
                // ReservationService by the tracking request.
                reservationService.setArrivalCalled(HomeActivity.this, LoginPreferences.getPreference(LoginPreferences.customerIdKey),
                        travelDateText.getText().toString(), Integer.valueOf(reservationNo), 0,
                        Double.valueOf(ReservationService.latitude), Double.valueOf(ReservationService.longitude));
            }
        });
        setupSideMenu();
    }

    /**
     * The address search receives its request code as a string and an empty current location.
     */
    void searchAddress(int requestCode) {
        Intent intent = new Intent(this, SearchAddressActivity.class);
        intent.putExtra("RequestCode", String.valueOf(requestCode));
        intent.putExtra("currentLocation", "");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a result returns no data, and the form keeps its earlier values.
        if (data == null) {
            return;
        }
        if (requestCode == PICKUP_REQUEST) {
            pickupAddressText.setText(data.getStringExtra("address"));
        } else if (requestCode == DROPOFF_REQUEST) {
            dropoffAddressText.setText(data.getStringExtra("address"));
        } else if (requestCode == AIRPORT_REQUEST && resultCode == RESULT_OK) {
            int index = data.getIntExtra("airportIndex", 0);
            airportCode = reservationService.airportNames.get(index);
            airportText.setText(reservationService.airportLongNames.get(index));
        }
    }

    // Checks the booking form, keeps the choices for the later screens and asks for the fares
    void requestFares() {
        // No selected trip type counts as not charter and, further down, as a trip to the airport.
        int checked = tripTypeGroup.getCheckedRadioButtonId();
        boolean charter = checked == R.id.charter_radio;
        String pickup = pickupAddressText.getText().toString();
        String passengers = passengerCountEdit.getText().toString().trim();
        int blankMessage = 0;
        // Fields are checked in order and only the first problem is shown; the passenger count
        // must be a number of at least 1.
        if (pickup.isEmpty()) {
            blankMessage = R.string.pickup_address_blank;
        } else if (charter && dropoffAddressText.getText().toString().isEmpty()) {
            blankMessage = R.string.dropoff_address_blank;
        } else if (!charter && airportCode.isEmpty()) {
            blankMessage = R.string.airport_blank_txt;
        } else if (passengers.isEmpty() || Integer.parseInt(passengers) < 1) {
            blankMessage = R.string.passenger_count_blank;
        } else if (charter && charterHoursEdit.getText().toString().trim().isEmpty()) {
            blankMessage = R.string.charter_hours_blank;
        }
        if (blankMessage != 0) {
            Toast.makeText(this, blankMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        // Takes the first standalone five-digit group in the pickup text: "12 Main St, Springfield
        // 90210" yields 90210, an address without one yields an empty string.
        Matcher zip = Pattern.compile("\\b\\d{5}\\b").matcher(pickup);
        AppState.pickupZip = zip.find() ? zip.group() : "";
        AppState.pickupZipForFareType0 = AppState.pickupZip;
        AppState.pickupZipForFareType1 = AppState.pickupZip;
        // tripKind is 2 for a charter, 0 for a ride from the airport and 1 otherwise, including
        // when no trip type is selected.
        AppState.tripKind = charter ? 2 : checked == R.id.from_airport_radio ? 0 : 1;
        // The round-trip box counts only for airport trips.
        AppState.roundTripFlag = !charter && roundTripCheckBox.isChecked() ? 1 : 0;
        AppState.pickupLocation = pickup;
        // For a charter the destination is the typed dropoff address; otherwise it is the
        // airport's display name.
        AppState.dropoffLocation = charter ? dropoffAddressText.getText().toString() : airportText.getText().toString();
        AppState.selectedAirport = airportCode;
        AppState.charterHours = charterHoursEdit.getText().toString().trim();
        AppState.departureCity = pickup;
        AppState.arrivalCity = AppState.dropoffLocation;
        AppState.passengerCount = Integer.valueOf(passengers);
        AppState.travelDate = travelDateText.getText().toString();

        String promoCode = promoCodeEdit.getText().toString().trim();
        fareIntent = new Intent(this, ScheduleRideActivity.class);
        // fareType uses a different numbering from tripKind: charter stays 2, but from-airport
        // (tripKind 0) becomes 1 and to-airport (tripKind 1) becomes 0.
        fareIntent.putExtra("fareType", charter ? 2 : AppState.tripKind == 0 ? 1 : 0);
        fareIntent.putExtra("passengerCount", passengers);
        fareIntent.putExtra("promocode", promoCode);
        // Without a promo code the coupon check is skipped and the fare screen opens at once.
        if (promoCode.isEmpty()) {
            startActivity(fareIntent);
        } else {
            String customerId = LoginPreferences.getPreference(LoginPreferences.customerIdKey);
            // A round trip takes priority over direction: a non-charter round trip from the
            // airport is sent as RoundTrip, not FromAirport.
            String tripType = charter ? "Charter" : AppState.roundTripFlag == 1 ? "RoundTrip" : AppState.tripKind == 0 ? "FromAirport" : "ToAirport";
            // A logged-out user has no stored id and is sent as customer 0.
            reservationService.validateCoupon(this, promoCode, customerId.isEmpty() ? 0 : Integer.valueOf(customerId), 0,
                    LoginPreferences.getPreference(LoginPreferences.emailKey), AppState.travelDate, 1, tripType);
        }
    }

    // Answer of the promo code check: go on to the fares, ask for a login, or show why the code was refused
    public void handleResponse(String result, String message) {
        // The service's message is shown for every result, including success.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // Success opens the prepared fare screen, Login opens the login screen, and any other
        // result leaves the user on this form.
        if (result.equalsIgnoreCase("Success")) {
            startActivity(fareIntent);
        } else if (result.equalsIgnoreCase("Login")) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    void trackRide() {
        String reservationNo = trackReservationEdit.getText().toString().trim();
        // Needs a numeric reservation number and a last name; the phone field is passed as typed.
        if (!reservationNo.matches("\\d+") || trackLastNameEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.track_ride_blank, Toast.LENGTH_SHORT).show();
            return;
        }
        // The ready button stays hidden until a new tracking request ends in Success.
        arrivedButton.setVisibility(View.GONE);
        reservationService.requestPickupForReservation(this, trackPhoneEdit.getText().toString(),
                Integer.valueOf(reservationNo), trackLastNameEdit.getText().toString().trim(), "");
    }

    public void showRideStatus(String result) {
        if (result.equalsIgnoreCase("Success")) {
            // The message is filled from values the service keeps in static fields on
            // ReservationService after a tracking request.
            rideStatusText.setText(getString(R.string.ride_status_message, ReservationService.reservationId,
                    ReservationService.eta, ReservationService.distance, ReservationService.latitude, ReservationService.longitude));
            arrivedButton.setVisibility(View.VISIBLE);
        } else {
            rideStatusText.setText(result);
        }
    }

    /**
     * Shows the arrival status returned by the service with the waiting time and the two sets of
     * instructions.
     */
    public void showPickupDialog(String status, String wait, String airportInstructions, String endInstructions) {
        new AlertDialog.Builder(this)
                .setTitle(status)
                .setMessage(getString(R.string.arrival_status_message, wait, airportInstructions, endInstructions))
                .setPositiveButton("Ok", null)
                .show();
    }

    public void showError(String message) {
        new AlertDialog.Builder(this).setTitle("Oops...").setMessage(message).setPositiveButton("Ok", null).show();
    }

    /**
     * Builds the drawer menu; the back button is hidden because this is the first screen.
     */
    void setupSideMenu() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        findViewById(R.id.back_img_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.side_menu_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        // Read once when the menu is built; the profile click below keeps using this value until
        // the screen is recreated.
        final boolean loggedOut = LoginPreferences.getPreference(LoginPreferences.customerIdKey).equalsIgnoreCase("");
        TextView userName = (TextView) findViewById(R.id.userName);
        userName.setText(LoginPreferences.getPreference(LoginPreferences.firstNameKey) + " " + LoginPreferences.getPreference(LoginPreferences.lastNameKey));
        userName.setVisibility(loggedOut ? View.GONE : View.VISIBLE);
        findViewById(R.id.profile_image_view).setVisibility(loggedOut ? View.GONE : View.VISIBLE);
        findViewById(R.id.login_img_view).setVisibility(loggedOut ? View.VISIBLE : View.GONE);
        findViewById(R.id.profile_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, loggedOut ? LoginActivity.class : ProfileActivity.class));
            }
        });
        findViewById(R.id.terms_conditions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, TermsConditionActivity.class));
            }
        });
        menuItems = LoginPreferences.getNavigationItems();
        ListView sliderList = (ListView) findViewById(R.id.slider_list);
        sliderList.setAdapter(new SideMenuAdapter(getApplicationContext(), menuItems));
        sliderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are looked up by their displayed text, not by position.
                openMenuItem(menuItems.get(position).getText());
            }
        });
    }

    /**
     * Titles are compared ignoring case; an unknown title only closes the drawer.
     */
    void openMenuItem(String item) {
        drawerLayout.closeDrawer(Gravity.START);
        Class<?> screen = null;
        if (item.equalsIgnoreCase("Payment")) {
            // Marks the user as logged in before opening the payment screen from the menu.
            AppState.isLoggedIn = true;
            screen = RidePaymentActivity.class;
        } else if (item.equalsIgnoreCase("My Trip")) {
            screen = MyReservations.class;
        } else if (item.equalsIgnoreCase("LAX Rideshare")) {
            screen = LaxRideShareWebView.class;
        } else if (item.equalsIgnoreCase("Support & FAQ")) {
            screen = SupportFAQs.class;
        } else if (item.equalsIgnoreCase("Contact Us")) {
            screen = ContactUs.class;
        } else if (item.equalsIgnoreCase("Login/Sign up")) {
            screen = LoginActivity.class;
        } else if (item.equalsIgnoreCase("Change Login")) {
            // In this dialog the positive button means No and the neutral button means Yes; Yes
            // clears every saved login value, opens the login screen and closes this one.
            new AlertDialog.Builder(this)
                    .setTitle("      Do you want to logout?")
                    .setPositiveButton("No", null)
                    .setNeutralButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            App.getAppContext().getSharedPreferences("loginDetails", Context.MODE_PRIVATE).edit().clear().apply();
                            startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                            finish();
                        }
                    }).show();
        }
        if (screen != null) {
            startActivity(new Intent(this, screen));
        }
    }
}
