/*
 * Shows a full-screen splash, waits about two seconds on a background thread, then opens
 * HomeActivity and closes itself. It also starts Crashlytics, registers itself with App, and
 * reports an app-indexing view action that begins in onStart and ends in onStop. onDestroy
 * interrupts the timer, so leaving the splash early skips the launch.
 */
package meltania.reservationapp.views;

import io.fabric.sdk.android.Fabric;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.App;

public class SplashActivity extends AppCompatActivity {
    GoogleApiClient apiClient;
    Thread splashTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Fabric.with(this, new Crashlytics());
            setContentView(R.layout.activity_splash);
            apiClient = new GoogleApiClient.Builder(this).addApi(com.google.android.gms.appindexing.AppIndex.API).build();

            App.setCurrentActivity(this);
            // Start timer and launch main activity; leaving the splash stops the timer
            splashTimer = new Thread() {
                @Override
                public void run() {
                    try {
                        int waited = 0;
                        // Splash screen pause time
                        while (waited < 2000) {
                            sleep(100);
                            waited += 100;
                        }
                        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        finish();
                    }
                }
            };
            splashTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();
    }


    String indexingTag = "App Indexing API:";

    /**
     * Builds a view action with a fixed name and URL; onStart and onStop each call this, getting
     * separate objects with the same values.
     */
    public Action buildAction() {
        return Actions.newView("Coastline Transit", "https://www.coastline-transit.example");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Publishes an indexable entry whose name and URL match the action started next.
        FirebaseAppIndex.getInstance().update(new Indexable.Builder().setName("Coastline Transit").setUrl("https://www.coastline-transit.example").build());
        FirebaseUserActions.getInstance().start(buildAction());
    }

    @Override
    public void onStop() {

        FirebaseUserActions.getInstance().end(buildAction());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // splashTimer stays null if onCreate threw before the thread was assigned.
        if (splashTimer != null) {
            splashTimer.interrupt();
        }
        super.onDestroy();
    }

}
