/*
 * Screen for entering the outbound flight details of a ride, or a single pickup date and time when
 * the fare is a charter, before moving on to payment or the return-flight form. Values the user
 * enters live in the views while the screen is open. They are copied into the static AppState on
 * back and on continue, and onCreate reads the same AppState fields back to refill the form.
 * Airline, city and arrival-time suggestions come from the shared ReservationService and are bound
 * through loadAirlines, loadCities and loadArrivals, which post to the main thread through a
 * static Handler; loadCities and loadArrivals also hide the overlay that showLoading put up. The
 * pickers write MM/dd/yyyy and hh:mm AM/PM text that later code splits on '/', ':' and whitespace,
 * so those formats have to stay in step.
 */
package meltania.reservationapp.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.AutoCompleteTextView.Validator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import meltania.reservationapp.R;
import meltania.reservationapp.api.ReservationService;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.LoginPreferences;
import meltania.reservationapp.commons.NetworkUtils;
import meltania.reservationapp.commons.StringHolder;
import meltania.reservationapp.menu.SideMenuAdapter;

public class DepartureFlightDetailsActivity extends Activity {
    String selectedDate = "";
    /**
     * Date part of the charter pickup in two-digit MM/dd/yyyy form. The charter dialog's date
     * listener writes it and its OK button reads it, joining it with pickedHour and pickedMinute.
     */
    String travelDate = "";
    String flightTime = "";

    EditText pickUpDateEdit, pickUpTimeEdit, aptSuiteEdit, flightNumberEdit, charterAptSuiteEdit, charterDateTimeEdit;
    LoginPreferences session;
    /**
     * arrivalMode is 0 while the arrival-time list still has to be fetched for the current date
     * and time, and 1 once loadArrivals has bound it; a tap on the arrival field requests times
     * only in mode 0. flightMode is copied from AppState.fareType in onCreate, and the value 2
     * selects the charter layout.
     */
    Integer arrivalMode = 0, flightMode;
    /**
     * 24-hour values from 0 to 23, shared by the charter dialog's time listener and its OK button,
     * which converts them into 12-hour text with an AM or PM suffix.
     */
    int pickedHour, pickedMinute;

    ReservationService store;
    AutoCompleteTextView airlineText, destinationCityText, flightTypeText, arrivalText;
    LinearLayout flightLayoutLayout, flightNoLayout, aptSteLayoutCharter, flightTypeLayout, timeLayout, dateLayout, charterDateTimeLayout;

    /**
     * airlineAdapter stays null until loadAirlines runs, and the airline validator set up in
     * onCreate reads its entries to decide whether typed text is acceptable.
     */
    ArrayAdapter<String> airlineAdapter, cityAdapter, arrivalAdapter;

    TextInputLayout destinationLayout, airlineLayout, arrivalLayout, arrivalLayout2;
    ImageView loadingImage;
    public AnimationDrawable loadingAnimation;
    public Activity activity;

    TextView eventMessageText;

    private DrawerLayout drawerLayout;
    private ListView sliderList;
    private SideMenuAdapter menuAdapter;
    private ActionBarDrawerToggle drawerToggle;
    private List<StringHolder> menuItems;
    /**
     * Static, so a single main-looper Handler is created lazily by whichever load or loading
     * method runs first and is then reused by every instance. Posting through it moves view
     * updates onto the UI thread, whatever thread the caller is on.
     */
    public static Handler handler;

