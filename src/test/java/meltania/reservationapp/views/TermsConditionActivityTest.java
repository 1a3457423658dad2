/*
 * Robolectric test that the terms link on the support screen opens TermsConditionActivity with its
 * title, and that its back control finishes that screen.
 */
package meltania.reservationapp.views;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meltania.reservationapp.R;

import static meltania.reservationapp.AppTestSupport.next;
import static meltania.reservationapp.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TermsConditionActivityTest {
    @Test
    public void opensFromTheSideMenuLink() {
        server();
        SupportFAQs support = Robolectric.buildActivity(SupportFAQs.class).setup().get();
        support.findViewById(R.id.terms_conditions).performClick();

        TermsConditionActivity terms = next(support, TermsConditionActivity.class);
        assertEquals("Terms & Conditions", ((TextView) terms.findViewById(R.id.tTitle)).getText().toString());
        // isFinishing becomes true once finish() has been called, which is how the test confirms
        // that the back control closes the screen.
        terms.findViewById(R.id.back_img_layout).performClick();
        assertTrue(terms.isFinishing());
    }
}
