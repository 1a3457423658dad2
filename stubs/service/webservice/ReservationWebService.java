/*
 * ReservationWebService: a stand-in for the real reservation web service (Service.asmx), which cannot be had.
 * It implements the endpoints the app calls with real in-memory state and rules: accounts, saved cards and
 * reservations are kept in memory and change with requests; fares are computed from the rate table in
 * rates.txt; airports, airlines, cities, promo codes, FAQs and support text come from the data files that sit
 * next to this class on the classpath (stubs/service/data/webservice).
 *
 * Requests: GET /Service.asmx/<Method>?a=b&c=d, POST of a form body a=b&c=d to /Service.asmx/<Method>, or POST of
 * a SOAP body to /Service.asmx (the method is the first element inside soap:Body) or to /Service.asmx/<Method>.
 * Every answer is an XML document.
 * Run: java webservice.ReservationWebService [port]   (port defaults to 18080)
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Requests are served on four pool threads, but handle() runs each endpoint while holding this
 * object's monitor, and reset() and seedReservation() are synchronized on it too. So the maps and
 * counters below change on one thread at a time. requestLog is the exception: it is added to
 * before that lock is taken, so it is a synchronized list of its own.
 */
public class ReservationWebService {
    static final String BASE_PATH = "/Service.asmx";
    /**
     * Starting values that reset() gives to the customer and reservation counters, so the first
     * account gets id 101 and the first stored reservation gets number 50001 after every reset.
     */
    static final int FIRST_CUSTOMER_ID = 101;
    static final int FIRST_RESERVATION_NO = 50001;
    /**
     * Vehicles with this service id are priced per passenger in fare(), and specialServices()
     * offers no extras for them.
     */
    static final int SHARED_SERVICE_ID = 5;
    /**
     * Sent to the app on login; READY_PICKUP_MINUTES is also the wait shown by arrivalCalled().
     */
    static final int MIN_FLIGHT_TIME_DIFF_HOURS = 8;
    static final int READY_PICKUP_MINUTES = 15;
    /**
     * A to-airport pickup is this many minutes before the time the customer wants to be at the
     * airport; seedReservation adds this plus 120 minutes to get a flight time.
     */
    static final int DRIVE_MINUTES = 60;
    /**
     * Caps how far from the airport vehicleLocation() places the vehicle: at 0.5 miles a minute,
     * at most 22.5 miles.
     */
    static final int APPROACH_MINUTES = 45;
    /**
     * The failure message in charterFare() spells out "2" on its own, so it must be changed along
     * with this value.
     */
    static final double MIN_CHARTER_HOURS = 2;
    /**
     * Indexed by a card's stored type number; listCards() falls back to index 0 for type 0 or any
     * number outside the array.
     */
    static final String[] CARD_TYPES = {"Card", "MasterCard", "Visa", "American Express", "Diners Club", "Discover"};

    /**
     * Output formats always use two-digit month, day and hour, e.g. 03/05/2030 09:05 PM.
     */
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    /**
     * Parsing formats accept one- or two-digit parts and AM/PM in any case, so "3/5/2030 9:05 pm"
     * and "03/05/2030 09:05 PM" both parse.
     */
    static final DateTimeFormatter PARSE_DATE_TIME = lenient("M/d/yyyy h:mm a");
    static final DateTimeFormatter PARSE_TIME = lenient("h:mm a");

    // Reference data, read from the data files.
    private final Map<String, Airport> airports = new LinkedHashMap<>();
    /**
     * Rows of airlines.txt: id, name, and a third field sent back as the diff attribute.
     */
    private final List<String[]> airlines = new ArrayList<>();
    /**
     * Rows of cities.txt: id and city name.
     */
    private final List<String[]> cities = new ArrayList<>();
    /**
     * Keyed by the upper-cased code, matching the lookup in coupon().
     */
    private final Map<String, Coupon> coupons = new HashMap<>();
    /**
     * Airport vehicles come from "vehicle" rows of rates.txt, charter vehicles from "charter"
     * rows; both use the Vehicle layout.
     */
    private final List<Vehicle> vehicles = new ArrayList<>();
    private final List<Vehicle> charters = new ArrayList<>();
    private final List<Zone> zones = new ArrayList<>();
    /**
     * Each entry is an "extra" row of rates.txt without its tag: id, name, price, and the ArvDep
     * value it is offered for ("*" for all).
     */
    private final List<String[]> extras = new ArrayList<>();
    /**
     * Question and answer pairs, in file order.
     */
    private final List<String[]> faqs = new ArrayList<>();
    /**
     * Flat keys such as "head.title" and "phone.detail2", read by support().
     */
    private final Map<String, String> support = new HashMap<>();

    // In-memory state, changed by requests.
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    /**
     * Keyed by infoId; LinkedHashMap keeps insertion order, so listCards() returns cards in the
     * order they were saved.
     */
    private final Map<Integer, Card> cards = new LinkedHashMap<>();
    /**
     * Keyed by reservation number, in the order reservations were stored.
     */
    private final Map<Integer, Reservation> reservations = new LinkedHashMap<>();
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
    /**
     * Counters handed out and then incremented, so ids are never reused until reset().
     */
    private int nextCustomerId;
    private int nextInfoId;
    private int nextReservationNo;

    /**
     * Case-insensitive keys, so a request for /Service.asmx/getfaqs finds the getFAQs entry.
     */
    private final Map<String, Function<Map<String, String>, String>> endpoints =
            new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Both are replaced on each listen() call and cleared by stop().
     */
    private HttpServer server;
    private ExecutorService executor;

    /**
     * A password of "" marks an account made by a social login (type 1 or 2); checkLogin never
     * accepts a password for it. token keeps the first token given.
     */
    static class Account {
        int id;
        String email, password, firstName, lastName, phone, token;
        int loginType;
        boolean sms, mail;
    }

    /**
     * number is stored with spaces and dashes removed; expiry is kept as the text that was sent.
     */
    static class Card {
        int infoId, customerId, type;
        String number, expiry, name, zip;
    }

    /**
     * type is "To Airport", "From Airport" or "Charter". flight is null for charters, and dropoff
     * is set only for charters given hours. status stays "" until the first arrivalCalled().
     */
    static class Reservation {
        int number, customerId, passengers;
        String type, vehicle, pickupAddress, dropoffAddress, airport, flightNumber, email;
        String status = "";
        LocalDateTime pickup, dropoff, flight;
        double fare;

        /**
         * Only the type decides this; a From Airport reservation may still have a null flight when
         * it was booked by PickupDate.
         */
        boolean fromAirport() {
            return "From Airport".equals(type);
        }
    }

    static class Airport {
        final String code, name, zip, instructions;
        final double lat, lon;

        /**
         * Row layout of airports.txt: code|name|zip|lat|lon|instructions; a non-numeric lat or lon
         * stops loading with NumberFormatException.
         */
        Airport(String[] f) {
            code = f[0];
            name = f[1];
            zip = f[2];
            lat = Double.parseDouble(f[3]);
            lon = Double.parseDouble(f[4]);
            instructions = f[5];
        }
    }

    static class Vehicle {
        final String key, code, name, info;
        final int serviceId, capacity, defaultPct, minPct;
        final double rate;  // extra per passenger for airport vehicles, hourly rate for charters

