/*
 * Shows one screen by inflating a fixed layout when the activity is created, with no other
 * behavior.
 */
package meltania.reservationapp.views;

import android.app.Activity;
import android.os.Bundle;

import meltania.reservationapp.R;

public class IndexingContentActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android throws if an activity's onCreate never calls the superclass version.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		
	}
}
