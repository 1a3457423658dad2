package meltania.reservationapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import webservice.ReservationWebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// Runs the replacement web service for the tests and helps them follow the app from screen to screen.
public final class AppTestSupport {
    /**
     * Shared by all tests in the JVM and started only once, on port 18080.
     */
    private static ReservationWebService server;

    private AppTestSupport() {
    }

    // The web service on this machine, emptied for the test
    public static ReservationWebService server() {
        if (server == null) {
            server = ReservationWebService.start(18080);
        }
        // Reset on every call so that no test sees data left by an earlier one.
        server.reset();
        return server;
    }

    // Runs the main looper until the condition holds (answers of the web service arrive on other threads)
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    // fail throws an AssertionError, which is an Error and not an Exception, so it
                    // passes the catch below unchanged.
                    fail("timed out waiting");
                }
                // Runs the callbacks posted to the main thread, where answers are delivered; the
                // sleep gives the other threads time.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // One more pass runs the work posted together with the change that made the condition
            // true.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // The screen that the given one opened last, started as the app would start it
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // This consumes the intent, so a second call for the same screen finds the next one, or
        // null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built with the captured intent so that the screen gets the extras the app gave it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
