/*
 * Talks to a remote XML web service for reservations, fares, airports, airlines and vehicle
 * positions, and turns its replies into data the screens can read. Each request method builds
 * either a SOAP envelope sent by POST or a GET URL with query parameters, and puts it on one
 * shared Volley queue. The listener parses the reply string into a DOM Document and passes it to a
 * matching parse method. That method replaces the public lists or strings it owns, then calls a
 * screen object held in a field. The static request-type fields and the stored context decide
 * which screen a reply goes to.
 */
package meltania.reservationapp.api;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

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
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.views.AirportSearchActivity;
import meltania.reservationapp.views.ArrivalFlightDetailsActivity;
import meltania.reservationapp.views.DepartureFlightDetailsActivity;
import meltania.reservationapp.views.HomeActivity;
import meltania.reservationapp.views.MyReservations;
import meltania.reservationapp.views.ScheduleRideActivity;
import meltania.reservationapp.views.SupportFAQs;
import meltania.reservationapp.views.UpComingReservations;

/**
 * Used as one shared instance from getInstance, with nearly all state public. Several screen
 * callbacks, such as showFaqs and loadAirlines, receive no arguments, so the data they show has to
 * come from these public fields. Each new reply of a kind replaces the lists of that kind rather
 * than adding to them, and lists filled by the same parse method are read together by index.
 */
public class ReservationService {
    /**
     * Set on the first getInstance call and kept in this static field, so later calls reuse it;
     * being public, it can also be overwritten from outside.
     */
    public static ReservationService instance;

