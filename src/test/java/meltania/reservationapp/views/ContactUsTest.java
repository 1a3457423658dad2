/*
 * Checks under Robolectric that picking the "Contact Us" entry in the side menu of the support FAQ
 * screen opens a ContactUs screen titled "Contact Us". A server is started and a customer is
 * signed up before the screen is built.
 */
package meltania.reservationapp.views;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.StringHolder;

import static meltania.reservationapp.AppTestSupport.next;
import static meltania.reservationapp.AppTestSupport.server;
import static meltania.reservationapp.views.MyReservationsTest.signUp;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {
    @Test
    public void opensFromTheSideMenu() {
        server();
        signUp("Lee");
        SupportFAQs support = Robolectric.buildActivity(SupportFAQs.class).setup().get();
        ListView menu = support.findViewById(R.id.slider_list);
        int contactUs = 0;
        // The entry is found by its text, scanning adapter positions from 0, so the test does not
        // depend on where the menu places it.
        while (!((StringHolder) menu.getAdapter().getItem(contactUs)).getText().equals("Contact Us")) {
            contactUs++;
        }
        menu.performItemClick(null, contactUs, contactUs);

        ContactUs contact = next(support, ContactUs.class);
        assertEquals("Contact Us", ((TextView) contact.findViewById(R.id.tTitle)).getText().toString());
    }
}
