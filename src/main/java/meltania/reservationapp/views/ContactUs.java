/*
 * Shows a fixed contact screen under a title bar whose back button finishes the activity. On
 * creation, the activity registers itself with App as the current activity.
 */
package meltania.reservationapp.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.App;

// Shows how to reach the company; phone numbers and e-mail addresses are links.
public class ContactUs extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, which adds content and would make it throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact_us);
        App.setCurrentActivity(this);
        ((TextView) findViewById(R.id.tTitle)).setText(R.string.contact_us_title);
        findViewById(R.id.back_img_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
