/*
 * Resolves a view intent for the site's rides address through the package manager, expects it to
 * pick IndexingContentActivity, then launches the resolved class with that same intent and expects
 * the screen to stay open rather than finish at once.
 */
package meltania.reservationapp.views;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class IndexingContentActivityTest {
    @Test
    public void opensFromTheSitesDeepLink() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.coastline-transit.example/rides"));
        // Flags 0 match against the manifest's intent filters; if nothing matches, the result is
        // null and the next line throws.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(IndexingContentActivity.class.getName(), target.activityInfo.name);

        IndexingContentActivity screen = Robolectric.buildActivity(
                Class.forName(target.activityInfo.name).asSubclass(IndexingContentActivity.class), link).setup().get();
        assertFalse(screen.isFinishing());
    }
}
