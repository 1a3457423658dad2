/*
 * Drives the login screen, where a user signs in with an email and password or with a Facebook or
 * Google account. Each path shows a loader, disables the controls and hands the credentials to
 * AccountService. handleLoginResponse then routes to the next screen, or replays a social sign-in
 * as a second step. A social sign-in runs twice: the first pass calls checkLogin for the provider,
 * and the replay, with lastLoginType now equal to that provider, calls registerUser. UI changes
 * are posted to a main-looper Handler so that they can be triggered from other threads, and a
 * 35-second timer is re-armed each time the loader is shown.
 */
package meltania.reservationapp.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONObject;

import meltania.reservationapp.R;
import meltania.reservationapp.api.AccountService;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.LoginPreferences;
import meltania.reservationapp.commons.NetworkUtils;
import meltania.reservationapp.commons.ReservationDetails;

/**
 * Hosts the login screen and its callbacks; onConnectionFailed from the Google API client listener
 * has an empty body.
 */
public class LoginActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Holds the login type code of the provider whose check already ran: 0 for email, 1 for
     * Facebook, 2 for Google. Being static, it outlives one instance, but onCreate resets it to 0.
     * When it matches the provider that just signed in, that provider's callback skips checkLogin
     * and calls loginWithSocialDetails.
     */
    private static Integer lastLoginType = 0;
    ImageView googleLoginButton, facebookLoginButton, linkedinLoginButton;
    LinearLayout forgotPasswordLayout, createAccountLayout;
    Button loginButton;
    private CallbackManager facebookCallbackManager;
    AccountService authRepository;
    EditText usernameField, passwordField;
    GoogleSignInClient googleSignInClient;
    public AnimationDrawable animation;
    public ImageView loadingImage;
    public Handler handler;
    /**
     * Runs only the delayed internet check, separate from handler, so that
     * removeCallbacksAndMessages(null) on it cannot cancel posted UI updates.
     */
    Handler connectionCheckHandler = new Handler(Looper.getMainLooper());
    public Activity activity;
    /**
     * Records which social button was used last (1 Facebook, 2 Google) so the error popup's retry
     * can click the same one; the email button never sets it, and only onCreate puts it back to 0.
     */
    int pendingLoginType = 0;

    /**
     * Reads the completed Google task; getResult throws when sign-in failed or was cancelled, and
     * the catch turns that into the generic error popup.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult();
            // Splits the display name on single spaces and keeps only the first two words: "Mary
            // Ann Smith" gives first "Mary", last "Ann". A null display name throws here and ends
            // in the error popup.
            String[] fullName = account.getDisplayName().toString().split(" ");
            String firstName = fullName.length > 0 ? fullName[0] : "";
            String lastName = fullName.length > 1 ? fullName[1] : "";
            String accountId = account.getId();
            Uri photoUrl = account.getPhotoUrl();
            // String.valueOf turns a null Uri into the text "null", so a missing photo becomes an
            // empty string rather than that text.
            String profilePicUrl = (!String.valueOf(photoUrl).equalsIgnoreCase("null")) ? String.valueOf(photoUrl) : "";

            // CHECK EXISTING LOGIN TYPE
            if (lastLoginType != 2) {
                // First pass for Google: ask the server to check this account under login type 2,
                // passing the account id where the email path passes a token.
                showLoadingState();
                authRepository.checkLogin(this, account.getEmail(), "", 2, account.getId(), profilePicUrl);
            } else {
                // Second pass, reached after handleLoginResponse set lastLoginType to 2 and
                // re-clicked the Google button: register or update the user with the Google
                // profile.
                loginWithSocialDetails(firstName, lastName, "", account.getEmail(), "", false, accountId, 2, profilePicUrl);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            showErrorAlert("Something went wrong!");
        }

    }

    // SIGNIN WITH GOOGLE PLUS
    private void startGoogleSignIn() {
        try {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            // 9001 is the request code that onActivityResult matches to send the result to
            // handleGoogleSignInResult; any other code goes to Facebook.
            startActivityForResult(signInIntent, 9001);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    // SHOW LOADING STATE
    public void showLoadingState() {
        try {
            // Created lazily on the main looper so that this method, showErrorAlert,
            // handleLoginResponse and hideLoadingState can be called from any thread and still
            // touch views on the UI thread.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadingImage.setVisibility(View.VISIBLE);
                        animation.start();
                        // Arms the fallback timer each time the loader appears: 35000 ms later the
                        // loader is hidden whether or not a response came, and a toast follows if
                        // the internet is unreachable.
                        delayAndCheckInternet(35000);
                        loginButton.setEnabled(false);
                        facebookLoginButton.setEnabled(false);
                        googleLoginButton.setEnabled(false);
                        linkedinLoginButton.setEnabled(false);
                        createAccountLayout.setEnabled(false);
                        forgotPasswordLayout.setEnabled(false);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // Hides the loader after the delay and warns when the internet is unreachable; a new call replaces the pending one
    public void delayAndCheckInternet(long delayMs) {
        try {
            // Clears any earlier timer so that only one is ever pending. With two calls at t=0 s
            // and t=10 s, the loader hides at t=45 s, not at 35 s. hideLoadingState does not clear
            // it, so the check still fires after a normal response.
            connectionCheckHandler.removeCallbacksAndMessages(null);
            connectionCheckHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideLoadingState();
                        // Runs on the main looper because connectionCheckHandler was built with
                        // it, so the toast and the view changes are made on the UI thread.
                        if (!NetworkUtils.isInternetReachable()) {
                            Toast.makeText(activity, "Internet unavailable ", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }, delayMs);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    // OPEN POPUP FOR LOGIN ERROR
    public void showErrorAlert(final String message) {
        // Hides the loader and then opens the popup in a single posted task, so the two happen in
        // that order on the UI thread.
        try {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideLoadingState();
                        showPopupMessage("Oops...", message);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // HANDLE API RESPONSE
    public void handleLoginResponse(final String status, final String loginType) {
        // Both arguments are final because the posted Runnable reads them later. loginType is
        // parsed with Integer.valueOf in the retry branch, so it must be a numeric string there,
        // and a null loginType throws into the catch.
        try {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideLoadingState();
                        // Only a status equal to "Success", in any letter case, counts as a login.
                        // Any other value, null included, falls to the loginType branches below.
                        if (status != null && status.equalsIgnoreCase("Success")) {
                            Intent intentRedirection;
                            // Closes any open HomeActivity before redirecting, so the back stack
                            // does not keep a stale home screen behind the next one.
                            if(HomeActivity.currentActivity!=null){
                                HomeActivity.currentActivity.finish();
                            }
                            Log.d("isUserExitdsds", loginType);
                            // An empty arrival address together with loginType "1" takes the
                            // booking and home routes; every other success goes to the profile
                            // screen marked as a first-time registration.
                            if (ReservationDetails.getArrivalDetail(ReservationDetails.arvAddress).equalsIgnoreCase("") && loginType.equalsIgnoreCase("1")) {
                                // Login started from a booking flow continues to the flight
                                // details screen chosen by trip kind and round-trip flag.
                                if (AppState.loginForBooking==1) {

                                    // tripKind 0 with roundTripFlag 0 opens arrival details;
                                    // tripKind 1 with roundTripFlag 0 opens departure details. Any
                                    // other pair also opens departure details, but leaves
                                    // loginForBooking at 1.
                                    if (AppState.tripKind ==0 && AppState.roundTripFlag == 0 ) {
                                        AppState.isRefundable = true;
                                        AppState.loginForBooking = 0;
                                        intentRedirection = new Intent(activity, ArrivalFlightDetailsActivity.class);
                                        startActivity(intentRedirection);
                                        finish();
                                    } else if(AppState.tripKind ==1 && AppState.roundTripFlag == 0){
                                        AppState.isRefundable = true;
                                        AppState.loginForBooking = 0;
                                        intentRedirection = new Intent(activity, DepartureFlightDetailsActivity.class);
                                        startActivity(intentRedirection);
                                        finish();
                                    }else{
                                        AppState.isRefundable = true;
                                        intentRedirection = new Intent(activity, DepartureFlightDetailsActivity.class);
                                        startActivity(intentRedirection);
                                        finish();
                                    }
                                } else {
                                    AppState.isRefundable = true;
                                    intentRedirection = new Intent(activity, HomeActivity.class);
                                    startActivity(intentRedirection);
                                    finish();
                                }
                            } else {
                                // Flags the profile screen through the "registration" extra so
                                // that it can treat the user as newly registered.
                                intentRedirection = new Intent(activity, ProfileActivity.class);
                                intentRedirection.putExtra("registration", "firstTime");
                                AppState.isRefundable = true;
                                AppState.loginForBooking = 0;
                                startActivity(intentRedirection);
                                finish();
                            }

                        } else if (loginType.equalsIgnoreCase("0")) {
                            Toast.makeText(LoginActivity.this, status, Toast.LENGTH_LONG).show();
                            usernameField.setText("");
                            passwordField.setText("");
                            lastLoginType = 0;
                        } else {
                            // Start of the second step for a social login: storing the type before
                            // the click makes the provider callback take its
                            // loginWithSocialDetails branch. Any value other than "1" is treated
                            // as Google.
                            if (loginType.equalsIgnoreCase("1")) {
                                lastLoginType = Integer.valueOf(loginType);
                                facebookLoginButton.performClick();
                            } else {
                                lastLoginType = Integer.valueOf(loginType);
                                googleLoginButton.performClick();
                            }
                        }
                        // Runs after every branch, success or not: if a profile picture URL is
                        // stored in preferences, the image is fetched and saved.
                        if(!LoginPreferences.getPreference(LoginPreferences.profilePicUrlKey).equalsIgnoreCase("")){
                            NetworkUtils.saveImageFromUrl(LoginPreferences.getPreference(LoginPreferences.profilePicUrlKey));
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // AUTHENTICATE USER FOR LOGIN
    void loginWithEmail(String email, String password, String token, Integer loginType) {
        try {
            // Shows the loader before the request so that the controls are disabled while it is in
            // flight; the 35-second timer hides it if no response arrives.
            showLoadingState();
            authRepository.checkLogin(this, email, password, loginType, token, "");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    // LOGIN USER WITH DETAILS
    void loginWithSocialDetails(String firstName, String lastName, String homePhone, String email, String password, boolean isUpdatePassword, String appId, Integer loginType, String profilePicUrl) {
        try {
            showLoadingState();
            // Passes activity rather than this; the trailing true, true, "0" and 1 are fixed for
            // every social registration made from this screen.
            authRepository.registerUser(
                    activity,
                    firstName, lastName, homePhone, email,
                    password, isUpdatePassword, appId,
                    loginType, profilePicUrl, true, true, "0",
                    1);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // HIDE LOADING STATE
    public void hideLoadingState() {
        try {
            // Same lazy main-looper handler as showLoadingState, so a hide posted after a show
            // runs after it and the final state is hidden.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadingImage.setVisibility(View.GONE);
                        animation.stop();
                        loginButton.setEnabled(true);
                        facebookLoginButton.setEnabled(true);
                        googleLoginButton.setEnabled(true);
                        linkedinLoginButton.setEnabled(true);
                        createAccountLayout.setEnabled(true);
                        forgotPasswordLayout.setEnabled(true);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    // SHOW GLOBAL ERROR POPUP
    public void showPopupMessage(String title, final String message) {
        try {
            // Builds a custom two-button dialog from error_popup_with_buttons, using the title and
            // message views found in that layout.
            LayoutInflater inflater = activity.getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.error_popup_with_buttons, null);
            final TextView yes = (TextView) dialogView.findViewById(R.id.yes_click);
            final TextView no = (TextView) dialogView.findViewById(R.id.no_click);
            final TextView dialogTitle = (TextView) dialogView.findViewById(R.id.title_txt);
            final TextView messageTitle = (TextView) dialogView.findViewById(R.id.message_txt);

            dialogTitle.setText(title);
            messageTitle.setText(message);

            // Touching outside does not close the dialog, so one of its two buttons has to dismiss
            // it.
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setView(dialogView);
            // The title bar is removed and the window background made transparent before show(),
            // so only the inflated layout is visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            //set event on ok
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        dialog.dismiss();
                        showLoadingState();
                        if (pendingLoginType == 0) {
                            // An email retry re-runs the login button's validation and request
                            // with the text still in the fields.
                            loginButton.performClick();
                        } else {
                            if (pendingLoginType == 1) {
                                facebookLoginButton.performClick();
                            } else {
                                googleLoginButton.performClick();
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
            //set event no ok
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Matches the request code used by startGoogleSignIn; getSignedInAccountFromIntent
            // wraps the returned intent in a task that handleGoogleSignInResult reads.
            if (requestCode == 9001) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleGoogleSignInResult(task);
            } else {
                // Every other request code is forwarded to the Facebook CallbackManager, which
                // passes it to the callback registered in onCreate.
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity; HomeActivity is then started, so back
        // always leads to the home screen.
        super.onBackPressed();
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Sets up state, preferences, the service link and every control listener. The whole setup
     * sits in one try block, so an exception part way through leaves the later fields null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);

            // Registers this activity as current; onResume does the same again when the screen
            // returns to the front.
            App.setCurrentActivity(this);

            AppState.updatingProfile = 0;

            // Resets both login type trackers so that a fresh screen always starts with the check
            // step for either provider.
            lastLoginType = 0;
            pendingLoginType = 0;
            activity = this;

            // Overwrites the stored login preferences with empty values and false flags, so no
            // earlier session's details carry into this screen.
            LoginPreferences.savePreferences("", "", "", "", "", "", "", "", "", "", false, false, "");
            authRepository = AccountService.getInstance(this);
            // Gives the shared AccountService a reference to this activity, which allows it to
            // call methods here such as handleLoginResponse.
            authRepository.loginActivity = LoginActivity.this;

            googleLoginButton = (ImageView) findViewById(R.id.google_plus_login);
            facebookLoginButton = (ImageView) findViewById(R.id.facebook_login);
            linkedinLoginButton = (ImageView) findViewById(R.id.linkedin_login);
            loadingImage = (ImageView) findViewById(R.id.loading_img);
            // The loader drawable must be set as the background before getBackground() can be cast
            // to AnimationDrawable for start and stop.
            loadingImage.setBackgroundResource(R.drawable.loaderimage);
            animation = (AnimationDrawable) loadingImage.getBackground();
            loadingImage.setVisibility(View.GONE);

            // START CONFIGURE GOOGLE SIGN IN
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .requestId()
                    .build();


            // Digests the app's signing certificates; the result is not used
            try {
                PackageInfo info = getPackageManager().getPackageInfo(
                        "meltania.reservationapp",
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                }
            } catch (PackageManager.NameNotFoundException e) {

            } catch (NoSuchAlgorithmException e) {

            }
            // Build a GoogleSignInClient with the options specified by gso.
            googleSignInClient = GoogleSignIn.getClient(this, gso);

            // FIRE EVENT ON GOOGLE LOGIN BUTTON
            googleLoginButton.setOnClickListener(new View.OnClickListener() {
                // Clicks reach this listener only after onCreate has returned, by which point
                // loginButton, createAccountLayout and forgotPasswordLayout, assigned further
                // down, are set.
                public void onClick(View view) {
                    try {
                        // Google uses hasNetworkConnection, while the Facebook, forgot password
                        // and login buttons use isInternetAvailable; the create account link also
                        // uses hasNetworkConnection.
                        if(NetworkUtils.hasNetworkConnection()) {
                            // Records Google as the pending type and disables every control before
                            // the sign-in screen opens, so a second tap cannot start another flow;
                            // onResume enables them again.
                            pendingLoginType = 2;
                            loginButton.setEnabled(false);
                            facebookLoginButton.setEnabled(false);
                            googleLoginButton.setEnabled(false);
                            linkedinLoginButton.setEnabled(false);
                            createAccountLayout.setEnabled(false);
                            forgotPasswordLayout.setEnabled(false);
                            startGoogleSignIn();
                        }else{
                            Toast.makeText(activity,R.string.internet_unavailable_error,Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }


                }
            });

            // START CONFIGURE FACESBOOK
            FacebookSdk.sdkInitialize(getApplicationContext());
            // The CallbackManager has to exist before registerCallback below and before
            // onActivityResult forwards results to it.
            facebookCallbackManager = CallbackManager.Factory.create();

            facebookLoginButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    try {
                        if(NetworkUtils.isInternetAvailable(LoginActivity.this)){
                            pendingLoginType = 1;
                            loginButton.setEnabled(false);
                            facebookLoginButton.setEnabled(false);
                            googleLoginButton.setEnabled(false);
                            linkedinLoginButton.setEnabled(false);
                            createAccountLayout.setEnabled(false);
                            forgotPasswordLayout.setEnabled(false);
                            // Asks only for the email and public profile read permissions; the
                            // result comes back through onActivityResult to the callback
                            // registered below.
                            LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("email", "public_profile"));
                        }else{
                            Toast.makeText(activity,R.string.internet_unavailable_error,Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                }
            });
            // Cancel and error only show a toast. Success queues a Graph "me" request and handles
            // the user data in its completion callback.
            LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    Toast.makeText(LoginActivity.this, "Login Cancel", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(FacebookException exception) {
                    Toast.makeText(LoginActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    try {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject userJson,
                                                  GraphResponse response) {
                                        // A null user object, for example when the Graph request
                                        // failed, ends in the error popup rather than a
                                        // half-filled login.
                                        if (userJson == null) {
                                            showErrorAlert("Something went wrong!");
                                            return;
                                        }
                                        String email = userJson.optString("email");
                                        String appId = userJson.optString("id");
                                        String fullname = userJson.optString("name");
                                        // Trims and splits on runs of whitespace, unlike the
                                        // Google path, so "  Jo   Lee " gives "Jo" and "Lee"; a
                                        // third word is dropped.
                                        String[] nameWithSpaces = fullname.trim().split("\\s+");
                                        String firstName = nameWithSpaces.length > 0 ? nameWithSpaces[0] : "";
                                        String lastName = nameWithSpaces.length > 1 ? nameWithSpaces[1] : "";
                                        // The profile picture URL is built from the Facebook user
                                        // id and asks for the large image size.
                                        String profilePicUrl = "https://graph.facebook.com/" + appId + "/picture?type=large";

                                        // Same two-pass rule as Google, with type 1: check first,
                                        // then register once handleLoginResponse has set
                                        // lastLoginType to 1 and clicked the Facebook button
                                        // again.
                                        if (lastLoginType != 1) {
                                            showLoadingState();
                                            authRepository.checkLogin(LoginActivity.this, email, "", 1, appId, profilePicUrl);
                                        } else {
                                            loginWithSocialDetails(firstName, lastName, "", email, "", false, appId, 1, profilePicUrl);
                                        }

                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Asks for these fields; the completion callback reads only email, id and
                        // name.
                        parameters.putString("fields", "id,name,link,gender,birthday,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                        // Logs out of the Facebook SDK right after queuing the request; the
                        // request was built with the access token taken from loginResult.
                        LoginManager.getInstance().logOut();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                }
            });


            // EVENT FOR FORGOT PASSWORD
            forgotPasswordLayout = (LinearLayout) findViewById(R.id.forgot_password_layout);
            forgotPasswordLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // Opens the password reset screen without finishing this one, so back
                        // returns here.
                        if(NetworkUtils.isInternetAvailable(LoginActivity.this)){
                            Intent resetPasswordActivity = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                            startActivity(resetPasswordActivity);
                        }else{
                            Toast.makeText(activity,R.string.internet_unavailable_error,Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                }
            });

            // EVENT FOR SIGNUP
            TextView signupTxtview= (TextView)findViewById(R.id.create_account_txtvw);
            // Colours parts of the sign-up prompt with HTML font tags rendered through
            // Html.fromHtml.
            signupTxtview.setText(Html.fromHtml("<font color=#555555>Not a member yet?</font> <font color=#3367D6> Sign Up </font><font color=#555555>now</font>"));
            createAccountLayout = (LinearLayout) findViewById(R.id.create_account_layout);
            createAccountLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // Opens the account creation screen only when a network connection is
                        // present; otherwise it shows the same toast as the other buttons.
                        if(NetworkUtils.hasNetworkConnection()){
                            Intent createAccountActivity = new Intent(LoginActivity.this, CreateAccountActivity.class);
                            startActivity(createAccountActivity);
                        }else{
                            Toast.makeText(activity,R.string.internet_unavailable_error,Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });

            // EVENT FOR LOGIN BY APP DETAILS
            usernameField = (EditText) findViewById(R.id.user_name_edittext);
            passwordField = (EditText) findViewById(R.id.password_edittext);
            loginButton = (Button) findViewById(R.id.login_button);
            loginButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {


                        Toast messageToast;
                        // Checks in order: internet, blank username, valid email format, blank
                        // password. The first failure picks the toast that is shown at the end.
                        if(NetworkUtils.isInternetAvailable(LoginActivity.this)) {
                            if (usernameField.getText().toString().trim().equalsIgnoreCase("")){
                                messageToast = Toast.makeText(activity, R.string.username_field_blank, Toast.LENGTH_SHORT);
                            }
                            else if (!NetworkUtils.isValidEmail(usernameField.getText().toString().trim())){
                                messageToast = Toast.makeText(activity, R.string.enter_valid_email, Toast.LENGTH_SHORT);
                            }
                            else if(passwordField.getText().toString().trim().equalsIgnoreCase(""))
                                messageToast = Toast.makeText(activity, R.string.password_field_blank, Toast.LENGTH_SHORT);
                            else {
                                // Sends the trimmed email and password with an empty token and
                                // login type 0; return skips the toast, which is still unset on
                                // this path.
                                loginWithEmail(usernameField.getText().toString().trim(), passwordField.getText().toString().trim(), "", 0);
                                return;
                            }
                        }else{
                            messageToast = Toast.makeText(activity, R.string.internet_unavailable_error, Toast.LENGTH_SHORT);
                        }
                        messageToast.show();

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });

        }catch (Exception w){
            ThrowableExtension.printStackTrace(w);
        }

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.roadrunner.publictransport",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    /**
     * Enables every control each time the screen comes back to the front, undoing the disabling
     * done by the social buttons before they left for the provider's screen.
     */
    @Override
    protected void onResume() {
        try{
            super.onResume();
            App.setCurrentActivity(this);
            loginButton.setEnabled(true);
            facebookLoginButton.setEnabled(true);
            googleLoginButton.setEnabled(true);
            linkedinLoginButton.setEnabled(true);
            createAccountLayout.setEnabled(true);
            forgotPasswordLayout.setEnabled(true);
        }catch (Exception w){
            ThrowableExtension.printStackTrace(w);
        }

    }
}