    /**
     * Opens a non-cancelable dialog with a date picker and a time picker for a charter pickup, and
     * writes "MM/dd/yyyy hh:mm AM" text into charterDateTimeEdit. An empty field is first filled
     * with today and the current time, while existing text is split apart to seed both pickers.
     * The listeners only update travelDate and pickedHour/pickedMinute, and the field text changes
     * when OK is pressed. Any exception raised before show, for example from malformed field text,
     * is printed and no dialog appears.
     */
    private void showCharterDateTimePicker() {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Current hour and minute as defaults for the empty-field case; the else branch below
        // replaces them with the time already in the field.
        Calendar calendar = Calendar.getInstance();
        pickedHour = calendar.get(Calendar.HOUR_OF_DAY);
        pickedMinute = calendar.get(Calendar.MINUTE);

        try {
            LayoutInflater inflater = LayoutInflater.from(DepartureFlightDetailsActivity.this);
            View dialogView = inflater.inflate(R.layout.dateandtimepicker_layout, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogView);

            DatePicker datePicker = dialogView.findViewById(R.id.datePicker_charter);
            // The minimum is one second before now, so earlier days cannot be chosen while today
            // stays within range.
            datePicker.setMinDate(System.currentTimeMillis() - 1000);

            TimePicker timePicker = dialogView.findViewById(R.id.timePicker_charter);
            String todayDate = null;

            // Empty field: today's date is built with a two-digit month and day. For example,
            // month index 3 and day 7 give "04/07/" followed by the year, and that text also
            // becomes travelDate.
            if (charterDateTimeEdit.getText().toString().equalsIgnoreCase("")) {
                String m1 = String.valueOf(month + 1);
                String d1 = String.valueOf(day);
                if (month + 1 < 10) {
                    m1 = "0" + String.valueOf(month + 1);
                }
                if (day < 10) {
                    d1 = "0" + String.valueOf(day);
                }
                todayDate = m1 + "/" + d1 + "/" + year;
                travelDate = todayDate;
            } else {
                // Existing text must have three whitespace-separated parts in the form the OK
                // button writes, date, time and AM/PM. Fewer parts make the indexing throw, and
                // the dialog is then not shown.
                String dateandtime = charterDateTimeEdit.getText().toString().toString();
                String[] parts = dateandtime.split("\\s+");
                String datePart = parts[0]; // date
                String timePart = parts[1]; // time
                String timeropticked = parts[2]; // am/pm
                String[] dateparts = datePart.split("/");
                String month_temp = dateparts[0]; // 04
                String date_temp = dateparts[1]; // 23
                String year_temp = dateparts[2]; // 1998
                String timepartcombined = timePart + " " + timeropticked;
                // to24HourTime drops leading zeros, so "08:05 PM" comes back as "20:5". Splitting
                // on ':' gives "20" and "5", which parse to hour 20 and minute 5 for the picker.
                String timedevided = to24HourTime(timepartcombined);
                String[] timepart_temp = timedevided.split(":");
                String hour = timepart_temp[0]; // 04
                String minute = timepart_temp[1]; // 23
                String ampm = timeropticked;
                pickedHour = Integer.parseInt(hour);
                pickedMinute = Integer.parseInt(minute);
                // DatePicker months are zero-based, so the parsed month is reduced by one before
                // init.
                month = Integer.parseInt(month_temp) - 1;
                day = Integer.parseInt(date_temp);
                year = Integer.parseInt(year_temp);
                // setHour and setMinute exist from API 23 on; older releases only offer
                // setCurrentHour and setCurrentMinute, which take the same 24-hour values.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    timePicker.setHour(pickedHour);
                    timePicker.setMinute(pickedMinute);
                } else {
                    timePicker.setCurrentHour(pickedHour);
                    timePicker.setCurrentMinute(pickedMinute);
                }
                // travelDate is rebuilt from the parsed parts, so pressing OK without touching the
                // date keeps the date that was already entered.
                travelDate = month_temp + "/" + date_temp + "/" + String.valueOf(year);
                flightTime = hour + ":" + minute + " " + ampm;
            }

            int seconds = calendar.get(Calendar.SECOND);
            // Only an empty field gets today's date plus the current time. The hour is converted
            // to 12-hour form: hour 0 gives "12 AM", hour 12 gives "12 PM" and hour 13 gives "01
            // PM".
            String am_pm = (pickedHour >= 12) ? "PM" : "AM";
            if (charterDateTimeEdit.getText().toString().equalsIgnoreCase("")) {
                charterDateTimeEdit.setText(todayDate + " " + String.format("%02d:%02d %s", (pickedHour == 12 || pickedHour == 0) ? 12 : pickedHour % 12, pickedMinute, am_pm));
            }

            // init seeds the picker with either the parsed or the current date. The listener keeps
            // travelDate in two-digit MM/dd/yyyy form as the user scrolls, padding single digits,
            // so month index 0 and day 5 become "01/05".
            datePicker.init(year, month, day,
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                            String m1 = String.valueOf(monthOfYear + 1);
                            String d1 = String.valueOf(dayOfMonth);
                            if (monthOfYear + 1 < 10) {
                                m1 = "0" + String.valueOf(monthOfYear + 1);
                            }
                            if (dayOfMonth < 10) {
                                d1 = "0" + String.valueOf(dayOfMonth);
                            }
                            selectedDate = m1 + "/" + d1 + "/" + year;
                            travelDate = m1 + "/" + d1 + "/" + year;
                        }
                    });

            // This listener only records the 24-hour values; the text field is left alone until
            // OK.
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int selHour,
                                          int selMinute) {
                    pickedHour = selHour;
                    pickedMinute = selMinute;
                }
            });

            // Not cancelable, so the dialog closes only through OK, which writes travelDate
            // followed by the converted time. For example, pickedHour 21 and pickedMinute 5 give
            // the time part "09:05 PM".
            dialogBuilder.setCancelable(false).setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            String am_pm = (pickedHour >= 12) ? "PM" : "AM";
                            charterDateTimeEdit.setText(travelDate + " " + String.format("%02d:%02d %s", (pickedHour == 12 || pickedHour == 0) ? 12 : pickedHour % 12, pickedMinute, am_pm));
                        }
                    });
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a date picker for the flight date held in pickUpDateEdit as MM/dd/yyyy. Unlike the
     * charter dialog, every change is written into the field at once, so the OK button has nothing
     * left to do when it is pressed.
     */
    private void showTravelDatePicker() {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        try {
            LayoutInflater inflater = LayoutInflater
                    .from(DepartureFlightDetailsActivity.this);
            View dialogView = inflater.inflate(R.layout.datepicker_layout, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogView);

            DatePicker datePicker = dialogView.findViewById(R.id.datePicker);
            datePicker.setMinDate(System.currentTimeMillis() - 1000);

            // An empty field is filled with today's date in two-digit form before the picker is
            // seeded from it.
            if (pickUpDateEdit.getText().toString().equalsIgnoreCase("")) {
                String m1 = String.valueOf(month + 1);
                String d1 = String.valueOf(day);
                if (month + 1 < 10) {
                    m1 = "0" + String.valueOf(month + 1);
                }
                if (day < 10) {
                    d1 = "0" + String.valueOf(day);
                }
                pickUpDateEdit.setText(m1 + "/" + d1 + "/" + year);
            }
            // Seeds the picker from the field text. split("/") yields month, day and year in that
            // order, so text not shaped like MM/dd/yyyy makes parseInt or the indexing throw, and
            // the dialog is then skipped.
            if (!pickUpDateEdit.getText().toString().trim().equalsIgnoreCase("")) {
                String splitStr[] = pickUpDateEdit.getText().toString().trim()
                        .split("/");
                year = Integer.parseInt(splitStr[2]);
                month = Integer.parseInt(splitStr[0]) - 1;
                day = Integer.parseInt(splitStr[1]);
            }
            // Each scroll of the picker rewrites pickUpDateEdit straight away, padding month and
            // day to two digits.
            datePicker.init(year, month, day,
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                            String m1 = String.valueOf(monthOfYear + 1);
                            String d1 = String.valueOf(dayOfMonth);
                            if (monthOfYear + 1 < 10) {
                                m1 = "0" + String.valueOf(monthOfYear + 1);
                            }
                            if (dayOfMonth < 10) {
                                d1 = "0" + String.valueOf(dayOfMonth);
                            }
                            pickUpDateEdit.setText(m1 + "/" + d1 + "/" + year);
                        }
                    });

            // Not cancelable; OK only closes the dialog because the listener has already written
            // every change.
            dialogBuilder.setCancelable(false).setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    });
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a time picker bound to pickUpTimeEdit, which holds 12-hour "hh:mm AM" text. Existing
     * text seeds the picker, an empty field is filled with the current time, and every change is
     * written straight back to the field in the same 12-hour form.
     */
    private void showFlightTimePicker() {
        try {
            LayoutInflater inflater = LayoutInflater
                    .from(DepartureFlightDetailsActivity.this);
            View dialogView = inflater.inflate(R.layout.timepicker_layout, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogView);

            TimePicker timePicker = dialogView
                    .findViewById(R.id.timePicker1);

            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int seconds = calendar.get(Calendar.SECOND);
            String am_pm = (hour >= 12) ? "PM" : "AM";
            if (!pickUpTimeEdit.getText().toString().equalsIgnoreCase("")) {
                String dateandtime = pickUpTimeEdit.getText().toString();
                // Converts, for example, "08:33 PM" to "20:33". The whitespace split below leaves
                // that value whole, and splitting on ':' then yields hour 20 and minute 33 for the
                // picker.
                String timedevided = to24HourTime(dateandtime);

                String[] parts = timedevided.split("\\s+");
                String timePart = parts[0]; // time
                String[] dateparts = timePart.split(":");
                String hour_temp = dateparts[0]; // 08
                String minute_temp = dateparts[1]; // 33

                Log.d("ampmmm", hour_temp + minute_temp);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    timePicker.setHour(Integer.parseInt(hour_temp));
                    timePicker.setMinute(Integer.parseInt(minute_temp));
                } else {
                    timePicker.setCurrentHour(Integer.parseInt(hour_temp));
                    timePicker.setCurrentMinute(Integer.parseInt(minute_temp));
                }
            }

            // An empty field receives the current clock time in 12-hour form, so 00:15 becomes
            // "12:15 AM".
            if (pickUpTimeEdit.getText().toString().equalsIgnoreCase("")) {
                pickUpTimeEdit.setText(String.format("%02d:%02d %s", (hour == 12 || hour == 0) ? 12 : hour % 12, minute, am_pm));
            }

            // Every change rewrites the field, so the OK button below only closes the dialog.
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int selHour,
                                          int selMinute) {
                    String am_pm = (selHour >= 12) ? "PM" : "AM";
                    pickUpTimeEdit.setText(String.format("%02d:%02d %s", (selHour == 12 || selHour == 0) ? 12 : selHour % 12, selMinute, am_pm));
                }
            });

            dialogBuilder.setCancelable(false).setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    });
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the arrival field, then opens the combined charter date and time picker.
     */
    public void CharterTravelDateTime(View view) {
        try {
            arrivalText.setText("");
            showCharterDateTimePicker();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resetting arrivalMode to 0 and clearing the arrival text makes the next tap on the arrival
     * field fetch fresh times, because the list loaded earlier was built for the previous flight
     * time.
     */
    public void FlightTime(View view) {
        try {
            arrivalMode = 0;
            arrivalText.setText("");
            showFlightTimePicker();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does the same reset as FlightTime, because a new flight date also makes the arrival list
     * loaded earlier stale.
     */
    public void TravelDate(View view) {
        try {
            arrivalMode = 0;
            arrivalText.setText("");
            showTravelDatePicker();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks the name up, ignoring case, in store.airlineNames and returns the entry at the same
     * index of store.airlineIds, so the two lists must stay the same length and order. The loop
     * does not stop at the first hit, so with duplicate names the last match wins. No match
     * returns null.
     */
    public String getAirlineCode(String airlineName) {
        String airlinecode = null;
        for (int i = 0; i < store.airlineNames.size(); i++) {
            if (store.airlineNames.get(i).equalsIgnoreCase(airlineName)) {
                airlinecode = store.airlineIds.get(i);
            }
        }
        return airlinecode;
    }

    /**
     * Binds the airline suggestions to store.airlineNames on the main thread, then asks the
     * service for origin and destination data, with this screen passed along. The loading overlay
     * stays up here; only loadCities and loadArrivals call hideLoading.
     */
    public void loadAirlines() {
        try {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // The adapter and the follow-up request run inside the posted task, so the request
            // starts only after the airline list has been bound.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        airlineAdapter = new ArrayAdapter<String>(DepartureFlightDetailsActivity.this,
                                android.R.layout.simple_dropdown_item_1line, store.airlineNames);
                        airlineText.setAdapter(airlineAdapter);
                        store.requestOriginAndDestination(0, DepartureFlightDetailsActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on the side-menu entry at pos by comparing its trimmed text, ignoring case, with fixed
     * labels; an unmatched label does nothing. Most entries start another screen with the same
     * right-to-left slide animation, and some of them also finish this one. pos must be a valid
     * index into menuItems, or get throws and the catch below prints it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void onMenuItemSelected(int pos) {
        try {
            StringHolder selectedItem = menuItems.get(pos);
            if (selectedItem.getText().trim().equalsIgnoreCase("Home")) {
                Intent mainIntent1 = new Intent(DepartureFlightDetailsActivity.this,
                        HomeActivity.class);
                Bundle translateAnim = ActivityOptions.makeCustomAnimation(
                        getApplicationContext(), R.anim.right_to_left_activity1,
                        R.anim.right_to_left_activity2).toBundle();
                startActivity(mainIntent1, translateAnim);
                AppState.lastSeatCount = 0;
                drawerLayout.closeDrawer(Gravity.START);
            } else if (selectedItem.getText().trim().equalsIgnoreCase("Where is my Ride")) {
            } else if (selectedItem.getText().trim().equalsIgnoreCase("Sign up")) {
                Intent mainIntent = new Intent(DepartureFlightDetailsActivity.this,
                        CreateAccountActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so back
                // from the sign-up screen does not return here.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle translateAnim1 = ActivityOptions.makeCustomAnimation(
                        getApplicationContext(), R.anim.right_to_left_activity1,
                        R.anim.right_to_left_activity2).toBundle();
                startActivity(mainIntent, translateAnim1);
                drawerLayout.closeDrawer(Gravity.START);
                finish();
            } else if (selectedItem.getText().trim().equalsIgnoreCase("My Trips")) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if (selectedItem.getText().trim().equalsIgnoreCase("Support & FAQ")) {
                Intent mainIntent1 = new Intent(DepartureFlightDetailsActivity.this,
                        SupportFAQs.class);
                Bundle translateAnim1 = ActivityOptions.makeCustomAnimation(
                        getApplicationContext(), R.anim.right_to_left_activity1,
                        R.anim.right_to_left_activity2).toBundle();
                startActivity(mainIntent1, translateAnim1);
                finish();
                drawerLayout.closeDrawer(Gravity.START);
            } else if (selectedItem.getText().trim().equalsIgnoreCase("Book a Ride")) {
                Intent mainIntent = new Intent(this,
                        HomeActivity.class);
                Bundle translateAnim1 = ActivityOptions.makeCustomAnimation(
                        getApplicationContext(), R.anim.right_to_left_activity1,
                        R.anim.right_to_left_activity2).toBundle();
                startActivity(mainIntent, translateAnim1);
                AppState.lastSeatCount = 0;
                drawerLayout.closeDrawer(Gravity.START);
            } else if (selectedItem.getText().trim().equalsIgnoreCase("My Trip")) {

                Intent mainIntent1 = new Intent(DepartureFlightDetailsActivity.this,
                        MyReservations.class);
                Bundle translateAnim1 = ActivityOptions.makeCustomAnimation(
                        getApplicationContext(), R.anim.right_to_left_activity1,
                        R.anim.right_to_left_activity2).toBundle();
                startActivity(mainIntent1, translateAnim1);
                drawerLayout.closeDrawer(Gravity.START);
            } else if (selectedItem.getText().trim().equalsIgnoreCase("LAX Rideshare")) {

                Intent mainIntent1 = new Intent(DepartureFlightDetailsActivity.this,
                        LaxRideShareWebView.class);
                Bundle translateAnim1 = ActivityOptions.makeCustomAnimation(
                        getApplicationContext(), R.anim.right_to_left_activity1,
                        R.anim.right_to_left_activity2).toBundle();
                startActivity(mainIntent1, translateAnim1);
                drawerLayout.closeDrawer(Gravity.START);
            } else if (selectedItem.getText().trim().equalsIgnoreCase("Payment")) {
                Intent mainIntent1 = new Intent(DepartureFlightDetailsActivity.this,
                        RidePaymentActivity.class);
                Bundle translateAnim1 = ActivityOptions.makeCustomAnimation(
                        getApplicationContext(), R.anim.right_to_left_activity1,
                        R.anim.right_to_left_activity2).toBundle();
                startActivity(mainIntent1, translateAnim1);
                drawerLayout.closeDrawer(Gravity.START);
                // This entry also sets AppState.isLoggedIn to true; onCreate sets it back to false
                // when this screen is created again.
                AppState.isLoggedIn = true;
            } else if (selectedItem.getText().trim().equalsIgnoreCase("Contact Us")) {
                Intent mainIntent1 = new Intent(DepartureFlightDetailsActivity.this,
                        ContactUs.class);
                Bundle translateAnim1 = ActivityOptions.makeCustomAnimation(
                        getApplicationContext(), R.anim.right_to_left_activity1,
                        R.anim.right_to_left_activity2).toBundle();
                startActivity(mainIntent1, translateAnim1);
                finish();
                drawerLayout.closeDrawer(Gravity.START);
            } else if (selectedItem.getText().trim().equalsIgnoreCase("Change Login")) {
                try {
                    confirmLogout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (selectedItem.getText().trim().equalsIgnoreCase("Login/Sign up")) {
                drawerLayout.closeDrawer(Gravity.START);
                Intent mainIntent = new Intent(DepartureFlightDetailsActivity.this,
                        LoginActivity.class);
                // Same task-clearing flags as the sign-up entry, so the login screen starts a
                // fresh back stack.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle translateAnim = ActivityOptions.makeCustomAnimation(
                        getApplicationContext(), R.anim.right_to_left_activity1,
                        R.anim.right_to_left_activity2).toBundle();
                startActivity(mainIntent, translateAnim);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns, as text, the whole minutes from the current Los Angeles wall-clock time to
     * arrivalTime, negative when arrivalTime is earlier. Both instants are read with the
     * deprecated Date(String) parser in the device's default zone, so the current time is first
     * formatted as Los Angeles local text and parsed again, which makes this a comparison of two
     * wall-clock readings. The format has minute precision, so the seconds of the current time are
     * dropped. On any failure the result is the text "null".
     */
    public String minutesUntil(String arrivalTime) {
        Integer elapsedMinutes = null;
        try {
            String datenow;
            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
            format.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
            System.out.println("" + format.format(new Date()));
            Date endDate = new Date(arrivalTime);
            datenow = format.format(new Date());
            Date currentDate = new Date(datenow);
            // Worked example: now 10:00 AM and arrivalTime 10:45 PM on the same day give a
            // difference of 45,900,000 ms, which is 12 whole hours with 2,700,000 ms left over,
            // that is 45 minutes, so 12 * 60 + 45 = 765 is returned.
            long difference = endDate.getTime() - currentDate.getTime();
            long daysInMilli = 1000 * 60 * 60 * 24;
            long hoursInMilli = daysInMilli / 24;
            long minutesInMilli = hoursInMilli / 60;
            long secondsInMilli = minutesInMilli / 60;

            // total hours, not wrapped at a day
            long elapsedHours = (int) (difference / hoursInMilli);
            difference = difference % hoursInMilli;

            // Java's % keeps the sign of the dividend, so a time 90 minutes in the past gives
            // hours -1 and minutes -30, and their sum, -90, still comes out right.
            long elapsedMinutes1 = (int) (difference / minutesInMilli) % 60;
            difference = difference % minutesInMilli;

            long elapsedSeconds = (int) (difference / secondsInMilli) % 60;

            String timeinhrs = elapsedHours + ":" + elapsedMinutes1 + ":" + elapsedSeconds;
            Log.d("DateTime2", "" + timeinhrs);

            // The hours:minutes:seconds text is split again to get the integers back; the total is
            // hours * 60 + minutes.
            String temp[] = timeinhrs.split(":");
            String hours = temp[0];
            String mins = temp[1];
            Integer.parseInt(temp[2]);
            elapsedMinutes = Integer.parseInt(hours) * 60 + Integer.parseInt(mins);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // String.valueOf of a null Integer gives "null". The continue handler's parseInt then
        // throws, and its outer catch ends that click without a toast.
        return String.valueOf(elapsedMinutes);

    }

    /**
     * Binds the destination-city suggestions to store.originCities on the main thread and then
     * hides the loading overlay, which re-enables the three input fields that showLoading
     * disabled.
     */
    public void loadCities() {
        try {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        cityAdapter = new ArrayAdapter<String>(DepartureFlightDetailsActivity.this,
                                android.R.layout.simple_dropdown_item_1line, store.originCities);
                        destinationCityText.setAdapter(cityAdapter);
                        hideLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts 12-hour "hh:mm a" text to 24-hour "H:m" text without zero padding: "08:05 PM" gives
     * "20:5" and "12:30 AM" gives "0:30". If the text cannot be parsed, the parse error is printed
     * and the method then throws while formatting, leaving it to the caller's own try block.
     */
    public String to24HourTime(String str) {

        Integer date1 = null;
        Integer date2 = null;
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            final SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");

            Date dateObj2 = null;
            try {
                dateObj2 = sdf2.parse(str);
                System.out.println(sdf2.format(dateObj2) + " = "
                        + sdf.format(dateObj2));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String values = sdf.format(dateObj2);
            String parts[] = values.split(":");
            String values1 = parts[0];
            String values2 = parts[1];
            System.out.println("value11>>>>" + values1);
            System.out.println("value22>>>>" + values2);
            date1 = Integer.parseInt(values1);
            date2 = Integer.parseInt(values2);
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }
        // Each part is joined as a plain Integer, which is why single-digit hours and minutes lose
        // their leading zero.
        String finalTime = date1 + ":" + date2;
        return finalTime;
    }

    /**
     * Binds the arrival-time suggestions to store.requestArrivalTimes and opens the dropdown right
     * away. It also sets arrivalMode to 1, so later taps reuse this list instead of fetching
     * again, and hides the overlay that was shown when the fetch began.
     */
    public void loadArrivals() {
        try {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        arrivalAdapter = new ArrayAdapter<String>(DepartureFlightDetailsActivity.this,
                                android.R.layout.simple_dropdown_item_1line, store.requestArrivalTimes);
                        arrivalText.setAdapter(arrivalAdapter);
                        arrivalText.showDropDown();
                        arrivalMode = 1;
                        hideLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows and starts the loader animation and disables the airline, destination and arrival
     * fields until hideLoading reverses each step. Both go through the same handler, so their
     * effects apply in the order the calls were posted. Because the work is posted, calls made
     * inside onCreate take effect only after it returns, when arrivalText and loadingAnimation are
     * already set.
     */
    public void showLoading() {
        try {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadingImage.setVisibility(View.VISIBLE);
                        loadingAnimation.start();
                        airlineText.setEnabled(false);
                        airlineText.setClickable(false);
                        destinationCityText.setEnabled(false);
                        destinationCityText.setClickable(false);
                        arrivalText.setEnabled(false);
                        arrivalText.setClickable(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses every step of showLoading: it hides and stops the animation and re-enables the
     * three fields, again on the main thread.
     */
    public void hideLoading() {
        try {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadingImage.setVisibility(View.GONE);
                        loadingAnimation.stop();
                        airlineText.setEnabled(true);
                        airlineText.setClickable(true);
                        destinationCityText.setEnabled(true);
                        destinationCityText.setClickable(true);
                        arrivalText.setEnabled(true);
                        arrivalText.setClickable(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the header and side menu. The menu button opens the drawer, the list is filled from
     * session.getNavigationItems(), and the header shows either the signed-in user's name and
     * cached photo or a login icon. session must already be set, which onCreate does before
     * calling this.
     */
    public void setupDrawer() {
        LinearLayout back = findViewById(R.id.back_img_layout);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (flightMode == 2){
                        AppState.routeCode = charterAptSuiteEdit.getText().toString();
                        AppState.charterDateTime=charterDateTimeEdit.getText().toString();
                        AppState.aptSuite = aptSuiteEdit.getText().toString();
                    }else {
                        AppState.travelDate=pickUpDateEdit.getText().toString();
                        AppState.aptSuite = aptSuiteEdit.getText().toString();
                        AppState.departureFlightNumber=flightNumberEdit.getText().toString();
                        AppState.tripRegion=flightTypeText.getText().toString();
                        AppState.enteredFlightTime = pickUpTimeEdit.getText().toString();
                        AppState.destinationCity = destinationCityText.getText().toString();
                        AppState.enteredAirline = airlineText.getText().toString();
                        if (AppState.asksPickupTime == 1) {
                            AppState.requestedPickupTime = arrivalText.getText().toString();
                        } else {
                            AppState.requestedArrivalTime = arrivalText.getText().toString();
                        }
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // drawerLayout is kept in a field because the menu handlers and confirmLogout close the
        // drawer through it later.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        LinearLayout menuLayout = findViewById(R.id.side_menu_layout);
        sliderList = (ListView) findViewById(R.id.slider_list);
        menuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    drawerLayout.openDrawer(Gravity.START);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageView profileImageView = findViewById(R.id.profile_image_view);
        ImageView loginImageView = findViewById(R.id.login_img_view);
        // The list and its adapter share menuItems, so a row position maps straight to an entry of
        // this list in onMenuItemSelected.
        menuItems = session.getNavigationItems();
        menuAdapter = new SideMenuAdapter(getApplicationContext(), menuItems);
        menuAdapter.notifyDataSetChanged();
        sliderList.setAdapter(menuAdapter);
        sliderList.setOnItemClickListener(new ListItemClickListener());

        // The toggle's overrides only redraw the options menu when the drawer opens or closes.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerOpened(View drawerView) {
                try {
                    invalidateOptionsMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                try {
                    invalidateOptionsMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        drawerLayout.setDrawerListener(drawerToggle);

        TextView userNameTextView = (TextView) findViewById(R.id.userName);
        userNameTextView.setText(LoginPreferences.getPreference(LoginPreferences.firstNameKey) + " " + LoginPreferences.getPreference(LoginPreferences.lastNameKey));
        // An empty customer id is treated as signed out: the login icon takes the place of the
        // name and photo.
        if (LoginPreferences.getPreference(LoginPreferences.customerIdKey).equalsIgnoreCase("")) {
            profileImageView.setVisibility(View.GONE);
            userNameTextView.setVisibility(View.GONE);
            loginImageView.setVisibility(View.VISIBLE);
        } else {
            profileImageView.setVisibility(View.VISIBLE);
            userNameTextView.setVisibility(View.VISIBLE);
            loginImageView.setVisibility(View.GONE);
            // The photo is decoded from the cached file only when that file exists and a photo URL
            // is stored; otherwise the image view keeps whatever the layout gives it.
            if (NetworkUtils.getProfilePicFile().exists() && !LoginPreferences.getPreference(LoginPreferences.profilePicUrlKey).equalsIgnoreCase("")) {
                Bitmap routeBitmap = BitmapFactory.decodeFile(NetworkUtils.getProfilePicFile().getAbsolutePath());
                profileImageView.setImageBitmap(routeBitmap);
            }
        }
    }

    /**
     * Asks for confirmation with the buttons placed the other way round. The positive slot is
     * labelled No and only closes the drawer and the dialog. The negative slot, labelled Yes,
     * opens the login screen, finishes this one and clears the "loginDetails" preferences.
     */
    public void confirmLogout() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("      Do you want to logout?");
            builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent mainIntent = new Intent(DepartureFlightDetailsActivity.this,
                            LoginActivity.class);
                    Bundle translateAnim = ActivityOptions.makeCustomAnimation(
                            getApplicationContext(), R.anim.right_to_left_activity1,
                            R.anim.right_to_left_activity2).toBundle();
                    startActivity(mainIntent, translateAnim);
                    finish();

                    // clear followed by apply removes every value stored under "loginDetails";
                    // apply updates memory at once and writes to disk in the background.
                    SharedPreferences.Editor staticEditor = App.getAppContext().getSharedPreferences(
                            "loginDetails", Context.MODE_PRIVATE).edit();
                    staticEditor.clear();
                    // Commit the edits!
                    staticEditor.apply();

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards the tapped row position to onMenuItemSelected and prints any exception it raises.
     */
    class ListItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {
                onMenuItemSelected(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Saves what is on screen into AppState so that onCreate, which reads the same fields, refills
     * the form when the screen is opened again. Charter mode keeps only the charter apt/suite
     * text, as routeCode, the charter date-time and the apt/suite field. Flight mode keeps the
     * flight fields as well.
     */
    @Override
    public void onBackPressed() {
        try {
            if (flightMode == 2){
                AppState.routeCode = charterAptSuiteEdit.getText().toString();
                AppState.charterDateTime = charterDateTimeEdit.getText().toString();
                AppState.aptSuite = aptSuiteEdit.getText().toString();
            }else {
                AppState.travelDate=pickUpDateEdit.getText().toString();
                AppState.aptSuite = aptSuiteEdit.getText().toString();
                AppState.departureFlightNumber=flightNumberEdit.getText().toString();
                AppState.tripRegion=flightTypeText.getText().toString();
                AppState.enteredFlightTime = pickUpTimeEdit.getText().toString();
                AppState.destinationCity = destinationCityText.getText().toString();
                AppState.enteredAirline = airlineText.getText().toString();
                // The arrival text goes to requestedPickupTime or requestedArrivalTime depending
                // on AppState.asksPickupTime, matching the field onCreate bound to arrivalText.
                if (AppState.asksPickupTime == 1) {
                    AppState.requestedPickupTime = arrivalText.getText().toString();
                } else {
                    AppState.requestedArrivalTime = arrivalText.getText().toString();
                }
            }
            super.onBackPressed();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the form, chooses the charter or the flight layout from AppState.fareType, refills
     * the fields from AppState, starts the airline load in flight mode, and installs the field,
     * continue and back handlers.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, because the platform rejects window features that
            // are requested after content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_flight_details);
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            session = new LoginPreferences();
            AppState.isLoggedIn = false;

            arrivalMode = 0;
            arrivalMode = 0;

            // This call sets the whole soft-input mode, so it replaces the hidden-state value set
            // just above. ADJUST_RESIZE shrinks the layout while the keyboard is up.
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Bundle extras = getIntent().getExtras();
            Button continue_button = findViewById(R.id.continue_button);
            pickUpDateEdit = (EditText) findViewById(R.id.requested_pickUp_date_edittext);
            flightLayoutLayout = (LinearLayout) findViewById(R.id.flight_layout_layout);
            arrivalLayout = (TextInputLayout) findViewById(R.id.requested_arrival_edittext_layout);
            arrivalLayout2 = (TextInputLayout) findViewById(R.id.requested_arrival_edittext_layout2);
            pickUpTimeEdit = (EditText) findViewById(R.id.requested_pickUp_time_edittext);
            // Not focusable but clickable: these fields get their text from the picker dialogs,
            // not from the keyboard.
            pickUpTimeEdit.setFocusable(false);
            pickUpTimeEdit.setClickable(true);
            pickUpDateEdit.setFocusable(false);
            pickUpDateEdit.setClickable(true);

            aptSuiteEdit = (EditText) findViewById(R.id.apt_ste_txt);
            flightTypeLayout = (LinearLayout)findViewById(R.id.flight_type_layout);


            charterAptSuiteEdit = (EditText) findViewById(R.id.apt_ste_txt_charter);
            charterDateTimeEdit = (EditText) findViewById(R.id.charter_date_time_txt);
            // Same treatment as the flight date and time fields; the charter dialog is the only
            // writer of this text.
            charterDateTimeEdit.setFocusable(false);
            charterDateTimeEdit.setClickable(true);

            dateLayout = (LinearLayout) findViewById(R.id.date_layout);
            flightTypeText= (AutoCompleteTextView) findViewById(R.id.flight_type_txt);

            destinationLayout = (TextInputLayout) findViewById(R.id.desination_layout);
            airlineLayout = (TextInputLayout) findViewById(R.id.airline_layout);

            final TextView versionText = (TextView) findViewById(R.id.version_code);
            TextView termsConditionsText = findViewById(R.id.terms_conditions);
            termsConditionsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent termsConditionsIntent = new Intent(DepartureFlightDetailsActivity.this, TermsConditionActivity.class);
                        startActivity(termsConditionsIntent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            String serviceUrl = getResources().getString(R.string.service_url);
            String versionName = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0).versionName;
            versionText.setText("v" + versionName);

            // Defaults the date field to today in MM/dd/yyyy, the form showTravelDatePicker splits
            // on '/'. A saved AppState.travelDate replaces it later in flight mode.
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            String strDate = format.format(new Date());
            pickUpDateEdit.setText(strDate);

            aptSteLayoutCharter = (LinearLayout) findViewById(R.id.apt_ste_layout_charter);
            destinationCityText = (AutoCompleteTextView) findViewById(R.id.desination_city_txt);
            // A threshold of 1 shows suggestions after a single typed character.
            destinationCityText.setThreshold(1);

            eventMessageText = (TextView) findViewById(R.id.event_message_edit_text);
            flightNoLayout = (LinearLayout) findViewById(R.id.flight_no);
            timeLayout = (LinearLayout) findViewById(R.id.time_layout);

            charterDateTimeLayout = (LinearLayout) findViewById(R.id.charter_date_time_layout);
            airlineText = (AutoCompleteTextView) findViewById(R.id.autocompleteteairlinetxt);
            airlineText.setThreshold(1);
            final TextView tTittle = (TextView) findViewById(R.id.tTitle);
            setupDrawer();

            LinearLayout profileLayout  = findViewById(R.id.profile_layout);
            profileLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent profileIntent = new Intent(DepartureFlightDetailsActivity.this, ProfileActivity.class);
                        startActivity(profileIntent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // AutoCompleteTextView runs this validator when the field loses focus. isValid accepts
            // only text that matches an airline in the adapter exactly, case included. Otherwise
            // fixText shows a toast, and its null result empties the field.
            airlineText.setValidator(new Validator() {

                @Override
                public CharSequence fixText(CharSequence arg0) {
                    Toast.makeText(DepartureFlightDetailsActivity.this, R.string.wrong_airline_error_message, Toast.LENGTH_SHORT).show();
                    return null;
                }

                @Override
                public boolean isValid(CharSequence test) {
                    boolean valid = false;
                    String input = String.valueOf(test);
                    // Every entry is checked; valid turns true on any exact match and never goes
                    // back to false.
                    for (int i = 0; i < airlineAdapter.getCount(); i++) {
                        try {

                            if (input.compareTo((airlineAdapter.getItem(i)
                                    .toString())) == 0) {
                                valid = true;
                                Log.d("return", input);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return valid;
                }

            });


            flightNumberEdit = (EditText) findViewById(R.id.flight_notxt);
            final TextView locationText = (TextView) findViewById(R.id.location_textview);
            final TextView airportNameText = (TextView) findViewById(R.id.airport_text);


            // With no transformation method the flight number is shown exactly as typed.
            flightNumberEdit.setTransformationMethod(null);
            aptSuiteEdit.setText(AppState.aptSuite);
            aptSuiteEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            charterAptSuiteEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            airlineText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            loadingImage = (ImageView) findViewById(R.id.loading_img);
            loadingImage.setBackgroundResource(R.drawable.loaderimage);
            loadingImage.setBackgroundResource(R.drawable.loaderimage);
            // The background set just above is an AnimationDrawable, which showLoading and
            // hideLoading start and stop.
            loadingAnimation = (AnimationDrawable) loadingImage
                    .getBackground();

            loadingImage.setVisibility(View.GONE);
            activity = this;

            // Shared service instance. Storing this screen in its departureDetailsView field gives
            // the service a reference to the screen.
            store = ReservationService.getInstance(this);
            store.departureDetailsView = this;

            // AppState.asksPickupTime decides which of the two arrival fields is shown and bound
            // to arrivalText, and the AppState value for the other kind is cleared. arrivalText
            // has to be assigned here, because the listeners below and the posted loading tasks
            // use it.
            if (AppState.asksPickupTime == 1) {
                try {
                    arrivalLayout2.setVisibility(View.VISIBLE);
                    arrivalText = (AutoCompleteTextView) findViewById(R.id.requested_arrival_edittext2);
                    arrivalText.setText(AppState.requestedPickupTime);
                    AppState.requestedArrivalTime = "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    arrivalLayout.setVisibility(View.VISIBLE);
                    arrivalText = (AutoCompleteTextView) findViewById(R.id.requested_arrival_edittext);
                    AppState.requestedPickupTime = "";
                    arrivalText.setText(AppState.requestedArrivalTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Permits everything under StrictMode for this thread, so disk or network work done
            // from the UI-thread handlers here is not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            airlineText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        airlineText.showDropDown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            flightTypeText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        flightTypeText.showDropDown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            destinationCityText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        destinationCityText.showDropDown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // In onCreate, value 2 shows the charter form and any other value shows the flight
            // form. The continue handler instead tests for 0 or 1 and sends every other value down
            // the charter path.
            flightMode = AppState.fareType;

            try {
                // Charter mode hides the flight, airline, destination and arrival inputs, shows
                // the charter date-time and apt/suite fields, and restores their saved values.
                if (flightMode == 2) {
                    dateLayout.setVisibility(View.GONE);
                    charterDateTimeLayout.setVisibility(View.VISIBLE);
                    tTittle.setText(R.string.set_pickup_time);
                    locationText.setText(AppState.pickupLocation);
                    airportNameText.setText(AppState.dropoffLocation);
                    airlineLayout.setVisibility(View.GONE);
                    flightNoLayout.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.GONE);
                    flightTypeLayout.setVisibility(View.GONE);

                    destinationLayout.setVisibility(View.GONE);
                    arrivalLayout.setVisibility(View.GONE);
                    arrivalLayout2.setVisibility(View.GONE);
                    aptSteLayoutCharter.setVisibility(View.VISIBLE);
                    charterAptSuiteEdit.setText(AppState.routeCode);
                    charterDateTimeEdit.setText(AppState.charterDateTime);
                } else {
                    try {
                        // The overlay goes up before the airline request; the fields it disables
                        // come back once loadCities or loadArrivals calls hideLoading.
                        showLoading();
                        tTittle.setText(R.string.to_airport_title);
                        airportNameText.setText(AppState.dropoffLocation);
                        locationText.setText(AppState.pickupLocation);
                        store.requestAirlines(0, this);
                        airlineText.setText(AppState.enteredAirline);
                        // Today's default date is kept unless an earlier visit saved a date.
                        if (!AppState.travelDate.equalsIgnoreCase("")){
                            pickUpDateEdit.setText(AppState.travelDate);
                        }
                        aptSuiteEdit.setText(AppState.aptSuite);
                        flightNumberEdit.setText(AppState.departureFlightNumber);
                        flightTypeText.setText(AppState.tripRegion);
                        pickUpTimeEdit.setText(AppState.enteredFlightTime);
                        destinationCityText.setText(AppState.destinationCity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Next on the apt/suite field moves focus to the airline field. The listener returns
            // true for every editor action, so it consumes them all.
            aptSuiteEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    {
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            aptSuiteEdit.clearFocus();
                            airlineText.requestFocus();
                        }
                    }
                    return true;
                }
            });

            // Arrival times depend on the flight date and time, so both fields must be filled
            // first, each with its own toast. In mode 0 the times are requested for the
            // "MM/dd/yyyy hh:mm AM" text built from those fields. Once loadArrivals has set mode
            // 1, the list already loaded is shown again.
            arrivalText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (pickUpDateEdit.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(DepartureFlightDetailsActivity.this, R.string.select_Travel_date_first, Toast.LENGTH_LONG).show();
                        } else if (pickUpTimeEdit.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(DepartureFlightDetailsActivity.this, R.string.select_flight_time_first, Toast.LENGTH_LONG).show();
                        } else if (arrivalMode == 0) {
                            showLoading();
                            // Flight type code is "0" for Domestic and "1" for any other text,
                            // including an empty field.
                            if (flightTypeText.getText().toString().equalsIgnoreCase("Domestic")){
                              AppState.flightTypeCode =  "0";
                            }else {
                              AppState.flightTypeCode =  "1";
                            }
                            store.requestArrivalTime(DepartureFlightDetailsActivity.this, pickUpDateEdit.getText().toString() + " " + pickUpTimeEdit.getText().toString(), AppState.flightTypeCode, AppState.serviceId, AppState.pickupLocation, AppState.dropoffLocation);
                        } else {
                            arrivalText.showDropDown();
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });


            // flight number field: "next" hides the keyboard and moves on to the destination city
            flightNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    {

                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            flightNumberEdit.clearFocus();
                            InputMethodManager inputManager = (InputMethodManager) DepartureFlightDetailsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(flightNumberEdit.getWindowToken(), 0);
                            flightNumberEdit.clearFocus();
                            destinationCityText.requestFocus();
                        }
                    }
                    return true;
                }
            });

            // Modes 0 and 1 check the flight form, require a network connection, and require the
            // flight to be at least AppState.minFlightHours away before saving everything to
            // AppState and moving on. Other modes check the charter date-time against the same
            // limit. At most one toast is chosen, and it is shown at the end.
            continue_button.setOnClickListener(new OnClickListener() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {
                    Toast toast = null;
                    try {
                        if ((flightMode == 0) || (flightMode == 1)) {
                            String newdate = null;
                            if (NetworkUtils.hasNetworkConnection() && NetworkUtils.isInternetAvailable(App.getAppContext())) {
                                // The arrival choice is saved before validation, so it is kept in
                                // AppState even when a later check fails. newdate is set only in
                                // this branch.
                                if (!arrivalText.getText().toString().equalsIgnoreCase("")) {
                                    newdate = pickUpDateEdit.getText().toString() + " " + pickUpTimeEdit.getText().toString();
                                    if (arrivalText.getText().toString().contains("Suggested")) {
                                        // A suggested entry keeps only the text before its first
                                        // '('. Pattern.quote is needed because split takes a
                                        // regex, in which a bare "(" is an unclosed group and
                                        // throws.
                                        String[] temp = arrivalText.getText().toString().split(Pattern.quote("("));
                                        if (AppState.asksPickupTime != 1) {
                                            AppState.requestedArrivalTime = temp[0];
                                        } else {
                                            AppState.requestedPickupTime = temp[0];
                                        }
                                    } else {
                                        if (AppState.asksPickupTime != 1) {
                                            AppState.requestedArrivalTime = arrivalText.getText().toString();
                                        } else {
                                            AppState.requestedPickupTime = arrivalText.getText().toString();
                                        }
                                    }
                                }

                                // The checks run in this order, and only the first blank field
                                // gets a toast.
                                if (pickUpDateEdit.getText().toString().equalsIgnoreCase("")) {
                                    toast = Toast.makeText(
                                            DepartureFlightDetailsActivity.this,
                                            R.string.date_blank_txt, Toast.LENGTH_SHORT);
                                } else if (locationText.getText().toString().equalsIgnoreCase("")) {
                                    toast = Toast.makeText(
                                            DepartureFlightDetailsActivity.this,
                                            R.string.location_blank_txt, Toast.LENGTH_SHORT);
                                } else if (airportNameText.getText().toString().equalsIgnoreCase("")) {
                                    toast = Toast.makeText(
                                            DepartureFlightDetailsActivity.this,
                                            R.string.airport_blank_txt, Toast.LENGTH_SHORT);
                                } else if (airlineText.getText().toString().equalsIgnoreCase("")) {
                                    toast = Toast.makeText(
                                            DepartureFlightDetailsActivity.this,
                                            R.string.airline_blank_txt, Toast.LENGTH_SHORT);
                                } else if (pickUpTimeEdit.getText().toString().equalsIgnoreCase("")) {
                                    toast = Toast.makeText(
                                            DepartureFlightDetailsActivity.this,
                                            R.string.flight_time_blank_txt, Toast.LENGTH_SHORT);
                                } else if (arrivalText.getText().toString().equalsIgnoreCase("")) {
                                    toast = Toast.makeText(
                                            DepartureFlightDetailsActivity.this,
                                            R.string.arrival_time_blank_txt, Toast.LENGTH_SHORT);
                                } else {
                                    // newdate is non-null here, because an empty arrival field is
                                    // stopped by the check above. With minFlightHours 8 the limit
                                    // is 480 minutes, so a flight 765 minutes away passes and one
                                    // 300 minutes away gets the toast.
                                    String totalTime = minutesUntil(newdate);
                                    int totaltime = Integer.parseInt(totalTime);
                                    int totaltime2 = AppState.minFlightHours * 60;
                                    if (totaltime >= totaltime2) {
                                        if (arrivalText.getText().toString().contains("Suggested")) {
                                            String[] tst = arrivalText.getText().toString().split(Pattern.quote("("));
                                            if (AppState.asksPickupTime != 1) {
                                                AppState.requestedArrivalTime = tst[0];
                                            } else {
                                                AppState.requestedPickupTime = tst[0];
                                            }
                                        } else {
                                            if (AppState.asksPickupTime != 1) {
                                                AppState.requestedArrivalTime = arrivalText.getText().toString();
                                            } else {
                                                AppState.requestedPickupTime = arrivalText.getText().toString();
                                            }
                                        }
                                        // An empty flight type leaves flightTypeCode and
                                        // tripCategory at their earlier values.
                                        if (!flightTypeText.getText().toString().equalsIgnoreCase("")){
                                            if (flightTypeText.getText().toString().equalsIgnoreCase("Domestic")) {
                                                AppState.flightTypeCode = "0";
                                                AppState.tripCategory = "Domestic";
                                            } else {
                                                AppState.flightTypeCode = "1";
                                                AppState.tripCategory = "International";
                                            }
                                        }
                                        AppState.departureFlightTime = pickUpDateEdit.getText().toString() + " " + pickUpTimeEdit.getText().toString();
                                        AppState.departureFlightNumber = flightNumberEdit.getText().toString();
                                        AppState.airlineName = airlineText.getText().toString();
                                        // String.valueOf turns a missing code from getAirlineCode
                                        // into the text "null".
                                        AppState.airlineCode = String.valueOf(getAirlineCode(airlineText.getText().toString()));
                                        AppState.aptSuite = aptSuiteEdit.getText().toString();
                                        AppState.routeCode = charterAptSuiteEdit.getText().toString();
                                        AppState.enteredFlightTime = pickUpTimeEdit.getText().toString();
                                        Log.d("flight_details", AppState.departureFlightTime + AppState.enteredAirline + AppState.airlineCode);
                                        AppState.destinationCity = destinationCityText.getText().toString();
                                        // roundTripFlag 0 opens payment and 1 opens the
                                        // return-flight form. With any other value no screen opens
                                        // and no toast is set.
                                        if (AppState.roundTripFlag == 0) {
                                            try{
                                                AppState.travelDate=pickUpDateEdit.getText().toString();
                                                Intent charterRideIntent = new Intent(DepartureFlightDetailsActivity.this, RidePaymentActivity.class);
                                                Bundle activityChoosed = ActivityOptions.makeCustomAnimation(
                                                        getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                                                startActivity(charterRideIntent, activityChoosed);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                        if (AppState.roundTripFlag == 1) {
                                            try {
                                                AppState.travelDate=pickUpDateEdit.getText().toString();
                                                Intent charterIntent = new Intent(DepartureFlightDetailsActivity.this, ArrivalFlightDetailsActivity.class);
                                                Bundle activityChoosed = ActivityOptions.makeCustomAnimation(
                                                        getApplicationContext(), R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();
                                                startActivity(charterIntent, activityChoosed);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        toast = Toast.makeText(
                                                DepartureFlightDetailsActivity.this,
                                                "Selected time should  be more than 8 hours from now", Toast.LENGTH_SHORT);
                                    }
                                }
                            } else {
                                toast = Toast.makeText(
                                        DepartureFlightDetailsActivity.this,
                                        R.string.internet_unavailable_error, Toast.LENGTH_SHORT);
                            }
                        } else {
                            // Charter path: only the date-time field is required, and it needs no
                            // network check.
                            if (charterDateTimeEdit.getText().toString().equalsIgnoreCase("")) {
                                toast = Toast.makeText(
                                        DepartureFlightDetailsActivity.this,
                                        R.string.charter_date_time_blank, Toast.LENGTH_SHORT);
                            } else {
                                // Charter text has the "MM/dd/yyyy hh:mm AM" form, which
                                // minutesUntil reads with Date(String). A value it cannot read
                                // gives "null", which makes parseInt throw into the outer catch.
                                String totalTime = minutesUntil(charterDateTimeEdit.getText().toString());
                                int totaltime = Integer.parseInt(totalTime);
                                int totaltime2 = AppState.minFlightHours * 60;
                                if (totaltime >= totaltime2) {
                                    try {
                                        Log.e("flighttypeeeee", String.valueOf(AppState.flightTypeCode));
                                        AppState.aptSuite = aptSuiteEdit.getText().toString();
                                        AppState.routeCode = charterAptSuiteEdit.getText().toString();
                                        AppState.charterDateTime = charterDateTimeEdit.getText().toString();
                                        AppState.travelDate=pickUpDateEdit.getText().toString();
                                        Intent con = new Intent(DepartureFlightDetailsActivity.this, RidePaymentActivity.class);
                                        startActivity(con);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    toast = Toast.makeText(
                                            DepartureFlightDetailsActivity.this,
                                            "Selected time should  be more than 8 hours from now", Toast.LENGTH_SHORT);
                                }
                            }
                        }

                        // no toast is set once the next screen has been opened
                        if (toast != null) {
                            toast.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Tapping the header back area takes the same path as the system back key, including
            // the AppState save.
            LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_img_layout);
            backLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Only these two labels are offered; the handlers map "Domestic" to flight type code 0
            // and everything else to 1.
            String flightTypes[] = {"Domestic", "International"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, flightTypes);
            flightTypeText.setAdapter(adapter);
            // A tap anywhere on the flight-type row opens the list, not just a tap on the text
            // field.
            flightTypeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    flightTypeText.showDropDown();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
