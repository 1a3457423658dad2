/*
 * Shows the booking confirmation from three Intent extras (reservationNo, date and email), with
 * the number and the e-mail wrapped in string resources such as "Your reservation number is
 * 50001". It also offers a way back to the home screen.
 */
package meltania.reservationapp.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.App;

// Confirms the booking: reservation number, date and the e-mail the confirmation goes to.
public class ThankYouActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_thank_you);
        App.setCurrentActivity(this);
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.reservation_no_txt)).setText(getString(R.string.reservation_number_message, extras.getString("reservationNo")));
        ((TextView) findViewById(R.id.reservation_date_txt)).setText(extras.getString("date"));
        ((TextView) findViewById(R.id.confirmation_email_txt)).setText(getString(R.string.confirmation_email_message, extras.getString("email")));
        findViewById(R.id.home_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThankYouActivity.this, HomeActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the task before HomeActivity starts,
                // so Back from home cannot return here or to the booking screens behind this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
