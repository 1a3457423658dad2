/*
 * Tests RidePaymentActivity for a logged-in customer: adding a card and paying with it, paying
 * with an already listed card, parsing the service's card list reply, the form's validation
 * messages, and saving and deleting cards through the menu variant of the screen. Screens and
 * cards come from the BookingSteps helpers, and results are read from the intent the screen
 * starts, from toasts, and from the screen's creditCardList, noCreditErrorText and paymentService
 * fields.
 */
package meltania.reservationapp.views;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.AppState;
import webservice.ReservationWebService;

import static meltania.reservationapp.AppTestSupport.server;
import static meltania.reservationapp.AppTestSupport.waitFor;
import static meltania.reservationapp.views.BookingSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RidePaymentActivityTest {
    private ReservationWebService service;

    @Before
    public void loggedInCustomer() {
        service = server();
        logIn();
        AppState.enteredCardNumber = AppState.enteredCardName = AppState.enteredCvv = AppState.billingZip = "";
    }

    /**
     * peekNextStartedActivity waits without consuming, and getNextStartedActivity then takes the
     * intent off the queue so a later call sees only a newer one.
     */
    private static Intent opened(RidePaymentActivity pay) {
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        return shadowOf(pay).getNextStartedActivity();
    }

    /**
     * Builds a fresh row from the adapter, so the test can read a row whether or not the list has
     * been laid out.
     */
    private static View cardLine(RidePaymentActivity pay, int position) {
        return pay.creditCardList.getAdapter().getView(position, null, pay.creditCardList);
    }

    @Test
    public void addedCardPaysAndIsListedForTheNextBooking() {
        RidePaymentActivity pay = paymentScreen(false);
        assertTrue(pay.noCreditErrorText.isShown());
        // The last two numbers are expiry month and years ahead: 6, 2 becomes ccExpiry 06 followed
        // by the two-digit year two years from now.
        addCard(pay, "4111111111111111", "123", 6, 2);
        Intent confirm = opened(pay);
        assertEquals(ConfirmReservationActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("4111111111111111", confirm.getStringExtra("ccNum"));
        assertEquals("1", confirm.getStringExtra("infoId"));
        assertEquals("2", confirm.getStringExtra("ccType"));
        // Taking the year mod 100 and padding with %02d keeps two digits, so a sum ending in 01
        // gives 0601 rather than 061.
        assertEquals(String.format("06%02d", (Calendar.getInstance().get(Calendar.YEAR) + 2) % 100), confirm.getStringExtra("ccExpiry"));
        assertEquals("90017", confirm.getStringExtra("cczip"));
        assertEquals("123", confirm.getStringExtra("ccId"));
        assertEquals("", AppState.enteredCardNumber);  // number and CVV are not kept past the screen
        assertEquals("", AppState.enteredCvv);

        // A fresh screen lists the saved card masked to its last four digits; paying with it sends
        // the card's infoId and type but an empty ccNum.
        RidePaymentActivity again = paymentScreen(false);
        assertEquals("Visa ending 1111", ((TextView) cardLine(again, 0).findViewById(R.id.card_name_txt)).getText());
        assertEquals("************1111", ((TextView) cardLine(again, 0).findViewById(R.id.card_number_txt)).getText());
        again.findViewById(R.id.payment_button).performClick();
        confirm = opened(again);
        assertEquals(ConfirmReservationActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("1", confirm.getStringExtra("infoId"));
        assertEquals("2", confirm.getStringExtra("ccType"));
        assertEquals("", confirm.getStringExtra("ccNum"));
    }

    @Test
    public void aNewCardTravelsInTheRequestBodyAndIsListedWhenTheFormCloses() {
        RidePaymentActivity pay = paymentScreen(false);
        assertTrue(pay.noCreditErrorText.isShown());
        addCard(pay, "4111111111111111", "123", 6, 2);
        opened(pay);
        assertTrue(service.requestLog().contains("POST /Service.asmx/InsertCreditCardDetailsForPhone"));
        pay.findViewById(R.id.back_img_layout).performClick();
        waitFor(() -> pay.creditCardList.getAdapter() != null);
        assertTrue(pay.creditCardList.isShown());
        assertFalse(pay.noCreditErrorText.isShown());
        // cardNames keeps the holder name of each listed card, here the one card just saved.
        assertEquals("Ann Lee", pay.paymentService.cardNames.get(0));
    }

    @Test
    public void eachCardOfSeveralListGroupsIsReadFromItsOwnValue() throws Exception {
        RidePaymentActivity pay = paymentScreen(false);
        // Three items in two DropdownData blocks, of which the Select a card item with value 0
        // must not be listed, leaving two cards; each card's fields come from its own
        // pipe-separated value, so the MasterCard's last field 2 becomes infoIds at index 1.
        String reply = "<Response><Result>Success</Result><DropdownData><![CDATA["
                + "<item><display>Visa ending 1111</display><value>101|************1111|2|0628|Ann Lee|90017|1</value></item>"
                + "]]></DropdownData><DropdownData><![CDATA[<item><display>Select a card</display><value>0</value></item>"
                + "<item><display>MasterCard ending 4444</display><value>101|************4444|1|0929|Ann Lee|90017|2</value></item>"
                + "]]></DropdownData></Response>";
        pay.paymentService.parseCardDetails(xml(reply));
        waitFor(() -> pay.creditCardList.getAdapter() != null);
        assertEquals(2, pay.creditCardList.getAdapter().getCount());
        assertEquals("MasterCard ending 4444", ((TextView) cardLine(pay, 1).findViewById(R.id.card_name_txt)).getText());
        assertEquals("************4444", ((TextView) cardLine(pay, 1).findViewById(R.id.card_number_txt)).getText());
        assertEquals("2", pay.paymentService.infoIds.get(1));
    }

    @Test
    public void payNowNeedsACard() {
        RidePaymentActivity pay = paymentScreen(false);
        pay.findViewById(R.id.payment_button).performClick();
        assertEquals("Please add a card to continue", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void refusesWrongNumberShortCvvPastExpiryAndADuplicate() {
        RidePaymentActivity first = paymentScreen(false);
        addCard(first, "4111111111111111", "123", 6, 2);
        opened(first);
        RidePaymentActivity pay = paymentScreen(false);
        // A number that differs from a valid Visa only in its last digit is refused; the 5555
        // number then passes that check, so the CVV checks are reached, where 2 digits count as
        // missing and 4 as too many, though the menu test saves an Amex with a four-digit CVV.
        addCard(pay, "4111111111111112", "123", 6, 2);
        assertEquals("Please enter a valid card number", ShadowToast.getTextOfLatestToast());
        addCard(pay, "5555555555554444", "12", 6, 2);
        assertEquals("Please enter the card's CVV number", ShadowToast.getTextOfLatestToast());
        addCard(pay, "5555555555554444", "1234", 6, 2);
        assertEquals("The CVV number must have 3 digits", ShadowToast.getTextOfLatestToast());
        // Calendar.MONTH counts from 0, so in March it is 2, which as a 1-based month is February
        // of this year, already past; addCard gets 0 years ahead.
        int lastMonth = Calendar.getInstance().get(Calendar.MONTH);
        if (lastMonth > 0) {  // in January no month of this year has passed
            addCard(pay, "5555555555554444", "123", lastMonth, 0);
            assertEquals("expiry date can not be past date", ShadowToast.getTextOfLatestToast());
        }
        // The number saved by the first screen counts as a duplicate even with a different CVV and
        // expiry.
        addCard(pay, "4111111111111111", "456", 9, 3);
        assertEquals("This card has already been added", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void menuAddsAndDeletesCards() {
        RidePaymentActivity pay = paymentScreen(true);
        addCard(pay, "378282246310005", "1234", 3, 1);
        RidePaymentActivity reloaded = payment(pay);
        assertEquals("Card saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("American Express ending 0005", ((TextView) cardLine(reloaded, 0).findViewById(R.id.card_name_txt)).getText());

        // Deleting the only card brings back the no-card message once the service confirms, hence
        // the wait.
        cardLine(reloaded, 0).findViewById(R.id.card_delete_img).performClick();
        waitFor(() -> reloaded.noCreditErrorText.isShown());
        assertEquals("Card deleted Successfully", ShadowToast.getTextOfLatestToast());
    }
}
