/*
 * Manages the user's stored payment cards through a remote XML web service: removing a card,
 * listing cards and adding one. Each request method builds its address from the service_url string
 * resource, passes it through encodeSpaces and queues a Volley StringRequest. On success the
 * listener parses the body into a DOM Document and hands it to the matching handler
 * (handleDeleteResponse, parseCardDetails or handleInsertResponse), which reports to the shared
 * activity field. Network and parse failures show one generic error through that same activity.
 * Callers get the object through getInstance, and the activity reads the public card lists once
 * parseCardDetails has refilled them and called updateCardList.
 */
package meltania.reservationapp.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.views.RidePaymentActivity;

public class CreditCardManager {
    /**
     * Receives every result and error from the three requests: showError, onPaymentResult,
     * updateCardList and showMessageAndReload are all called on this one reference.
     */
    public RidePaymentActivity activity;
    /**
     * Created by the first successful getInstance call and returned by every later call.
     */
    public static CreditCardManager instance;
    /**
     * Parallel lists refilled by parseCardDetails: index k in zipCodes, cardTypes, expiryDates,
     * cardNames, cardNumbers and infoIds describes one card, taken from fields 5, 2, 3, 4, 1 and 6
     * of its pipe-separated value. They are null until the first parseCardDetails call.
     */
    public ArrayList<String> zipCodes;
    public ArrayList<String> cardTypes;
    public ArrayList<String> expiryDates;
    public ArrayList<String> cardNames;
    public ArrayList<String> cardNumbers;
    /**
     * Raw display text and full value string of each accepted item, at the same indices as the
     * card lists above.
     */
    public ArrayList<String> displayNames;
    public ArrayList<String> infoIds;
    public ArrayList<String> values;

