/*
 * Starts a screen, asks ConnectionDelayDialog for its delay popup, and checks that the newest
 * alert dialog is showing with its title view reading "Sorry for the delay".
 */
package meltania.reservationapp.dialogs;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import meltania.reservationapp.R;
import meltania.reservationapp.views.TermsConditionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectionDelayDialogTest {
    @Test
    public void showsTheDelayPopupOnTheCurrentScreen() {
        // A set-up activity must exist first, because the popup is shown over the current screen.
        Robolectric.buildActivity(TermsConditionActivity.class).setup();
        ConnectionDelayDialog.showDelayPopup();

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertEquals("Sorry for the delay", ((TextView) popup.findViewById(R.id.title_txt)).getText().toString());
    }
}
