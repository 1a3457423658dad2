/*
 * Answers whether a network is up, by asking ConnectivityManager for the active network and by
 * resolving host names. Also checks e-mail syntax and keeps the profile picture in a fixed file
 * under the app's private files directory. saveImageFromUrl downloads that picture on its own
 * thread and raises a flag when it succeeds; other code polls the flag with needsRefresh and
 * clears it with resetRefreshFlag.
 */
package meltania.reservationapp.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Patterns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;

import meltania.reservationapp.R;

// Network checks, e-mail validation and the saved profile picture.
public class NetworkUtils {
    /**
     * Set only after a download has written its last chunk; only resetRefreshFlag clears it.
     */
    private static boolean refreshNeeded = false;

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; this does not
        // prove that any server can be reached.
        return network != null && network.isConnected();
    }

    /**
     * These overloads all delegate to the Context version, using the application context when none
     * is given.
     */
    public static boolean isInternetAvailable() {
        return isInternetAvailable(App.getAppContext());
    }

    public static boolean hasNetworkConnection() {
        return isInternetAvailable();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isInternetAvailable(context);
    }

    // True when the host of the web service can be resolved
    public static boolean isInternetReachable() {
        // Takes the host from the service_url resource and does a blocking DNS lookup; no
        // connection to the service is opened.
        return canResolve(Uri.parse(App.getAppContext().getString(R.string.service_url)).getHost());
    }

    public static boolean canResolveGoogle() {
        return canResolve("google.com");
    }

    private static boolean canResolve(String host) {
        try {
            InetAddress.getByName(host);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isValidEmail(String email) {
        // Uses the platform's built-in e-mail address pattern and requires the whole string to
        // match.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static File getProfilePicFile() {
        // The same path is used for every download, so each new picture overwrites the last one.
        return new File(App.getAppContext().getFilesDir(), "profile_pic.jpg");
    }

    // Downloads the profile picture in the background; the menus show it once they are refreshed
    public static void saveImageFromUrl(final String imageUrl) {
        // Each call starts a new thread, so the caller returns before the download finishes.
        new Thread() {
            @Override
            public void run() {
                try (InputStream in = new URL(imageUrl).openStream();
                     OutputStream out = new FileOutputStream(getProfilePicFile())) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read() returns -1 at end of stream.
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, read);
                    }
                    refreshNeeded = true;
                } catch (Exception e) {
                    // A failed download deletes whatever part of the file was written, so a
                    // truncated image is not left behind.
                    getProfilePicFile().delete();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static boolean needsRefresh() {
        return refreshNeeded;
    }

    public static void resetRefreshFlag() {
        refreshNeeded = false;
    }
}
