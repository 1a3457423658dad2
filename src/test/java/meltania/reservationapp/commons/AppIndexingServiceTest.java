/*
 * Checks that the package manager resolves the Firebase UPDATE_INDEX action to AppIndexingService.
 * It then runs that service on the intent and reads back the Indexable stored under the site URL,
 * expecting its name.
 */
package meltania.reservationapp.commons;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppIndexingServiceTest {
    @Test
    public void indexesTheAppWhenAskedToUpdateTheIndex() {
        Intent update = new Intent("com.google.firebase.appindexing.UPDATE_INDEX").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(update, 0);
        assertEquals(AppIndexingService.class.getName(), service.serviceInfo.name);

        // handleIntent runs the service's work synchronously, so the index can be read on the very
        // next line.
        Robolectric.buildIntentService(AppIndexingService.class, update).handleIntent();
        Indexable indexed = FirebaseAppIndex.getInstance().getIndex().get("https://www.transit.example");
        assertEquals("Sample Transit", indexed.name);
    }
}
