/*
 * Shows the airport names held by the ReservationService singleton in a plain list. A tap returns
 * the row's position as the "airportIndex" extra with RESULT_OK and closes the screen. The back
 * button closes the screen without setting a result, so the caller gets RESULT_CANCELED.
 */
package meltania.reservationapp.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import meltania.reservationapp.R;
import meltania.reservationapp.api.ReservationService;
import meltania.reservationapp.commons.App;

// Lists the airports the service answered with; the chosen one's index goes back to the caller.
public class AirportSearchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_airport_search);
        App.setCurrentActivity(this);
        ((TextView) findViewById(R.id.tTitle)).setText(R.string.select_airport_title);
        findViewById(R.id.back_img_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView airportList = (ListView) findViewById(R.id.airport_list);
        // The returned index is a position in airportLongNames, so the caller must read it from
        // that same list.
        airportList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                ReservationService.getInstance(this).airportLongNames));
        airportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("airportIndex", position));
                finish();
            }
        });
    }
}
