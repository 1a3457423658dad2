package meltania.reservationapp.views;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.LoginPreferences;

import static meltania.reservationapp.AppTestSupport.server;
import static meltania.reservationapp.views.CreateAccountActivityTest.signUp;
import static meltania.reservationapp.views.LoginActivityTest.answerGoogleSignIn;
import static meltania.reservationapp.views.LoginActivityTest.logIn;
import static meltania.reservationapp.views.LoginActivityTest.nextIntent;
import static meltania.reservationapp.views.LoginActivityTest.nextScreen;
import static meltania.reservationapp.views.LoginActivityTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Before
    public void setUp() {
        server();
        // Static booking state outlives a test; these tests start with no booking waiting.
        AppState.loginForBooking = 0;
        AppState.bookingAwaitsLogin = 0;
    }

    static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    static void type(ProfileActivity profile, int id, String text) {
        ((EditText) profile.findViewById(id)).setText(text);
    }

    @Test
    public void showsTheSavedProfileAndSavesChangesOnTheService() {
        signUp("ann@example.com", "secret1");
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        assertEquals("Ann", text(profile, R.id.first_name));
        assertEquals("Lee", text(profile, R.id.last_name));
        assertEquals("ann@example.com", text(profile, R.id.email_text));
        assertEquals("5551234567", text(profile, R.id.mobile_no));

        type(profile, R.id.first_name, "Anna");
        type(profile, R.id.mobile_no, "5550001111");
        ((CheckBox) profile.findViewById(R.id.sms_notification_checkbox)).setChecked(true);
        ((CheckBox) profile.findViewById(R.id.i_am_agree)).setChecked(true);
        profile.findViewById(R.id.save_changes_button).performClick();

        assertEquals(HomeActivity.class.getName(), nextScreen(profile));
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Anna", LoginPreferences.getPreference(LoginPreferences.firstNameKey));

        // the service keeps the changes: logging in again brings them back to the profile
        assertEquals(HomeActivity.class.getName(), nextScreen(logIn("ann@example.com", "secret1")));
        ProfileActivity again = Robolectric.setupActivity(ProfileActivity.class);
        assertEquals("Anna", text(again, R.id.first_name));
        assertEquals("5550001111", text(again, R.id.mobile_no));
        assertTrue(((CheckBox) again.findViewById(R.id.sms_notification_checkbox)).isChecked());
    }

    @Test
    public void aNewSocialAccountCompletesItsProfileAndContinuesToTheWaitingBooking() {
        AppState.loginForBooking = 1;  // a from-airport booking waits for the login
        AppState.bookingAwaitsLogin = 1;
        AppState.tripKind = 0;
        AppState.roundTripFlag = 0;
        LoginActivity login = openLogin();
        login.findViewById(R.id.google_plus_login).performClick();
        answerGoogleSignIn(login);
        // The second answer registers the account the service did not know, as in
        // LoginActivityTest.
        answerGoogleSignIn(login);
        // Built from the login's intent, so the screen gets the "firstTime" registration extra.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, nextIntent(login)).setup().get();
        assertEquals("Gus", text(profile, R.id.first_name));
        // A new social account has no phone number, and saving requires one.
        assertEquals("", text(profile, R.id.mobile_no));

        type(profile, R.id.last_name, "Green");  // the Google name has one word; the profile needs a last name
        type(profile, R.id.mobile_no, "5552223333");
        ((CheckBox) profile.findViewById(R.id.i_am_agree)).setChecked(true);
        profile.findViewById(R.id.save_changes_button).performClick();

        // With a from-airport booking waiting, saving goes on to the arrival flight details
        // instead of home.
        assertEquals(ArrivalFlightDetailsActivity.class.getName(), nextScreen(profile));
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("5552223333", LoginPreferences.getPreference(LoginPreferences.phoneNumberKey));
        assertEquals("2", LoginPreferences.getPreference(LoginPreferences.loginTypeKey));
    }

    @Test
    public void incompleteProfilesAreAnsweredWithTheirMessages() {
        signUp("ann@example.com", "secret1");
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        String[][] cases = {
                {"", "Lee", "555", "true", "First name can not be blank"},
                {"Ann", "", "555", "true", "Last name can not be blank"},
                {"Ann", "Lee", " ", "true", "Please enter your phone number"},
                {"Ann", "Lee", "555", "false", "Please agree to the Terms of Service"},
        };
        // A refused save leaves the screen open, so one screen serves every case.
        for (String[] c : cases) {
            type(profile, R.id.first_name, c[0]);
            type(profile, R.id.last_name, c[1]);
            type(profile, R.id.mobile_no, c[2]);
            ((CheckBox) profile.findViewById(R.id.i_am_agree)).setChecked(Boolean.parseBoolean(c[3]));
            profile.findViewById(R.id.save_changes_button).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // No refusal opened another screen.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    static List<String> menuTitles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    static void clickMenuItem(ListView menu, String title) {
        int position = menuTitles(menu).indexOf(title);
        assertTrue(title + " is not in the menu", position >= 0);
        // Passes a real row view, so the click handler gets a view and not null.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    @Test
    public void changeLoginFromTheSideMenuLogsOut() {
        signUp("ann@example.com", "secret1");
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        ListView menu = profile.findViewById(R.id.slider_list);
        assertEquals(Arrays.asList("Home", "Book a Ride", "Payment", "My Trip", "LAX Rideshare", "Support & FAQ",
                "Contact Us", "Change Login"), menuTitles(menu));
        assertEquals("Ann Lee", text(profile, R.id.userName));

        clickMenuItem(menu, "Change Login");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The "Yes" answer of this dialog sits on the neutral button.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();  // "Yes"

        assertEquals(LoginActivity.class.getName(), nextScreen(profile));
        // Logging out clears the stored customer id and email.
        assertEquals("", LoginPreferences.getPreference(LoginPreferences.customerIdKey));
        assertEquals("", LoginPreferences.getPreference(LoginPreferences.emailKey));
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        signUp("ann@example.com", "secret1");
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        ListView menu = profile.findViewById(R.id.slider_list);
        Object[][] items = {{"Home", HomeActivity.class}, {"Book a Ride", HomeActivity.class},
                {"Payment", RidePaymentActivity.class}, {"My Trip", MyReservations.class},
                {"LAX Rideshare", LaxRideShareWebView.class}, {"Support & FAQ", SupportFAQs.class},
                {"Contact Us", ContactUs.class}};
        for (Object[] item : items) {
            clickMenuItem(menu, (String) item[0]);
            // getNextStartedActivity removes each intent, so the next item's check sees only the
            // screen that item opened.
            assertEquals(item[0].toString(), ((Class<?>) item[1]).getName(),
                    shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void menuRowsKeepTheirTitlesWhenTheMenuScrolls() {
        signUp("ann@example.com", "secret1");
        // visible() attaches the window, so the list lays out real rows that can be recycled.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().visible().get();
        ListView menu = profile.findViewById(R.id.slider_list);
        View screen = profile.getWindow().getDecorView();
        screen.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));  // too low for the whole menu
        screen.layout(0, 0, 1080, 600);

        menu.scrollListBy(150);

        List<String> titles = menuTitles(menu);
        // The last row is shown and the first has scrolled off, so rows were recycled.
        assertTrue(menu.getLastVisiblePosition() == titles.size() - 1 && menu.getFirstVisiblePosition() > 0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // The child at index i must show the title at position first + i; a recycled row still
            // showing its old title fails here.
            assertEquals(titles.get(menu.getFirstVisiblePosition() + i),
                    ((TextView) menu.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
    }

    @Test
    public void loggedOutMenuOffersOnlyLoginAndOpensIt() {
        // No sign-up means no saved customer, so the menu is the logged-out one.
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        ListView menu = profile.findViewById(R.id.slider_list);
        assertEquals(Arrays.asList("Login/Sign up"), menuTitles(menu));

        clickMenuItem(menu, "Login/Sign up");

        assertEquals(LoginActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
