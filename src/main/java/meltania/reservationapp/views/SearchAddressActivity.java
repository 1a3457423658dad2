/*
 * Lets the user type an address, shows Places autocomplete predictions in a list, and returns the
 * chosen place's coordinates and address to the starting activity as its result. onCreate sets up
 * the input field, the list and the back button, then creates the Places client and builds the
 * adapter that holds it. Each text change is sent to the adapter's filter, and a tapped row comes
 * back through onPredictionClicked. That method fetches the place details and finishes with a
 * result code read from the "RequestCode" extra, so the starting intent must carry its extras.
 */
package meltania.reservationapp.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.NetworkUtils;

/**
 * Registers itself as the adapter's PlaceSelectListener, so a tap on a prediction row calls back
 * into onPredictionClicked.
 */
public class SearchAddressActivity extends AppCompatActivity implements PlacesAdapter.PlaceSelectListener {

    private RecyclerView searchList;

    private GoogleApiClient apiClient;

    private AutoCompleteTextView searchInput;
    private LocationRequest locationRequest;
    String requestCode;
    TextView errorView;

    PlacesClient placesClient;
    PlacesAdapter placesAdapter;
    LinearLayoutManager layoutManager;

    /**
     * Builds the adapter around whatever placesClient holds at call time; onCreate calls it last,
     * after the client exists, replacing the adapter made earlier in onCreate.
     */
    private void initAdapter() {
        placesAdapter = new PlacesAdapter(
                this,
                placesClient,
                R.layout.view_placesearch);
    }

    /**
     * Fetches only the ID, name, LatLng and address fields of the tapped prediction, so only those
     * can be read from the returned Place. A null list does nothing, and an exception thrown
     * before the fetch starts, such as a bad position or missing extras, is printed and swallowed.
     */
    @Override
    public void onPredictionClicked(ArrayList<AutocompletePrediction> prediction, int position) {
        try {
            if (prediction != null) {
                final String placeId = String.valueOf(prediction.get(position).getPlaceId());
                Bundle b = getIntent().getExtras();
                // The code is read as a string and parsed only on success, for example "5" gives
                // setResult(5, intent); a non-numeric value throws inside the success callback, is
                // printed there, and the activity stays open with no result.
                requestCode = b.getString("RequestCode");
                final FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS)).build();
                placesClient.fetchPlace(request).addOnSuccessListener(response -> {
                            final Place place = response.getPlace();
                            try {
                                System.out.println(prediction);
                                Intent intent = new Intent();
                                // Coordinates travel as strings, so a latitude of 12.5 arrives as
                                // "12.5" and the receiver must parse it back.
                                intent.putExtra("latitude", String.valueOf(place.getLatLng().latitude));
                                intent.putExtra("longitude", String.valueOf(place.getLatLng().longitude));
                                intent.putExtra("address", String.valueOf(place.getAddress()));
                                setResult(Integer.parseInt(requestCode), intent);
                                finish();
                                // finish only schedules the close, so searchInput and its window
                                // token still exist here for hiding the keyboard.
                                InputMethodManager inputManager = (InputMethodManager)
                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                if (exception instanceof ApiException) {
                                    final ApiException apiException = (ApiException) exception;
                                    final int statusCode = apiException.getStatusCode();
                                }
                                // Any fetch failure shows the exception message in a short toast
                                // and leaves the screen open for another choice.
                                Toast.makeText(SearchAddressActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_search_address);

        App.setCurrentActivity(this);

        searchInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        // Asks for the keyboard to be shown when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Sets the text view's own dropdown threshold to two characters; the adapter filter below
        // runs on any non-empty text.
        searchInput.setThreshold(2);
        searchList = (RecyclerView) findViewById(R.id.list_search);
        layoutManager = new LinearLayoutManager(this);
        searchList.setLayoutManager(layoutManager);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.setSelection(searchInput.getText().length());
        // The posted runnable runs after onCreate returns, by which time initAdapter has replaced
        // placesAdapter, so the list receives the adapter holding the created client along with
        // focus and the keyboard.
        searchInput.post(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(searchInput, 0);
                searchList.swapAdapter(placesAdapter, true);
            }
        });
        final String latLong = getIntent().getExtras().getString("currentLocation");

        placesAdapter = new PlacesAdapter(
                SearchAddressActivity.this, placesClient, R.layout.view_placesearch);
        ImageView backButton = (ImageView) findViewById(R.id.back_img);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Each edit checks the network first; when offline it only shows a toast and
                    // the list keeps its previous results.
                    if (!NetworkUtils.isInternetAvailable(SearchAddressActivity.this)) {
                        Toast.makeText(SearchAddressActivity.this, R.string.internet_unavailable_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (placesAdapter != null) {
                        // Re-attaching on every edit keeps the list bound to the current adapter;
                        // the true flag drops the views it already holds.
                        searchList.swapAdapter(placesAdapter, true);
                    }
                    // Filters on the whole current text, so typing "Ma" filters on "Ma"; clearing
                    // the field runs no filter and leaves the last predictions shown.
                    if (!s.toString().equals("")) {
                        placesAdapter.getFilter().filter(s);
                    } else if (!apiClient.isConnected()) {
                        Log.e("", "NOT CONNECTED");
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The key comes from string resources; when it is empty onCreate returns here, so
        // placesClient stays null and initAdapter never runs.
        String apiKey = getString(R.string.api_key);
        if (apiKey.isEmpty()) {
            errorView.setText(getString(R.string.error_date_not_valid));
            return;
        }

        // Setup Places Client
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), apiKey);
        }
        placesClient = Places.createClient(this);
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_LOW_POWER);
        initAdapter();
    }

}
