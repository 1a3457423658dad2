/*
 * Shows the terms screen under a title bar whose back button finishes the activity. On creation,
 * the activity registers itself with App as the current activity.
 */
package meltania.reservationapp.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.App;

// Shows the terms of service.
public class TermsConditionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the title must happen before setContentView adds any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_terms_condition);
        App.setCurrentActivity(this);
        ((TextView) findViewById(R.id.tTitle)).setText(R.string.terms_title);
        findViewById(R.id.back_img_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
