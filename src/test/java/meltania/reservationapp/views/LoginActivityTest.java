/*
 * Drives LoginActivity through Robolectric against the reservation service from server(): email
 * login, form validation, the three sign-in buttons without a network, and Google and Facebook
 * sign-in whose provider screens are answered by injected results. The app talks to the service
 * asynchronously, so helpers such as nextIntent and signInRequest poll with waitFor until a screen
 * is started, and results are read back through LoginPreferences and the started intents.
 * FacebookGraph replaces the https stream handler so that the app's Graph profile request is
 * answered in-process.
 */
package meltania.reservationapp.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.LoginPreferences;
import webservice.ReservationWebService;

import static meltania.reservationapp.AppTestSupport.server;
import static meltania.reservationapp.AppTestSupport.waitFor;
import static meltania.reservationapp.views.CreateAccountActivityTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The AppState flags are static, and a test that sets loginForBooking to 1 would otherwise
     * send the next test's login to a flight-details screen instead of HomeActivity.
     */
    @Before
    public void setUp() {
        server();
        AppState.loginForBooking = 0;
        AppState.tripKind = 0;
        AppState.roundTripFlag = 0;
    }

    // The login screen; the package gets the signing certificate that every installed app has (the screen reads it)
    static LoginActivity openLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // This is the shadow's own package record, so setting signatures here changes what the
        // screen later reads from the package manager.
        PackageInfo app = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        app.signatures = new Signature[] {new Signature("30820122")};
        return Robolectric.setupActivity(LoginActivity.class);
    }

    /**
     * Returns right after the click; any service answer (next screen or toast) arrives later and
     * has to be awaited by the caller.
     */
    static LoginActivity logIn(String email, String password) {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.user_name_edittext)).setText(email);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    static String nextScreen(Activity screen) {
        return nextIntent(screen).getComponent().getClassName();
    }

    /**
     * The service gives the signed-up customer id 101; loginTypeKey 0 marks an email login,
     * against 1 for Facebook and 2 for Google below, and the password must not end up in the
     * loginDetails preferences.
     */
    @Test
    public void logInByEmailSavesTheCustomerAndOpensHome() {
        signUp("ann@example.com", "secret1");

        LoginActivity login = logIn("ann@example.com", "secret1");

        assertEquals(HomeActivity.class.getName(), nextScreen(login));
        assertEquals("101", LoginPreferences.getPreference(LoginPreferences.customerIdKey));
        assertEquals("Ann", LoginPreferences.getPreference(LoginPreferences.firstNameKey));
        assertEquals("5551234567", LoginPreferences.getPreference(LoginPreferences.phoneNumberKey));
        assertEquals("8", LoginPreferences.getPreference(LoginPreferences.minimumDifferenceKey));
        assertEquals("0", LoginPreferences.getPreference(LoginPreferences.loginTypeKey));
        assertFalse(login.getSharedPreferences("loginDetails", Context.MODE_PRIVATE).contains(LoginPreferences.passwordKey));
    }

    @Test
    public void thePasswordTravelsInTheRequestBody() {
        // The password holds a space and a plus, which change meaning in a URL query; the
        // successful login and the logged POST to CheckLoginForAndroid show it reached the service
        // unaltered.
        ReservationWebService service = server();
        signUp("ann@example.com", "secret 1+");

        assertEquals(HomeActivity.class.getName(), nextScreen(logIn("ann@example.com", "secret 1+")));
        assertTrue(service.requestLog().contains("POST /Service.asmx/CheckLoginForAndroid"));
    }

    @Test
    public void aBookingWaitingForLoginContinuesToItsFlightDetails() {
        signUp("ann@example.com", "secret1");
        int[][] tripKinds = {{0, 0}, {1, 0}, {0, 1}};  // from airport, to airport, round trip
        String[] screens = {ArrivalFlightDetailsActivity.class.getName(),
                DepartureFlightDetailsActivity.class.getName(), DepartureFlightDetailsActivity.class.getName()};
        // For example, row {1, 0} (to airport) must open DepartureFlightDetailsActivity, as must
        // row {0, 1}, a round trip with tripKind 0.
        for (int i = 0; i < tripKinds.length; i++) {
            AppState.loginForBooking = 1;
            AppState.tripKind = tripKinds[i][0];
            AppState.roundTripFlag = tripKinds[i][1];

            LoginActivity login = logIn("ann@example.com", "secret1");

            assertEquals(screens[i], nextScreen(login));
        }
    }

    @Test
    public void wrongPasswordShowsTheServiceMessage() {
        signUp("ann@example.com", "secret1");
        // Clears the toasts left by sign-up so the wait below only ends on the toast from this
        // login.
        ShadowToast.reset();

        LoginActivity login = logIn("ann@example.com", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) login.findViewById(R.id.password_edittext)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", LoginPreferences.getPreference(LoginPreferences.customerIdKey));
    }

    @Test
    public void incompleteLoginFormsAreAnsweredWithTheirMessages() {
        // Each row is email, password and expected toast; the toast is already shown when the
        // click returns, so no wait is needed.
        String[][] cases = {
                {"", "secret1", "Email address can not be blank"},
                {"ann.example.com", "secret1", "Please enter a valid email address"},
                {"ann@example.com", "", "Password can not be blank"},
        };
        for (String[] c : cases) {
            LoginActivity login = logIn(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void withoutANetworkTheLoginsSayTheInternetIsUnavailable() {
        LoginActivity login = openLogin();
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network each of the three buttons must toast the same message, and no
        // provider screen may be started for a result.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int[] buttons = {R.id.login_button, R.id.google_plus_login, R.id.facebook_login};
        for (int button : buttons) {
            ShadowToast.reset();
            login.findViewById(button).performClick();
            assertEquals("Internet unavailable", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }

    @Test
    public void googleSignInRegistersANewAccountAndLogsInAKnownOne() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.google_plus_login).performClick();
        answerGoogleSignIn(login);
        answerGoogleSignIn(login);  // the service does not know the account: the app signs in again to register it

        // After registration, the new Google customer gets id 101 and loginType 2, and
        // ProfileActivity opens with registration set to firstTime.
        Intent profile = nextIntent(login);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("firstTime", profile.getStringExtra("registration"));
        assertEquals("101", LoginPreferences.getPreference(LoginPreferences.customerIdKey));
        assertEquals("2", LoginPreferences.getPreference(LoginPreferences.loginTypeKey));
        assertEquals("Gus", LoginPreferences.getPreference(LoginPreferences.firstNameKey));

        // A fresh login screen with the same account now finds it known and opens HomeActivity
        // directly.
        LoginActivity again = openLogin();
        again.findViewById(R.id.google_plus_login).performClick();
        answerGoogleSignIn(again);

        assertEquals(HomeActivity.class.getName(), nextScreen(again));
        assertEquals("101", LoginPreferences.getPreference(LoginPreferences.customerIdKey));
        assertEquals("", LoginPreferences.getPreference(LoginPreferences.lastNameKey));  // a one-word name
    }

    @Test
    public void facebookSignInRegistersANewAccount() throws Exception {
        // Must run before the app's profile request is sent; a repeat call returns early once
        // installed.
        FacebookGraph.answer();
        LoginActivity login = openLogin();
        login.findViewById(R.id.facebook_login).performClick();
        answerFacebookLogin(login);
        answerFacebookLogin(login);  // the service does not know the account: the app signs in again to register it

        Intent profile = nextIntent(login);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("firstTime", profile.getStringExtra("registration"));
        assertEquals("1", LoginPreferences.getPreference(LoginPreferences.loginTypeKey));
        assertEquals("fay@example.com", LoginPreferences.getPreference(LoginPreferences.emailKey));
        assertEquals("Fay", LoginPreferences.getPreference(LoginPreferences.firstNameKey));
        // The picture URL is built from the user id 7001 that answerFacebookLogin puts in the
        // token.
        assertEquals("https://graph.facebook.com/7001/picture?type=large",
                LoginPreferences.getPreference(LoginPreferences.profilePicUrlKey));
    }

    @Test
    public void aFailedFacebookProfileRequestShowsTheErrorPopup() throws Exception {
        FacebookGraph.answer();
        LoginActivity login = openLogin();
        login.findViewById(R.id.facebook_login).performClick();
        // With FAILING_TOKEN, FacebookGraph answers the profile request with 404, which the screen
        // reports in its alert dialog, saving no customer.
        answerFacebookLogin(login, FacebookGraph.FAILING_TOKEN);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Something went wrong!", ((TextView) popup.findViewById(R.id.message_txt)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", LoginPreferences.getPreference(LoginPreferences.customerIdKey));
    }

    // The screen that the given one opens next (once the service has answered)
    static Intent nextIntent(Activity screen) {
        // The one-slot array lets the lambda, which may only capture effectively final locals,
        // hand out the intent it polled; getNextStartedActivity takes it off the queue, so the
        // next call sees only a later screen.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    // The provider's sign-in screen that the app started, taken off the list of started screens
    static IntentForResult signInRequest(LoginActivity login) {
        IntentForResult[] started = new IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
        // The shadow also records a screen started for a result as a plain started activity;
        // taking it off here keeps nextIntent from returning the provider screen instead of the
        // login's real next screen.
        shadowOf(login).getNextStartedActivity();
        return started[0];
    }

    // Google's sign-in screen answers with the account the user chose
    static void answerGoogleSignIn(LoginActivity login) {
        IntentForResult started = signInRequest(login);
        // The screen must start Google sign-in with request code 9001; receiveResult below answers
        // that same intent.
        assertEquals(9001, started.requestCode);
        GoogleSignInAccount account;
        try {  // zaa(String) is the library's factory that reads an account from its JSON form
            account = GoogleSignInAccount.zaa("{\"id\":\"g-42\",\"email\":\"gus@example.com\","
                    + "\"displayName\":\"Gus\",\"expirationTime\":\"4102444800\","
                    + "\"grantedScopes\":[\"email\",\"profile\"],\"obfuscatedIdentifier\":\"g42\"}");
        } catch (JSONException e) {
            // Turns the checked parse failure into a test failure, so callers need not declare it.
            throw new AssertionError(e);
        }
        // Delivers RESULT_OK to the screen for the started intent, with the account under the
        // googleSignInAccount extra.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
    }

    // FacebookActivity answers with an access token for the request the app sent it
    static void answerFacebookLogin(LoginActivity login) throws Exception {
        answerFacebookLogin(login, "fb-token");
    }

    /**
     * Rebuilds the SDK's login result: takes the request the app put in the started intent, pairs
     * it with a token for user 7001 with the email and public_profile permissions, and wraps both
     * with LoginClient$Result.createTokenResult, called through reflection with access checks
     * turned off.
     */
    static void answerFacebookLogin(LoginActivity login, String accessToken) throws Exception {
        IntentForResult started = signInRequest(login);
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        Parcelable request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken(accessToken, FacebookSdk.getApplicationId(), "7001",
                Arrays.asList("email", "public_profile"), null, null, null, null, null);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
    }

    // Answers https://graph.facebook.com here (the app asks it for the signed-in user: "me"); other https hosts and
    // other protocols stay with the JVM. A URL stream handler factory can be set once per JVM.
    // A request made with FAILING_TOKEN is answered with an error.
    static final class FacebookGraph extends HttpURLConnection {
        static final String FAILING_TOKEN = "fb-token-of-a-failing-request";
        /**
         * Created during class initialisation, which runs before answer() installs the factory, so
         * this URL keeps the JVM's built-in https handler; new URL(JVM_HTTPS, spec) reuses that
         * handler for other hosts instead of coming back into the factory.
         */
        private static final URL JVM_HTTPS = jvmHttps();
        /**
         * The JVM throws an Error when a second factory is set, so this flag skips the attempt
         * after the first within this class loader.
         */
        private static boolean installed;

        static void answer() {
            if (installed) {
                return;
            }
            installed = true;
            try {
                // Returning null for any protocol but https leaves that protocol to the JVM's
                // built-in handler.
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        return url.getHost().equals("graph.facebook.com")
                                ? new FacebookGraph(url) : new URL(JVM_HTTPS, url.toString()).openConnection();
                    }
                });
            } catch (Error alreadySet) {
                // set by an earlier test class loader: it answers the same way
            }
        }

        private static URL jvmHttps() {
            try {
                return new URL("https://localhost/");
            } catch (MalformedURLException e) {
                throw new AssertionError(e);
            }
        }

        FacebookGraph(URL url) {
            super(url);
        }

        @Override
        public int getResponseCode() {
            // getPath excludes the query, yet the token check reads the whole URL; for example
            // .../me?access_token=fb-token gets 200, while the same with FAILING_TOKEN, or a
            // /picture path, gets 404.
            return url.getPath().endsWith("/me") && !url.toString().contains(FAILING_TOKEN) ? HTTP_OK : HTTP_NOT_FOUND;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            // Like the JDK's own HTTP connection, reading the body of a 404 throws
            // FileNotFoundException, so a reader has to turn to getErrorStream.
            if (getResponseCode() != HTTP_OK) {
                throw new FileNotFoundException(url.toString());
            }
            // The profile id 7001 matches the user id in the token that answerFacebookLogin
            // builds.
            return stream("{\"id\":\"7001\",\"name\":\"Fay Bee\",\"email\":\"fay@example.com\"}");
        }

        @Override
        public InputStream getErrorStream() {
            // Returns this error body whatever the response code; it only stands for a real answer
            // on a 404.
            return stream("{\"error\":{\"message\":\"Unknown path\",\"type\":\"GraphMethodException\",\"code\":100}}");
        }

        private static InputStream stream(String json) {
            return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public OutputStream getOutputStream() {
            // Request bodies the app writes are accepted and discarded.
            return new ByteArrayOutputStream();
        }

        /**
         * Nothing to open, since every answer is built in memory.
         */
        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