        /**
         * Row layout of rates.txt vehicle and charter rows: tag, key, serviceId, code, name,
         * capacity, rate, defaultPct, minPct, info. rows() only checks for five fields, so a
         * shorter row fails here with ArrayIndexOutOfBoundsException.
         */
        Vehicle(String[] f) {
            key = f[1];
            serviceId = Integer.parseInt(f[2]);
            code = f[3];
            name = f[4];
            capacity = Integer.parseInt(f[5]);
            rate = Double.parseDouble(f[6]);
            defaultPct = Integer.parseInt(f[7]);
            minPct = Integer.parseInt(f[8]);
            info = f[9];
        }

        /**
         * Pipe-joined service descriptor sent to the app; the last two fields are the same for
         * every vehicle.
         */
        String service() {
            return code + "|" + defaultPct + "|" + minPct + "|10|15";
        }
    }

    static class Zone {
        final String airport;
        final List<String> prefixes;
        final Map<String, Double> prices = new HashMap<>();

        /**
         * Row layout of zone rows: tag, airport code, a field this constructor skips,
         * comma-separated zip prefixes, and comma-separated key=price pairs. "SUV=85, VAN=95"
         * gives prices {SUV: 85.0, VAN: 95.0}, looked up by Vehicle.key in fare().
         */
        Zone(String[] f) {
            airport = f[1];
            prefixes = Arrays.asList(f[3].split("\\s*,\\s*"));
            for (String price : f[4].split("\\s*,\\s*")) {
                prices.put(price.split("=")[0], Double.parseDouble(price.split("=")[1]));
            }
        }
    }

    static class Coupon {
        final String code;
        final double percent;
        final boolean loginRequired;
        final List<String> tripTypes;

        /**
         * Row layout of coupons.txt: code|percent|"1" when login is needed|comma-separated trip
         * types or "*". The code is upper-cased so lookups ignore case.
         */
        Coupon(String[] f) {
            code = f[0].toUpperCase(Locale.US);
            percent = Double.parseDouble(f[1]);
            loginRequired = f[2].equals("1");
            tripTypes = Arrays.asList(f[3].split("\\s*,\\s*"));
        }

        /**
         * "*" matches every trip type; other entries match ignoring case, so "toairport" applies
         * to a ToAirport trip.
         */
        boolean appliesTo(String tripType) {
            for (String t : tripTypes) {
                if (t.equals("*") || t.equalsIgnoreCase(tripType)) {
                    return true;
                }
            }
            return false;
        }
    }

    public ReservationWebService() {
        // loadData() must run before the server starts because endpoints read the reference data;
        // it throws IllegalStateException if a data file is missing or malformed. Endpoint names
        // are the path segment after /Service.asmx/ or the SOAP element name.
        loadData();
        reset();
        endpoints.put("ForgotPasswordCustomerApp", this::forgotPassword);
        endpoints.put("CheckLoginForAndroid", this::checkLogin);
        endpoints.put("NewUserRegistrationForAndroidWithNotification", this::register);
        endpoints.put("InsertCreditCardDetailsForPhone", this::insertCard);
        endpoints.put("GetCreditCardDetailsNewForPhone", this::listCards);
        endpoints.put("DeleteCreditCardNew", this::deleteCard);
        endpoints.put("GetAirportWithTag", this::airports);
        endpoints.put("GetAirLineNew", this::airlines);
        endpoints.put("GetOriginandDestination", this::origins);
        endpoints.put("GetRequestArrivalTime", this::arrivalTimes);
        endpoints.put("getFAQs", this::faqs);
        endpoints.put("getSupport", this::support);
        endpoints.put("GetFareForReservationWithPromoCode", this::fare);
        endpoints.put("GetFareForReservationCharter", this::charterFare);
        endpoints.put("ValidateDiscountCoupon_withtriptype_WithLogin", this::validateCoupon);
        endpoints.put("GetSpecialServicesByTagBasedOnService", this::specialServices);
        endpoints.put("SaveReservationForPhone", this::saveReservation);
        endpoints.put("GetMyBookedReservations", this::myReservations);
        endpoints.put("GetPickupForReservationForAndroid", this::vehicleLocation);
        endpoints.put("SetArrivalCalledByClient", this::arrivalCalled);
    }

    // ---------------------------------------------------------------- server

    public static ReservationWebService start(int port) {
        ReservationWebService service = new ReservationWebService();
        service.listen(port);
        return service;
    }

