/*
 * Tests the password-reset screen under Robolectric against a server started before each test. A
 * registered email gets a confirmation toast and returns to login, an unknown one shows the
 * server's error, and blank or malformed input is answered right after the click.
 */
package meltania.reservationapp.views;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import meltania.reservationapp.R;

import static meltania.reservationapp.AppTestSupport.server;
import static meltania.reservationapp.AppTestSupport.waitFor;
import static meltania.reservationapp.views.CreateAccountActivityTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    @Before
    public void startServer() {
        server();
    }

    static ForgotPasswordActivity requestReset(String email) {
        ForgotPasswordActivity screen = Robolectric.setupActivity(ForgotPasswordActivity.class);
        ((EditText) screen.findViewById(R.id.enter_email_edittext)).setText(email);
        // Toasts are cleared just before the click, so the latest toast can only be this request's
        // answer.
        ShadowToast.reset();
        screen.findViewById(R.id.reset_passward_btn).performClick();
        return screen;
    }

    @Test
    public void knownEmailGetsTheResetMessageAndGoesBackToLogin() {
        // Registers the email through the sign-up screen first, so the reset request names a known
        // account.
        signUp("ann@example.com", "secret1");

        ForgotPasswordActivity screen = requestReset("ann@example.com");
        // peek keeps the intent queued for getNextStartedActivity below.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals("A password reset link has been sent to ann@example.com", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownEmailShowsTheServiceError() {
        ForgotPasswordActivity screen = requestReset("nobody@example.com");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Email address not registered", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void blankAndInvalidEmailsAreAnsweredWithTheirMessages() {
        requestReset(" ");
        // A single space counts as blank. These answers are read with no wait, right after the
        // click.
        assertEquals("Email address can not be blank", ShadowToast.getTextOfLatestToast());
        // An address that ends at the @ is rejected as invalid.
        requestReset("ann@");
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
    }
}
