/*
 * Robolectric test of the support screen. It waits for the head title to load and follows the
 * email and phone links by clicking their spans. It then opens the FAQ list and expands the first
 * answer.
 */
package meltania.reservationapp.views;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meltania.reservationapp.R;

import static meltania.reservationapp.AppTestSupport.server;
import static meltania.reservationapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupportFAQsTest {
    /**
     * Clicks the first ClickableSpan of the text by calling its onClick directly. The text must be
     * a Spanned holding at least one such span, or the cast or the array index fails.
     */
    static void clickLink(TextView text) {
        Spanned shown = (Spanned) text.getText();
        shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(text);
    }

    @Test
    public void showsSupportWithItsLinksThenTheFaqs() {
        server();
        SupportFAQs support = Robolectric.buildActivity(SupportFAQs.class).setup().get();
        TextView headTitle = support.findViewById(R.id.tHeadTitle);
        waitFor(() -> headTitle.getText().length() > 0);
        assertEquals("We are here to help", headTitle.getText().toString());
        assertEquals("Write to us", ((TextView) support.findViewById(R.id.tEmailTitle)).getText().toString());

        clickLink(support.findViewById(R.id.tEmailDetail));
        // The email link starts a chooser, so the send intent is read from its EXTRA_INTENT;
        // getSchemeSpecificPart of the mailto address yields the bare address.
        Intent email = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("support@coastline-transit.example", email.getData().getSchemeSpecificPart());
        clickLink(support.findViewById(R.id.tPhoneDetail2));
        // getNextStartedActivity takes intents off the queue in order, so this call returns the
        // dial intent rather than the email one again.
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:(800) 555-0199", dial.getData().toString());

        support.findViewById(R.id.complete_reservation_status_layout).performClick();
        ListView faqs = support.findViewById(R.id.faqs_list);
        // The FAQs load after the click, so the list has no adapter until they arrive.
        waitFor(() -> faqs.getAdapter() != null);
        assertEquals(View.VISIBLE, faqs.getVisibility());
        assertEquals(7, faqs.getAdapter().getCount());
        View first = faqs.getAdapter().getView(0, null, faqs);
        assertEquals("How early should I book my airport ride?", ((TextView) first.findViewById(R.id.question_txt)).getText().toString());
        first.performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.answer_txt).getVisibility());
    }
}