    /** Serves on the port; after stop() it serves again with its state kept (tests use it to see a failed request). */
    public void listen(int port) {
        // Binds to the loopback address only; a backlog of 0 leaves the queue length to the system
        // default. Failure to bind becomes an IllegalStateException.
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on port " + port, e);
        }
        // A fresh pool is needed on every call because stop() shuts the previous one down.
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext(BASE_PATH, this::handle);
        server.start();
    }

    public void stop() {
        // Stops at once, without waiting for exchanges in progress, and interrupts pool threads.
        // Setting server to null makes a second stop() a no-op; accounts, cards and reservations
        // survive for the next listen().
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        // Without an argument the port is 18080; a non-numeric argument throws
        // NumberFormatException before anything starts.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Reservation web service listening on http://127.0.0.1:" + port + BASE_PATH);
        // Joining its own thread never returns, which keeps main blocked while the server threads
        // serve.
        Thread.currentThread().join();
    }

    public synchronized void reset() {
        // Clears only the state that requests change; reference data, endpoints and a running
        // server are kept.
        accounts.clear();
        cards.clear();
        reservations.clear();
        requestLog.clear();
        nextCustomerId = FIRST_CUSTOMER_ID;
        nextInfoId = 1;
        nextReservationNo = FIRST_RESERVATION_NO;
    }

    /** The request lines ("GET /Service.asmx/Method?a=b") served since the last reset, as an access log keeps them. */
    public List<String> requestLog() {
        // A copy is taken while holding the list's lock, so iterating it cannot race with handle()
        // adding lines.
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    /** Stores a reservation as given, without the booking rules (tests use it for completed rides). */
    public synchronized String seedReservation(String customerId, String pickupDateTime, String arvDep, String pickup,
                                               String dropoff, String vehicle, String fare, String passengers) {
        // Unlike saveReservation, nothing here checks that the customer exists, the card, or that
        // the time is in the future; a bad customerId becomes 0 through toInt.
        LocalDateTime time = parseDateTime(pickupDateTime);
        if (time == null) {
            throw new IllegalArgumentException("pickupDateTime must be MM/dd/yyyy hh:mm a: " + pickupDateTime);
        }
        Reservation r = new Reservation();
        r.customerId = toInt(customerId);
        // Only "1" means From Airport; any other value, including empty, gives To Airport.
        r.type = "1".equals(arvDep) ? "From Airport" : "To Airport";
        r.pickup = time;
        // A To Airport ride gets a flight 180 minutes after pickup, e.g. pickup 10:00 AM gives
        // flight 01:00 PM; a From Airport ride uses the pickup time as the flight time.
        r.flight = r.fromAirport() ? time : time.plusMinutes(DRIVE_MINUTES + 120);
        r.pickupAddress = nz(pickup);
        r.dropoffAddress = nz(dropoff);
        r.vehicle = nz(vehicle);
        r.fare = round(toDouble(fare));
        r.passengers = toInt(passengers);
        // The airport is the first one named in the pickup or dropoff text, else the first airport
        // of the file.
        r.airport = airportMentioned(r.pickupAddress, r.dropoffAddress).code;
        r.flightNumber = "";
        r.email = "";
        return String.valueOf(store(r).number);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            // Logged before anything is parsed, so unknown methods and failing requests also
            // appear; the URI is logged as the client sent it, still percent-encoded.
            requestLog.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            String path = exchange.getRequestURI().getRawPath();
            // Examples: "/Service.asmx/getFAQs/" gives "/getFAQs/", and "/Service.asmx" alone
            // gives "", which lets a SOAP body name the method.
            String method = path.length() > BASE_PATH.length() ? path.substring(BASE_PATH.length()) : "";
            if (!method.isEmpty() && !method.startsWith("/")) {
                // "?" names no endpoint, so such a path gets a 404.
                method = "?";  // e.g. /Service.asmxFoo
            }
            // Only leading and trailing slashes go; "/a/b" keeps "a/b", which matches nothing.
            method = method.replaceAll("^/+|/+$", "");
            // Case-insensitive names, so "customerid" and "Customerid" are the same parameter.
            Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            // Query parameters go in first; form or SOAP parameters with the same name then
            // overwrite them.
            parseQuery(exchange.getRequestURI().getRawQuery(), params, false);
            String requestBody = readBody(exchange.getRequestBody()).trim();
            // A body starting with '<' is read as SOAP whatever its content type; the SOAP method
            // is used only when the path names none.
            if (requestBody.startsWith("<")) {
                String soapMethod = parseSoap(requestBody, params);
                if (method.isEmpty()) {
                    method = soapMethod;
                }
            } else if (!requestBody.isEmpty()) {
                parseQuery(requestBody, params, true);
            }
            Function<Map<String, String>, String> endpoint = endpoints.get(method);
            if (endpoint == null) {
                status = 404;
                body = fail("Error", "Unknown method: " + method);
            } else {
                // Endpoints touch the shared maps and counters, so only one runs at a time.
                synchronized (this) {
                    body = endpoint.apply(params);
                }
            }
        } catch (SAXException e) {
            status = 400;
            body = fail("Error", "Malformed XML request: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = fail("Error", "Internal error: " + e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        // The length is known ahead, so the response is sent with a fixed Content-Length rather
        // than chunked.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Reads until end of stream; the bytes are decoded as UTF-8, with malformed sequences
        // replaced by the replacement character.
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Decodes a=b&c=d; in a query a literal '+' stays a '+', in a form body it is a space (as HTML forms encode it);
     * undecodable values are kept raw.
     */
    private static void parseQuery(String query, Map<String, String> params, boolean form) {
        // A URL without '?' has a null raw query, which adds nothing.
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' gets the value "", and an empty name is skipped, so "&&a=1&b"
            // yields a="1" and b="". A later pair with the same name overwrites an earlier one.
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!name.isEmpty()) {
                params.put(decode(name, form), decode(value, form));
            }
        }
    }

    private static String decode(String text, boolean form) {
        try {
            // In a query "a+b" becomes %2B first and decodes to "a+b"; in a form body it decodes
            // to "a b". A broken escape such as "%zz" throws IllegalArgumentException and the text
            // is returned undecoded.
            return URLDecoder.decode(form ? text : text.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    /** Puts the child elements of the called method into params and returns the method name. */
    private static String parseSoap(String xml, Map<String, String> params) throws SAXException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness makes getLocalName() return "Body" for soap:Body.
            factory.setNamespaceAware(true);
            // Any DOCTYPE in the body makes parsing fail with SAXException, which handle() answers
            // with 400.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (SAXException e) {
            throw e;
        } catch (Exception e) {
            // Parser setup failures are wrapped so the caller handles them like malformed XML.
            throw new SAXException(e);
        }
        Element call = doc.getDocumentElement();
        Element body = firstChild(call, "Body");
        if (body != null) {
            // Without a Body child the root element itself is taken as the call, so "<getFAQs/>"
            // names getFAQs; a Body with no element child gives "".
            call = firstChild(body, null);
        }
        if (call == null) {
            return "";
        }
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                // Each direct child becomes one parameter; getTextContent() joins the text of any
                // nested elements into a single value.
                params.put(localName(n), n.getTextContent());
            }
        }
        return localName(call);
    }

    private static Element firstChild(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // A null name matches the first element of any name.
            if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(n)))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String localName(Node n) {
        String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
        // Strips any prefix still in the name: "soap:Body" gives "Body"; a name without ':' is
        // unchanged, since indexOf gives -1.
        return name.substring(name.indexOf(':') + 1);
    }

    // ---------------------------------------------------------------- accounts

    private String forgotPassword(Map<String, String> p) {
        // Only checks that the address is registered; nothing is sent, and the answer just echoes
        // the stored address.
        Account a = accountByEmail(get(p, "UserEmailAddress"));
        if (a == null) {
            return doc("Response", el("Result", "Fail") + el("Error", "1") + el("MSG", "Email address not registered"));
        }
        return doc("Response", el("Result", "Success")
                + el("MSG", "A password reset link has been sent to " + a.email));
    }

    private String checkLogin(Map<String, String> p) {
        Account a = accountByEmail(get(p, "username"));
        int type = toInt(get(p, "type"));
        // Types 1 and 2 log in without a password; only the first token given is stored, later
        // ones are ignored.
        if (type == 1 || type == 2) {
            if (a == null) {
                return fail("Message", "User not registered");
            }
            if (a.token.isEmpty()) {
                a.token = get(p, "token");
            }
        } else if (a == null || a.password.isEmpty() || !a.password.equals(nz(p.get("password")))) {
            return fail("Message", "Invalid email or password");
        }
        return doc("Response", el("Result", "Success") + el("Customerid", a.id) + el("FName", a.firstName)
                + el("LName", a.lastName) + el("MinFTDiff", MIN_FLIGHT_TIME_DIFF_HOURS)
                + el("ReadyPickupTime", READY_PICKUP_MINUTES) + el("PH", a.phone) + el("Email", a.email)
                + el("IsEmail", bool(a.mail)) + el("IsSMS", bool(a.sms)));
    }

    private String register(Map<String, String> p) {
        // EmailAddress wins; userName is used only when EmailAddress is missing or blank.
        String email = get(p, "EmailAddress").isEmpty() ? get(p, "userName") : get(p, "EmailAddress");
        if (email.isEmpty()) {
            return fail("Message", "Email address is required");
        }
        Account a = accountByEmail(email);
        // A known address always answers Success with AlreadyExist 1; the profile is updated only
        // when Custid equals that account's id, so this works as the profile-edit call too.
        if (a != null) {
            if (get(p, "Custid").equals(String.valueOf(a.id))) {
                updateProfile(a, p);
            }
            return registered(a, "1");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("Message", "Invalid email address");
        }
        if (get(p, "FName").isEmpty()) {
            return fail("Message", "First name is required");
        }
        a = new Account();
        a.loginType = toInt(get(p, "type"));
        // Type 0 (or a missing or non-numeric type) is a password account, so it needs a Password;
        // other types may register without one.
        if (a.loginType == 0 && nz(p.get("Password")).isEmpty()) {
            return fail("Message", "Password is required");
        }
        a.id = nextCustomerId++;
        a.email = email;
        // Set to "" before updateProfile() so that, when LName or Password is not given, the
        // keep-old-value rule leaves "" rather than null.
        a.password = "";
        a.lastName = "";
        a.token = get(p, "token");
        updateProfile(a, p);
        accounts.put(a.id, a);
        return registered(a, "0");
    }

    /** Names and password change only when given; phone and notification flags always. */
    private static void updateProfile(Account a, Map<String, String> p) {
        // A blank FName or LName keeps the old value; the password is taken untrimmed, as
        // checkLogin compares it.
        a.firstName = get(p, "FName").isEmpty() ? a.firstName : get(p, "FName");
        a.lastName = get(p, "LName").isEmpty() ? a.lastName : get(p, "LName");
        a.password = nz(p.get("Password")).isEmpty() ? a.password : p.get("Password");
        // Always overwritten, so a request without HomePhone clears it to "" and without IsSMS or
        // IsEmail turns the flag off; only "true" in any case turns a flag on.
        a.phone = get(p, "HomePhone");
        a.sms = "true".equalsIgnoreCase(get(p, "IsSMS"));
        a.mail = "true".equalsIgnoreCase(get(p, "IsEmail"));
    }

    private String registered(Account a, String alreadyExist) {
        return doc("Response", el("Result", "Success") + el("AlreadyExist", alreadyExist) + el("CustomerId", a.id)
                + el("IsSMS", bool(a.sms)) + el("IsEmail", bool(a.mail)));
    }

    private Account accountByEmail(String email) {
        for (Account a : accounts.values()) {
            // Linear scan ignoring case; the given address is trimmed but stored ones are not, and
            // the first match in insertion order wins.
            if (a.email.equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- cards

    private String insertCard(Map<String, String> p) {
        Account a = accounts.get(toInt(get(p, "Customerid")));
        if (a == null) {
            return fail("Msg", "Customer not found");
        }
        // "4111-1111 1111 1111" is stored as 4111111111111111.
        String number = get(p, "CCNum").replaceAll("[ -]", "");
        if (!validCardNumber(number)) {
            return fail("Msg", "Invalid card number");
        }
        YearMonth expiry = parseExpiry(get(p, "ExpDate"));
        if (expiry == null) {
            return fail("Msg", "Invalid expiry date");
        }
        // Compared by month, so a card expiring in the current month is still accepted.
        if (expiry.isBefore(YearMonth.now())) {
            return fail("Msg", "Card has expired");
        }
        // Duplicates are checked per customer only; two customers may save the same number.
        for (Card c : cards.values()) {
            if (c.customerId == a.id && c.number.equals(number)) {
                return fail("Msg", "Card already exists");
            }
        }
        Card c = new Card();
        c.infoId = nextInfoId++;
        c.customerId = a.id;
        // The type number is stored as sent; listCards() maps it to a name.
        c.type = toInt(get(p, "CCType"));
        c.number = number;
        c.expiry = get(p, "ExpDate");
        c.name = get(p, "CCName");
        c.zip = get(p, "Zip");
        cards.put(c.infoId, c);
        return doc("Response", el("Result", "Success") + el("Msg", "Card saved Successfully") + el("infoID", c.infoId));
    }

    private String listCards(Map<String, String> p) {
        Account a = accounts.get(toInt(get(p, "Customerid")));
        StringBuilder items = new StringBuilder();
        for (Card c : cards.values()) {
            if (a != null && c.customerId == a.id) {
                // 4111111111111111 is shown as ************1111; with type 2 the display reads
                // "Visa ending 1111". Numbers have at least 12 digits, so the substring never goes
                // below zero.
                String last4 = c.number.substring(c.number.length() - 4);
                String masked = repeat('*', c.number.length() - 4) + last4;
                String type = c.type > 0 && c.type < CARD_TYPES.length ? CARD_TYPES[c.type] : CARD_TYPES[0];
                // Pipe-joined, with pipes inside the free-text fields turned into spaces so the
                // app can split on '|' and get seven fields.
                String value = String.join("|", String.valueOf(c.customerId), masked, String.valueOf(c.type),
                        clean(c.expiry), clean(c.name), clean(c.zip), String.valueOf(c.infoId));
                items.append("<item>").append(el("display", type + " ending " + last4))
                        .append(el("value", value)).append("</item>");
            }
        }
        // An unknown customer gets Fail plus a message, still with an empty DropdownData element.
        return doc("Response", el("Result", a == null ? "Fail" : "Success")
                + (a == null ? el("Msg", "Customer not found") : "") + el("DropdownData", items));
    }

    private String deleteCard(Map<String, String> p) {
        Card c = cards.get(toInt(get(p, "Infoid")));
        // Both the id and the owning customer must match, so a card cannot be deleted through
        // another customer's id.
        if (c == null || c.customerId != toInt(get(p, "CustomerId"))) {
            return fail("Msg", "Card not found");
        }
        cards.remove(c.infoId);
        return doc("Response", el("Result", "Success") + el("Msg", "Card deleted Successfully"));
    }

    /**
     * Luhn check on 12 to 19 digits: counting from the rightmost digit, every second digit is
     * doubled and 9 taken off when the result exceeds 9. For 4111111111111111 the doubled digits
     * add to 14 + 8 and the rest to 8, so the sum is 30 and the number passes.
     */
    static boolean validCardNumber(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** MMYY or MMYYYY (separators ignored). */
    static YearMonth parseExpiry(String text) {
        // "12/30" gives "1230", month 12, year 2030; "122030" gives the same month. "1/30" gives
        // three digits and null.
        String digits = text.replaceAll("\\D", "");
        if (digits.length() != 4 && digits.length() != 6) {
            return null;
        }
        int month = Integer.parseInt(digits.substring(0, 2));
        int year = Integer.parseInt(digits.substring(2));
        // Month 00 or 13 gives null instead of the exception YearMonth.of would throw.
        if (month < 1 || month > 12) {
            return null;
        }
        return YearMonth.of(digits.length() == 4 ? 2000 + year : year, month);
    }

    // ---------------------------------------------------------------- reference data

    private String airports(Map<String, String> p) {
        // An empty prefix matches every airport; matching ignores case and looks at the code or
        // the name.
        String prefix = get(p, "PreFix");
        StringBuilder out = new StringBuilder();
        for (Airport a : airports.values()) {
            if (startsWith(a.code, prefix) || startsWith(a.name, prefix)) {
                out.append("<Airport>").append(el("NAME", a.code)).append(el("Longname", a.name))
                        .append(el("zip", a.zip)).append(el("lat", a.lat)).append(el("Long", a.lon))
                        .append("</Airport>");
            }
        }
        return doc("Airports", out);
    }

    private String airlines(Map<String, String> p) {
        String prefix = get(p, "PreFix");
        // The "Select Airline" placeholder is always first, even when no airline matches.
        StringBuilder out = new StringBuilder(empty("AirLine", "diff", "0", "id", "0", "Airline", "Select Airline"));
        for (String[] a : airlines) {
            if (startsWith(a[0], prefix) || startsWith(a[1], prefix)) {
                out.append(empty("AirLine", "diff", a[2], "id", a[0], "Airline", a[1]));
            }
        }
        return doc("AirLines", out);
    }

    private String origins(Map<String, String> p) {
        String prefix = get(p, "PreFix");
        // The Success marker is an element named Response inside the Result root, unlike most
        // answers here.
        StringBuilder out = new StringBuilder(el("Response", "Success"));
        for (String[] c : cities) {
            if (startsWith(c[1], prefix)) {
                out.append("<Origin>").append(el("Id", c[0])).append(el("City", c[1])).append("</Origin>");
            }
        }
        return doc("Result", out);
    }

    private String arrivalTimes(Map<String, String> p) {
        LocalDateTime flight = parseDateTime(get(p, "FlightTime"));
        if (flight == null) {
            return fail("Message", "Invalid flight time");
        }
        // FlightType "1" means three hours before the flight, anything else two.
        LocalDateTime suggested = flight.minusHours("1".equals(get(p, "FlightType")) ? 3 : 2);
        // Four choices 30 minutes apart around the suggestion: a domestic flight at 10:00 PM gives
        // 07:00 PM, 07:30 PM, 08:00 PM (Suggested) and 08:30 PM. arrivalAtAirport() strips the
        // "(Suggested)" part when the choice is sent back.
        return doc("Response", el("Result", "Success")
                + el("ReqArrivalTime", TIME.format(suggested.minusMinutes(60)))
                + el("ReqArrivalTime", TIME.format(suggested.minusMinutes(30)))
                + el("ReqArrivalTime", TIME.format(suggested) + " (Suggested)")
                + el("ReqArrivalTime", TIME.format(suggested.plusMinutes(30))));
    }

    private String faqs(Map<String, String> p) {
        StringBuilder out = new StringBuilder();
        for (String[] f : faqs) {
            out.append("<Question>").append(el("Que", f[0])).append(el("Ans", f[1])).append("</Question>");
        }
        return doc("FAQs", out);
    }

    private String support(Map<String, String> p) {
        return doc("Response", "<Support>"
                + "<Head>" + el("title", support.get("head.title")) + el("detail", support.get("head.detail")) + "</Head>"
                + "<Email>" + el("title", support.get("email.title")) + el("detail", support.get("email.detail")) + "</Email>"
                + "<phone>" + el("title", support.get("phone.title")) + el("detail1", support.get("phone.detail1"))
                + el("detail2", support.get("phone.detail2")) + "</phone></Support>");
    }

    // ---------------------------------------------------------------- fares and promo codes

    private String fare(Map<String, String> p) {
        List<Zone> legZones = new ArrayList<>();
        List<Integer> legPassengers = new ArrayList<>();
        // "Dep" is the ride to the airport and "Arv" the ride from it; a leg without an airport is
        // skipped, and both legs make a round trip.
        for (String leg : new String[] {"Dep", "Arv"}) {
            String code = get(p, leg + "Airport");
            if (code.isEmpty()) {
                continue;
            }
            if (!airports.containsKey(code.toUpperCase(Locale.US))) {
                return fail("Error", "Unknown airport: " + code);
            }
            Zone zone = zoneFor(code.toUpperCase(Locale.US), get(p, leg + "Zip"));
            if (zone == null) {
                return fail("Error", "We do not serve this zip code");
            }
            // Each leg must have at least one passenger; a non-numeric count becomes 0 and fails
            // here.
            int passengers = toInt(get(p, leg + "Pessanger"));
            if (passengers < 1) {
                return fail("Error", "Number of passengers must be at least 1");
            }
            legZones.add(zone);
            legPassengers.add(passengers);
        }
        if (legZones.isEmpty()) {
            return fail("Error", "Airport is required");
        }
        // A vehicle must carry the larger of the two legs' passenger counts.
        int maxPassengers = Collections.max(legPassengers);
        String tripType = legZones.size() == 2 ? "RoundTrip" : get(p, "DepAirport").isEmpty() ? "FromAirport" : "ToAirport";
        // An unknown code, or one that does not apply to this trip type, gives no discount and no
        // error.
        Coupon coupon = coupon(get(p, "DiscPromoCode"), tripType);
        StringBuilder out = new StringBuilder(el("Result", "Success"));
        int offered = 0;
        for (Vehicle v : vehicles) {
            double total = 0;
            // The loop stops as soon as a leg's zone has no price for this vehicle, leaving total
            // at -1 so the vehicle is skipped.
            for (int i = 0; i < legZones.size() && total >= 0; i++) {
                Double base = legZones.get(i).prices.get(v.key);
                boolean shared = v.serviceId == SHARED_SERVICE_ID;
                // A shared vehicle adds its rate for each passenger after the first: base 30, rate
                // 10 and 3 passengers give 50. Other vehicles charge the zone price whatever the
                // count.
                total = base == null ? -1 : total + base + (shared ? v.rate * (legPassengers.get(i) - 1) : 0);
            }
            if (v.capacity < maxPassengers || total < 0) {
                continue;
            }
            // The discount is taken off the summed legs: 50 with a 10% coupon gives Price 45.00,
            // while TotalPrice shows the undiscounted 50.00. Gratuity is the default percent of
            // the discounted price, e.g. 20% of 45 gives 9.00.
            double price = round(total - discount(coupon, total));
            out.append("<Detail>").append(el("Vehicle", v.name + " [Up to " + v.capacity + " passengers]"))
                    .append(el("Price", money(price))).append(el("ServiceId", v.serviceId)).append(el("id", v.key))
                    .append(el("Gratuity", money(price * v.defaultPct / 100))).append(el("TotalPrice", money(total)))
                    .append(el("Serviceinformation", v.info)).append(el("Service", v.service())).append("</Detail>");
            offered++;
        }
        if (offered == 0) {
            return fail("Error", "No vehicle available for " + maxPassengers + " passengers");
        }
        return doc("Response", out);
    }

    private Zone zoneFor(String airport, String zip) {
        Zone best = null;
        int bestLength = 0;
        for (Zone z : zones) {
            for (String prefix : z.prefixes) {
                // The longest matching prefix for this airport wins, so with prefixes "021" and
                // "0213" the zip 02134 gets the "0213" zone; on equal length the first zone in the
                // file stays.
                if (z.airport.equals(airport) && zip.trim().startsWith(prefix) && prefix.length() > bestLength) {
                    best = z;
                    bestLength = prefix.length();
                }
            }
        }
        // The zip must be exactly five digits after trimming, otherwise null even when a prefix
        // matched.
        return zip.trim().matches("\\d{5}") ? best : null;
    }

    private String charterFare(Map<String, String> p) {
        // A non-numeric hour count becomes 0 and fails the minimum; fractional hours are allowed.
        double hours = toDouble(get(p, "CharterHours"));
        int passengers = toInt(get(p, "CharterPassenger"));
        if (hours < MIN_CHARTER_HOURS) {
            return fail("Error", "Minimum charter is 2 hours");
        }
        if (passengers < 1) {
            return fail("Error", "Number of passengers must be at least 1");
        }
        Coupon coupon = coupon(get(p, "DiscPromoCode"), "Charter");
        StringBuilder out = new StringBuilder(el("Result", "Success"));
        int offered = 0;
        for (Vehicle v : charters) {
            if (v.capacity < passengers) {
                continue;
            }
            // Price is hours times the hourly rate, rounded to cents: 2.5 hours at 80 gives
            // 200.00, and a 10% coupon makes Amount 180.00 and DiscountAmt 20.00.
            double total = round(hours * v.rate);
            double disc = discount(coupon, total);
            out.append(empty("Fares", "id", v.key, "name", v.name + " (" + v.capacity + " Passengers)",
                    "capacity", String.valueOf(v.capacity), "Amount", money(total - disc), "DiscountAmt", money(disc),
                    "TotalAmt", money(total), "HourlyRate", money(v.rate), "serviceid", String.valueOf(v.serviceId),
                    "Serviceinformation", v.info, "Service", v.service()));
            offered++;
        }
        if (offered == 0) {
            return fail("Error", "No vehicle available for " + passengers + " passengers");
        }
        return doc("Response", out);
    }

    private Coupon coupon(String code, String tripType) {
        // Codes are matched after trimming and upper-casing, so " save10 " finds SAVE10.
        Coupon c = coupons.get(code.trim().toUpperCase(Locale.US));
        return c != null && c.appliesTo(tripType) ? c : null;
    }

    private static double discount(Coupon coupon, double total) {
        // Rounded to cents: 15% of 55.55 is 8.3325, giving 8.33.
        return coupon == null ? 0 : round(total * coupon.percent / 100);
    }

    private String validateCoupon(Map<String, String> p) {
        Coupon c = coupon(get(p, "Code"), get(p, "triptype"));
        if (c == null) {
            return couponAnswer("Fail", "Invalid promo code", "0");
        }
        // The login rule is checked only for a known, applicable code; IsLoginRequired is "1" only
        // in this case.
        if (c.loginRequired && !accounts.containsKey(toInt(get(p, "customerId")))) {
            return couponAnswer("Fail", "Please login to use this promo code", "1");
        }
        // Whole percents print without a decimal part: 10.0 gives "10% off", 12.5 gives "12.5%
        // off".
        String percent = c.percent == Math.rint(c.percent) ? String.valueOf((long) c.percent) : String.valueOf(c.percent);
        return couponAnswer("Success", "Promo code applied: " + percent + "% off", "0");
    }

    private static String couponAnswer(String result, String message, String loginRequired) {
        return doc("Response", el("Result", result) + el("Msg", message) + el("IsLoginRequired", loginRequired));
    }

    private String specialServices(Map<String, String> p) {
        int serviceId = toInt(get(p, "Serviceid"));
        boolean privateService = false;
        for (Vehicle v : allVehicles()) {
            // Extras are offered only when some airport or charter vehicle has this service id and
            // it is not the shared service; an unknown id still answers Success with no extras.
            privateService |= v.serviceId == serviceId && serviceId != SHARED_SERVICE_ID;
        }
        StringBuilder out = new StringBuilder(el("Result", "Success"));
        for (String[] e : extras) {
            // The ArvDep filter compares exactly, with case, against the extra's fourth field.
            if (privateService && (e[3].equals("*") || e[3].equals(get(p, "ArvDep")))) {
                out.append("<SpecialService>").append(el("Id", e[0])).append(el("Price", money(toDouble(e[2]))))
                        .append(el("Name", e[1])).append("</SpecialService>");
            }
        }
        return doc("Response", out);
    }

    private List<Vehicle> allVehicles() {
        // Airport vehicles come before charters, so vehicleName() prefers an airport vehicle when
        // both lists use a key.
        List<Vehicle> all = new ArrayList<>(vehicles);
        all.addAll(charters);
        return all;
    }

    // ---------------------------------------------------------------- reservations

    private String saveReservation(Map<String, String> p) {
        Account a = accounts.get(toInt(get(p, "CustomerId")));
        if (a == null) {
            return failed("Customer not found");
        }
        Card card = cards.get(toInt(get(p, "InfoId")));
        // A saved card counts only when it belongs to this customer; otherwise CCNum must pass the
        // Luhn check, though it is not stored.
        boolean savedCard = card != null && card.customerId == a.id;
        if (!savedCard && !validCardNumber(get(p, "CCNum").replaceAll("[ -]", ""))) {
            return failed("A valid payment card is required");
        }
        // TripType "3" is a charter: a single leg typed "Charter", with ArvDep ignored and no
        // from-airport leg.
        boolean charter = "3".equals(get(p, "TripType"));
        String arvDep = get(p, "ArvDep");
        boolean toAirport = charter || arvDep.equalsIgnoreCase("Departure") || arvDep.equalsIgnoreCase("Both");
        boolean fromAirport = !charter && (arvDep.equalsIgnoreCase("Arrival") || arvDep.equalsIgnoreCase("Both"));
        if (!toAirport && !fromAirport) {
            return failed("ArvDep must be Departure, Arrival or Both");
        }
        // Passengers falls back to ArrivalPassengers when it is missing or not positive; both legs
        // get the same count.
        int passengers = toInt(get(p, "Passengers")) > 0 ? toInt(get(p, "Passengers")) : toInt(get(p, "ArrivalPassengers"));
        String pickupAddress = get(p, "PickupAddress");
        String dropoffAddress = get(p, "DropoffAddress");
        // The airport is looked for in the addresses and then the city fields; when none names
        // one, the first airport of the file is used.
        String airport = airportMentioned(pickupAddress, dropoffAddress, get(p, "DepartureCity"), get(p, "ArrivalCity")).code;
        List<Reservation> legs = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        // The app sends the fares before the promo code and the code; the code's discount is taken off here
        Coupon coupon = coupon(get(p, "AppliedPromoCode"), charter ? "Charter"
                : toAirport && fromAirport ? "RoundTrip" : toAirport ? "ToAirport" : "FromAirport");

        if (toAirport) {
            Reservation r = new Reservation();
            r.flight = charter ? null : parseDateTime(get(p, "DepartureFlightTime"));
            if (r.flight != null) {
                boolean international = "1".equals(get(p, "DepartureFlightType"));
                // With a flight time the pickup is 60 minutes before the wanted airport arrival: a
                // domestic 3:00 PM flight with no requested time gives arrival 1:00 PM and pickup
                // 12:00 PM.
                r.pickup = arrivalAtAirport(r.flight, get(p, "RequestedArrivalTime"), international).minusMinutes(DRIVE_MINUTES);
            } else {
                r.pickup = parseDateTime(get(p, "PickupDate"));
            }
            if (r.pickup == null) {
                return failed(charter ? "Pickup date and time are required" : "Departure flight time is required");
            }
            r.type = charter ? "Charter" : "To Airport";
            double hours = toDouble(get(p, "CharterHours"));
            // A charter with hours gets a dropoff time, e.g. 2.5 hours after a 9:00 AM pickup is
            // 11:30 AM.
            r.dropoff = charter && hours > 0 ? r.pickup.plusMinutes(Math.round(hours * 60)) : null;
            r.vehicle = vehicleName(get(p, "DepartureVehicle"), get(p, "VehicleKey"));
            double fare = toDouble(get(p, "DepartureFare")) + toDouble(get(p, "DepartureGratuity"));
            // Coupon discount applies to fare plus gratuity, then extras are added undiscounted:
            // 50 + 10 with 10% off plus 15 in extras gives 69.00.
            r.fare = round(fare - discount(coupon, fare) + toDouble(get(p, "ExtrasTotal")));
            r.flightNumber = get(p, "DepartureFlightNumber");
            r.pickupAddress = pickupAddress;
            r.dropoffAddress = dropoffAddress;
            legs.add(r);
        }
        if (fromAirport) {
            Reservation r = new Reservation();
            r.flight = parseDateTime(get(p, "ArrivalFlightTime"));
            // Without a flight time the pickup falls back to PickupDate; a flight time takes
            // precedence.
            r.pickup = r.flight != null ? r.flight : parseDateTime(get(p, "PickupDate"));
            if (r.pickup == null) {
                return failed("Arrival flight time is required");
            }
            r.type = "From Airport";
            r.vehicle = vehicleName(get(p, "ArrivalVehicle"), get(p, "ArrivalVehicleKey"));
            // On a round trip without an arrival vehicle the departure leg's vehicle is reused.
            if (r.vehicle.isEmpty() && toAirport) {
                r.vehicle = legs.get(0).vehicle;
            }
            double fare = toDouble(get(p, "ArrivalFare")) + toDouble(get(p, "ArrivalGratuity"));
            // On a round trip the extras are charged only on the departure leg.
            r.fare = round(fare - discount(coupon, fare) + (toAirport ? 0 : toDouble(get(p, "ExtrasTotal"))));
            r.flightNumber = get(p, "ArrivalFlightNumber");
            // On a round trip the addresses are swapped so the return ride goes from the airport
            // back to the pickup address.
            r.pickupAddress = toAirport ? dropoffAddress : pickupAddress;
            r.dropoffAddress = toAirport ? pickupAddress : dropoffAddress;
            legs.add(r);
        }
        // All legs are checked before any is stored, so a failure stores nothing and no
        // reservation numbers are used up.
        for (Reservation r : legs) {
            if (r.pickup.isBefore(now) || (r.flight != null && r.flight.isBefore(now))) {
                return failed("Pickup date and time must be in the future");
            }
        }
        for (Reservation r : legs) {
            r.customerId = a.id;
            r.passengers = passengers;
            r.airport = airport;
            // A given Email overrides the account address for these legs only.
            r.email = get(p, "Email").isEmpty() ? a.email : get(p, "Email");
            store(r);
        }
        // Legs are stored in order with consecutive numbers; the reply gives the first, which is
        // the departure leg on a round trip.
        return doc("Response", el("Result", "Success") + el("ReservationNo", legs.get(0).number));
    }

    /** The time the customer wants to be at the airport: the requested time on the flight's day, else 2 h / 3 h before. */
    private static LocalDateTime arrivalAtAirport(LocalDateTime flight, String requested, boolean international) {
        try {
            // Parenthesised text is dropped first, so "08:00 PM (Suggested)" parses; an empty or
            // unparseable time falls back to 2 or 3 hours before the flight.
            LocalTime time = LocalTime.parse(requested.replaceAll("\\(.*\\)", "").trim(), PARSE_TIME);
            LocalDateTime at = flight.toLocalDate().atTime(time);
            // A requested time later than the flight on its day means the day before: flight 12:30
            // AM with requested 11:00 PM gives 11:00 PM of the previous day.
            return at.isAfter(flight) ? at.minusDays(1) : at;
        } catch (DateTimeParseException e) {
            return flight.minusHours(international ? 3 : 2);
        }
    }

    private String vehicleName(String name, String key) {
        // A given name wins; otherwise the key is looked up among all vehicles, and an unknown key
        // gives "".
        if (!name.isEmpty()) {
            return name;
        }
        for (Vehicle v : allVehicles()) {
            if (v.key.equals(key)) {
                return v.name;
            }
        }
        return "";
    }

    private Reservation store(Reservation r) {
        // Numbers come from the shared counter, so they stay in booking order across all
        // customers.
        r.number = nextReservationNo++;
        reservations.put(r.number, r);
        return r;
    }

    private String myReservations(Map<String, String> p) {
        int customerId = toInt(get(p, "Customerid"));
        boolean upcoming = "1".equals(get(p, "IsFutureRes"));
        LocalDateTime now = LocalDateTime.now();
        List<Reservation> found = new ArrayList<>();
        for (Reservation r : reservations.values()) {
            // IsFutureRes "1" lists rides whose pickup is now or later; any other value lists
            // rides picked up before now.
            if (r.customerId == customerId && r.pickup.isBefore(now) != upcoming) {
                found.add(r);
            }
        }
        if (found.isEmpty()) {
            // No match answers with TITLE Error rather than an empty list.
            return doc("Result", el("TITLE", "Error"));
        }
        // Earliest pickup first; rides with the same pickup keep booking order.
        found.sort(Comparator.comparing((Reservation r) -> r.pickup).thenComparingInt(r -> r.number));
        StringBuilder out = new StringBuilder(el("TITLE", "MyReservations"));
        for (Reservation r : found) {
            // A From Airport ride with a flight shows the flight time as its display time; all
            // others show the pickup time.
            boolean flightShown = r.fromAirport() && r.flight != null;
            out.append(empty("MyReservation", "ReservationID", String.valueOf(r.number),
                    "pickUpTime", DATE_TIME.format(r.pickup), "dropOffTime", format(r.dropoff), "Service", r.vehicle,
                    "noOfPassengers", String.valueOf(r.passengers), "arvDep", r.fromAirport() ? "1" : "0",
                    "fltTime", format(r.flight), "fare", money(r.fare),
                    "DisplayResTime", DATE_TIME.format(flightShown ? r.flight : r.pickup), "ResTypeLabel", r.type,
                    "DispatchResTimeLabel", flightShown ? "Flight Time" : "Pickup Time",
                    "Pickcity", r.pickupAddress, "Dropoff", r.dropoffAddress));
        }
        return doc("Result", out);
    }

    /**
     * Vehicle tracking. The driver starts towards the pickup APPROACH_MINUTES before pickup time at 30 mph, so the
     * vehicle is (minutes left, at most 45) * 0.5 miles from the airport of the reservation, on a bearing derived
     * from the reservation number, heading towards it.
     */
    private String vehicleLocation(Map<String, String> p) {
        Reservation r = reservations.get(toInt(get(p, "res")));
        Account a = r == null ? null : accounts.get(r.customerId);
        // The last name must be given and match the reservation owner's, ignoring case; an unknown
        // reservation or owner gets the same message, so the caller cannot tell which check
        // failed.
        if (a == null || get(p, "lname").isEmpty() || !a.lastName.equalsIgnoreCase(get(p, "lname"))) {
            return fail("Message", "No reservation found for these details");
        }
        Airport airport = airports.get(r.airport);
        // Clamped at 0 once pickup time has passed, so the vehicle then sits at the airport with
        // speed 0.
        long minutesLeft = Math.max(0, Duration.between(LocalDateTime.now(), r.pickup).toMinutes());
        long travel = Math.min(minutesLeft, APPROACH_MINUTES);
        double miles = travel * 0.5;
        // Reservation 50001 gives 1850037 mod 360 = 357 degrees; the reported angle adds 180 so
        // the vehicle faces the airport, here 177.
        int bearing = (r.number * 37) % 360;
        // A degree of latitude is taken as 69 miles; the longitude offset is widened by
        // 1/cos(latitude) because meridians converge. 20 minutes before pickup gives 10 miles,
        // about 0.145 degrees north on bearing 357.
        double lat = airport.lat + miles / 69.0 * Math.cos(Math.toRadians(bearing));
        double lon = airport.lon + miles / (69.0 * Math.cos(Math.toRadians(airport.lat))) * Math.sin(Math.toRadians(bearing));
        return doc("Response", el("Result", "Success") + "<marker>"
                + el("lat", String.format(Locale.US, "%.5f", lat)) + el("long", String.format(Locale.US, "%.5f", lon))
                + el("angle", (bearing + 180) % 360) + el("speed", travel > 0 ? 30 : 0)
                + el("dr", 200 + r.number % 25) + el("tr", 900 + r.number % 25) + el("eta", minutesLeft + " min")
                + el("dist", String.format(Locale.US, "%.1f", miles)) + el("trtime", travel) + el("res", r.number)
                + "</marker>");
    }

    private String arrivalCalled(Map<String, String> p) {
        Reservation r = reservations.get(toInt(get(p, "resID")));
        if (r == null || r.customerId != toInt(get(p, "CustID"))) {
            return fail("Message", "Reservation not found");
        }
        // The first call sets Arrival Called, every later call sets Ready for Pickup; the closing
        // instructions change to match.
        boolean firstCall = r.status.isEmpty();
        r.status = firstCall ? "Arrival Called" : "Ready for Pickup";
        String endInstructions = firstCall
                ? "Collect your bags, go to the pickup area and tap again when you are at the curb."
                : "Dispatch has told your driver you are at the curb. Look for the vehicle number in your text message.";
        return doc("Response", el("Result", "Success") + empty("ArrivalCalled", "eventStatus", r.status,
                "Wait", READY_PICKUP_MINUTES + " min", "APInst", airports.get(r.airport).instructions,
                "EndInst", endInstructions));
    }

    /** The airport whose code (as a word) or name appears in one of the texts; the first airport otherwise. */
    private Airport airportMentioned(String... texts) {
        for (Airport a : airports.values()) {
            for (String text : texts) {
                // The code must appear as a whole word with its case, while the name matches
                // anywhere ignoring case; (?s) lets the pattern span line breaks. Airports are
                // tried in file order, so an earlier airport wins even if another is named first
                // in the text.
                if (text.matches("(?s).*\\b" + a.code + "\\b.*") || text.toLowerCase(Locale.US).contains(a.name.toLowerCase(Locale.US))) {
                    return a;
                }
            }
        }
        // With no match the first airport of airports.txt is used.
        return airports.values().iterator().next();
    }

    // ---------------------------------------------------------------- data files

    private void loadData() {
        // Files are resources next to this class; airports keep file order in the LinkedHashMap,
        // which airportMentioned() relies on for its fallback.
        for (String[] f : rows("airports.txt", 6)) {
            airports.put(f[0], new Airport(f));
        }
        airlines.addAll(rows("airlines.txt", 3));
        cities.addAll(rows("cities.txt", 2));
        for (String[] f : rows("coupons.txt", 4)) {
            coupons.put(f[0].toUpperCase(Locale.US), new Coupon(f));
        }
        for (String[] f : rows("rates.txt", 5)) {
            // The first field is the row tag; rows with another tag are ignored.
            if (f[0].equals("vehicle")) {
                vehicles.add(new Vehicle(f));
            } else if (f[0].equals("charter")) {
                charters.add(new Vehicle(f));
            } else if (f[0].equals("zone")) {
                zones.add(new Zone(f));
            } else if (f[0].equals("extra")) {
                // Drops the tag and keeps the four fields id, name, price and ArvDep filter.
                extras.add(Arrays.copyOfRange(f, 1, 5));
            }
        }
        String question = null;
        for (String line : lines("faqs.txt")) {
            // A "Q:" line starts a question and the next "A:" line completes it; an "A:" with no
            // pending question is ignored, and a second "Q:" replaces an unanswered one.
            if (line.startsWith("Q:")) {
                question = line.substring(2).trim();
            } else if (line.startsWith("A:") && question != null) {
                faqs.add(new String[] {question, line.substring(2).trim()});
                question = null;
            }
        }
        for (String line : lines("support.txt")) {
            int eq = line.indexOf('=');
            // Lines without '=' or starting with it are skipped; the value may itself contain '='.
            if (eq > 0) {
                support.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    /** '|'-separated rows of a data file, each with at least minFields fields. */
    private static List<String[]> rows(String file, int minFields) {
        List<String[]> rows = new ArrayList<>();
        for (String line : lines(file)) {
            // Whitespace around '|' is dropped; split also drops trailing empty fields, so "A | B
            // |" counts as two fields.
            String[] fields = line.split("\\s*\\|\\s*");
            if (fields.length < minFields) {
                throw new IllegalStateException(file + ": expected " + minFields + " fields in: " + line);
            }
            rows.add(fields);
        }
        return rows;
    }

    /** Non-blank lines of a data file, without '#' comment lines. */
    private static List<String> lines(String file) {
        // The relative name resolves in this class's package, hence the webservice/ prefix in the
        // message.
        InputStream in = ReservationWebService.class.getResourceAsStream(file);
        if (in == null) {
            throw new IllegalStateException("Data file not found on the classpath: webservice/" + file);
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Lines are trimmed, so an indented "#" line is also a comment.
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    lines.add(line.trim());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        return lines;
    }

    // ---------------------------------------------------------------- helpers

    private static String get(Map<String, String> params, String name) {
        // A missing parameter gives "", so callers can use isEmpty() and equals() without null
        // checks.
        return nz(params.get(name)).trim();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    static int toInt(String s) {
        try {
            // Parsed as a double and truncated: "3.9" gives 3, "-1.5" gives -1, "" and "abc" give
            // 0; values beyond int range saturate.
            return (int) Double.parseDouble(nz(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double toDouble(String s) {
        try {
            // Dollar signs, commas and whitespace are removed first: "$1,234.50" gives 1234.5;
            // anything else unparseable gives 0.
            return Double.parseDouble(nz(s).replaceAll("[$,\\s]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round(double value) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 2.675 rounds up to 2.68
        // instead of the 2.67 binary rounding would give.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static String money(double value) {
        // Always two decimals without exponent: 5 gives "5.00".
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String bool(boolean b) {
        return b ? "True" : "False";
    }

    private static boolean startsWith(String text, String prefix) {
        return text.toLowerCase(Locale.US).startsWith(prefix.toLowerCase(Locale.US));
    }

    private static String repeat(char c, int count) {
        // A negative count gives "".
        char[] chars = new char[Math.max(0, count)];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    private static String clean(String s) {
        // Keeps pipe-joined values at a fixed field count.
        return s.replace('|', ' ');
    }

    private static DateTimeFormatter lenient(String pattern) {
        // Case-insensitive parsing lets "pm" match the AM/PM field.
        return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern).toFormatter(Locale.US);
    }

    /** "MM/dd/yyyy hh:mm a" (one-digit parts and any case accepted); null when it is not one. */
    static LocalDateTime parseDateTime(String text) {
        try {
            // Runs of whitespace collapse to one space first, so "3/5/2030  9:05pm" fails only for
            // the missing space before pm.
            return LocalDateTime.parse(nz(text).trim().replaceAll("\\s+", " "), PARSE_DATE_TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String format(LocalDateTime time) {
        // Null gives "", which is how charters show no flight and airport rides no dropoff.
        return time == null ? "" : DATE_TIME.format(time);
    }

    // ---------------------------------------------------------------- XML output

    static String escape(String text) {
        StringBuilder out = new StringBuilder();
        // Null gives ""; all five XML special characters become entities.
        for (char c : nz(text).toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default:
                    // Control characters other than tab, newline and carriage return are dropped,
                    // as XML 1.0 does not allow them.
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    private static String el(String name, Object text) {
        // Any value goes through String.valueOf, so numbers and StringBuilders can be passed
        // directly.
        return "<" + name + ">" + escape(String.valueOf(text)) + "</" + name + ">";
    }

    /** An element without content; attributes are given as name, value, name, value... */
    private static String empty(String name, String... attributes) {
        StringBuilder out = new StringBuilder("<").append(name);
        // A trailing name without a value is ignored.
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            out.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
        }
        return out.append("/>").toString();
    }

    private static String doc(String root, CharSequence content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + root + ">" + content + "</" + root + ">";
    }

    /**
     * fail() answers Result "Fail" with a chosen element; failed() answers "Failed" with Message
     * and is used only by saveReservation.
     */
    private static String fail(String messageElement, String message) {
        return doc("Response", el("Result", "Fail") + el(messageElement, message));
    }

    private static String failed(String message) {
        return doc("Response", el("Result", "Failed") + el("Message", message));
    }
}
