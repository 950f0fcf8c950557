// Stand-in for the app's backend server, which can't be had here. It listens on 127.0.0.1, keeps
// its state in memory, loads the people, school, bus, route and addresses from backend-data.json
// beside it, and answers each path that the app posts to (backend/API.java) in the JSON shapes of
// the app's param classes: {"ReturnCode": 1 on success or 0 on refusal, "ReturnMessage", "data"}.
package backendstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class BackendStub implements HttpHandler {
    private static final Set<String> SIGNED_IN_PATHS = new HashSet<>(Arrays.asList("buses", "children", "route-status",
            "child-pickup", "child-dropoff", "set-child-status", "driver-location", "child-driver", "parent-children", "support"));
    private static BackendStub running;
    private final HttpServer server;
    private final Random random = new Random();
    private JsonObject data;
    private Map<String, Integer> tokens;
    private Map<Integer, Integer> codes;
    /** The last code mailed or texted to each email or phone, in place of the mail and SMS service. */
    private Map<String, Integer> sentCodes;
    private Set<Integer> verified;
    /** Route flags by "routeId|date", and each child's day by "childId|date", sorted by date. */
    private Map<String, JsonObject> routeDays;
    private Map<String, JsonObject> childDays;
    private Map<Integer, Integer> routeDrivers;
    private Map<Integer, JsonObject> driverLocations;
    private List<JsonObject> supportMessages;
    private int nextRecordId;

    private BackendStub() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this);
        server.start();
    }

    /**
     * Starts the stand-in once per process, and points the app at it through the backend.url
     * setting that backend/Config.java reads.
     */
    public static synchronized BackendStub start() throws IOException {
        if (running == null) {
            running = new BackendStub();
            System.setProperty("backend.url", running.baseUrl());
        }
        return running;
    }

    /** The last code sent to this email or phone, as its owner would read it there. */
    public synchronized Integer codeSentTo(String emailOrPhone) {
        return sentCodes.get(emailOrPhone);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** Forgets every change and loads the data file again. */
    public synchronized void reset() {
        data = JsonParser.parseReader(new InputStreamReader(
                BackendStub.class.getResourceAsStream("/backend-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        tokens = new HashMap<>();
        codes = new HashMap<>();
        sentCodes = new HashMap<>();
        verified = new HashSet<>();
        routeDays = new HashMap<>();
        childDays = new TreeMap<>();
        routeDrivers = new HashMap<>();
        driverLocations = new HashMap<>();
        supportMessages = new ArrayList<>();
        nextRecordId = 1;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        JsonElement request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        JsonObject body = request.isJsonObject() ? request.getAsJsonObject() : new JsonObject();
        JsonObject answer;
        synchronized (this) {
            answer = answer(path, body, exchange.getRequestHeaders().getFirst("Authorization"));
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonObject answer(String path, JsonObject body, String authorization) {
        switch (path) {
            case "login":
                return login(body);
            case "reset-otp":
                return resetOtp(body);
            case "verify-otp":
                return verifyOtp(body);
            case "reset-password":
                return resetPassword(body);
        }
        if (!SIGNED_IN_PATHS.contains(path) && !path.startsWith("profile/")) {
            return null;
        }
        Integer userId = authorization != null && authorization.startsWith("Bearer ")
                ? tokens.get(authorization.substring("Bearer ".length())) : null;
        if (userId == null) {
            return refuse("Your session has expired. Please sign in again.");
        }
        switch (path) {
            case "buses":
                return buses();
            case "children":
                return children(body);
            case "route-status":
                return routeStatus(body);
            case "child-pickup":
                return childPickup(body);
            case "child-dropoff":
                return childDropOff(body);
            case "set-child-status":
                return setChildStatus(body);
            case "driver-location":
                return driverLocation(body);
            case "child-driver":
                return childDriver(body);
            case "parent-children":
                return parentChildren(body);
            case "support":
                return support(body);
            default:
                return profile(userId, path.substring("profile/".length()), body);
        }
    }

    private JsonObject login(JsonObject body) {
        String login = text(body, "email");
        for (JsonObject user : list("users")) {
            boolean same = login.equalsIgnoreCase(text(user, "email")) || login.equals(text(user, "phone_number"));
            if (same && text(user, "user_type").equals(text(body, "user_type"))
                    && text(user, "password").equals(text(body, "password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, number(user, "id"));
                return success("Signed in successfully", userData(user, token));
            }
        }
        return refuse("The email, phone or password is not correct");
    }

    private JsonObject resetOtp(JsonObject body) {
        for (JsonObject user : list("users")) {
            if ((!text(body, "email").isEmpty() && text(body, "email").equalsIgnoreCase(text(user, "email")))
                    || (!text(body, "phone").isEmpty() && text(body, "phone").equals(text(user, "phone_number")))) {
                int code = 1000 + random.nextInt(9000);
                codes.put(code, number(user, "id"));
                sentCodes.put(text(body, "email").isEmpty() ? text(body, "phone") : text(body, "email"), code);
                return success("A code has been sent to you", null);
            }
        }
        return refuse("No account was found with these details");
    }

    private JsonObject verifyOtp(JsonObject body) {
        Integer userId = codes.remove(number(body, "otp"));
        if (userId == null) {
            return refuse("The code is not valid");
        }
        verified.add(userId);
        JsonObject data = new JsonObject();
        data.addProperty("user", String.valueOf(userId));
        return success("The code is verified", data);
    }

    private JsonObject resetPassword(JsonObject body) {
        Integer userId = number(body, "user_id");
        if (!verified.remove(userId)) {
            return refuse("Please verify the code first");
        }
        find("users", userId).addProperty("password", text(body, "password"));
        return success("Your password has been changed", null);
    }

    private JsonObject buses() {
        JsonObject answer = new JsonObject();
        answer.add("buses", data.get("buses"));
        answer.add("routes", data.get("routes"));
        return success("Buses and routes", answer);
    }

    private JsonObject children(JsonObject body) {
        JsonObject route = find("routes", number(body, "route_id"));
        if (route == null || !number(route, "bus_id").equals(number(body, "bus_id"))) {
            return refuse("No children found for this bus and route");
        }
        String date = text(body, "date");
        JsonObject answer = routeDay(number(route, "id"), date).deepCopy();
        answer.addProperty("date", date);
        JsonArray addresses = new JsonArray();
        for (JsonObject address : list("addresses")) {
            if (number(address, "route_id").equals(number(route, "id"))) {
                JsonObject entry = address.deepCopy();
                JsonArray children = new JsonArray();
                for (JsonObject child : list("children")) {
                    if (number(child, "address_id").equals(number(address, "id"))) {
                        JsonObject row = childInfo(child);
                        for (Map.Entry<String, JsonElement> field : childDay(number(child, "id"), date).entrySet()) {
                            if (!row.has(field.getKey()) && !field.getKey().equals("date")) {
                                row.add(field.getKey(), field.getValue());
                            }
                        }
                        children.add(row);
                    }
                }
                entry.add("children", children);
                addresses.add(entry);
            }
        }
        answer.add("address", addresses);
        return success("Children of the route", answer);
    }

    private JsonObject routeStatus(JsonObject body) {
        Integer routeId = number(body, "route_id");
        if (find("routes", routeId) == null) {
            return refuse("No route found");
        }
        String date = text(body, "date");
        JsonObject day = routeDay(routeId, date);
        for (String flag : new String[]{"is_route_begin", "is_route_complete", "isPickupRootCompleted"}) {
            day.addProperty(flag, number(body, flag));
        }
        routeDays.put(routeId + "|" + date, day);
        routeDrivers.put(routeId, number(body, "driver_id"));
        if (number(body, "is_route_begin") == 1) {
            for (JsonObject child : list("children")) {
                if (number(find("addresses", number(child, "address_id")), "route_id").equals(routeId)) {
                    storedChildDay(number(child, "id"), date);
                }
            }
        }
        return success("The route status has been updated", null);
    }

    private JsonObject childPickup(JsonObject body) {
        JsonObject day = existingChildDay(body);
        if (day == null) {
            return refuse("No child found");
        }
        day.addProperty("pickup_time", text(body, "pickup_time"));
        return success("The child has been picked up", null);
    }

    private JsonObject childDropOff(JsonObject body) {
        JsonObject day = existingChildDay(body);
        if (day == null) {
            return refuse("No child found");
        }
        if (!text(body, "pickup_dropoff_time").isEmpty()) {
            day.addProperty("pickup_dropoff_time", text(body, "pickup_dropoff_time"));
            day.addProperty("isPickedUpDropOff", number(body, "isPickedUpDropOff"));
        }
        if (!text(body, "dropoff_time").isEmpty()) {
            day.addProperty("dropoff_time", text(body, "dropoff_time"));
        }
        return success("The child has been dropped off", null);
    }

    private JsonObject setChildStatus(JsonObject body) {
        JsonObject day = existingChildDay(body);
        if (day == null) {
            return refuse("No child found");
        }
        day.addProperty("dropoff_pickup_time", text(body, "dropoff_pickup_time"));
        day.addProperty("isDropOffPickedUp", number(body, "isDropOffPickedUp"));
        return success("The child status has been updated", null);
    }

    private JsonObject driverLocation(JsonObject body) {
        JsonObject location = new JsonObject();
        location.addProperty("latitude", text(body, "latitude"));
        location.addProperty("longitude", text(body, "longitude"));
        driverLocations.put(number(body, "driver_id"), location);
        return success("The location has been saved", null);
    }

    /**
     * The bus carrying a child on a date. Before the morning leg is closed the child rides from
     * home to school, after it from school to home.
     */
    private JsonObject childDriver(JsonObject body) {
        JsonObject child = find("children", number(body, "child_id"));
        if (child == null) {
            return refuse("No child found");
        }
        JsonObject address = find("addresses", number(child, "address_id"));
        Integer routeId = number(address, "route_id");
        JsonObject driver = find("users", routeDrivers.get(routeId));
        JsonObject location = driver == null ? null : driverLocations.get(number(driver, "id"));
        if (location == null) {
            return refuse("No tracking information is available for this child yet");
        }
        String date = text(body, "date");
        JsonObject school = data.getAsJsonObject("school");
        JsonObject day = childDay(number(child, "id"), date);
        boolean afternoon = number(routeDay(routeId, date), "isPickupRootCompleted") == 1;
        JsonObject from = afternoon ? school : address;
        JsonObject to = afternoon ? address : school;
        JsonObject entry = new JsonObject();
        JsonObject driverInfo = new JsonObject();
        for (String field : new String[]{"first_name", "last_name", "phone_number"}) {
            driverInfo.add(field, driver.get(field));
        }
        entry.add("driver_info", driverInfo);
        entry.add("department_info", data.get("department"));
        entry.add("location", location);
        entry.addProperty("date", date);
        entry.add("school_district", school.get("district"));
        entry.add("school_address", school.get("address"));
        entry.add("pickup_address", from.get("address"));
        entry.add("pickup_address_latitude", from.get("latitude"));
        entry.add("pickup_address_longitude", from.get("longitude"));
        entry.add("dropoff_address", to.get("address"));
        entry.add("dropoff_address_latitude", to.get("latitude"));
        entry.add("dropoff_address_longitude", to.get("longitude"));
        entry.add("pickup_time", day.get(afternoon ? "dropoff_pickup_time" : "pickup_time"));
        entry.add("dropoff_time", day.get(afternoon ? "dropoff_time" : "pickup_dropoff_time"));
        JsonArray answer = new JsonArray();
        answer.add(entry);
        return success("Tracking information", answer);
    }

    private JsonObject parentChildren(JsonObject body) {
        String date = text(body, "date");
        JsonArray answer = new JsonArray();
        for (JsonObject child : list("children")) {
            if (number(child, "parent_id").equals(number(body, "parent_id"))) {
                JsonObject entry = childInfo(child);
                Integer routeId = number(find("addresses", number(child, "address_id")), "route_id");
                for (Map.Entry<String, JsonElement> flag : routeDay(routeId, date).entrySet()) {
                    entry.add(flag.getKey(), flag.getValue());
                }
                JsonArray records = new JsonArray();
                for (Map.Entry<String, JsonObject> day : childDays.entrySet()) {
                    if (day.getKey().startsWith(number(child, "id") + "|")) {
                        records.add(day.getValue());
                    }
                }
                entry.add("pick_drop_data", records);
                answer.add(entry);
            }
        }
        return success("Children", answer);
    }

    private JsonObject support(JsonObject body) {
        if (text(body, "message").isEmpty()) {
            return refuse("Please write your question");
        }
        supportMessages.add(body);
        return success("Thank you! Our support team will get back to you soon.", null);
    }

    private JsonObject profile(Integer userId, String id, JsonObject body) {
        JsonObject user = find("users", userId);
        if (!String.valueOf(userId).equals(id)) {
            return refuse("You can only change your own profile");
        }
        for (String field : new String[]{"first_name", "last_name", "email", "phone_number"}) {
            user.addProperty(field, text(body, field));
        }
        String token = null;
        for (Map.Entry<String, Integer> entry : tokens.entrySet()) {
            if (entry.getValue().equals(userId)) {
                token = entry.getKey();
            }
        }
        return success("Your profile has been updated", userData(user, token));
    }

    private JsonObject userData(JsonObject user, String token) {
        JsonObject answer = user.deepCopy();
        answer.remove("password");
        answer.remove("user_type");
        answer.addProperty("token", token);
        return answer;
    }

    private JsonObject childInfo(JsonObject child) {
        JsonObject info = child.deepCopy();
        JsonObject school = data.getAsJsonObject("school");
        info.add("school_district", school.get("district"));
        info.add("school_address", school.get("address"));
        info.add("pickup_address", find("addresses", number(child, "address_id")).get("address"));
        return info;
    }

    private JsonObject routeDay(Integer routeId, String date) {
        JsonObject day = routeDays.get(routeId + "|" + date);
        if (day == null) {
            day = new JsonObject();
            day.addProperty("is_route_begin", 0);
            day.addProperty("is_route_complete", 0);
            day.addProperty("isPickupRootCompleted", 0);
        }
        return day;
    }

    /** The child's record for a date, or the zero flags, not stored, where there is none yet. */
    private JsonObject childDay(Integer childId, String date) {
        JsonObject day = childDays.get(childId + "|" + date);
        if (day == null) {
            day = new JsonObject();
            day.addProperty("child_id", childId);
            day.addProperty("date", date);
            day.addProperty("isPickedUpDropOff", 0);
            day.addProperty("isDropOffPickedUp", 0);
        }
        return day;
    }

    /** The child's record for a date, stored when the driver's app first changes that day. */
    private JsonObject storedChildDay(Integer childId, String date) {
        JsonObject day = childDay(childId, date);
        if (!day.has("id")) {
            day.addProperty("id", nextRecordId++);
            childDays.put(childId + "|" + date, day);
        }
        return day;
    }

    private JsonObject existingChildDay(JsonObject body) {
        Integer childId = number(body, "child_id");
        return find("children", childId) == null ? null : storedChildDay(childId, text(body, "date"));
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : data.getAsJsonArray(name)) {
            items.add(item.getAsJsonObject());
        }
        return items;
    }

    private JsonObject find(String name, Integer id) {
        for (JsonObject item : list(name)) {
            if (number(item, "id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A whole number sent as a number or as text; 0 when it is missing or not a number. */
    private static Integer number(JsonObject object, String name) {
        try {
            return Integer.valueOf(text(object, name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject success(String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ReturnCode", 1);
        answer.addProperty("ReturnMessage", message);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject refuse(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ReturnCode", 0);
        answer.addProperty("ReturnMessage", message);
        return answer;
    }
}
