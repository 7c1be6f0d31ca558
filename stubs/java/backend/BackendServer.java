// Stand-in for the app's backend server, which can't be had here. A small HTTP server on
// 127.0.0.1 that serves, under /api/v1.0, every path the app calls, from the seed data in
// /backend/seed.json, keeping logins, tokens, trips, swipes and every request it takes in memory.
// Point the app at it through Parameter.URI (and the APP_SERVER_URI preference) = baseUri().
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    private static final String BASE = "/api/v1.0";
    /** A larger body answers 413, which the app's stopRoute handler reports. */
    private static final int MAX_BODY = 4 << 20;
    /** The app sends StartTime / EndTime this way ... */
    private static final DateTimeFormatter APP_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    /** ... and ServiceUtils.getRecentCalDate reads recent trips this way. */
    private static final DateTimeFormatter RECENT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmZ");
    /** ServiceUtils.getReqCalDate reads a route's date this way. */
    private static final DateTimeFormatter ROUTE_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** One run of a route, opened by /startRoute and closed by /stopRoute. */
    private static final class Trip {
        final String id;
        final JsonObject route;
        final OffsetDateTime start;
        OffsetDateTime end;

        Trip(String id, JsonObject route, OffsetDateTime start) {
            this.id = id;
            this.route = route;
            this.start = start;
        }
    }

    private static final class Answer {
        final int status;
        final JsonElement body;

        Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, Trip> trips = new LinkedHashMap<>();
    private final List<JsonObject> swipes = new ArrayList<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private int nextTripId = 5001;

    private BackendServer() throws IOException {
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, JsonObject.class);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext(BASE, this::exchange);
    }

    /** Starts a server with fresh state from the seed data on a free port of 127.0.0.1. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    public String baseUri() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
    }

    public void stop() {
        http.stop(0);
    }

    /** The bodies taken on a path (e.g. "/attendeeSwiped") with a valid token, oldest first. */
    public synchronized List<JsonObject> received(String path) {
        List<JsonObject> bodies = received.get(path);
        return bodies == null ? new ArrayList<JsonObject>() : new ArrayList<>(bodies);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().baseUri());
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] chunk = new byte[8192];
            // The whole body is read, so that the client gets the answer even for a body too large.
            for (int n; (n = in.read(chunk)) > 0; ) {
                if (raw.size() <= MAX_BODY) raw.write(chunk, 0, n);
            }
            Answer answer;
            if (!"POST".equals(ex.getRequestMethod())) {
                answer = result(405, "Every call is a POST");
            } else if (raw.size() > MAX_BODY) {
                answer = result(413, "Request too large");
            } else {
                JsonObject body;
                try {
                    body = raw.size() == 0 ? new JsonObject() : new Gson().fromJson(raw.toString("UTF-8"), JsonObject.class);
                } catch (JsonParseException e) {
                    body = null;
                }
                String path = ex.getRequestURI().getPath().substring(BASE.length());
                try {
                    answer = body == null ? result(400, "Body is not a JSON object")
                            : answer(path, body, ex.getRequestHeaders().getFirst("token"));
                } catch (RuntimeException e) {
                    answer = result(500, e.toString());
                }
            }
            byte[] out = answer.body == null ? new byte[0] : answer.body.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer.status, answer.body == null ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private synchronized Answer answer(String path, JsonObject body, String token) {
        if (path.equals("/driverlogin")) return login(body);
        JsonObject driver = token == null ? null : tokens.get(token);
        if (driver == null) return result(401, "Invalid or missing token");
        Answer answer = route(path, body, driver, token);
        if (answer.status != 404) {
            List<JsonObject> bodies = received.get(path);
            if (bodies == null) received.put(path, bodies = new ArrayList<>());
            bodies.add(body);
        }
        return answer;
    }

    private Answer route(String path, JsonObject body, JsonObject driver, String token) {
        switch (path) {
            case "/logout":
                tokens.remove(token);
                return result(200, "Logged out");
            case "/getVehicleRoute":
                JsonArray routes = routes(vehicle(body, driver), driver);
                return routes.size() == 0 ? new Answer(204, null) : new Answer(200, routes);
            case "/startRoute":
                return startRoute(body);
            case "/updateCoordinates":
                return updateCoordinates(body);
            case "/updateOfflineCordinatesData":
            case "/zoneUpdate":
                return openTrip(str(body, "RouteTrackId")) == null ? noTrip() : result(200, "Saved");
            case "/sendOverSpeedAlert":
                for (Trip trip : trips.values()) {
                    if (trip.end == null && str(trip.route, "VehicleNumber").equals(str(body, "VehicleNumber")))
                        return result(200, "Alert sent");
                }
                return noTrip();
            case "/attendeeSwiped":
                return addSwipes(body) ? result(200, "Swipes saved") : result(400, "swipeRecords is required");
            case "/driverAttendeeSwiped":
                return driverSwipe(body);
            case "/stopRoute":
                return stopRoute(body);
            case "/getRecentTrips":
                return recentTrips(vehicle(body, driver));
            case "/tallyAttendance":
                return tally(body);
            case "/updateVehicleKMReading":
                return reading(body, "VehicleNumber", "KM", "Date", "Time", "Month", "Year", "Image");
            case "/updateVehicleFuelReading":
                return reading(body, "VehicleNumber", "KM", "FuelAmount", "Image");
            case "/getSupportedBranchLocales":
                return locales(driver);
            case "/getAppUpdateInfo":
                return updateInfo(body);
            case "/updatePickupPoint":
                return pickupPoint(body);
            case "/SetSafeHandsTockenApproval":
            case "/insertRouteReviewPoints":
            case "/captureUnNamedStopPoint":
            case "/writeLogToDataBase":
            case "/ackDriverPush":
            case "/updateBatteryLevelStatus":
            case "/updateRegTokens":
                return result(200, "Saved");
            default:
                return result(404, "Unknown path " + path);
        }
    }

    /** Checks username (the driver's mobile number) and password (the pin) against the seed data. */
    private Answer login(JsonObject body) {
        for (JsonElement e : seed.getAsJsonArray("drivers")) {
            JsonObject driver = e.getAsJsonObject();
            if (str(driver, "Mobile").equals(str(body, "username")) && str(driver, "Pin").equals(str(body, "password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, driver);
                JsonObject empInfo = driver.deepCopy();
                empInfo.remove("Pin");
                empInfo.addProperty("Token", token);
                return new Answer(200, empInfo);
            }
        }
        return result(401, "Invalid credentials");
    }

    /** The vehicle's routes as dto/PendingRowList reads them; Status and IsSwiped follow the open trip. */
    private JsonArray routes(String vehicle, JsonObject driver) {
        JsonArray routes = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("routes")) {
            JsonObject route = e.getAsJsonObject();
            if (!str(route, "VehicleNumber").equals(vehicle)) continue;
            Trip trip = openTripOf(route);
            JsonObject row = route.deepCopy();
            row.addProperty("Status", trip == null ? "Pending" : "InProgress");
            row.addProperty("newRequest", trip == null);
            row.addProperty("RouteStartDate", LocalDate.now().format(ROUTE_DATE));
            row.addProperty("DriverName", str(driver, "FirstName") + " " + str(driver, "LastName"));
            row.addProperty("DriverNumber", str(driver, "Mobile"));
            JsonArray students = new JsonArray();
            for (JsonElement id : route.getAsJsonArray("StudentIds")) {
                JsonObject student = student(id.getAsString()).deepCopy();
                student.addProperty("IsSwiped", trip != null && swipeOf(trip, id.getAsString()) != null);
                students.add(student);
            }
            row.add("StudentDetails", students);
            routes.add(row);
        }
        return routes;
    }

    /** Opens a trip for the route in the body (or gives back the one already open) and answers its Id. */
    private Answer startRoute(JsonObject body) {
        JsonObject route = find("routes", "Id", str(body, "Id"));
        if (route == null) return result(400, "Unknown route");
        Trip trip = openTripOf(route);
        if (trip == null) {
            trip = new Trip(String.valueOf(nextTripId++), route, time(str(body, "StartTime")));
            trips.put(trip.id, trip);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("Id", trip.id);
        return new Answer(200, answer);
    }

    /** With SendArrivalAlert, answers the sent StudentIds that have not yet been swiped on the trip. */
    private Answer updateCoordinates(JsonObject body) {
        Trip trip = openTrip(str(body, "RouteTrackId"));
        if (trip == null) return noTrip();
        Answer answer = result(200, "Coordinates saved");
        if (str(body, "SendArrivalAlert").equals("true") && body.get("StudentIds") instanceof JsonArray) {
            JsonArray pending = new JsonArray();
            for (JsonElement id : body.getAsJsonArray("StudentIds")) {
                if (swipeOf(trip, id.getAsString()) == null) pending.add(id);
            }
            answer.body.getAsJsonObject().add("StudentIds", pending);
        }
        return answer;
    }

    /** Keeps each of the body's swipeRecords; false when there are none to read. */
    private boolean addSwipes(JsonObject body) {
        if (!(body.get("swipeRecords") instanceof JsonArray)) return false;
        for (JsonElement record : body.getAsJsonArray("swipeRecords")) {
            if (record.isJsonObject()) swipes.add(record.getAsJsonObject());
        }
        return true;
    }

    /** 200 when the IdentificationId (a value, or a one-element array) is the trip's driver or helper, else 204. */
    private Answer driverSwipe(JsonObject body) {
        JsonElement id = body.get("IdentificationId");
        if (id instanceof JsonArray) id = ((JsonArray) id).size() > 0 ? ((JsonArray) id).get(0) : null;
        Trip trip = trips.get(str(body, "RouteTrackId"));
        if (trip != null && id != null && id.isJsonPrimitive()) {
            for (JsonElement e : trip.route.getAsJsonArray("DriverHelperDetails")) {
                JsonObject person = e.getAsJsonObject();
                if (str(person, "IdentificationId").equals(id.getAsString())) return result(200, str(person, "Name") + " swiped");
            }
        }
        return new Answer(204, null);
    }

    /** Closes the open trip, keeping the swipe records it brings (its offline points stay in its body). */
    private Answer stopRoute(JsonObject body) {
        Trip trip = openTrip(str(body, "RouteTrackId"));
        if (trip == null) return noTrip();
        addSwipes(body);
        trip.end = time(str(body, "EndTime"));
        return result(200, "Trip closed");
    }

    /** The vehicle's closed trips, newest first, or 204 when there are none. */
    private Answer recentTrips(String vehicle) {
        JsonArray recent = new JsonArray();
        List<Trip> all = new ArrayList<>(trips.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Trip trip = all.get(i);
            if (trip.end == null || !str(trip.route, "VehicleNumber").equals(vehicle)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("_id", trip.id);
            row.addProperty("StartDateTime", trip.start.format(RECENT_TIME));
            row.addProperty("EndTime", trip.end.format(RECENT_TIME));
            row.addProperty("StartPoint", str(trip.route, "StartPoint"));
            row.addProperty("EndPoint", str(trip.route, "EndPoint"));
            recent.add(row);
        }
        return recent.size() == 0 ? new Answer(204, null) : new Answer(200, recent);
    }

    /** The drop route's students as parser/TallyParser reads them; toDisplay marks those swiped on its last trip. */
    private Answer tally(JsonObject body) {
        JsonObject route = find("routes", "Id", str(body, "DropRouteId"));
        if (route == null || !str(route, "Mode").equalsIgnoreCase("drop")) return result(400, "Unknown drop route");
        Trip last = null;
        for (Trip trip : trips.values()) {
            if (trip.route == route) last = trip;
        }
        JsonArray rows = new JsonArray();
        for (JsonElement id : route.getAsJsonArray("StudentIds")) {
            JsonObject student = student(id.getAsString());
            JsonObject swipe = last == null ? null : swipeOf(last, id.getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("Id", str(student, "Id"));
            row.addProperty("StudentName", str(student, "StudentName"));
            if (student.has("StudentName_locale")) row.add("StudentName_locale", student.get("StudentName_locale"));
            row.addProperty("RFID", str(student, "IdentificationId"));
            row.addProperty("toDisplay", swipe != null);
            row.addProperty("SwipeType", swipe == null ? "" : "IN");
            row.addProperty("SwipeTime", swipe == null ? "" : str(swipe, "SwipedTime"));
            rows.add(row);
        }
        return new Answer(200, rows);
    }

    /** A KM or fuel reading, kept when every required field is there, as parser/KMReaderParser reads it. */
    private static Answer reading(JsonObject body, String... required) {
        JsonObject answer = new JsonObject();
        for (String field : required) {
            if (str(body, field).trim().isEmpty()) {
                answer.addProperty("err", true);
                answer.addProperty("message", field + " is required");
                return new Answer(200, answer);
            }
        }
        answer.addProperty("err", false);
        answer.addProperty("message", "Reading saved");
        return new Answer(200, answer);
    }

    /** The driver's branch with its locales, as parser/LanguageParser reads it. */
    private Answer locales(JsonObject driver) {
        JsonArray branches = new JsonArray();
        JsonObject branch = find("branches", "_id", str(driver, "BranchId"));
        if (branch != null) branches.add(branch);
        return new Answer(200, branches);
    }

    /** Compares the body's AppVersion with the seed's latest and minimum versions. */
    private Answer updateInfo(JsonObject body) {
        JsonObject latest = seed.getAsJsonObject("appVersion");
        JsonObject answer = new JsonObject();
        try {
            String version = str(body, "AppVersion");
            answer.addProperty("updateApp", compareVersions(version, str(latest, "Version")) < 0);
            answer.addProperty("forceUpdateApp", compareVersions(version, str(latest, "MinVersion")) < 0);
        } catch (NumberFormatException e) {
            return result(400, "AppVersion is required");
        }
        answer.addProperty("latestVersion", str(latest, "Version"));
        return new Answer(200, answer);
    }

    /** Moves the route's pick-up point to the coordinates sent. */
    private Answer pickupPoint(JsonObject body) {
        JsonObject route = find("routes", "Id", str(body, "RouteDetailsId"));
        if (route != null && body.get("coordinates") instanceof JsonArray) {
            for (JsonElement e : route.getAsJsonArray("PickUpPoints")) {
                JsonObject point = e.getAsJsonObject();
                if (str(point, "PickPoint").equals(str(body, "PickPoint"))) {
                    point.add("coordinates", body.get("coordinates"));
                    return result(200, "Pick-up point updated");
                }
            }
        }
        return result(400, "Unknown pick-up point");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private Trip openTrip(String routeTrackId) {
        Trip trip = trips.get(routeTrackId);
        return trip != null && trip.end == null ? trip : null;
    }

    private Trip openTripOf(JsonObject route) {
        for (Trip trip : trips.values()) {
            if (trip.route == route && trip.end == null) return trip;
        }
        return null;
    }

    private JsonObject swipeOf(Trip trip, String studentId) {
        for (JsonObject swipe : swipes) {
            if (str(swipe, "RouteTrackId").equals(trip.id) && str(swipe, "StudentId").equals(studentId)) return swipe;
        }
        return null;
    }

    private JsonObject student(String id) {
        return find("students", "Id", id);
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String vehicle(JsonObject body, JsonObject driver) {
        String vehicle = str(body, "VehicleNumber");
        return vehicle.isEmpty() ? str(driver, "VehicleNumber") : vehicle;
    }

    private static Answer noTrip() {
        return result(400, "No open trip for this RouteTrackId");
    }

    /** The {IsError, Output} answer that parser/SuccessParser reads. */
    private static Answer result(int status, String output) {
        JsonObject body = new JsonObject();
        body.addProperty("IsError", status != 200);
        body.addProperty("Output", output);
        return new Answer(status, body);
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    /** A time as the app sends it, or now when it can't be read. */
    private static OffsetDateTime time(String appTime) {
        try {
            return OffsetDateTime.parse(appTime, APP_TIME);
        } catch (DateTimeParseException e) {
            return OffsetDateTime.now();
        }
    }
}
