/*
 * Drives the sign-up screen under Robolectric against a server started before every test, filling
 * its fields and pressing next as a user would. fillAndSubmit is the shared entry point. signUp
 * builds on it to register an account, and other test classes reuse signUp to get an email that is
 * already taken. The tests read the outcome from the started activity, the latest toast and the
 * stored login preferences. Toasts are reset before any step whose message is awaited, so an
 * earlier toast cannot end the wait.
 */
package meltania.reservationapp.views;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.LoginPreferences;

import static meltania.reservationapp.AppTestSupport.server;
import static meltania.reservationapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {
    @Before
    public void startServer() {
        server();
    }

    // Fills the sign-up form as a user would and presses "next"
    static CreateAccountActivity fillAndSubmit(String first, String last, String email, String password,
                                               String phone, boolean agree) {
        CreateAccountActivity screen = Robolectric.setupActivity(CreateAccountActivity.class);
        ((EditText) screen.findViewById(R.id.first_name_edittext)).setText(first);
        ((EditText) screen.findViewById(R.id.last_name_edittext)).setText(last);
        ((EditText) screen.findViewById(R.id.Email_address_edittext)).setText(email);
        ((EditText) screen.findViewById(R.id.password_edittext)).setText(password);
        ((EditText) screen.findViewById(R.id.mobile_number_edittext)).setText(phone);
        ((CheckBox) screen.findViewById(R.id.i_agree_checkbox)).setChecked(agree);
        screen.findViewById(R.id.next_button).performClick();
        return screen;
    }

    // Registers a customer through the sign-up screen; the app is then logged in as that customer
    static void signUp(String email, String password) {
        CreateAccountActivity screen = fillAndSubmit("Ann", "Lee", email, password, "5551234567", true);
        // getNextStartedActivity also takes the started intent off the queue, so that intent is
        // gone for the caller once the wait ends.
        waitFor(() -> shadowOf(screen).getNextStartedActivity() != null);
    }

    @Test
    public void newAccountIsCreatedAndHomeOpens() {
        CreateAccountActivity screen = fillAndSubmit("Ann", "Lee", "ann@example.com", "secret1", "5551234567", true);
        // peek leaves the intent queued, so the assertion below can still read it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A successful sign-up leaves the customer id, first name, email and login type readable
        // through LoginPreferences.
        assertEquals("101", LoginPreferences.getPreference(LoginPreferences.customerIdKey));
        assertEquals("Ann", LoginPreferences.getPreference(LoginPreferences.firstNameKey));
        assertEquals("ann@example.com", LoginPreferences.getPreference(LoginPreferences.emailKey));
        assertEquals("0", LoginPreferences.getPreference(LoginPreferences.loginTypeKey));
    }

    @Test
    public void existingEmailIsAnsweredWithTheAlreadyExistMessage() {
        signUp("ann@example.com", "secret1");
        // Clears the toast left by the first sign-up, so the wait below only ends on the answer to
        // the duplicate email.
        ShadowToast.reset();

        CreateAccountActivity screen = fillAndSubmit("Bob", "Ray", "ann@example.com", "other2", "5559876543", true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(screen.getString(R.string.exist_user_message), ShadowToast.getTextOfLatestToast());
        // A refused sign-up stays on the form, and no screen is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void notificationBoxesUncheckedAfterAFailedSignUpAreNotRegistered() {
        signUp("ann@example.com", "secret1");
        ShadowToast.reset();
        // The first retry fails on the taken email while both notification boxes are checked. The
        // boxes are then cleared before the successful submit.
        CreateAccountActivity screen = fillAndSubmit("Bob", "Ray", "ann@example.com", "other2", "5559876543", true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        CheckBox sms = screen.findViewById(R.id.sms_notification_checkbox);
        CheckBox mail = screen.findViewById(R.id.email_notification_checkbox);
        sms.setChecked(true);
        mail.setChecked(true);
        ShadowToast.reset();
        screen.findViewById(R.id.next_button).performClick();  // the email is still taken
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        sms.setChecked(false);
        mail.setChecked(false);
        ((EditText) screen.findViewById(R.id.Email_address_edittext)).setText("bob@example.com");
        screen.findViewById(R.id.next_button).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        // Mode 0 is Context.MODE_PRIVATE. The saved values must reflect the boxes at the
        // successful submit, not their checked state at the failed one.
        SharedPreferences saved = screen.getSharedPreferences("loginDetails", 0);
        assertEquals("false", saved.getString(LoginPreferences.smsCheckedKey, ""));
        assertEquals("false", saved.getString(LoginPreferences.emailCheckedKey, ""));
    }

    @Test
    public void incompleteFormsAreAnsweredWithTheirMessages() {
        // Each row holds first name, last name, email, password, phone, the agree flag as text,
        // and the expected toast. The blank last name is a single space, so whitespace-only input
        // counts as blank.
        String[][] cases = {
                {"", "Lee", "ann@example.com", "secret1", "555", "true", "First name can not be blank"},
                {"Ann", " ", "ann@example.com", "secret1", "555", "true", "Last name can not be blank"},
                {"Ann", "Lee", "", "secret1", "555", "true", "Email Address can not be blank"},
                {"Ann", "Lee", "ann@example", "secret1", "555", "true", "Please enter a valid email address"},
                {"Ann", "Lee", "ann@example.com", "", "555", "true", "Password can not be blank"},
                {"Ann", "Lee", "ann@example.com", "secret1", "", "true", "Mobile number can not be blank"},
                {"Ann", "Lee", "ann@example.com", "secret1", "555", "false", "Please agree to the Terms of Service"},
        };
        for (String[] c : cases) {
            CreateAccountActivity screen = fillAndSubmit(c[0], c[1], c[2], c[3], c[4], Boolean.parseBoolean(c[5]));
            // The toast is read right after the click with no wait, so these answers must be shown
            // before the click returns. Each row expects a different message, so a toast left over
            // from the previous row would fail the check.
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }
}
