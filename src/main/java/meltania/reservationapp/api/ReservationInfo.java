/*
 * Books a trip through the web service's SaveReservationForPhone SOAP call and reports the outcome
 * to the confirm screen held in `activity`. submit() turns its positional values into XML elements
 * in FIELDS order, adds the pickup and dropoff addresses from AppState, and posts the envelope
 * with Volley. The reply is parsed as XML and passed to parseBookingResponse, which calls
 * handleBookingResult; transport errors go to showError instead. One shared instance serves every
 * caller, so `activity` must be set before a reply arrives.
 */
package meltania.reservationapp.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.views.ConfirmReservationActivity;

// Books the confirmed trip on the web service and hands the result to the confirm screen.
public class ReservationInfo {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ReservationInfo instance;
    /**
     * Every callback below dereferences this field, so it has to point at the confirm screen
     * before submit() gets an answer.
     */
    public ConfirmReservationActivity activity;

    // Element names of the SaveReservationForPhone request, in the order submit() takes its values.
    static final String[] FIELDS = {"CustomerId", "TripType", "ArrivalDateTime", "ArrivalCity", "ArrivalPassengers",
            "ArrivalAptSte", "ArrivalFare", "ArrivalGratuity", "ArrivalQuoteToken", "PaymentType", "CCNum", "CCName",
            "CCExpiry", "CCId", "CCType", "InfoId", "PaymentMode", "PaymentMethod", "PickupNotes", "QuoteId",
            "DepartureZip", "VehicleKey", "ReferralCode", "TipAmount", "TaxAmount", "PromoCode", "DiscountAmount",
            "ArrivalPickupTime", "DeparturePickupTime", "ArrivalFlightNumber", "DepartureFlightNumber",
            "DepartureArrivalTime", "ArrivalFlightTime", "DepartureFlightTime", "PaymentStatus", "DepartureAirline",
            "DepartureFlightType", "BaggageCount", "DepartureCity", "Passengers", "PickupDate", "DropoffNotes",
            "DepartureFare", "DepartureGratuity", "Email", "CardType", "Notes", "RequestedArrivalTime",
            "ConfirmationEmail", "CharterHours", "ArrivalAirline", "DepartureVehicle", "DepartureStop", "CCZip",
            "ExtrasTotal", "ArrivalVehicleKey", "ArrivalSpecialServices", "DepartureSpecialServices", "ArvDep", "ArrivalAptSteNo",
            "DepartureAptSte", "DriverTip", "AppliedPromoCode", "ArrivalVehicle", "ArrivalStop",
            "DepartureServiceId", "ArrivalServiceId"};

    /**
     * The context argument is accepted but not kept or used.
     */
    private ReservationInfo(Context context) {
    }

    /**
     * Only the first call's context reaches the constructor; later calls return the existing
     * object and ignore their argument.
     */
    public static ReservationInfo getInstance(Context context) {
        if (instance == null) {
            instance = new ReservationInfo(context);
        }
        return instance;
    }

    /**
     * values are matched to FIELDS by position: values[0] fills CustomerId, values[1] TripType,
     * and so on. Positions with no value become empty elements, and values beyond the last FIELDS
     * entry are dropped.
     */
    public void submit(Context context, String... values) {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<soap:Body><SaveReservationForPhone xmlns=\"http://tempuri.org/\">");
        // Every FIELDS name is written even when no value was passed, so the request always
        // contains the full element list.
        for (int i = 0; i < FIELDS.length; i++) {
            appendField(body, FIELDS[i], i < values.length ? values[i] : "");
        }
        // The two addresses come from AppState rather than from values and are appended after all
        // FIELDS entries.
        appendField(body, "PickupAddress", AppState.pickupLocation);
        appendField(body, "DropoffAddress", AppState.dropoffLocation);
        // Kept final because the anonymous request subclass reads it in getBody().
        final String requestBody = body.append("</SaveReservationForPhone></soap:Body></soap:Envelope>").toString();

        // POSTs to the URL in the service_url string resource; the listener receives the raw XML
        // reply as a string.
        StringRequest request = new StringRequest(Request.Method.POST, App.getAppContext().getResources().getString(R.string.service_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    InputSource inputSource = new InputSource(new StringReader(response));
                    // Any exception here, including one thrown inside parseBookingResponse when an
                    // expected element is absent, ends in the catch and is reported as
                    // InternalError with an empty detail.
                    Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputSource);
                    parseBookingResponse(dom);
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.handleBookingResult("InternalError", "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures never reach handleBookingResult; the confirm screen
                // shows this fixed message instead.
                activity.showError("Something went wrong!");
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // Volley's params encoding is UTF-8 by default, which agrees with the XML
                    // declaration and the charset sent in getBodyContentType.
                    return requestBody.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // SOAP 1.1 services expect an XML content type in place of Volley's default form
                // encoding.
                return "text/xml; charset=utf-8";
            }
        };
        // Volley delivers both listeners on the main thread, so they may touch the activity's
        // views.
        ReservationService.requestQueue(context).add(request);
    }

    /**
     * A null value still produces an empty element. htmlEncode escapes markup characters, so a
     * value such as A&B is written as A&amp;B and cannot break the envelope.
     */
    private static void appendField(StringBuilder body, String name, String value) {
        body.append('<').append(name).append('>').append(value == null ? "" : TextUtils.htmlEncode(value))
                .append("</").append(name).append('>');
    }

    /**
     * Only the first Result element is read; Success matches in any letter case. On success the
     * first ReservationNo becomes the detail; otherwise the result is Failed with the first
     * Message text, or the Result text itself when there is no Message, so Result "Error" with no
     * Message gives ("Failed", "Error").
     */
    public void parseBookingResponse(Document dom) {
        String result = dom.getElementsByTagName("Result").item(0).getTextContent();
        if (result.equalsIgnoreCase("Success")) {
            activity.handleBookingResult(result, dom.getElementsByTagName("ReservationNo").item(0).getTextContent());
        } else {
            NodeList message = dom.getElementsByTagName("Message");
            activity.handleBookingResult("Failed", message.getLength() > 0 ? message.item(0).getTextContent() : result);
        }
    }
}
