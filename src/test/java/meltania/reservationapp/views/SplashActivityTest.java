/*
 * Robolectric tests of the splash screen. One checks that it starts HomeActivity once its pause
 * ends. The other checks that, while shown, it writes the app's entry to FirebaseAppIndex and
 * starts a user action in FirebaseUserActions, ending that action when stopped.
 */
package meltania.reservationapp.views;

import android.content.Intent;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static meltania.reservationapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void opensHomeAfterTheSplashPause() {
        final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // A one-slot array lets the lambda store the started intent, because a local the lambda
        // captures must be effectively final; waitFor polls until the splash has started
        // something.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void indexesTheAppAndRecordsTheViewWhileShown() {
        List<Action> running = FirebaseUserActions.getInstance().getStarted();
        int before = running.size();  // the stand-in outlives a test; other splash screens may still be shown
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("Coastline Transit", FirebaseAppIndex.getInstance().getIndex().get("https://www.coastline-transit.example").name);
        // The splash must append exactly one action to the end of the live list, equal to the one
        // buildAction makes, and stopping must remove it again.
        assertEquals(before + 1, running.size());
        assertEquals(splash.get().buildAction(), running.get(before));

        splash.stop();
        assertEquals(before, running.size());
    }
}
