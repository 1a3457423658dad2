/*
 * Stores and reads the signed-in user's profile and session values in the private "loginDetails"
 * SharedPreferences file, and builds the navigation menu from them. savePreferences writes every
 * field in one commit, getPreference reads a subset back by key, and getNavigationItems chooses
 * between a signed-out and a signed-in menu depending on whether a customer id is stored.
 */
package meltania.reservationapp.commons;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class LoginPreferences {
    /**
     * Names of the entries in "loginDetails". getPreference compares requested keys against these
     * ignoring case, but the values themselves are stored and read under these exact strings.
     */
    public static String firstNameKey = "firstName";
    public static String lastNameKey = "lastName";
    public static String customerIdKey = "customerID";
    public static String loginTypeKey = "loginType";
    public static String tokenIdKey = "tokenID";
    public static String emailKey = "email";
    public static String phoneNumberKey = "phoneNumber";
    public static String profilePicUrlKey = "profilePicImageURL";
    public static String minimumDifferenceKey = "minimume_difference";
    public static String readyPickTimeKey = "readyPickTime";
    public static String smsCheckedKey = "smsChecked";
    public static String emailCheckedKey = "eamilChecked";
    public static String passwordKey = "password";

    /**
     * Returns the stored string for one of ten recognised keys, or "" when that entry is absent.
     * Any other key, including smsCheckedKey, emailCheckedKey and passwordKey, also gives "".
     * Example: getPreference("CUSTOMERID") reads the "customerID" entry. A null key throws,
     * because equalsIgnoreCase is called on it.
     */
    public static String getPreference(String key) {
        SharedPreferences sharedPref = App.getAppContext().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
        if (key.equalsIgnoreCase(firstNameKey)) {
            return sharedPref.getString(firstNameKey, "");
        } else if (key.equalsIgnoreCase(lastNameKey)) {
            return sharedPref.getString(lastNameKey, "");
        } else if (key.equalsIgnoreCase(customerIdKey)) {
            return sharedPref.getString(customerIdKey, "");
        } else if (key.equalsIgnoreCase(loginTypeKey)) {
            return sharedPref.getString(loginTypeKey, "");
        } else if (key.equalsIgnoreCase(tokenIdKey)) {
            return sharedPref.getString(tokenIdKey, "");
        } else if (key.equalsIgnoreCase(emailKey)) {
            return sharedPref.getString(emailKey, "");
        } else if (key.equalsIgnoreCase(phoneNumberKey)) {
            return sharedPref.getString(phoneNumberKey, "");
        } else if (key.equalsIgnoreCase(profilePicUrlKey)) {
            return sharedPref.getString(profilePicUrlKey, "");
        } else if (key.equalsIgnoreCase(minimumDifferenceKey)) {
            return sharedPref.getString(minimumDifferenceKey, "");
        } else if (key.equalsIgnoreCase(readyPickTimeKey)) {
            return sharedPref.getString(readyPickTimeKey, "");
        } else
            return "";
    }

    /**
     * Overwrites every profile field together. Passing a null string to putString removes that
     * entry, so it then reads back as "".
     */
    public static void savePreferences(String firstName,
                                       String lastName,
                                       String customerID,
                                       String loginType,
                                       String tokenID,
                                       String email,
                                       String phoneNumber,
                                       String profilePic,
                                       String minuteDifference,
                                       String readyPickTime,
                                       Boolean smsChecked,
                                       Boolean emailChecked,
                                       String password) {
        try {
            SharedPreferences sharedPref = App.getAppContext().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(firstNameKey, firstName);
            editor.putString(lastNameKey, lastName);
            editor.putString(customerIdKey, customerID);
            editor.putString(loginTypeKey, loginType);
            editor.putString(tokenIdKey, tokenID);
            editor.putString(emailKey, email);
            editor.putString(phoneNumberKey, phoneNumber);
            editor.putString(profilePicUrlKey, profilePic);
            editor.putString(minimumDifferenceKey, minuteDifference);
            editor.putString(readyPickTimeKey, readyPickTime);
            // The two flags are stored as text: "true", "false", or "null" for a null Boolean.
            editor.putString(smsCheckedKey, String.valueOf(smsChecked));
            editor.putString(emailCheckedKey, String.valueOf(emailChecked));
            // The password argument is never written; any stored password entry is removed
            // instead.
            editor.remove(passwordKey);
            // commit writes to disk synchronously on the calling thread before returning.
            editor.commit();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * An empty stored customer id, whether never saved or saved as "", counts as signed out and
     * yields the single login entry. Otherwise the menu has eight entries in a fixed order. Each
     * label is wrapped in a StringHolder for the caller.
     */
    public static List<StringHolder> getNavigationItems() {
        List<String> stringList = new ArrayList<>();
        if (getPreference(customerIdKey).equalsIgnoreCase("")) {
            stringList.add("Login/Sign up");
        } else {
            stringList.add("Home");
            stringList.add("Book a Ride");
            stringList.add("Payment");
            stringList.add("My Trip");
            stringList.add("LAX Rideshare");
            stringList.add("Support & FAQ");
            stringList.add("Contact Us");
            stringList.add("Change Login");
        }
        List<StringHolder> items = new ArrayList<>();
        for (int i = 0; i < stringList.size(); ++i) {
            items.add(new StringHolder(stringList.get(i)));
        }
        return items;
    }
}