    /**
     * Builds one object of each of six screen classes with new, so the parse methods and error
     * listeners have targets to call. If one of these constructors throws, the exception is
     * printed, and that field and every field assigned after it here stay null.
     */
    private ReservationService(Context context) {
        try{
            supportView = new SupportFAQs();
            airportSearchView = new AirportSearchActivity();
            scheduleRideView = new ScheduleRideActivity();
            homeView = new HomeActivity();
            departureDetailsView = new DepartureFlightDetailsActivity();
            arrivalDetailsView = new ArrivalFlightDetailsActivity();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Creates the instance lazily on the first call. Later calls take the existing object and do
     * not look at their context argument. The catch here only prints, since the private
     * constructor already catches every exception it meets.
     */
    public static ReservationService getInstance(Context context) {
        if(instance==null){
            try{
                instance = new ReservationService(context);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return instance;
    }

    // Replaces every space with "%20" so the value can be used in a request URL
    public String encodeSpaces(String address) {
        // A null address throws NullPointerException here. split drops trailing empty strings but
        // keeps leading and inner ones: "a " gives ["a"], so the trailing space is lost; " a"
        // gives ["", "a"] and becomes "%20a"; "a  b" gives ["a", "", "b"] and becomes "a%20%20b".
        String[] addressArray = address.split(" ");
        // The first piece starts the result with no separator in front of it. An empty input
        // splits to a single empty piece, so the method returns an empty string.
        StringBuilder addressBuilder = new StringBuilder(addressArray[0]);
        // Each later piece is preceded by %20, so n pieces produce n-1 separators. Only spaces
        // change; characters such as & or # pass through unencoded, which is why the callers run
        // Uri.encode on free-text values first.
        for(int i=1;i<addressArray.length;i++){
            addressBuilder.append("%20");
            addressBuilder.append(addressArray[i]);
        }

        return addressBuilder.toString();
    }

    // Escapes characters that would otherwise break the SOAP request body
    private static String escapeXml(String value) {
        // A null value passes through unchanged, and the caller's string concatenation then writes
        // the text null into the SOAP body.
        if (value == null) {
            return null;
        }
        // & is replaced first so the ampersands in the entities added for < and > are not escaped
        // a second time: "a<b&c" becomes "a&lt;b&amp;c". Quotes stay as they are, which is enough
        // because every caller puts the result inside element text, not inside an attribute.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // One request queue for every request of the app, started once from the application context
    private static RequestQueue sharedQueue;

    /**
     * Creates the queue on first use and returns the same one afterwards, so all requests share
     * its dispatcher threads and cache. The application context is used so the queue does not keep
     * a reference to the activity or other short-lived context that a caller passes in.
     */
    static RequestQueue requestQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /**
     * Written only by setArrivalCalled and read only by parseArrivalCalled, which looks at its
     * class name to pick the screen that gets the arrival-call result. It stays null until
     * setArrivalCalled runs.
     */
    Context context;

    /**
     * Upcoming-reservation columns filled by parseUpcomingReservations. Entry i of each list
     * belongs to the same MyReservation element as long as that parse ran to the end, because that
     * parser reads every attribute of a row or throws before moving to the next one.
     */
    public ArrayList<String> upcomingDropOffTimes;
    public ArrayList<String> upcomingDropoffAddresses;
    public ArrayList<String> upcomingServices;
    public ArrayList<String> upcomingPassengerCounts;
    public ArrayList<String> upcomingPickupAddresses;
    /**
     * Shared by both reservation parsers. parseMyReservations and parseUpcomingReservations each
     * replace it, so it holds the arvDep values of whichever reply was parsed last.
     */
    public ArrayList<String> arrivalDepartures;
    public ArrayList<String> upcomingFlightTimes;
    public ArrayList<String> upcomingDisplayTimes;
    public ArrayList<String> upcomingDispatchTimeLabels;
    /**
     * Completed-reservation columns, from fares through flightTimes, filled by
     * parseMyReservations. Each value is added only when its attribute is present, so a row
     * missing, say, fare makes fares shorter than reservationIds and shifts every later index in
     * that list.
     */
    public ArrayList<String> fares;
    public ArrayList<String> resTypeLabels;
    public ArrayList<String> displayResTimes;
    public ArrayList<String> dispatchTimeLabels;
    public ArrayList<String> reservationIds;
    public ArrayList<String> pickUpTimes;
    public ArrayList<String> pickupAddresses;
    public ArrayList<String> dropOffTimes;
    public ArrayList<String> dropoffAddresses;
    public ArrayList<String> services;
    public ArrayList<String> passengerCounts;
    public ArrayList<String> flightTimes;
    /**
     * Support-page texts written by parseSupport. When the reply holds several Head, Email or
     * phone elements, the values from the last one win.
     */
    public String headTitle;
    public String headDetail;
    public String emailTitle;
    public String emailDetail;
    public String phoneTitle;
    public String phoneDetail1;
    public String phoneDetail2;
    /**
     * Stays at "0" until parseMeetAndGreet finds a SpecialService element. A later reply without
     * one leaves the previous values in place instead of resetting them.
     */
    public String meetAndGreetPrice = "0";
    public String meetAndGreetId = "0";
    /**
     * Airline columns filled by parseAirlines, index-aligned with airlineIds and airlineDiffs. The
     * first AirLine element of every reply is skipped, so these hold one entry fewer than the
     * reply has elements.
     */
    public ArrayList<String> airlineNames;
    public ArrayList<String> airlineIds;
    /**
     * Airport columns filled together by parseAirports from the NAME, Longname, zip, lat and Long
     * children of each Airport element, so index i describes one airport in all five lists.
     */
    public ArrayList<String> airportNames;
    public ArrayList<String> airportLongNames;
    public ArrayList<String> airportZips;
    public ArrayList<String> airportLats;
    public ArrayList<String> airportLongs;
    public ArrayList<String> airlineDiffs;
    /**
     * Set by requestOriginAndDestination before the request goes out and read when the reply is
     * parsed: 0 sends the cities to departureDetailsView, 1 to arrivalDetailsView, any other value
     * to neither. Being static, a second call made before the first reply arrives changes where
     * both replies go.
     */
    public static Integer originDestRequestType;
    /**
     * Set by requestAirlines and read by parseAirlines: 0 loads airlines into departureDetailsView
     * and any other value into arrivalDetailsView. A null value fails when parseAirlines unboxes
     * it, and that method's catch prints it.
     */
    public static Integer airlineRequestType;
    /**
     * Fare-option columns for airport trips, replaced by parseFareWithPromo on every reply. It
     * fills vehicleNames, prices, serviceIds, vehicleKeys, gratuities, totalPrices and
     * serviceInformations from the Vehicle, Price, ServiceId, id, Gratuity, TotalPrice and
     * Serviceinformation children of each Detail element.
     */
    public ArrayList<String> vehicleNames;
    public ArrayList<String> vehicleCodes;
    public ArrayList<String> prices;
    public ArrayList<String> vehicleTypes;
    public ArrayList<String> vehicleDescriptions;
    public ArrayList<String> vehicleCapacities;
    public ArrayList<String> serviceInformations;
    public ArrayList<String> vehicleImages;
    public ArrayList<String> serviceIds;
    public ArrayList<String> vehicleKeys;
    public ArrayList<String> vehicleColors;
    public ArrayList<String> vehicleModels;
    public ArrayList<String> vehicleYears;
    public ArrayList<String> gratuities;
    public ArrayList<String> extraOptions;
    /**
     * Charter fare columns filled by parseCharterFares from the attributes of each Fares element.
     * fareIds and fareReferenceIds are both read from the same id attribute, so they hold equal
     * values.
     */
    public ArrayList<String> fareIds;
    public ArrayList<String> fareNames;
    public ArrayList<String> fareServiceInfos;
    public ArrayList<String> fareCapacities;
    public ArrayList<String> fareAmounts;
    public ArrayList<String> fareDiscounts;
    public ArrayList<String> fareTotalAmounts;
    public ArrayList<String> fareServices;
    /**
     * Parts of the '|'-separated Service value, written by both parseFareWithPromo and
     * parseCharterFares, so they describe whichever fare reply was parsed last. Entry i matches
     * fare row i of that reply.
     */
    public ArrayList<String> serviceCodes;
    public ArrayList<String> defaultGratuityPercents;
    public ArrayList<String> minGratuityPercents;
    public ArrayList<String> firstGratuityPercents;
    public ArrayList<String> secondGratuityPercents;
    public ArrayList<String> fareHourlyRates;
    public ArrayList<String> fareServiceIds;
    public ArrayList<String> fareReferenceIds;
    /**
     * City choices filled by parseOriginAndDestination from the Id and City children of each
     * Origin element, index-aligned.
     */
    public ArrayList<String> originIds;
    public ArrayList<String> originCities;
    /**
     * Live vehicle data written by parseVehicleLocation. These are static, so they are shared by
     * every instance and keep the values of the last marker in the last successful reply until
     * another one arrives.
     */
    public static String latitude;
    public static String longitude;
    public static String angle;
    public static String speed;
    public static String driverId;
    public static String trackerId;
    public static String eta;
    public static String distance;
    public static String travelTime;
    public static String reservationId;
    /**
     * Arrival-time options from parseArrivalTime, one per ReqArrivalTime element. The list is
     * replaced on every reply, including one whose Result is not Success, which leaves it empty.
     */
    public ArrayList<String> requestArrivalTimes;
    /**
     * Question and answer texts filled in pairs by parseFaqs, so questions.get(i) goes with
     * answers.get(i) as long as every Question had both children.
     */
    public ArrayList<String> questions;
    public ArrayList<String> answers;
    public ArrayList<String> totalPrices;
    /**
     * One entry per Fares element, computed by parseCharterFares as Amount plus DiscountAmt in
     * double arithmetic and stored back as text.
     */
    public ArrayList<String> fareTotals;

    /**
     * Neither of these is assigned in this class, yet the reservation parsers and their error
     * listeners call myReservationsView, and parseArrivalCalled calls upComingReservationsView, so
     * both have to be set from outside before those replies arrive.
     */
    public MyReservations myReservationsView;
    public UpComingReservations upComingReservationsView;
    public ArrayList<String> upcomingPickUpTimes, upcomingReservationIds, upcomingResTypeLabels, upcomingFares, reservationsBackup;
    public ArrayList<String> reservationsAll;

    /**
     * Screen objects created by the constructor and called by the parse methods and error
     * listeners; being public, they can be replaced from outside.
     */
    public SupportFAQs supportView;
    public AirportSearchActivity airportSearchView;
    public ScheduleRideActivity scheduleRideView;
    public HomeActivity homeView;
    public DepartureFlightDetailsActivity departureDetailsView;
    public ArrivalFlightDetailsActivity arrivalDetailsView;

    /**
     * Asks for the special services of a service and arrival/departure flag with a SOAP POST and
     * passes the reply to parseMeetAndGreet. A failed request is only printed, so hideLoading,
     * which runs inside parseMeetAndGreet, is not called on failure.
     */
    public void requestSpecialServices(Context context,int serviceId, int arvDep) {

        try{
            // The envelope wraps one GetSpecialServicesByTagBasedOnService element whose two
            // children carry the int arguments as decimal text, for example Serviceid 3 and ArvDep
            // 1; ints need no escaping.
            final String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <GetSpecialServicesByTagBasedOnService xmlns=\"http://tempuri.org/\">\n" +
                    "      <Serviceid>"+serviceId+"</Serviceid>\n" +
                    "      <ArvDep>"+arvDep+"</ArvDep>\n" +
                    "    </GetSpecialServicesByTagBasedOnService>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // Posts to the base service_url string resource with no path suffix, unlike the GET
            // methods, which append the operation name. A missing resource throws
            // Resources.NotFoundException, caught below, and then nothing is queued.
            StringRequest completedRequest = new StringRequest(Request.Method.POST, App.getAppContext().getResources().getString(R.string.service_url), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    System.out.println("parseGetMeetAndGreetResponse"+response);
                    DocumentBuilderFactory factory = null;
                    DocumentBuilder builder=null;
                    factory = DocumentBuilderFactory.newInstance();
                    try {
                        builder = factory.newDocumentBuilder();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                    InputSource inputSource = new InputSource();
                    // A character stream makes the parser read the Java string Volley already
                    // decoded, so the encoding named in the reply's XML declaration does not
                    // change how the text is read.
                    inputSource.setCharacterStream(new StringReader(response));

                    try {
                        Document dom = builder.parse(inputSource);

                        // A malformed reply is printed and parseMeetAndGreet is skipped, so the
                        // meet-and-greet fields and labels keep their old values.
                        parseMeetAndGreet(dom);
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("completed error result :" + error);
                }
            }) {

                // StringRequest would otherwise send form parameters; overriding getBody sends the
                // SOAP text instead, encoded with getParamsEncoding, which is UTF-8 unless
                // changed, matching the charset declared in getBodyContentType.
                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes(getParamsEncoding());
                    } catch (UnsupportedEncodingException uee) {
                        // If the encoding name were unknown, the request would go out without a
                        // body rather than fail here.
                        return null;
                    }
                }

                // Declares the body as XML in UTF-8, so the server reads the envelope rather than
                // form data.
                @Override
                public String getBodyContentType() {
                    return "text/xml; charset=utf-8";
                }
            };
            // Queued on the shared queue. Volley delivers the listener callbacks on the main
            // thread, which is where the parse methods then call the screens.
            requestQueue(context).add(completedRequest);
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the customer's booked reservations with a GetMyBookedReservations SOAP call and
     * passes the reply to parseMyReservations. requestUpcomingReservations sends the same
     * envelope; only the parser that gets the reply, the log text and the declared content type
     * differ.
     */
    public void requestMyReservations(Context context, int id, String lastSyncOn, int IsfuturRes) {

        try{
            System.out.println("completed parameters :  " + id + ":" + lastSyncOn + ":" + IsfuturRes);
            // lastSyncOn is written into the element as given, so its text has to be valid element
            // content; the two int values need no such care.
            final String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <GetMyBookedReservations xmlns=\"http://tempuri.org/\">\n" +
                    "      <Customerid>"+id+"</Customerid>\n" +
                    "      <LastSyncOn>"+lastSyncOn+"</LastSyncOn>\n" +
                    "      <IsFutureRes>"+IsfuturRes+"</IsFutureRes>\n" +
                    "    </GetMyBookedReservations>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>\n";

            // Same POST target as requestSpecialServices; only the envelope and the parse method
            // called on reply differ.
            StringRequest completedRequest = new StringRequest(Request.Method.POST, App.getAppContext().getResources().getString(R.string.service_url), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    System.out.println("completed response result :" + response);
                    DocumentBuilderFactory factory = null;
                    DocumentBuilder builder=null;
                    factory = DocumentBuilderFactory.newInstance();
                    try {
                        builder = factory.newDocumentBuilder();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                    InputSource inputSource = new InputSource();
                    inputSource.setCharacterStream(new StringReader(response));

                    try {
                        Document dom = builder.parse(inputSource);

                        parseMyReservations(dom);
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("completed error result :" + error);
                    // A failed call shows a message on myReservationsView;
                    // showCompletedReservations is not called and loadState is left as it was.
                    myReservationsView.showError("Something went wrong!");
                }
            }) {

                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes(getParamsEncoding());
                    } catch (UnsupportedEncodingException uee) {
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "text/xml; charset=utf-8";
                }
            };
            requestQueue(context).add(completedRequest);
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up charter fares for a number of hours between two cities with a GET request and
     * passes the reply to parseCharterFares, which reports to scheduleRideView.
     */
    public void requestCharterFare(Context context, String passengers, final double hours, String arvCity, String depCity, String toDate, String fromDate, String promoCode){

        try{
            final String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetFareForReservationCharter xmlns=\"http://tempuri.org/\"><CharterHours>"+hours+"</CharterHours><CharterArvCity>"+arvCity+"</CharterArvCity><CharterDepCity>"+depCity+"</CharterDepCity><CharterPassenger>"+passengers+"</CharterPassenger><CharterToDate>"+toDate+"</CharterToDate><CharterFromDate>"+fromDate+"</CharterFromDate><Serviceid></Serviceid><ClientId></ClientId><Log></Log><AssignId></AssignId><DiscPromoCode>"+promoCode+"</DiscPromoCode></GetFareForReservationCharter></soap:Body></soap:Envelope>";
            String parameters;
            // arvCity, depCity and promoCode go through Uri.encode, which turns spaces into %20
            // and escapes & and =, so these values cannot split the query. passengers and the two
            // dates are appended raw, and hours prints as a double, so 3 hours is sent as
            // CharterHours=3.0. Serviceid, ClientId, Log and AssignId are sent empty.
            parameters = App.getAppContext().getResources().getString(R.string.service_url)+"/GetFareForReservationCharter?CharterHours="+hours+"&CharterArvCity="+Uri.encode(arvCity)+"&CharterDepCity="+Uri.encode(depCity)+"&CharterPassenger="+passengers+"&CharterToDate="+toDate+"&CharterFromDate="+fromDate+"&Serviceid=&ClientId=&Log=&AssignId=&DiscPromoCode="+Uri.encode(promoCode);
            RequestQueue queue = requestQueue(context);
            // Only the raw values can still hold spaces at this point, since Uri.encode already
            // replaced them in the others; encodeSpaces turns those into %20 and leaves everything
            // else as it is.
            String finalParameters = encodeSpaces(parameters);
            Log.d("Response11", encodeSpaces(parameters));
            // A GET request, so no body override is needed; Volley calls the listener with the
            // reply text.
            queue.add(new StringRequest(Request.Method.GET, finalParameters,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response.toString());
                            Document dom;
                            DocumentBuilderFactory factory = null;
                            DocumentBuilder builder=null;
                            factory = DocumentBuilderFactory.newInstance();
                            try {
                                builder = factory.newDocumentBuilder();
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            }
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(response));
                            try {
                                dom = builder.parse(inputSource);

                                parseCharterFares(dom);
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Every failure, server error or not, ends with the same message on
                            // scheduleRideView and the same log line.
                            NetworkResponse response = error.networkResponse;
                            if (error instanceof ServerError && response != null) {
                                scheduleRideView.showError("Something Went Wrong!");
                                Log.d("Response", "That didn't work!");
                            } else {
                                scheduleRideView.showError("Something Went Wrong!");
                                Log.d("Response", "That didn't work!");
                            }
                        }
                    }));
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Checks a discount coupon for a customer, service, email, travel date and trip type with a
     * GET and passes the reply to parseCouponResponse, which reports to homeView. Failures of the
     * request itself are only logged, so homeView gets no call then.
     */
    public void validateCoupon(Context context, String couponCode, Integer customerId, Integer serviceId, String email, String date, Integer validationType, String filteredTripType){

        try{
            String parameters;
            // Only the coupon code and email are URI-encoded. Integer arguments are joined with
            // string +, so a null customerId, serviceId or validationType is sent as the text null
            // rather than throwing.
            parameters = App.getAppContext().getResources().getString(R.string.service_url)+"/ValidateDiscountCoupon_withtriptype_WithLogin?Code="+Uri.encode(couponCode)+"&customerId="+customerId+"&ServiceId="+serviceId+"&Email="+Uri.encode(email)+"&traveldate="+date+"&ValidationType="+validationType+"&triptype="+filteredTripType;
            RequestQueue queue = requestQueue(context);
            String finalParameters = encodeSpaces(parameters);
            Log.d("InputParameters", encodeSpaces(parameters));
            queue.add(new StringRequest(Request.Method.GET, finalParameters,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response_Coupon", response.toString());
                            Document dom;
                            DocumentBuilderFactory factory = null;
                            DocumentBuilder builder=null;
                            factory = DocumentBuilderFactory.newInstance();
                            try {
                                builder = factory.newDocumentBuilder();
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            }
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(response));
                            try {
                                dom = builder.parse(inputSource);

                                parseCouponResponse(dom);
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse response = error.networkResponse;
                            if (error instanceof ServerError && response != null) {
                                Log.d("Response", "That didn't work!");
                            } else {
                                Log.d("Response", "That didn't work!");
                            }
                        }
                    }));
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Asks where the vehicle for a reservation is, identified by phone, reservation number, last
     * name and arrival/departure flag, with a SOAP POST. The reply goes to parseVehicleLocation,
     * which stores the position in the static fields and reports to homeView.
     */
    public void requestPickupForReservation(Context context,
                                            final String phone, final Integer ResID, final String lname, final String ArvDep) {
        try{
                // The phone is trimmed, so surrounding spaces do not reach the server, and the
                // text values pass through escapeXml so characters like & or < cannot break the
                // envelope. A null phone throws here and, since only Resources.NotFoundException
                // is caught, reaches the caller; a null lname or ArvDep is written as null.
                final String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                        "<soap:Body>\n" +
                        "<GetPickupForReservationForAndroid xmlns=\"http://tempuri.org/\">\n" +
                        "<phone>" + escapeXml(phone.toString().trim()) + "</phone>" +
                        "<res>" + ResID + "</res>" +
                        "<lname>" + escapeXml(lname) + "</lname>" +
                        "<arvdep>" + escapeXml(ArvDep) + "</arvdep>" +
                        "</GetPickupForReservationForAndroid>" +
                        "</soap:Body>" +
                        "</soap:Envelope>";

                Log.d("soap", requestBody);

                // Posts to the base service_url; a successful reply is passed to
                // parseVehicleLocation.
                StringRequest completedRequest = new StringRequest(Request.Method.POST, App.getAppContext().getResources().getString(R.string.service_url), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("completed response result :" + response);
                        DocumentBuilderFactory factory = null;
                        DocumentBuilder builder = null;
                        factory = DocumentBuilderFactory.newInstance();
                        try {
                            builder = factory.newDocumentBuilder();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        }
                        InputSource inputSource = new InputSource();
                        inputSource.setCharacterStream(new StringReader(response));

                        try {
                            Document dom = builder.parse(inputSource);
                            parseVehicleLocation(dom);
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request shows an error on homeView; the static location fields
                        // keep their previous values.
                        homeView.showError("Something went wrong!");
                        System.out.println("completed error result :" + error);
                    }
                }) {

                    @Override
                    public byte[] getBody() {
                        try {
                            return requestBody == null ? null : requestBody.getBytes(getParamsEncoding());
                        } catch (UnsupportedEncodingException uee) {
                            return null;
                        }
                    }

                    @Override
                    public String getBodyContentType() {
                        return "text/xml; charset=utf-8";
                    }
                };

            requestQueue(context).add(completedRequest);
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Reports that the customer called about an arrival, sending the schedule date, reservation,
     * flag, customer and position with a GET, and passes the reply to parseArrivalCalled.
     */
    public void setArrivalCalled(Context context, String custID, final String schDate, final Integer resID, final Integer ArvDep, final Double latitude, final Double longitude) {

        try{
            // Stored before the request so parseArrivalCalled, which runs later when the reply
            // arrives, can pick its screen from this context's class. Another call made before the
            // reply arrives replaces it.
            this.context=context;
            String parameters;
            // Every value is appended raw and Remark is sent empty. latitude and longitude are
            // Doubles printed by concatenation, so a value prints like 12.5 and a null one becomes
            // the text null. Only spaces are encoded afterwards.
            parameters = App.getAppContext().getResources().getString(R.string.service_url)+"/SetArrivalCalledByClient?schDate="+schDate+"&resID="+resID+"&ArvDep="+ArvDep+"&CustID="+custID+"&Remark=&latitude="+latitude+"&longitude="+longitude;
            RequestQueue queue = requestQueue(context);
            String finalParameters = encodeSpaces(parameters);
            queue.add(new StringRequest(Request.Method.GET, finalParameters,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // This outer catch takes any exception the parsing or
                            // parseArrivalCalled lets through, so a bad reply is printed rather
                            // than thrown out of the listener.
                            try{
                                DocumentBuilderFactory factory = null;
                                DocumentBuilder builder=null;
                                factory = DocumentBuilderFactory.newInstance();
                                try {
                                    builder = factory.newDocumentBuilder();
                                } catch (ParserConfigurationException e) {
                                    e.printStackTrace();
                                }
                                InputSource inputSource = new InputSource();
                                inputSource.setCharacterStream(new StringReader(response));
                                Log.d("Response11", response);
                                Document dom;
                                try {
                                    dom = builder.parse(inputSource);

                                    parseArrivalCalled(dom);
                                } catch (SAXException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged; no screen is told, so no status dialog
                            // appears.
                            NetworkResponse response = error.networkResponse;
                            if (error instanceof ServerError && response != null) {
                                Log.d("Response", "That didn't work!");
                            } else {
                                Log.d("Response", "That didn't work!");
                            }
                        }
                    }));
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Asks which arrival times can be requested for a flight time, type, service and two cities
     * with a GET and passes the reply to parseArrivalTime. All values are appended raw, so only
     * spaces among them get encoded by encodeSpaces.
     */
    public void requestArrivalTime(Context context, String flightTime, String flightType, String serviceId, String startCity, String endCity) {
        try{
            String parameters;
            parameters = App.getAppContext().getResources().getString(R.string.service_url)+"/GetRequestArrivalTime?FlightType="+flightType+"&FlightTime="+flightTime+"&ServiceID="+serviceId+"&Start="+startCity+"&Endcity="+endCity;
            RequestQueue queue = requestQueue(context);
            String finalParameters = encodeSpaces(parameters);
            queue.add(new StringRequest(Request.Method.GET, finalParameters,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            DocumentBuilderFactory factory = null;
                            DocumentBuilder builder=null;
                            factory = DocumentBuilderFactory.newInstance();
                            try {
                                builder = factory.newDocumentBuilder();
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            }
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(response));
                            Document dom;
                            try {
                                dom = builder.parse(inputSource);

                                parseArrivalTime(dom);
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse response = error.networkResponse;
                            if (error instanceof ServerError && response != null) {
                                Log.d("Response", "That didn't work!");
                            } else {
                                Log.d("Response", "That didn't work!");
                            }
                        }
                    }));
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the origin cities with an empty PreFix filter. Unlike the other GET methods it has no
     * try block, so a missing service_url resource throws to the caller.
     */
    public void requestOriginAndDestination(final Integer requestType,Context context) {

        // Stored before queueing so the reply, parsed later, knows which screen to fill; the field
        // lists the accepted values.
        originDestRequestType = requestType;
        String parameters;
        parameters = App.getAppContext().getResources().getString(R.string.service_url)+"/GetOriginandDestination?PreFix=";


        RequestQueue queue = requestQueue(context);
        String finalParameters = encodeSpaces(parameters);
        queue.add(new StringRequest(Request.Method.GET, finalParameters,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DocumentBuilderFactory factory = null;
                        DocumentBuilder builder=null;
                        factory = DocumentBuilderFactory.newInstance();
                        try {
                            builder = factory.newDocumentBuilder();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        }
                        InputSource inputSource = new InputSource();
                        inputSource.setCharacterStream(new StringReader(response));
                        Document dom;
                        try {
                            dom = builder.parse(inputSource);

                            parseOriginAndDestination(dom);
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        if (error instanceof ServerError && response != null) {
                            Log.d("Response", "That didn't work!");
                        } else {
                            Log.d("Response", "That didn't work!");
                        }
                    }
                }));
    }

    /**
     * Gets fare options for an airport trip with a promo code and passes the reply to
     * parseFareWithPromo. AppState.roundTripFlag decides whether one side or both sides of the
     * query are filled.
     */
    public void requestFareWithPromoCode(Integer tripType, Context context, String pessanger, String depAir, String depDate, String depZip, String promoCode) {
        String parameters = null;
        try {
            RequestQueue queue = requestQueue(context);
            // One-way trip: tripType 0 fills only the Dep parameters and 1 only the Arv ones. With
            // any other tripType parameters stays null and encodeSpaces throws
            // NullPointerException, which the catch here does not cover.
            if (AppState.roundTripFlag == 0) {
                if (tripType == 0) {
                    parameters = App.getAppContext().getResources().getString(R.string.service_url) + "/GetFareForReservationWithPromoCode?DepAirport=" + depAir + "&DepZip=" + depZip + "&DepPessanger=" + pessanger + "&DepDate=" + depDate + "&ArvAirport=&ArvZip=&ArvPessanger=&ArvDate=&QueryString=&DiscPromoCode=" + Uri.encode(promoCode);
                }

                if (tripType == 1) {
                    parameters = App.getAppContext().getResources().getString(R.string.service_url) + "/GetFareForReservationWithPromoCode?DepAirport=&DepZip=&DepPessanger=&DepDate=&ArvAirport=" + depAir + "&ArvZip=" + depZip + "&ArvPessanger=" + pessanger + "&ArvDate=" + depDate + "&QueryString=&DiscPromoCode=" + Uri.encode(promoCode);
                }
            } else {
                // Round trip: the same airport, zip, passenger count and date are sent for both
                // the Dep and the Arv side, and tripType is not looked at.
                parameters = App.getAppContext().getResources().getString(R.string.service_url) + "/GetFareForReservationWithPromoCode?DepAirport=" + depAir + "&DepZip=" + depZip + "&DepPessanger=" + pessanger + "&DepDate=" + depDate + "&ArvAirport=" + depAir + "&ArvZip=" + depZip + "&ArvPessanger=" + pessanger + "&ArvDate=" + depDate + "&QueryString=&DiscPromoCode=" + Uri.encode(promoCode);
            }
            // Only promoCode was URI-encoded, so spaces in the other raw values become %20 here.
            String finalParameters = encodeSpaces(parameters);
            Log.d("Response11", encodeSpaces(parameters));
            queue.add(new StringRequest(Request.Method.GET, finalParameters,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response12", response);
                            Document dom;
                            DocumentBuilderFactory factory = null;
                            DocumentBuilder builder=null;
                            factory = DocumentBuilderFactory.newInstance();
                            try {
                                builder = factory.newDocumentBuilder();
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            }
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(response));
                            try {
                                dom = builder.parse(inputSource);

                                parseFareWithPromo(dom);
                                Log.d("getfareResponse", dom.toString());
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse response = error.networkResponse;
                            if (error instanceof ServerError && response != null) {
                                Log.d("Response", "That didn't work!");
                                scheduleRideView.showError("Something Went Wrong!");
                            } else {
                                Log.d("Response", "That didn't work!");
                                scheduleRideView.showError("Something Went Wrong!");
                            }
                        }
                    }));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the price and id of the first SpecialService in the reply and shows the price on
     * scheduleRideView. hideLoading runs first, so the indicator goes away even when no
     * SpecialService comes back; in that case the labels are not updated and the fields keep their
     * earlier values.
     */
    public void parseMeetAndGreet(Document dom) {

        try{
            scheduleRideView.hideLoading();
            NodeList nl = dom.getElementsByTagName("SpecialService");

            if(nl.getLength() > 0) {
                Element elem = (Element) nl.item(0);
                // Only the first Price and Id under that element are used. If either child is
                // missing, item(0) is null and the NullPointerException is not caught by the
                // DOMException handler.
                meetAndGreetPrice = elem.getElementsByTagName("Price").item(0).getTextContent();
                meetAndGreetId = elem.getElementsByTagName("Id").item(0).getTextContent();
                Log.d("meetAndGreetPrice",meetAndGreetPrice);
                scheduleRideView.updateMeetGreetLabels(meetAndGreetPrice);
            }
        }catch(DOMException ie){
            ie.printStackTrace();
        }

    }

    /**
     * Fetches the FAQ list with a SOAP POST to service_url plus /getFAQs and passes the reply to
     * parseFaqs. Its catch takes any Exception, wider than in the other request methods, so any
     * setup failure is only printed.
     */
    public void requestFaqs(Context context) {

        try{
            final String requestBody = "\n<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <getFAQs xmlns=\"http://tempuri.org/\" />\n"+
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            Log.d("regestrationResponse",requestBody);

            StringRequest completedRequest = new StringRequest(Request.Method.POST, App.getAppContext().getResources().getString(R.string.service_url)+"/getFAQs", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    System.out.println("create new user result :" + response);
                    DocumentBuilderFactory factory = null;
                    DocumentBuilder builder=null;
                    factory = DocumentBuilderFactory.newInstance();
                    try {
                        builder = factory.newDocumentBuilder();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                    InputSource inputSource = new InputSource();
                    inputSource.setCharacterStream(new StringReader(response));

                    try {
                        Document dom = builder.parse(inputSource);

                        parseFaqs(dom);
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only printed; supportView is not told.
                    System.out.println("Create new user error :" + error);

                }
            }){

                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes(getParamsEncoding());
                    } catch (UnsupportedEncodingException uee) {
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "text/xml; charset=utf-8";
                }
            };
            requestQueue(context).add(completedRequest);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sends the same GetMyBookedReservations envelope as requestMyReservations, but the reply goes
     * to parseUpcomingReservations, which fills the upcoming lists instead of the completed ones.
     */
    public void requestUpcomingReservations(Context context, int id, String lastSyncOn, int IsfuturRes) {

        try{

            System.out.println("upcoming parameters :  " + id + ":" + lastSyncOn + ":" + IsfuturRes);
            final String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <GetMyBookedReservations xmlns=\"http://tempuri.org/\">\n" +
                    "      <Customerid>"+id+"</Customerid>\n" +
                    "      <LastSyncOn>"+lastSyncOn+"</LastSyncOn>\n" +
                    "      <IsFutureRes>"+IsfuturRes+"</IsFutureRes>\n" +
                    "    </GetMyBookedReservations>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>\n";

            Log.d("soap",requestBody);

            StringRequest completedRequest = new StringRequest(Request.Method.POST, App.getAppContext().getResources().getString(R.string.service_url), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    System.out.println("upcoming response result :" + response);
                    DocumentBuilderFactory factory = null;
                    DocumentBuilder builder=null;
                    factory = DocumentBuilderFactory.newInstance();
                    try {
                        builder = factory.newDocumentBuilder();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                    InputSource inputSource = new InputSource();
                    inputSource.setCharacterStream(new StringReader(response));

                    try {
                        Document dom = builder.parse(inputSource);

                        parseUpcomingReservations(dom);
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse response = error.networkResponse;
                    System.out.println("upcoming error result :" + error);
                    myReservationsView.showError("Something went wrong!");
                }
            }){

                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes(getParamsEncoding());
                    } catch (UnsupportedEncodingException uee) {
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    // Declared as text/xml with no charset, unlike the other SOAP requests; the
                    // bytes are still produced with getParamsEncoding.
                    return "text/xml";
                }
            };

            requestQueue(context).add(completedRequest);
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the airline list with an empty PreFix and passes it to parseAirlines; the request type
     * is stored first so the reply reaches the matching flight-details screen.
     */
    public void requestAirlines(final Integer requestType, Context context) {

        try{
            airlineRequestType = requestType;
            String parameters;
            parameters = App.getAppContext().getResources().getString(R.string.service_url)+"/GetAirLineNew?PreFix=";


            RequestQueue queue = requestQueue(context);
            String finalParameters = encodeSpaces(parameters);
            queue.add(new StringRequest(Request.Method.GET, finalParameters,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            DocumentBuilderFactory factory = null;
                            DocumentBuilder builder=null;
                            factory = DocumentBuilderFactory.newInstance();
                            try {
                                builder = factory.newDocumentBuilder();
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            }
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(response));
                            Document dom;
                            try {
                                dom = builder.parse(inputSource);

                                parseAirlines(dom);
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse response = error.networkResponse;
                            if (error instanceof ServerError && response != null) {
                                Log.d("Response", "That didn't work!");
                            } else {
                                Log.d("Response", "That didn't work!");
                            }
                        }
                    }));
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Turns a GetMyBookedReservations reply into the completed-reservation lists. Every list is
     * replaced first, so rows from an earlier reply never mix in. If the first TITLE text reads
     * Error, in any letter case, the view is told fail; otherwise each MyReservation adds its
     * attributes and the view is told Success. With no TITLE element, item(0) is null, the outer
     * catch prints the exception, and neither showCompletedReservations nor loadState runs.
     */
    public void parseMyReservations(Document dom) {

        try{

            reservationsBackup = new ArrayList<>();
            reservationsAll = new ArrayList<>();
            flightTimes = new ArrayList<>();
            fares = new ArrayList<>();
            resTypeLabels = new ArrayList<>();
            reservationIds = new ArrayList<>();
            pickUpTimes = new ArrayList<>();
            pickupAddresses = new ArrayList<>();
            dropOffTimes = new ArrayList<>();
            dropoffAddresses = new ArrayList<>();
            services = new ArrayList<>();
            displayResTimes = new ArrayList<>();
            dispatchTimeLabels = new ArrayList<>();
            passengerCounts = new ArrayList<>();
            arrivalDepartures = new ArrayList<>();

            System.out.println("coming to completed parse method");

            NodeList nl1 = dom.getElementsByTagName("TITLE");
            // Only the first TITLE element decides between the fail path and the row loop.
            String dataToReturn = nl1.item(0).getTextContent();

            System.out.println("coming to myreservation parse method");
            if (!dataToReturn.equalsIgnoreCase("Error")) {
                NodeList nl = dom.getElementsByTagName("MyReservation");
                // Each row has its own try, so a DOM or parser-setup error skips just that row and
                // later rows are still read; any other exception leaves the loop through the outer
                // catch.
                for (int jk = 0; jk < nl.getLength(); jk++) {

                    try{
                        String pickupAdd="";
                        String dropoffAdd="";
                        Node node = nl.item(jk);

                        // Each attribute is added only if present, so the lists can differ in
                        // length; a row without ReservationID, for example, shifts reservationIds
                        // against fares for every later row.
                        if(node.getAttributes().getNamedItem("ReservationID") != null) {
                            reservationIds.add(node.getAttributes().getNamedItem("ReservationID").getNodeValue());
                        }
                        if(node.getAttributes().getNamedItem("pickUpTime") != null) {
                            pickUpTimes.add(node.getAttributes().getNamedItem("pickUpTime").getNodeValue());
                        }

                        if(node.getAttributes().getNamedItem("dropOffTime") != null) {
                            dropOffTimes.add(node.getAttributes().getNamedItem("dropOffTime").getNodeValue());
                        }
                        Log.d("dropOffTime", String.valueOf(dropOffTimes));

                        if(node.getAttributes().getNamedItem("Service") != null) {
                            services.add(node.getAttributes().getNamedItem("Service").getNodeValue());
                        }
                        if(node.getAttributes().getNamedItem("noOfPassengers") != null) {
                            passengerCounts.add(node.getAttributes().getNamedItem("noOfPassengers").getNodeValue());
                        }
                        if(node.getAttributes().getNamedItem("arvDep") != null) {
                            arrivalDepartures.add(node.getAttributes().getNamedItem("arvDep").getNodeValue());
                        }
                        if(node.getAttributes().getNamedItem("fltTime") != null) {
                            flightTimes.add(node.getAttributes().getNamedItem("fltTime").getNodeValue());
                        }
                        if(node.getAttributes().getNamedItem("fare") != null) {
                            fares.add(node.getAttributes().getNamedItem("fare").getNodeValue());
                        }
                        if(node.getAttributes().getNamedItem("DisplayResTime") != null) {
                            displayResTimes.add(node.getAttributes().getNamedItem("DisplayResTime").getNodeValue());
                        }
                        if(node.getAttributes().getNamedItem("ResTypeLabel") != null) {
                            resTypeLabels.add(node.getAttributes().getNamedItem("ResTypeLabel").getNodeValue());
                        }
                        if(node.getAttributes().getNamedItem("DispatchResTimeLabel") != null) {
                            dispatchTimeLabels.add(node.getAttributes().getNamedItem("DispatchResTimeLabel").getNodeValue());
                        }

                        // Pickcity holds either plain text or an XML address fragment stored
                        // inside the attribute. An absent attribute leaves pickupVal empty, so
                        // neither branch below adds an address for that row.
                        String pickupVal="";
                        if(node.getAttributes().getNamedItem("Pickcity") != null) {
                            pickupVal = node.getAttributes().getNamedItem("Pickcity").getNodeValue();
                        }

                        // Structured addresses arrive as an embedded <add> fragment
                        if (pickupVal.contains("<add>")) {
                            // The fragment is wrapped in one Result root because an XML document
                            // needs a single top-level element; only the first add element found
                            // is used.
                            String xmlToParse = "<Result>"+pickupVal+"</Result>";
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(xmlToParse));

                            try {
                                Document dom1 = builder.parse(inputSource);
                                NodeList nl1s = dom1.getElementsByTagName("add");

                                if (nl1s.getLength() > 0) {
                                    Node node1 = nl1s.item(0);
                                    if (node1.getNodeType() == Node.ELEMENT_NODE) {
                                        Element element1 = (Element) node1;

                                        // The parts are joined in a fixed order, each skipped when
                                        // empty. With complex C, unit empty, stNum 7, street S,
                                        // city T and zip Z the result is "C, 7 S, T, Z"; an empty
                                        // zip leaves a trailing ", ". A missing child makes
                                        // item(0) null, and the NullPointerException ends the
                                        // whole loop at the outer catch.
                                        String resp = element1.getElementsByTagName("complex").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            pickupAdd = resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("unit").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            pickupAdd += resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("stNum").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            pickupAdd += resp + " ";
                                        }
                                        resp = element1.getElementsByTagName("street").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            pickupAdd += resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("city").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            pickupAdd += resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("zip").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            pickupAdd += resp;
                                        }

                                        // If the fragment fails to parse, nothing is added, so
                                        // pickupAddresses ends up shorter than the other lists
                                        // from that row on.
                                        pickupAddresses.add(pickupAdd);
                                    }
                                }
                            } catch (SAXException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }else{
                            // A plain value is stored exactly as it arrived.
                            if(node.getAttributes().getNamedItem("Pickcity") != null) {
                                pickupAddresses.add(node.getAttributes().getNamedItem("Pickcity").getNodeValue());

                            }
                        }

                        String dropoffVal="";
                        if(node.getAttributes().getNamedItem("Dropoff") != null) {
                            dropoffVal = node.getAttributes().getNamedItem("Dropoff").getNodeValue();
                        }

                        // Same treatment as Pickcity: a fragment is parsed and joined into one
                        // line, plain text is stored as it is.
                        if (dropoffVal.contains("<add>")) {
                            String xmlToParse = "<Result>"+dropoffVal+"</Result>";
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(xmlToParse));

                            try {
                                Document dom1 = builder.parse(inputSource);
                                NodeList nl1s = dom1.getElementsByTagName("add");

                                if (nl1s.getLength() > 0) {
                                    Node node1 = nl1s.item(0);
                                    if (node1.getNodeType() == Node.ELEMENT_NODE) {
                                        Element element1 = (Element) node1;

                                        String resp = element1.getElementsByTagName("complex").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            dropoffAdd = resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("unit").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            dropoffAdd += resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("stNum").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            dropoffAdd += resp + " ";
                                        }
                                        resp = element1.getElementsByTagName("street").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            dropoffAdd += resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("city").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            dropoffAdd += resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("zip").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            dropoffAdd += resp;
                                        }

                                        dropoffAddresses.add(dropoffAdd);
                                    }
                                }
                            } catch (SAXException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }else{
                            if(node.getAttributes().getNamedItem("Dropoff") != null) {
                                dropoffAddresses.add(node.getAttributes().getNamedItem("Dropoff").getNodeValue());
                            }
                        }
                    }catch(DOMException domE){
                        domE.printStackTrace();
                    }catch (ParserConfigurationException e1) {
                        e1.printStackTrace();
                    }

                }
                // Success is reported even when the reply held no MyReservation elements, in which
                // case every list is empty.
                myReservationsView.showCompletedReservations("Success");
            }else{
                myReservationsView.showCompletedReservations("fail");
            }

            // Set after the view call on both the success and the fail path; it is skipped only
            // when an exception reaches the outer catch.
            myReservationsView.loadState = 1;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches support contact texts with a SOAP POST to service_url plus /getSupport and passes
     * the reply to parseSupport. Failures are only printed.
     */
    public void requestSupport(Context context) {

        try{
            StringRequest completedRequest = new StringRequest(Request.Method.POST, App.getAppContext().getResources().getString(R.string.service_url)+"/getSupport", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    System.out.println("Support" + response);
                    DocumentBuilderFactory factory = null;
                    DocumentBuilder builder=null;
                    factory = DocumentBuilderFactory.newInstance();
                    try {
                        builder = factory.newDocumentBuilder();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                    InputSource inputSource = new InputSource();
                    inputSource.setCharacterStream(new StringReader(response));

                    try {
                        Document dom = builder.parse(inputSource);

                        parseSupport(dom);
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Support" + error);
                }
            }){

                @Override
                public byte[] getBody() {
                    // The envelope is built inside getBody, so it is built again each time getBody
                    // is called; it names the getSupport operation with no arguments.
                    final String requestBody = "\n\n<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                            "  <soap:Body>\n" +
                            "    <getSupport xmlns=\"http://tempuri.org/\" />\n"+
                            "  </soap:Body>\n" +
                            "</soap:Envelope>";
                    if (requestBody == null)
                        return null;
                    try {
                        return requestBody.getBytes(getParamsEncoding());
                    } catch (UnsupportedEncodingException uee) {
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "text/xml; charset=utf-8";
                }
            };
            requestQueue(context).add(completedRequest);
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }
    /**
     * Fills the upcoming-reservation lists from a GetMyBookedReservations reply, replacing the
     * previous ones, and reports Success or fail to myReservationsView as parseMyReservations
     * does. Unlike that method it reads every attribute without a null test, so a row missing one
     * throws NullPointerException; that is not a DOMException, so it leaves the loop, the outer
     * catch prints it, and the view is not called for that reply.
     */
    public void parseUpcomingReservations(Document dom) {

        try{
            upcomingReservationIds = new ArrayList<>();
            upcomingPickUpTimes = new ArrayList<>();
            upcomingPickupAddresses = new ArrayList<>();
            upcomingDropOffTimes = new ArrayList<>();
            upcomingDropoffAddresses = new ArrayList<>();
            upcomingServices = new ArrayList<>();
            upcomingResTypeLabels = new ArrayList<>();
            upcomingPassengerCounts = new ArrayList<>();
            upcomingFares = new ArrayList<>();
            // Replacing this list, which parseMyReservations also fills, means it no longer holds
            // completed-reservation values after this runs.
            arrivalDepartures = new ArrayList<>();
            upcomingFlightTimes = new ArrayList<>();
            upcomingDisplayTimes = new ArrayList<>();
            upcomingDispatchTimeLabels = new ArrayList<>();

            NodeList nl1 = dom.getElementsByTagName("TITLE");
            String dataToReturn = nl1.item(0).getTextContent();

            System.out.println("coming to myreservation parse method");
            if (!dataToReturn.equalsIgnoreCase("Error")) {
                NodeList nl = dom.getElementsByTagName("MyReservation");
                for (int jk = 0; jk < nl.getLength(); jk++) {

                    try{
                        String pickupAdd="";
                        String dropoffAdd="";
                        Node node = nl.item(jk);

                        upcomingReservationIds.add(node.getAttributes().getNamedItem("ReservationID").getNodeValue());
                        upcomingPickUpTimes.add(node.getAttributes().getNamedItem("pickUpTime").getNodeValue());
                        upcomingDropOffTimes.add(node.getAttributes().getNamedItem("dropOffTime").getNodeValue());
                        upcomingServices.add(node.getAttributes().getNamedItem("Service").getNodeValue());
                        upcomingPassengerCounts.add(node.getAttributes().getNamedItem("noOfPassengers").getNodeValue());
                        arrivalDepartures.add(node.getAttributes().getNamedItem("arvDep").getNodeValue());
                        upcomingFlightTimes.add(node.getAttributes().getNamedItem("fltTime").getNodeValue());
                        upcomingFares.add(node.getAttributes().getNamedItem("fare").getNodeValue());
                        upcomingDisplayTimes.add(node.getAttributes().getNamedItem("DisplayResTime").getNodeValue());
                        upcomingResTypeLabels.add(node.getAttributes().getNamedItem("ResTypeLabel").getNodeValue());
                        upcomingDispatchTimeLabels.add(node.getAttributes().getNamedItem("DispatchResTimeLabel").getNodeValue());

                        // Pickcity holds either plain text or an XML address fragment, handled the
                        // same way as in parseMyReservations.
                        String pickupVal = node.getAttributes().getNamedItem("Pickcity").getNodeValue();

                        // Structured addresses arrive as an embedded <add> fragment
                        if (pickupVal.contains("<add>")) {
                            String xmlToParse = "<Result>"+pickupVal+"</Result>";
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(xmlToParse));

                            try {
                                Document dom1 = builder.parse(inputSource);
                                NodeList nl1s = dom1.getElementsByTagName("add");

                                if (nl1s.getLength() > 0) {
                                    Node node1 = nl1s.item(0);
                                    if (node1.getNodeType() == Node.ELEMENT_NODE) {
                                        Element element1 = (Element) node1;

                                        String resp = element1.getElementsByTagName("complex").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            pickupAdd = resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("unit").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            pickupAdd += resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("stNum").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            pickupAdd += resp + " ";
                                        }
                                        resp = element1.getElementsByTagName("street").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            pickupAdd += resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("city").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            pickupAdd += resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("zip").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            pickupAdd += resp;
                                        }

                                        // add(jk, ...) inserts at position jk. When every earlier
                                        // row added one address, the list size equals jk and this
                                        // is an append; if an earlier fragment produced no entry,
                                        // the list is shorter and this throws
                                        // IndexOutOfBoundsException, which ends the loop at the
                                        // outer catch.
                                        upcomingPickupAddresses.add(jk, pickupAdd);
                                    }
                                }
                            } catch (SAXException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }else{
                            upcomingPickupAddresses.add(node.getAttributes().getNamedItem("Pickcity").getNodeValue());
                        }

                        String dropoffVal = node.getAttributes().getNamedItem("Dropoff").getNodeValue();

                        if (dropoffVal.contains("<add>")) {
                            String xmlToParse = "<Result>"+dropoffVal+"</Result>";
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(xmlToParse));

                            try {
                                Document dom1 = builder.parse(inputSource);
                                NodeList nl1s = dom1.getElementsByTagName("add");

                                if (nl1s.getLength() > 0) {
                                    Node node1 = nl1s.item(0);
                                    if (node1.getNodeType() == Node.ELEMENT_NODE) {
                                        Element element1 = (Element) node1;

                                        String resp = element1.getElementsByTagName("complex").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            dropoffAdd = resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("unit").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            dropoffAdd += resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("stNum").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            dropoffAdd += resp + " ";
                                        }
                                        resp = element1.getElementsByTagName("street").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            dropoffAdd += resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("city").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            dropoffAdd += resp + ", ";
                                        }
                                        resp = element1.getElementsByTagName("zip").item(0).getTextContent();
                                        if (!resp.equalsIgnoreCase("")) {
                                            dropoffAdd += resp;
                                        }

                                        // Same positional insert as for pickup, with the same
                                        // effect when an earlier dropoff fragment produced no
                                        // entry.
                                        upcomingDropoffAddresses.add(jk, dropoffAdd);
                                    }
                                }
                            } catch (SAXException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }else{
                            upcomingDropoffAddresses.add(node.getAttributes().getNamedItem("Dropoff").getNodeValue());
                        }
                    }catch(DOMException domE){
                        domE.printStackTrace();
                    }catch (ParserConfigurationException e1) {
                        e1.printStackTrace();
                    }

                }
                // Reached once every row has been parsed; Success is sent even when the reply held
                // no rows.
                myReservationsView.showUpcomingReservations("Success");
            }else{
                myReservationsView.showUpcomingReservations("fail");
            }

            myReservationsView.loadState = 1;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads all airports with an empty PreFix filter and passes the reply to parseAirports, which
     * only stores data and sets a flag, without calling any screen.
     */
    public void requestAirports(Context context) {

        try{

            String parameters;
            parameters = App.getAppContext().getResources().getString(R.string.service_url)+"/GetAirportWithTag?PreFix=";


            RequestQueue queue = requestQueue(context);
            String finalParameters = encodeSpaces(parameters);
            queue.add(new StringRequest(Request.Method.GET, finalParameters,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            DocumentBuilderFactory factory = null;
                            DocumentBuilder builder=null;
                            factory = DocumentBuilderFactory.newInstance();
                            try {
                                builder = factory.newDocumentBuilder();
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            }
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(response));
                            Document dom;
                            try {
                                dom = builder.parse(inputSource);

                                parseAirports(dom);
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse response = error.networkResponse;
                            if (error instanceof ServerError && response != null) {
                                Log.d("Response", "That didn't work!");
                            } else {
                                Log.d("Response", "That didn't work!");
                            }
                        }
                    }));
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }
    /**
     * Reads the result of SetArrivalCalledByClient and shows it in a dialog. The four values start
     * empty; if the first Result text is Success they take the attributes of the ArrivalCalled
     * elements, the last element winning. Any failure there is caught by the inner try, so the
     * dialog still opens with whatever values were read.
     */
    public void parseArrivalCalled(Document dom){

        try{
            String status = "", wait = "", apInst = "", endInst = "";
            try{
                NodeList nlr = dom.getElementsByTagName("Result");
                // Checks the text of the first child of the first Result element; a missing
                // Result, or a first child that is an element, makes this throw, and the inner
                // catch prints it, leaving all four values empty.
                if(nlr.item(0).getFirstChild().getNodeValue().equalsIgnoreCase("Success")){
                    NodeList nl = dom.getElementsByTagName("ArrivalCalled");


                    for(int i = 0; i < nl.getLength(); i++){

                        Node node = nl.item(i);
                        Log.d("valuessss",node.getAttributes().getNamedItem("eventStatus").getNodeValue());
                        status = node.getAttributes().getNamedItem("eventStatus").getNodeValue();
                        wait = node.getAttributes().getNamedItem("Wait").getNodeValue();
                        apInst = node.getAttributes().getNamedItem("APInst").getNodeValue();
                        endInst = node.getAttributes().getNamedItem("EndInst").getNodeValue();

                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            // The result goes to whichever screen started the request
            if(context.getClass().getName().equalsIgnoreCase("meltania.reservationapp.views.UpComingReservations")){
                // The comparison uses the full class name of the context saved by
                // setArrivalCalled; any other context goes to homeView. A null context throws, the
                // outer catch prints it, and no dialog opens.
                upComingReservationsView.showStatusDialog(status, wait, apInst, endInst);
            }else{
                homeView.showPickupDialog(status, wait, apInst, endInst);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Replaces questions and answers with the Que and Ans texts of each Question element, then
     * marks supportView loaded and tells it to show them. A Question missing Que or Ans throws
     * NullPointerException, which the per-item DOMException catch does not cover, so the method
     * ends at the outer catch without calling showFaqs; a missing Ans alone also leaves questions
     * one entry longer than answers.
     */
    public void parseFaqs(Document dom) {

        try{
            questions = new ArrayList<>();
            answers = new ArrayList<>();

            System.out.println("one :" + questions);

            NodeList nl = dom.getElementsByTagName("Question");
            for(int i = 0; i < nl.getLength(); i++) {
                try{
                    Node node = nl.item(i);
                    if(node.getNodeType() == Node.ELEMENT_NODE){

                        Element element = (Element) node;

                        questions.add(element.getElementsByTagName("Que").item(0).getTextContent());

                        answers.add(element.getElementsByTagName("Ans").item(0).getTextContent());
                        Log.d("values", questions.toString());
                        System.out.println("tro :" + questions);
                    }
                }catch(DOMException e1){
                    e1.printStackTrace();
                }
            }
            // loadState is set before showFaqs, and only when the whole loop completed.
            supportView.loadState = 1;
            supportView.showFaqs();
        }catch(Exception e1){
            e1.printStackTrace();
        }
    }
    /**
     * Reads the Head, Email and phone blocks of the support reply into the public text fields,
     * then calls showSupportInfo. The locals share the field names, so only the this. assignments
     * update the fields.
     */
    public void parseSupport(Document dom) {

        try{
            String headTitle, headDetail, emailTitle, emailDetail, phoneTitle, phoneDetail1, phoneDetail2;

            NodeList nlH = dom.getElementsByTagName("Support");


            // The outer loop runs once per Support element, but the inner lookups search the whole
            // document, so with two Support elements the same blocks are read twice with the same
            // result. With none, nothing is read, the fields keep their old values, and
            // showSupportInfo is still called.
            for(int SupList = 0; SupList < nlH.getLength(); SupList++) {

                NodeList nl = dom.getElementsByTagName("Head");
                NodeList nlM = dom.getElementsByTagName("Email");
                NodeList nlP = dom.getElementsByTagName("phone");

                for(int i = 0; i < nl.getLength(); i++) {
                    try{
                        Node node = nl.item(i);

                        if(node.getNodeType() == Node.ELEMENT_NODE){

                            Element element = (Element)node;

                            // For each Head the first title and detail children are taken; with
                            // several Head elements the last one's values remain.
                            headTitle = element.getElementsByTagName("title").item(0).getTextContent().toString();
                            this.headTitle  = headTitle;
                            headDetail = element.getElementsByTagName("detail").item(0).getTextContent();
                            this.headDetail = headDetail;

                        }
                    }catch(DOMException e2){
                        e2.printStackTrace();
                    }
                }

                for(int j = 0; j < nlM.getLength(); j++) {
                    try{
                        Node node = nlM.item(j);

                        if(node.getNodeType() == Node.ELEMENT_NODE){

                            Element element = (Element)node;

                            emailTitle = element.getElementsByTagName("title").item(0).getTextContent().toString();
                            this.emailTitle = emailTitle;
                            emailDetail = element.getElementsByTagName("detail").item(0).getTextContent();
                            this.emailDetail = emailDetail;
                        }
                    }catch(DOMException e3){
                        e3.printStackTrace();
                    }
                }

                for(int k = 0; k < nlP.getLength(); k++) {
                    try{
                        Node node = nlP.item(k);

                        if(node.getNodeType() == Node.ELEMENT_NODE){
                            Element element = (Element)node;
                            phoneTitle = element.getElementsByTagName("title").item(0).getTextContent().toString();
                            this.phoneTitle = phoneTitle;
                            // phone blocks use detail1 and detail2 instead of a single detail
                            // child.
                            phoneDetail1 = element.getElementsByTagName("detail1").item(0).getTextContent();
                            this.phoneDetail1 =  phoneDetail1;
                            phoneDetail2 = element.getElementsByTagName("detail2").item(0).getTextContent();
                            this.phoneDetail2 = phoneDetail2;
                        }
                    }catch(DOMException e4){
                        e4.printStackTrace();
                    }
                }
            }

            supportView.showSupportInfo();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Collects the text of each ReqArrivalTime element when the first Result reads Success, then
     * calls departureDetailsView.loadArrivals. On any other result the list stays empty and no
     * screen is told.
     */
    public void parseArrivalTime(Document dom) {
        try{
            requestArrivalTimes = new ArrayList<>();

            // A missing Result element makes item(0) null; the NullPointerException is not a
            // DOMException, so it is not caught in this method.
            NodeList nlr = dom.getElementsByTagName("Result");
            if(nlr.item(0).getFirstChild().getNodeValue().equalsIgnoreCase("Success")){

                NodeList nl = dom.getElementsByTagName("ReqArrivalTime");

                for(int i = 0; i < nl.getLength(); i++) {
                    try{
                        Node node = nl.item(i);

                        if(node.getNodeType() == Node.ELEMENT_NODE){
                            // Looks the element up again by index in the whole document; this is
                            // the same element as node, since both come from the same tag search
                            // in document order.
                            requestArrivalTimes.add(dom.getElementsByTagName("ReqArrivalTime").item(i).getTextContent());
                        }
                    }catch(DOMException dome){
                        dome.printStackTrace();
                    }
                }
                departureDetailsView.loadArrivals();
            }
        }catch(DOMException dome){
            dome.printStackTrace();
        }
    }
    /**
     * Fills originIds and originCities from the Origin elements when the first Response element
     * reads Success. The screen chosen by originDestRequestType is called on any result, so a
     * failed reply loads an empty city list.
     */
    public void parseOriginAndDestination(Document dom){
        try{
            originIds = new ArrayList<>();
            originCities = new ArrayList<>();

            NodeList nlr = dom.getElementsByTagName("Response");
            // This parser tests a Response element, not Result; a missing one throws
            // NullPointerException, which the DOMException catch does not stop.
            if(nlr.item(0).getFirstChild().getNodeValue().equalsIgnoreCase("Success")){

                NodeList nl = dom.getElementsByTagName("Origin");

                for(int i = 0; i < nl.getLength(); i++) {
                    try{
                        Node node = nl.item(i);

                        if(node.getNodeType() == Node.ELEMENT_NODE){

                            Element element = (Element) node;

                            originIds.add(element.getElementsByTagName("Id").item(0).getTextContent());

                            originCities.add(element.getElementsByTagName("City").item(0).getTextContent());
                        }
                    }catch(DOMException dome){
                        dome.printStackTrace();
                    }
                }
            }

            // Two separate tests: with 0 or 1 exactly one screen loads cities, and any other value
            // reaches neither.
            if(originDestRequestType == 0){
                departureDetailsView.loadCities();
            }
            if(originDestRequestType == 1){
                arrivalDetailsView.loadOriginCities();
            }
        }catch(DOMException dome){
            dome.printStackTrace();
        }
    }
    /**
     * Fills the five airport lists from each Airport element and sets AppState.airportsLoaded to
     * 1; no screen is called, so that flag is the only sign this reply was handled. A missing
     * child throws NullPointerException, the outer catch prints it, and the flag is not set.
     */
    public void parseAirports(Document dom) {
        try{
            airportNames = new ArrayList<>();
            airportLongNames = new ArrayList<>();
            airportZips = new ArrayList<>();
            airportLats = new ArrayList<>();
            airportLongs = new ArrayList<>();

            NodeList nl = dom.getElementsByTagName("Airport");
            for(int i = 0; i < nl.getLength(); i++) {
                try{
                    Node node = nl.item(i);

                    if(node.getNodeType() == Node.ELEMENT_NODE){
                        Element element = (Element) node;

                        airportNames.add(element.getElementsByTagName("NAME").item(0).getTextContent());

                        airportLongNames.add(element.getElementsByTagName("Longname").item(0).getTextContent());

                        airportZips.add(element.getElementsByTagName("zip").item(0).getTextContent());
                        airportLats.add(element.getElementsByTagName("lat").item(0).getTextContent());
                        airportLongs.add(element.getElementsByTagName("Long").item(0).getTextContent());

                        Log.d("values", airportNames.toString());
                    }
                }catch(DOMException dome){
                    dome.printStackTrace();
                }
            }
            // Set even when the reply had no Airport elements, in which case all five lists are
            // empty.
            AppState.airportsLoaded = 1;

        }catch(Exception dome){
            dome.printStackTrace();
        }
    }
    /**
     * Passes a coupon check result and message to homeView. When the first IsLoginRequired text is
     * 1, the result passed on is replaced by Login; with 0 the server's Result text is passed as
     * it is; any other value calls nothing.
     */
    public void parseCouponResponse(Document dom) {

        try{
            String result="", couponMessage="";

            result = dom.getElementsByTagName("Result").item(0).getFirstChild().getNodeValue();
            NodeList nlMsg = dom.getElementsByTagName("Msg");
            NodeList nlLogReq = dom.getElementsByTagName("IsLoginRequired");

            Log.d("IsLoginRequired", nlLogReq.item(0).getFirstChild().getNodeValue());

            couponMessage=nlMsg.item(0).getFirstChild().getNodeValue();

            // The value is compared as text, so 1 and 0 match only when they arrive without
            // surrounding spaces.
            if(nlLogReq.item(0).getFirstChild().getNodeValue().equalsIgnoreCase("1")){
                result = "Login";
                homeView.handleResponse(result,couponMessage);
                Log.d("LoginForm Requst", couponMessage);
            }else if(nlLogReq.item(0).getFirstChild().getNodeValue().equalsIgnoreCase("0")) {
                homeView.handleResponse(result, couponMessage);
            }
        }catch(DOMException | NullPointerException ie){
            // A missing or empty Result, Msg or IsLoginRequired element makes item(0) or
            // getFirstChild return null; the resulting NullPointerException lands here and shows a
            // generic error on homeView.
            ie.printStackTrace();
            homeView.showError("Something went wrong!");
        }
    }

    /**
     * Builds the fare options for an airport trip and hands the outcome to
     * scheduleRideView.showFareResult. Every list is replaced first. On Success each Detail
     * element adds one entry per list; otherwise the text of the first Error element, if any,
     * becomes the message. There is no outer try, so a reply without a Result element throws
     * NullPointerException to the caller.
     */
    public void parseFareWithPromo(Document dom) {

        vehicleNames = new ArrayList<>();
        vehicleCodes = new ArrayList<>();
        prices = new ArrayList<>();
        vehicleTypes = new ArrayList<>();
        vehicleKeys = new ArrayList<>();
        vehicleDescriptions = new ArrayList<>();
        vehicleCapacities = new ArrayList<>();
        serviceInformations = new ArrayList<>();
        vehicleImages = new ArrayList<>();
        serviceIds = new ArrayList<>();

        vehicleColors = new ArrayList<>();
        vehicleModels = new ArrayList<>();
        vehicleYears = new ArrayList<>();

        gratuities = new ArrayList<>();
        extraOptions = new ArrayList<>();
        totalPrices = new ArrayList<>();
        fareServices = new ArrayList<>();
        serviceCodes = new ArrayList<>();
        defaultGratuityPercents = new ArrayList<>();
        minGratuityPercents = new ArrayList<>();
        firstGratuityPercents = new ArrayList<>();
        secondGratuityPercents = new ArrayList<>();

        String dataToReturn, vehicleName, price, vehicleKey, serviceInformation, serviceId, gratuiy, totalPrice, service;
        String error = "";
        dataToReturn = dom.getElementsByTagName("Result").item(0).getFirstChild().getNodeValue();

        if(dataToReturn.equalsIgnoreCase("Success")){
            NodeList nlD = dom.getElementsByTagName("Detail");

            for(int i = 0; i < nlD.getLength(); i++) {
                try{
                    Node node = nlD.item(i);

                    if(node.getNodeType() == Node.ELEMENT_NODE){
                        Element element = (Element) node;

                        vehicleName = element.getElementsByTagName("Vehicle").item(0).getTextContent();
                        vehicleNames.add(vehicleName);

                        price = element.getElementsByTagName("Price").item(0).getTextContent();
                        prices.add(price);

                        serviceId = element.getElementsByTagName("ServiceId").item(0).getTextContent();
                        serviceIds.add(serviceId);

                        vehicleKey = element.getElementsByTagName("id").item(0).getTextContent();
                        vehicleKeys.add(vehicleKey);

                        gratuiy = element.getElementsByTagName("Gratuity").item(0).getTextContent();
                        gratuities.add(gratuiy);

                        totalPrice = element.getElementsByTagName("TotalPrice").item(0).getTextContent();
                        totalPrices.add(totalPrice);

                        serviceInformation = element.getElementsByTagName("Serviceinformation").item(0).getTextContent();
                        serviceInformations.add(serviceInformation);

                        service = element.getElementsByTagName("Service").item(0).getTextContent();
                        fareServices.add(service);

                        // The service value holds five '|'-separated parts
                        String[] serviceSegment;
                        // split takes a regular expression, in which | means alternation, so it is
                        // escaped. A Service value of X|10|5|15|20 gives code X, default 10, min
                        // 5, first 15 and second 20; any parts after the fifth are ignored.
                        serviceSegment = fareServices.get(i).split("\\|");

                        // add(i, ...) appends, because each of these lists holds exactly i entries
                        // after i complete rows.
                        serviceCodes.add(i,serviceSegment[0]);
                        defaultGratuityPercents.add(i,serviceSegment[1]);
                        minGratuityPercents.add(i,serviceSegment[2]);
                        firstGratuityPercents.add(i,serviceSegment[3]);
                        secondGratuityPercents.add(i,serviceSegment[4]);

                    }
                }catch(DOMException e){
                    e.printStackTrace();
                }catch(IndexOutOfBoundsException | NullPointerException e){
                    // Fewer than five parts throws ArrayIndexOutOfBoundsException and a missing
                    // child throws NullPointerException; both show an error and return, so
                    // showFareResult is not called and the lists stay partly filled.
                    e.printStackTrace();
                    scheduleRideView.showError("Something Went Wrong!");
                    return;
                }
            }
        }else{
            // When Result is not Success, the message comes from the first Error element below the
            // root; without one, error stays empty.
            Element rootElement = dom.getDocumentElement();
            NodeList nErrors = rootElement.getElementsByTagName("Error");
            if (nErrors.getLength() > 0) {
                error = nErrors.item(0).getTextContent();
            }
        }

        // Reached after a finished loop or a non-Success result; dataToReturn carries the server's
        // Result text and error the message, empty on success.
        scheduleRideView.showFareResult(dataToReturn, error);
    }

    /**
     * Fills the three airline lists from the attributes of the AirLine elements, skipping the
     * first one, then calls loadAirlines on the screen chosen by airlineRequestType.
     */
    public void parseAirlines(Document dom) {

        try{
            airlineDiffs = new ArrayList<>();
            airlineIds = new ArrayList<>();
            airlineNames = new ArrayList<>();

            NodeList nl = dom.getElementsByTagName("AirLine");
            for(int i = 0; i < nl.getLength(); i++) {
                try{
                    Node node = nl.item(i);
                    // The first AirLine is left out, so with five elements the lists hold four
                    // entries and list index 0 comes from element 1.
                    if (i != 0) {
                        // A missing diff, id or Airline attribute throws NullPointerException,
                        // which the per-item DOMException catch does not cover, so the outer catch
                        // prints it and no screen loads airlines.
                        airlineDiffs.add(node.getAttributes().getNamedItem("diff").getNodeValue());

                        airlineIds.add(node.getAttributes().getNamedItem("id").getNodeValue());

                        airlineNames.add(node.getAttributes().getNamedItem("Airline").getNodeValue());
                        Log.e("airline", airlineNames.toString());
                    }

                }catch(DOMException dome){
                    dome.printStackTrace();
                }
            }

            if(airlineRequestType == 0){
                departureDetailsView.loadAirlines();
            }else{
                arrivalDetailsView.loadAirlines();
            }
        }catch(Exception dome){
            dome.printStackTrace();
        }
    }

    /**
     * Fills the charter fare lists from the attributes of each Fares element and hands the result
     * to scheduleRideView.showFareResult. The service-part lists shared with parseFareWithPromo
     * are replaced here too. A number, index or null failure shows a generic error instead and
     * leaves the lists partly filled.
     */
    public void parseCharterFares(Document dom){
        try{

            fareIds = new ArrayList<>();
            fareNames = new ArrayList<>();
            fareCapacities = new ArrayList<>();
            fareAmounts = new ArrayList<>();
            fareDiscounts = new ArrayList<>();
            fareTotalAmounts = new ArrayList<>();
            fareReferenceIds = new ArrayList<>();
            fareHourlyRates = new ArrayList<>();
            fareServiceIds = new ArrayList<>();
            fareTotals = new ArrayList<>();
            fareServiceInfos = new ArrayList<>();
            fareServices = new ArrayList<>();
            serviceCodes = new ArrayList<>();
            defaultGratuityPercents = new ArrayList<>();
            minGratuityPercents = new ArrayList<>();
            firstGratuityPercents = new ArrayList<>();
            secondGratuityPercents = new ArrayList<>();

            String error = "";
            String dataToReturn = dom.getElementsByTagName("Result").item(0).getFirstChild().getNodeValue();
            if(dataToReturn.equalsIgnoreCase("Success")){
                NodeList nl = dom.getElementsByTagName("Fares");

                for(int i = 0; i < nl.getLength(); i++) {
                    try{
                        Node node = nl.item(i);

                        fareIds.add(node.getAttributes().getNamedItem("id").getNodeValue());

                        fareNames.add(node.getAttributes().getNamedItem("name").getNodeValue());

                        fareCapacities.add(node.getAttributes().getNamedItem("capacity").getNodeValue());

                        fareAmounts.add(node.getAttributes().getNamedItem("Amount").getNodeValue());

                        fareDiscounts.add(node.getAttributes().getNamedItem("DiscountAmt").getNodeValue());

                        fareTotalAmounts.add(node.getAttributes().getNamedItem("TotalAmt").getNodeValue());

                        fareHourlyRates.add(node.getAttributes().getNamedItem("HourlyRate").getNodeValue());

                        fareServiceIds.add(node.getAttributes().getNamedItem("serviceid").getNodeValue());

                        fareReferenceIds.add(node.getAttributes().getNamedItem("id").getNodeValue());

                        fareServiceInfos.add(node.getAttributes().getNamedItem("Serviceinformation").getNodeValue());

                        // fareTotals is Amount plus DiscountAmt parsed as doubles: 100 and 15.5
                        // give 115.5, and 100 and 0 give 100.0, since a double prints with a
                        // decimal part. A non-numeric value throws NumberFormatException, handled
                        // at the end of the method.
                        Double total = Double.parseDouble(fareAmounts.get(i))+Double.parseDouble(fareDiscounts.get(i));
                        fareTotals.add(String.valueOf(total));

                        // Split and stored the same way as in parseFareWithPromo; fewer than five
                        // parts throws and ends the method with the generic error.
                        String service= node.getAttributes().getNamedItem("Service").getNodeValue();
                        fareServices.add(service);

                        // The service value holds five '|'-separated parts
                        String[] serviceSegment = fareServices.get(i).split("\\|");

                        serviceCodes.add(i,serviceSegment[0]);
                        defaultGratuityPercents.add(i,serviceSegment[1]);
                        minGratuityPercents.add(i,serviceSegment[2]);
                        firstGratuityPercents.add(i,serviceSegment[3]);
                        secondGratuityPercents.add(i,serviceSegment[4]);

                    }catch(DOMException dome){
                        dome.printStackTrace();
                    }
                }
            }else{
                Element rootElement = dom.getDocumentElement();
                NodeList nErrors = rootElement.getElementsByTagName("Error");
                if (nErrors.getLength() > 0) {
                    error = nErrors.item(0).getTextContent();
                }
            }

            // Called with the Result text and the Error message, which is empty when Result is
            // Success.
            scheduleRideView.showFareResult(dataToReturn, error);
        }catch(DOMException ie){
            ie.printStackTrace();
        }catch(NumberFormatException | IndexOutOfBoundsException | NullPointerException ie){
            ie.printStackTrace();
            scheduleRideView.showError("Something Went Wrong!");
        }
    }
    /**
     * Reads a vehicle position reply into the static fields and reports to homeView. On Success
     * each marker element overwrites the fields, so the last marker wins, and homeView gets the
     * result code; otherwise homeView gets the text of the first Message element.
     */
    public void parseVehicleLocation(Document dom) {

        try{
            String resultCode;

            resultCode = dom.getElementsByTagName("Result").item(0).getFirstChild().getNodeValue();

            if(resultCode.equalsIgnoreCase("Success")){
                NodeList nl = dom.getElementsByTagName("marker");

                for(int i = 0; i < nl.getLength(); i++) {
                    try{
                        Node node = nl.item(i);

                        if(node.getNodeType() == Node.ELEMENT_NODE){

                            Element element = (Element)node;

                            latitude = element.getElementsByTagName("lat").item(0).getTextContent();
                            longitude = element.getElementsByTagName("long").item(0).getTextContent();
                            angle = element.getElementsByTagName("angle").item(0).getTextContent();
                            speed = element.getElementsByTagName("speed").item(0).getTextContent();
                            // The dr, tr, dist and trtime children go into driverId, trackerId,
                            // distance and travelTime. Every child is read with item(0), so a
                            // missing one throws NullPointerException, which the DOMException
                            // catch does not stop.
                            driverId = element.getElementsByTagName("dr").item(0).getTextContent();
                            trackerId = element.getElementsByTagName("tr").item(0).getTextContent();
                            eta = element.getElementsByTagName("eta").item(0).getTextContent();
                            distance = element.getElementsByTagName("dist").item(0).getTextContent();
                            travelTime = element.getElementsByTagName("trtime").item(0).getTextContent();
                            reservationId = element.getElementsByTagName("res").item(0).getTextContent();
                        }
                    }catch(DOMException ie){
                        ie.printStackTrace();
                    }
                }
            }

            if(resultCode.equalsIgnoreCase("Success")){
                homeView.showRideStatus(resultCode);
            }else{
                // A failed reply without a Message element throws NullPointerException here, which
                // is not caught in this method.
                homeView.showRideStatus(dom.getElementsByTagName("Message").item(0).getTextContent());
            }
        }catch(DOMException ie){
            ie.printStackTrace();
        }
    }
}
