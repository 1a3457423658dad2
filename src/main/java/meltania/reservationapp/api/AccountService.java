/*
 * Holds one shared AccountService that sends password-reset, login and registration requests to
 * the reservation web service through the Volley queue from ReservationService. It parses each XML
 * reply with DOM and passes the outcome to whichever screen is stored in its public activity
 * fields. The request methods first copy the caller's values (login type, token, names, password,
 * notification flags) into instance fields. The response handlers later read those fields to save
 * a profile through LoginPreferences and to choose which screen to notify, so the fields always
 * hold the most recent request's values. The Google API callbacks reconnect when the connection is
 * suspended and sign the Google account out once connected.
 */
package meltania.reservationapp.api;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.LoginPreferences;
import meltania.reservationapp.views.CreateAccountActivity;
import meltania.reservationapp.views.ForgotPasswordActivity;
import meltania.reservationapp.views.LoginActivity;
import meltania.reservationapp.views.ProfileActivity;

/**
 * One instance serves the whole app through getInstance, and it also acts as the connection
 * listener for the Google client held in googleApiClient.
 */
public class AccountService implements  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener  {
    /**
     * Created lazily on the first getInstance call and then returned to every caller.
     */
    private static AccountService instance = null;
    /**
     * Screens that receive results; each handler calls the matching field directly, so the caller
     * must set it before the reply for its request arrives.
     */
    public ForgotPasswordActivity forgotPasswordActivity;
    public CreateAccountActivity createAccountActivity;
    public LoginActivity loginActivity;
    public ProfileActivity profileActivity;
    /**
     * Profile values from the latest registerUser call, saved to LoginPreferences when a
     * registration reply is handled.
     */
    String firstName;
    String lastName;
    String email;
    String homePhone;
    /**
     * Login type of the latest request; the registration paths treat 0 as the account-creation
     * form and other values as the login screen.
     */
    Integer loginType = 0;
    String token;
    GoogleApiClient googleApiClient;
    String profilePicUrl;
    /**
     * Notification opt-ins, overwritten from the server's IsSMS and IsEmail text whenever a
     * handled reply carries them.
     */
    boolean isSms = false;
    boolean isEmail = false;
    /**
     * Last password passed to checkLogin or registerUser, later written out through
     * LoginPreferences together with the other profile values.
     */
    String password ="";

    /**
     * The context is passed only to the constructor, which does not keep it, so any context gives
     * the same instance.
     */
    public static AccountService getInstance(Context context){
        try {
            if (instance == null) {
                instance = new AccountService(context);
            }
        } catch (Exception e) {
            // A failed construction is printed and leaves instance null, so this call returns null
            // and the next call tries to construct again.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return instance;
    }

    /**
     * Keeps nothing from the context; it only gives the picture URL a non-null starting value.
     */
    private AccountService(Context ctx){
        profilePicUrl = "";
    }

    /**
     * Replaces spaces with %20 by splitting on single spaces and rejoining the parts. Example: "a
     * b c" becomes "a%20b%20c". Because String.split drops trailing empty strings, "ab  " becomes
     * "ab", while leading or doubled spaces keep their empty parts: " a" gives "%20a" and "a  b"
     * gives "a%20%20b". An empty input returns an empty string.
     */
    public String encodeSpaces(String input) {
        String parts[] = input.split(" ");
        StringBuilder builder = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            builder.append("%20");
            builder.append(parts[i]);
        }
        return builder.toString();
    }

