/*
 * Builds LaxRideShareWebView and expects its web view to have loaded the lax_ride_share_web_url
 * string, then offers the page's WebViewClient a link to another host.
 */
package meltania.reservationapp.views;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meltania.reservationapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaxRideShareWebViewTest {
    @Test
    public void loadsTheLaxPageAndStaysOnIt() {
        LaxRideShareWebView lax = Robolectric.buildActivity(LaxRideShareWebView.class).setup().get();
        WebView page = lax.findViewById(R.id.laxrideshare_webview);
        String url = lax.getString(R.string.lax_ride_share_web_url);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // A true return means the client took the link itself, so the last loaded URL must stay
        // the LAX page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/"));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }
}