    /**
     * Private, so instances come only from getInstance; if creating the activity throws, the
     * exception is printed and activity stays null.
     */
    private CreditCardManager(Context context) {
        try {
            activity = new RidePaymentActivity();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Later calls return the existing object whatever context they pass. If construction throws,
     * instance stays null, null is returned and the next call tries again.
     */
    public static CreditCardManager getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new CreditCardManager(context);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return instance;
    }

    /**
     * Asks the service to delete one card, identified by infoId, with the customer, token and
     * login type as query parameters. The reply is handled later by handleDeleteResponse, so this
     * method returns before the card is gone.
     */
    public void deleteCreditCard(Context context, Integer infoId, Integer customerId,
                                 String tokenId, Integer logintype) {
        try {
            RequestQueue queue = ReservationService.requestQueue(context);
            // Integer arguments are concatenated as text, so a null one appears in the query as
            // "null". Apart from spaces, the values are not escaped.
            String requestURL = App.getAppContext().getResources().getString(R.string.service_url)
                    + "/DeleteCreditCardNew?Infoid=" + infoId + "&CustomerId=" + customerId + "&TokenId=" + tokenId + "&Logintype=" + logintype;
            // Example: a token "ab c" becomes "ab%20c", while characters such as & or # pass
            // through unchanged.
            requestURL = encodeSpaces(requestURL);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, requestURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            DocumentBuilder db = null;
                            try {
                                db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            } catch (ParserConfigurationException e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                            // The body is fed to the parser as characters through a StringReader,
                            // so the parser reads the string Volley has already decoded instead of
                            // raw bytes.
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(response));

                            Document doc = null;
                            try {
                                doc = db.parse(is);
                                // Malformed XML makes parse throw, which leads to the catch below
                                // and the generic error. A well-formed document goes to the
                                // handler.
                                handleDeleteResponse(doc);

                            } catch (SAXException | IOException e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                activity.showError("Something went wrong!");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley failure, such as a timeout, no connection or an HTTP error
                    // status, ends here and shows the same message as a parse failure.
                    NetworkResponse response = error.networkResponse;
                    boolean isServerError = error instanceof ServerError;
                    activity.showError("Something went wrong!");
                    Log.d("Response", "That didn't work!");
                }
            });
            // Adding the request to the queue only schedules it; the method returns at once and
            // one of the two listeners runs later.
            queue.add(stringRequest);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Requests the customer's saved cards. A parsed reply goes to parseCardDetails, which rebuilds
     * the card lists and then tells the activity to refresh.
     */
    public void fetchCreditCardDetails(Context context, Integer customerId, String tokenId, Integer logintype) {
        try {
            RequestQueue queue = ReservationService.requestQueue(context);
            String requestURL = App.getAppContext().getResources().getString(R.string.service_url)
                    + "/GetCreditCardDetailsNewForPhone?Customerid=" + customerId + "&TokenId=" + tokenId + "&Logintype=" + logintype;
            requestURL = encodeSpaces(requestURL);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, requestURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            DocumentBuilder db = null;
                            try {
                                db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            } catch (ParserConfigurationException e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(response));

                            Document doc = null;
                            try {
                                doc = db.parse(is);
                                parseCardDetails(doc);

                            } catch (SAXException | IOException e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                activity.showError("Something went wrong!");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse response = error.networkResponse;
                    boolean isServerError = error instanceof ServerError;
                    activity.showError("Something went wrong!");
                    Log.d("Response", "That didn't work!");
                }
            });
            queue.add(stringRequest);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Unlike the other two calls, the card data goes in a POST body. Volley calls getParams when
     * it sends the request and form-encodes the map, so these values never appear in the address,
     * and encodeSpaces only touches the base address.
     */
    public void insertCreditCard(Context context, Integer customerId, String cardNum,
                                 String expDate, String cardName, String zipCode,
                                 Integer creditcardType, Integer id,
                                 String tokenId, Integer logintype) {
        try {
            RequestQueue queue = ReservationService.requestQueue(context);
            String requestURL = App.getAppContext().getResources().getString(R.string.service_url)
                    + "/InsertCreditCardDetailsForPhone";
            requestURL = encodeSpaces(requestURL);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, requestURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            DocumentBuilder db = null;
                            try {
                                db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            } catch (ParserConfigurationException e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(response));

                            Document doc = null;
                            try {
                                doc = db.parse(is);
                                handleInsertResponse(doc);

                            } catch (SAXException | IOException e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                activity.showError("Something went wrong!");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse response = error.networkResponse;
                    boolean isServerError = error instanceof ServerError;
                    activity.showError("Something went wrong!");
                    Log.d("Response", "That didn't work!");
                }
            }) {
                // String.valueOf turns a null argument into the text "null", so a missing zip or
                // id is sent as that word rather than being left out.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Customerid", String.valueOf(customerId));
                    params.put("CCType", String.valueOf(creditcardType));
                    params.put("Cid", String.valueOf(id));
                    params.put("CCNum", String.valueOf(cardNum));
                    params.put("ExpDate", String.valueOf(expDate));
                    params.put("CCName", String.valueOf(cardName));
                    params.put("Zip", String.valueOf(zipCode));
                    params.put("TokenId", String.valueOf(tokenId));
                    params.put("Logintype", String.valueOf(logintype));
                    return params;
                }
            };
            queue.add(stringRequest);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * On a Result of "Success", compared ignoring case, it also reads infoID and passes the
     * message and id to onPaymentResult. Otherwise it passes the message with an empty id, which
     * is how the activity tells success from failure. The handler expects Result, Msg and, on
     * success, infoID to be present, and it catches only DOMException.
     */
    public void handleInsertResponse(Document doc) {
        try {
            // Result takes the node value of its first child, which is the text when the element
            // holds plain text. Msg uses getTextContent, which joins the text of all descendants.
            String result = doc.getElementsByTagName("Result").item(0).getFirstChild().getNodeValue();
            String msg = doc.getElementsByTagName("Msg").item(0).getTextContent();
            if (result.equalsIgnoreCase("Success")) {
                try {
                    String infodetailid = doc.getElementsByTagName("infoID").item(0).getTextContent();
                    Log.d("infoiDDD", infodetailid);
                    activity.onPaymentResult(msg, infodetailid);
                } catch (DOMException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            } else activity.onPaymentResult(msg, "");
        } catch (DOMException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void parseCardDetails(Document doc) {
        try {
            // New lists on every call mean a reload replaces the previous cards instead of
            // appending to them.
            displayNames = new ArrayList<>();
            values = new ArrayList<>();
            cardNumbers = new ArrayList<>();
            cardTypes = new ArrayList<>();
            expiryDates = new ArrayList<>();
            cardNames = new ArrayList<>();
            zipCodes = new ArrayList<>();
            infoIds = new ArrayList<>();
            String result = doc.getElementsByTagName("Result").item(0).getFirstChild().getNodeValue();
            // Each DropdownData element carries its item markup as text, escaped or in CDATA, not
            // as child elements, so that text is parsed a second time below.
            NodeList paymentList = doc.getElementsByTagName("DropdownData");
            for (int i = 0; i < paymentList.getLength(); i++) {
                try {
                    // Wrapping the fragment in a Result root gives it the single root element the
                    // parser needs when it holds several item elements.
                    String res = "<Result>" + paymentList.item(i).getTextContent() + "</Result>";

                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(res));

                    Document doc1 = null;
                    try {
                        doc1 = db.parse(is);
                        NodeList itemList = doc1.getElementsByTagName("item");
                        for (int j = 0; j < itemList.getLength(); j++) {
                            Node node = itemList.item(j);
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element elem = (Element) node;
                                // Only the first display and value child of each item is read.
                                displayNames.add(elem.getElementsByTagName("display").item(0).getTextContent());
                                values.add(elem.getElementsByTagName("value").item(0).getTextContent());
                                String temp = values.get(values.size() - 1);
                                Log.d("cardDetails", temp);
                                // Pattern.quote is needed because split takes a regular expression
                                // and a bare | would split at every position. Example:
                                // "a|b|c|d|e|f|g" gives 7 fields; field 0 is not stored and fields
                                // 1 to 6 fill the card lists.
                                String[] temp2 = temp.split(Pattern.quote("|"));
                                // Fewer than 7 fields rejects the item. Its display and value
                                // entries are removed again so that every list keeps the same
                                // length. Because split drops trailing empty strings,
                                // "a|b|c|d|e|f|" has only 6 fields and is rejected.
                                if (temp2.length < 7) {
                                    displayNames.remove(displayNames.size() - 1);
                                    values.remove(values.size() - 1);
                                    continue;
                                }
                                cardNumbers.add(temp2[1]);
                                cardTypes.add(temp2[2]);
                                expiryDates.add(temp2[3]);
                                cardNames.add(temp2[4]);
                                zipCodes.add(temp2[5]);
                                infoIds.add(temp2[6]);
                                Log.d("cardDetails", temp + temp2[5]);
                            }
                        }
                    } catch (SAXException | IOException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                } catch (ParserConfigurationException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
            // Called even when no item was accepted, so the activity then sees empty lists.
            activity.updateCardList();
        } catch (DOMException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Passes the Msg text to showMessageAndReload whatever the outcome; no Result element is
     * checked.
     */
    public void handleDeleteResponse(Document doc) {
        try {
            String msg = doc.getElementsByTagName("Msg").item(0).getFirstChild().getNodeValue();
            activity.showMessageAndReload(msg);
        } catch (DOMException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Replaces spaces with %20 by splitting at each single space and rejoining the pieces.
     * Example: "a b  c" splits into "a", "b", "", "c" and becomes "a%20b%20%20c", so runs of
     * spaces keep their count. A leading space gives "%20a", but trailing spaces are dropped by
     * split: "a b " becomes "a%20b".
     */
    public String encodeSpaces(String url) {
        String[] items = url.split(" ");
        StringBuilder new_string = new StringBuilder(items[0]);

        for (int i = 1; i < items.length; i++){
            new_string.append("%20");
            new_string.append(items[i]);
        }
        return new_string.toString();
    }
}