    // Escapes XML special characters for the SOAP body; null stays null.
    private static String escapeXml(String value) {
        // htmlEncode turns ampersand, angle brackets and both quote characters into entities, so
        // user text cannot close or open an element in the envelope.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Reconnects as soon as the Google client reports a suspension, whatever the cause code is.
     */
    @Override
    public void onConnectionSuspended(int i) {
        googleApiClient.connect();
    }

    /**
     * Asks the service to reset the password for email with a GET request and passes the parsed
     * reply to handleForgotPasswordResponse. forgotPasswordActivity must be set first, because
     * both the success path and the failure path report to it.
     */
    public void sendForgotPassword(final Context context, String email, final Integer isFromApp) {
        try {
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                    "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                    "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                    "<soap:Body>" +
                    "<ForgotPassword xmlns=\"http://tempuri.org/\">" +
                    "<UserEmailAddress>" + email + "</UserEmailAddress>" +
                    "</ForgotPassword> " +
                    "</soap:Body></soap:Envelope>";
            // Uri.encode already turns every space in the email into %20, so the encodeSpaces pass
            // below only changes spaces in the configured base URL; isFromApp is appended as its
            // decimal text.
            String url = App.getAppContext().getResources().getString(R.string.service_url)+"/ForgotPasswordCustomerApp?UserEmailAddress=" + Uri.encode(email) + "&IsFromApp=" + isFromApp;

            // Uses the same queue that ReservationService hands out, so these calls are queued
            // alongside its requests.
            RequestQueue queue = ReservationService.requestQueue(context);

            String newUrl = encodeSpaces(url);

            // The listener is the raw Response.Listener type, so onResponse receives an Object and
            // casts it to the String that a StringRequest delivers.
            StringRequest finalRequestString = new StringRequest(Request.Method.GET, encodeSpaces(url), new Response.Listener() {
                public void handleResponse(String response) {
                    DocumentBuilder db = null;
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        db = dbf.newDocumentBuilder();
                    } catch (ParserConfigurationException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    // Wraps the reply in a character stream so the DOM parser reads the already
                    // decoded string rather than bytes.
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(response));

                    try
                    {
                        // Parse failures are only printed, and the screen gets no callback in that
                        // case.
                        Document doc = db.parse(is);
                        AccountService.this.handleForgotPasswordResponse(doc);
                    } catch (SAXException | IOException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
                @Override
                public void onResponse(Object arg0) {
                    handleResponse((String) arg0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (error instanceof ServerError) {
                    }
                    // Every Volley failure, whether a timeout, a missing connection or an HTTP
                    // error status, is reported with the same "Fail" status and generic message.
                    forgotPasswordActivity.handleResetResponse("Fail", "Something went wrong!");
                    Log.d("Response", "That didn't work!");
                }
            }
            );
            queue.add(finalRequestString);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Logs in with a POST whose form fields come from getParams. The arguments are also stored in
     * fields because handleLoginResponse saves the login type, token, picture URL and password
     * from those fields rather than from the reply.
     */
    public void checkLogin(final Context context, final String userName, final String password, final Integer type, final String token, final String profilePicUrl) {
        try {
            // These assignments come before queue.add, so the fields are already set when the
            // reply is handled.
            this.loginType = type;
            this.token = token;
            this.profilePicUrl = profilePicUrl;
            this.password = password;
            final String url = App.getAppContext().getResources().getString(R.string.service_url)+"/CheckLoginForAndroid";
            RequestQueue queue = ReservationService.requestQueue(context);
            String newUrl = encodeSpaces(url);
            // For a POST, a StringRequest sends the map from getParams as a form-encoded body.
            StringRequest finalRequestString = new StringRequest(Request.Method.POST, encodeSpaces(url), new Response.Listener() {
                public void handleResponse(String response) {
                    DocumentBuilder db = null;
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        db = dbf.newDocumentBuilder();
                    } catch (ParserConfigurationException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(response));

                    try
                    {
                        Document doc = db.parse(is);
                        AccountService.this.handleLoginResponse(doc);
                    } catch (SAXException | IOException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
                @Override
                public void onResponse(Object arg0) {
                    handleResponse((String) arg0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (error instanceof ServerError) {
                    }
                    // Network failures go straight to the login screen's alert without parsing
                    // anything.
                    loginActivity.showErrorAlert("Something went wrong!");
                    Log.d("Response", "That didn't work!");
                }
            }
            )
            {
                @Override
                protected Map<String, String> getParams() {
                    // String.valueOf turns a null argument into the text "null", so the map never
                    // holds a null value.
                    Map<String, String> params = new HashMap<>();
                    params.put("username", String.valueOf(userName));
                    params.put("password", String.valueOf(password));
                    params.put("type", String.valueOf(type));
                    params.put("token", String.valueOf(token));
                    return params;
                }
            };
            queue.add(finalRequestString);
        } catch (Resources.NotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Creates an account, or updates an existing profile, by POSTing a SOAP envelope to the base
     * service URL. The reply goes to handleRegistrationResponse, and failures are routed by
     * profile-update state and login type. custId and custType are written into the envelope as
     * given.
     */
    public void registerUser(final Context context, final String firstName, final String lastName, final String homePhone, final String email, final String password, boolean isUpdatePassword, final String token, final  Integer loginType, final String profilePicUrl, final boolean isSms, final boolean isEmail, String custId, Integer custType) {
        try {
            // Copied into fields because handleRegistrationResponse reads these values from the
            // fields, not from the reply, when it saves preferences.
            this.loginType = loginType;
            this.token = token;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.homePhone = homePhone;
            this.password = password;
            this.profilePicUrl = profilePicUrl;
            this.isSms = isSms;
            this.isEmail = isEmail;

            // User strings pass through escapeXml, which keeps null as null, so concatenation
            // writes the text "null" into that element. custType, loginType and the flags use
            // Java's default string form, for example true/false. The address elements are sent
            // empty, and userName repeats the email.
            final String xmlBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                    "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                    "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                    "<soap:Body>" +
                    "<NewUserRegistrationForAndroidWithNotification xmlns=\"http://tempuri.org/\">" +
                    "<EmailAddress>" + escapeXml(email) + "</EmailAddress>" +
                    "<FName>" + escapeXml(firstName) + "</FName>" +
                    "<LName>" + escapeXml(lastName) + "</LName>" +
                    "<HomePhone>" + escapeXml(homePhone) + "</HomePhone>" +
                    "<CellPhone></CellPhone>" +
                    "<Number></Number>" +
                    "<Street></Street>" +
                    "<Unit></Unit>" +
                    "<Complex></Complex>" +
                    "<City></City>" +
                    "<Zip></Zip>" +
                    "<Password>"+escapeXml(password)+"</Password>"+
                    "<Direction></Direction>"+
                    "<Custid>"+escapeXml(custId)+"</Custid>"+
                    "<CustType>"+custType+"</CustType>"+
                    "<userName>"+escapeXml(email)+"</userName>"+
                    "<type>"+loginType+"</type>"+
                    "<token>"+escapeXml(token)+"</token>"+
                    "<IsSMS>"+isSms+"</IsSMS>"+
                    "<IsEmail>"+isEmail+"</IsEmail>"+
                    "</NewUserRegistrationForAndroidWithNotification>" +
                    "</soap:Body>" +
                    "</soap:Envelope>";

            // Unlike the other two calls, no path is appended to service_url; the operation is
            // named only by the element inside the envelope.
            StringRequest request = new StringRequest(Request.Method.POST, App.getAppContext().getResources().getString(R.string.service_url), new Response.Listener() {
                public void handleResponse(String response) {
                    System.out.println("create new user result :" + response);

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = null;
                    try {
                        db = dbf.newDocumentBuilder();
                    } catch (ParserConfigurationException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(response));

                    try
                    {
                        Document doc = db.parse(is);
                        handleRegistrationResponse(doc);
                    } catch (SAXException | IOException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onResponse(Object arg0) {
                    handleResponse((String) arg0);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Create new user error :" + error);
                    // A profile edit only hides the profile loader. Otherwise a login type of 0
                    // means the account form and any other value means the login screen. Here
                    // loginType is the captured method parameter, which shadows the field of the
                    // same name.
                    if (AppState.updatingProfile == 1) {
                        profileActivity.hideLoader();
                    } else if (loginType == 0) {
                        createAccountActivity.handleSignupResponse("Something went wrong!");
                    } else {
                        loginActivity.showErrorAlert("Something went wrong!");
                    }
                }
            })
            {
                @Override
                public byte[] getBody() {
                    try {
                        // Encodes the envelope with Volley's params encoding (UTF-8 unless
                        // overridden), which matches the charset declared in getBodyContentType.
                        return xmlBody == null ? null : xmlBody.getBytes(getParamsEncoding());
                    } catch (UnsupportedEncodingException uee) {
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    // Must agree with the bytes getBody produces, because the server reads the
                    // body as UTF-8 XML.
                    return "text/xml; charset=utf-8";
                }
            };

            ReservationService.requestQueue(context).add(request);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Each successful connection signs the Google account out; the returned status is read and
        // then ignored.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                status.isSuccess();
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /**
     * Acts only when Result is Success; any other Result is ignored without a callback.
     * AlreadyExist 0 saves the new account and notifies the form or login screen. AlreadyExist 1
     * branches on loginType and AppState.updatingProfile. Any other AlreadyExist value produces no
     * callback.
     */
    public void handleRegistrationResponse(Document doc) {

        try {
            // item(0) is null when the tag is absent, and getFirstChild is null for an empty
            // element; either way a NullPointerException reaches the outer catch and is printed.
            String resultMessage = doc.getElementsByTagName("Result").item(0).getFirstChild().getNodeValue();
            Log.d("registration","1");
            if (resultMessage != null && resultMessage.equalsIgnoreCase("Success")) {
                try {
                    // The nested DOMException catches do not catch NullPointerException, so a
                    // missing AlreadyExist or CustomerId element still ends in the outer catch.
                    String alreadyExistMessage = doc.getElementsByTagName("AlreadyExist").item(0).getFirstChild().getNodeValue();
                    if (alreadyExistMessage != null && alreadyExistMessage.equalsIgnoreCase("0")) {
                        try {
                            String customerID = doc.getElementsByTagName("CustomerId").item(0).getFirstChild().getNodeValue();
                            String isSmsString = doc.getElementsByTagName("IsSMS").item(0).getFirstChild().getNodeValue();
                            String isEmailString = doc.getElementsByTagName("IsEmail").item(0).getFirstChild().getNodeValue();
                            // Only the text True, in any letter case, sets a flag; False, other
                            // text or a missing value clears it. The server's values replace the
                            // ones the caller sent.
                            if (isSmsString.equalsIgnoreCase("True")) {
                                this.isSms = true;
                            } else {
                                this.isSms = false;
                            }
                            if (isEmailString.equalsIgnoreCase("True")) {
                                this.isEmail = true;
                            } else {
                                this.isEmail = false;
                            }
                            // The two empty strings fill the positions where handleLoginResponse
                            // passes the MinFTDiff and ReadyPickupTime text.
                            LoginPreferences.savePreferences(firstName, lastName, customerID, String.valueOf(this.loginType), token, email, homePhone, profilePicUrl,"","",isSms,isEmail,password);
                            if (this.loginType == 0) {
                                createAccountActivity.handleSignupResponse("User created Successfully");
                            } else {
                                loginActivity.handleLoginResponse(resultMessage, alreadyExistMessage);
                            }
                        } catch (DOMException ee) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ee);
                        }
                    } else if (alreadyExistMessage != null && alreadyExistMessage.equalsIgnoreCase("1")) {
                        // Account exists during a plain signup that is not a profile edit: the
                        // form is told the username is taken, then the returned CustomerId is
                        // saved with the submitted values and flags as they were sent.
                        if (this.loginType == 0 && AppState.updatingProfile == 0) {
                            try {
                                String customerID = doc.getElementsByTagName("CustomerId").item(0).getFirstChild().getNodeValue();
                                createAccountActivity.handleSignupResponse("Username already exist");
                                LoginPreferences.savePreferences(firstName, lastName, customerID, String.valueOf(this.loginType), token, email, homePhone, profilePicUrl,"","",isSms,isEmail,password);

                            } catch (DOMException ee) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ee);
                            }
                        } else if (AppState.updatingProfile == 1) {
                            try {
                                String customerID = doc.getElementsByTagName("CustomerId").item(0).getFirstChild().getNodeValue();
                                String isSmsString = doc.getElementsByTagName("IsSMS").item(0).getFirstChild().getNodeValue();
                                String isEmailString = doc.getElementsByTagName("IsEmail").item(0).getFirstChild().getNodeValue();
                                if (isSmsString.equalsIgnoreCase("True")) {
                                    this.isSms = true;
                                } else {
                                    this.isSms = false;
                                }
                                if (isEmailString.equalsIgnoreCase("True")) {
                                    this.isEmail = true;
                                } else {
                                    this.isEmail = false;
                                }
                                LoginPreferences.savePreferences(firstName, lastName, customerID, String.valueOf(this.loginType), token, email, homePhone, profilePicUrl,"","",isSms,isEmail,password);
                                profileActivity.onUserUpdated();
                            } catch (DOMException ee) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ee);
                            }
                        } else {
                            try {
                                String customerID = doc.getElementsByTagName("CustomerId").item(0).getFirstChild().getNodeValue();
                                String isSmsString = doc.getElementsByTagName("IsSMS").item(0).getFirstChild().getNodeValue();
                                String isEmailString = doc.getElementsByTagName("IsEmail").item(0).getFirstChild().getNodeValue();
                                if (isSmsString.equalsIgnoreCase("True")) {
                                    this.isSms = true;
                                } else {
                                    this.isSms = false;
                                }
                                if (isEmailString.equalsIgnoreCase("True")) {
                                    this.isEmail = true;
                                } else {
                                    this.isEmail = false;
                                }
                                LoginPreferences.savePreferences(firstName, lastName, customerID, String.valueOf(this.loginType), token, email, homePhone, profilePicUrl,"","",isSms,isEmail,password);
                                loginActivity.handleLoginResponse(resultMessage, alreadyExistMessage);
                            } catch (DOMException ee) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ee);
                            }
                        }
                    }
                } catch (DOMException ee) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ee);
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Maps the reply onto handleResetResponse. For Success or proper, the Result text and the MSG
     * text are passed through. For any other Result, the Error element's text replaces Result as
     * the status.
     */
    public void handleForgotPasswordResponse(Document doc) {
        try {
            String resultMessage = doc.getElementsByTagName("Result").item(0).getFirstChild().getNodeValue();
            if (resultMessage != null && resultMessage.equalsIgnoreCase("Success")) {
                try {
                    // getTextContent joins all text under MSG, so an empty MSG gives an empty
                    // string instead of throwing.
                    String textContent = doc.getElementsByTagName("MSG").item(0).getTextContent();
                    forgotPasswordActivity.handleResetResponse(resultMessage, textContent);
                } catch (DOMException ee) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ee);
                }
            } else if(resultMessage.equalsIgnoreCase("proper")) {
                try {
                    String textContent = doc.getElementsByTagName("MSG").item(0).getTextContent();
                    forgotPasswordActivity.handleResetResponse(resultMessage, textContent);
                } catch (DOMException ee) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ee);
                }
            } else{
                try {
                    String resultFail = doc.getElementsByTagName("Error").item(0).getFirstChild().getNodeValue();
                    String textContent = doc.getElementsByTagName("MSG").item(0).getTextContent();
                    forgotPasswordActivity.handleResetResponse(resultFail, textContent);
                } catch (DOMException ee) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ee);
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            // A missing Result, Error or MSG element ends here and gives the screen the same
            // status and message as the network-error path.
            forgotPasswordActivity.handleResetResponse("Fail", "Something went wrong!");
        }
    }

    /**
     * On Success, reads the customer profile, stores MinFTDiff in AppState, saves everything
     * through LoginPreferences and then tells the login screen. Any other Result passes the
     * server's Message text and the current login type to the login screen instead.
     */
    public void handleLoginResponse(Document doc){

        try {
            String resultMessage = doc.getElementsByTagName("Result").item(0).getFirstChild().getNodeValue();
            Log.d("login response", resultMessage);
            // Runs before either branch, so the loader is hidden even when a later element is
            // missing and the catch shows the alert.
            loginActivity.hideLoadingState();
            if (resultMessage != null && resultMessage.equalsIgnoreCase("Success")) {
                // The tag here is Customerid with a lowercase "id", and getElementsByTagName
                // matches names case-sensitively.
                String customerID = doc.getElementsByTagName("Customerid").item(0).getFirstChild().getNodeValue();
                String firstName = doc.getElementsByTagName("FName").item(0).getFirstChild().getNodeValue();
                // LName uses getTextContent, so an empty last name becomes an empty string; the
                // neighbouring fields use getFirstChild and throw when their element is empty.
                String lastName = doc.getElementsByTagName("LName").item(0).getTextContent();
                String minFTDiff = doc.getElementsByTagName("MinFTDiff").item(0).getFirstChild().getNodeValue();
                // Example: MinFTDiff text "3" sets minFlightHours to 3. Non-numeric text such as
                // "2.5" throws NumberFormatException, and the whole login then ends in the error
                // alert.
                AppState.minFlightHours = Integer.valueOf(minFTDiff);
                String isExistNotificationTime = doc.getElementsByTagName("ReadyPickupTime").item(0).getFirstChild().getNodeValue();
                NodeList homePhoneElementArray = doc.getElementsByTagName("PH");
                // PH is checked for children first, so an empty phone element becomes an empty
                // string instead of throwing.
                Element h = (Element) homePhoneElementArray.item(0);
                String homePhone;
                if (h.hasChildNodes()) {
                    homePhone = homePhoneElementArray.item(0).getFirstChild().getNodeValue();
                } else {
                    homePhone = "";
                }
                String email = doc.getElementsByTagName("Email").item(0).getFirstChild().getNodeValue();
                String isEmailString = doc.getElementsByTagName("IsEmail").item(0).getFirstChild().getNodeValue();
                if (isEmailString.equalsIgnoreCase("True")) {
                    this.isEmail = true;
                } else {
                    this.isEmail = false;
                }
                String isSmsString = doc.getElementsByTagName("IsSMS").item(0).getFirstChild().getNodeValue();
                if (isSmsString.equalsIgnoreCase("True")) {
                    this.isSms = true;
                } else {
                    this.isSms = false;
                }
                // Unlike the registration saves, this one includes the MinFTDiff and
                // ReadyPickupTime text; login type, token, picture URL and password come from the
                // fields set by checkLogin.
                LoginPreferences.savePreferences(firstName, lastName, customerID, String.valueOf(this.loginType), token, email, homePhone, profilePicUrl, minFTDiff,isExistNotificationTime,isSms,isEmail,password);
                Log.d("login response", email+isSmsString+String.valueOf(isEmail)+String.valueOf(isSms));

                // Success always passes "1" as the second argument, whatever the login type.
                loginActivity.handleLoginResponse(resultMessage, "1");
            } else {
                String loginMessage = doc.getElementsByTagName("Message").item(0).getFirstChild().getNodeValue();
                // On failure the second argument is the login type as text, for example "0" for a
                // plain email login, where the success path always sends "1".
                loginActivity.handleLoginResponse(loginMessage, String.valueOf(loginType));
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            // Catches a missing or malformed element in either branch and shows the generic alert.
            loginActivity.showErrorAlert("Something went wrong!");
        }
    }
}
