/*
 * Stand-in for the institution's Terra and Explorer servers, for running and testing the app.
 * The real servers can't be had, so this one serves the contract that the app's API clients
 * expect: Terra under http://127.0.0.1:<port>/terra/, Explorer under /explorer/, the single
 * sign-on service's authorize page at /sso/authorize, and the images that the data links to under
 * /images/ (port 8585 unless main is given another). It loads one
 * institution from data.json beside it, checks client tokens, logs people in by Basic auth,
 * filters by the query parameters the app sends and keeps every change in memory. Dates in the
 * data are relative ("@-2d 09:00" days from today, "@3w 08:30" days from this week's Monday,
 * "@-10m" minutes from now) and {"nl": …, "en": …} objects follow the request's language.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements HttpHandler {
    public static final int PORT = 8585;

    private static final Pattern RELATIVE = Pattern.compile("@(-?\\d+)([dwm])(?: (\\d{1,2}):(\\d{2}))?");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] CONTACT_DETAILS = {"telephone_number", "email_address", "address", "postal_code", "city"};
    private static final String[] EXAM_STATUS = {"none", "closed", "open", "registered"};
    private static StandInServer started;
    private static volatile Duration clockShift = Duration.ZERO;

    private final int port;
    private final JsonObject data;
    private final JsonArray stats = new JsonArray();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private int lastId = 1000;
    private boolean log;

    private StandInServer(int port) {
        this.port = port;
        try (Reader in = new InputStreamReader(StandInServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        prepare();
    }

    /**
     * Starts the server on port 8585 the first time it is called in this JVM, and returns it.
     */
    public static StandInServer ensureStarted() {
        return start(PORT);
    }

    /**
     * Starts the server alone (on the port given as the first argument, else 8585) and blocks.
     */
    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        server.log = true;
        System.out.println("Stand-in servers at " + server.base() + "terra/ and " + server.base() + "explorer/");
        Thread.currentThread().join();
    }

    private static synchronized StandInServer start(int port) {
        if (started == null) {
            StandInServer server = new StandInServer(port);
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                http.createContext("/", server);
                // Started from a daemon thread, so that the dispatcher thread it makes is a daemon
                // too and does not keep a test JVM alive.
                Thread starter = new Thread(http::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            started = server;
        }
        return started;
    }

    /**
     * The stats elements that arrived at Terra's stats, in order of arrival.
     */
    public synchronized JsonArray getStats() {
        return stats.deepCopy();
    }

    /**
     * The data model with every change applied so far (registrations, answers, devices, …).
     */
    public synchronized JsonObject getData() {
        return data.deepCopy();
    }

    /**
     * Applies a change to the data model, for a test that needs data the file must not hold for
     * every test (such as a required survey, which locks the drawer).
     */
    public synchronized void change(java.util.function.Consumer<JsonObject> edit) {
        edit.accept(data);
    }

    /**
     * Sets the server's clock this far from the machine's, for a test that needs a time of day; zero
     * sets it back.
     */
    public void setClockShift(Duration shift) {
        clockShift = shift;
    }

    private String base() {
        return "http://127.0.0.1:" + port + "/";
    }

    //region HTTP

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = exchange.getRequestURI().getPath();
            Object result;
            String lang = "en";
            if (path.startsWith("/terra/")) {
                Call call = new Call(exchange, path.substring(7));
                lang = call.lang;
                result = terra(call);
            } else if (path.startsWith("/explorer/")) {
                Call call = new Call(exchange, path.substring(10));
                lang = call.lang;
                result = explorer(call);
            } else if (path.equals("/sso/authorize")) {
                exchange.getResponseHeaders().set("Location", authorize(new Call(exchange, "sso/authorize")));
                status = 302;
                result = "";
            } else if (path.startsWith("/images/") && data.getAsJsonObject("images").has(path.substring(8))) {
                result = Base64.getDecoder().decode(data.getAsJsonObject("images").get(path.substring(8)).getAsString());
                type = "image/png";
            } else {
                throw new Fail(404, "nothing at " + path);
            }
            body = result instanceof byte[] ? (byte[]) result
                    : (result instanceof JsonElement ? gson.toJson(out((JsonElement) result, lang)) : String.valueOf(result))
                    .getBytes(StandardCharsets.UTF_8);
        } catch (Fail fail) {
            status = fail.status;
            body = gson.toJson(obj("error", fail.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 400;
            body = gson.toJson(obj("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        if (log) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * One request: the path below the server's base, the decoded query, the JSON body and the
     * language it asks for.
     */
    private final class Call {
        final String method;
        final String path;
        final HttpExchange exchange;
        final Map<String, String> query = new HashMap<>();
        final JsonElement body;
        final String lang;
        JsonObject session;

        Call(HttpExchange exchange, String path) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (!pair.isEmpty()) {
                        query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                    }
                }
            }
            String text = read(exchange.getRequestBody());
            try {
                body = text.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
            } catch (JsonParseException e) {
                throw new Fail(400, "the body is no JSON");
            }
            String language = param("language").isEmpty() ? header("Accept-Language") : param("language");
            lang = language.startsWith("nl") ? "nl" : "en";
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value.trim();
        }

        String param(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }

        long number(String name, long otherwise) {
            return param(name).isEmpty() ? otherwise : Long.parseLong(param(name));
        }

        /**
         * The body as an object; an empty object if it is none.
         */
        JsonObject object() {
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        String text(String key) {
            return str(object(), key);
        }

        boolean flag(String key) {
            if (!object().has(key)) {
                throw new Fail(400, "the body lacks " + key);
            }
            return object().get(key).getAsBoolean();
        }

        /**
         * The values of the "*" segments if method and path match the pattern, else null.
         */
        String[] match(String method, String pattern) {
            String[] want = pattern.split("/", -1);
            String[] got = path.split("/", -1);
            if (!this.method.equals(method) || want.length != got.length) {
                return null;
            }
            List<String> values = new ArrayList<>();
            for (int i = 0; i < want.length; i++) {
                if (want[i].equals("*")) {
                    values.add(got[i]);
                } else if (!want[i].equals(got[i])) {
                    return null;
                }
            }
            return values.toArray(new String[0]);
        }

        boolean is(String method, String pattern) {
            return match(method, pattern) != null;
        }
    }

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static String decode(String text) throws IOException {
        return URLDecoder.decode(text, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The single sign-on service's authorize page (an implicit grant): it signs in the person that
     * the data's sso names, as if they had entered their password there, and sends the browser back
     * to the client's redirect with a new access token.
     */
    private String authorize(Call c) {
        JsonObject sso = data.getAsJsonObject("sso");
        String redirect = str(sso.getAsJsonObject("clients"), c.param("client_id"));
        if (redirect.isEmpty() || !c.param("response_type").equals("token")) {
            throw new Fail(400, "unknown client_id or response_type");
        }
        JsonObject person = need(arr(data, "people"), "username", str(sso, "user"));
        String token = UUID.randomUUID().toString();
        sessions.put(token, obj("user", person.get("username"), "visibility", person.get("visibility")));
        return redirect + "#access_token=" + token + "&token_type=bearer&state=" + c.param("state");
    }

    //endregion

    //region Terra

    private Object terra(Call c) {
        String[] a;
        if (c.is("POST", "stats")) {
            client("stats", c.header("statsToken"));
            client("terra", c.header("clientToken"));
            if (!c.body.isJsonArray()) {
                throw new Fail(400, "stats must be a JSON array");
            }
            stats.addAll(c.body.getAsJsonArray());
            return obj("received", c.body.getAsJsonArray().size());
        }
        client("terra", c.header("clientToken"));
        if (c.is("GET", "config")) {
            return data.get("config");
        }
        if (c.is("GET", "content")) {
            return without(need(arr(data, "content"), "category", c.param("category")), "category");
        }
        if (c.is("GET", "dynamic_content")) {
            return pages(c);
        }
        if (c.is("GET", "messages")) {
            for (JsonObject message : list(arr(data, "messages"))) {
                if (str(message, "display_id").equals(c.param("type")) && current(message, "start_date", "end_date")) {
                    return without(message, "start_date", "end_date");
                }
            }
            // An empty body is the app's "no message".
            return "";
        }
        if (c.is("GET", "surveys")) {
            JsonArray surveys = new JsonArray();
            for (JsonObject survey : list(arr(data, "surveys"))) {
                if (current(survey, "start_date", "end_date")) {
                    surveys.add(without(survey, "questions", "answers"));
                }
            }
            return surveys;
        }
        if ((a = c.match("GET", "surveys/*")) != null) {
            return arr(need(arr(data, "surveys"), "id", a[0]), "questions");
        }
        if ((a = c.match("POST", "surveys/*/answers")) != null) {
            JsonObject survey = need(arr(data, "surveys"), "id", a[0]);
            JsonObject answers = c.object().deepCopy();
            for (JsonObject answer : list(arr(answers, "answers"))) {
                need(arr(survey, "questions"), "id", str(answer, "question_id"));
            }
            answers.addProperty("received", iso(ZonedDateTime.now(clock())));
            arr(survey, "answers").add(answers);
            return answers;
        }
        throw new Fail(404, "Terra has no " + c.method + " " + c.path);
    }

    /**
     * The institution's page with the requested pageId, or its root pages when none is asked.
     */
    private JsonArray pages(Call c) {
        JsonArray pages = new JsonArray();
        for (JsonObject page : list(arr(data, "pages"))) {
            if (c.param("pageId").isEmpty() ? !page.has("parent") : str(page, "id").equals(c.param("pageId"))) {
                pages.add(page);
            }
        }
        if (pages.size() == 0) {
            throw new Fail(404, "no page " + c.param("pageId"));
        }
        return pages;
    }

    //endregion

    //region Explorer

    private Object explorer(Call c) {
        String[] a;
        client("explorer", c.header("clientToken"));
        if (c.is("GET", "login")) {
            return login(c, false);
        }
        if (c.is("POST", "external_access/login")) {
            return login(c, true);
        }
        final JsonObject user = user(c);
        boolean parent = c.session.has("device");

        // Session and devices
        if (c.is("GET", "logout") || c.is("DELETE", "logout") || c.is("DELETE", "external_access/logout")) {
            sessions.remove(c.header("accessToken"));
            return new JsonArray();
        }
        if (c.is("GET", "user_info")) {
            return obj("username", user.get("username"), "student_number", user.get("student_number"), "visibility", c.session.get("visibility"));
        }
        JsonArray devices = arr(user, "devices");
        if (c.is("POST", "device_tokens")) {
            JsonObject device = obj("id", ++lastId, "token", c.object().get("token"), "type", c.object().get("type"),
                    "notification_settings", arr(user, "notification_settings").deepCopy());
            devices.add(device);
            return obj("id", device.get("id"));
        }
        if ((a = c.match("PUT", "device_tokens/*")) != null) {
            JsonObject device = need(devices, "id", a[0]);
            device.add("token", c.object().get("token"));
            device.add("type", c.object().get("type"));
            return obj("id", device.get("id"));
        }
        if ((a = c.match("DELETE", "device_tokens/*")) != null) {
            devices.remove(need(devices, "id", a[0]));
            return new JsonObject();
        }
        if ((a = c.match("GET", "device_tokens/*/notification_settings")) != null) {
            return arr(need(devices, "id", a[0]), "notification_settings");
        }
        if ((a = c.match("PUT", "device_tokens/*/notification_settings/*")) != null) {
            JsonObject setting = need(arr(need(devices, "id", a[0]), "notification_settings"), "id", a[1]);
            setting.addProperty("enabled", c.flag("enabled"));
            return setting;
        }
        if (c.is("GET", "notification_settings_v1")) {
            return arr(user, "notification_settings");
        }
        if ((a = c.match("PUT", "notification_settings_v1/*")) != null) {
            JsonObject setting = need(arr(user, "notification_settings"), "type_id", a[0]);
            setting.addProperty("enabled", c.flag("enabled"));
            return setting;
        }

        // Parent access, managed by the student
        if (c.path.startsWith("external_access/devices")) {
            if (parent) {
                throw new Fail(403, "a parent can't manage parent access");
            }
            JsonArray external = arr(user, "external_devices");
            if (c.is("GET", "external_access/devices")) {
                JsonArray list = new JsonArray();
                for (JsonObject device : list(external)) {
                    list.add(without(device, "security_token"));
                }
                return list;
            }
            if (c.is("POST", "external_access/devices")) {
                JsonObject device = obj("id", ++lastId, "name", c.text("name"),
                        "security_token", String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000)));
                external.add(device);
                return device;
            }
            if ((a = c.match("PUT", "external_access/devices/*")) != null) {
                JsonObject device = need(external, "id", a[0]);
                device.addProperty("name", c.text("name"));
                return without(device, "security_token");
            }
            if ((a = c.match("DELETE", "external_access/devices/*")) != null) {
                external.remove(need(external, "id", a[0]));
                return new JsonObject();
            }
        }

        // Timetables, search, wizard and subscriptions
        JsonArray timetables = arr(data, "timetables");
        if (c.is("GET", "timetable")) {
            return lessons(c, lesson -> inTimetableOf(user, lesson));
        }
        if ((a = c.match("GET", "timetable/*")) != null) {
            final JsonObject timetable = need(timetables, "id", a[0]);
            return lessons(c, lesson -> shows(timetable, lesson));
        }
        if (c.is("GET", "timetable_search")) {
            String query = c.param("query").toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject timetable : list(timetables)) {
                if ((c.param("type").isEmpty() || c.param("type").equals(str(timetable, "type")))
                        && str(timetable, "name").toLowerCase(Locale.ROOT).contains(query)) {
                    found.add(timetable);
                }
            }
            JsonArray results = new JsonArray();
            for (JsonObject timetable : page(c, found)) {
                results.add(searchResult(timetable));
            }
            return results;
        }
        if (c.is("POST", "timetable_wizard")) {
            JsonObject step = data.getAsJsonObject("wizard").getAsJsonObject(c.text("query"));
            if (step == null) {
                throw new Fail(404, "no wizard step " + c.text("query"));
            }
            JsonArray results = null;
            if (step.has("results")) {
                results = new JsonArray();
                for (JsonElement id : step.getAsJsonArray("results")) {
                    results.add(searchResult(need(timetables, "id", id.getAsString())));
                }
            }
            JsonArray steps = new JsonArray();
            steps.add(obj("title", step.get("title"), "options", step.get("options"), "results", results));
            return steps;
        }
        if (c.is("POST", "timetable_options")) {
            return arr(need(timetables, "id", c.text("timetable_id")), "options");
        }
        JsonArray subscriptions = arr(user, "subscriptions");
        if (c.is("GET", "subscriptions")) {
            return subscriptions;
        }
        if (c.is("POST", "subscriptions")) {
            JsonElement options = c.object().get("timetable_options");
            return subscribe(user, c.param("timetable_id").isEmpty() ? c.text("timetable_id") : c.param("timetable_id"),
                    options == null ? null : options.getAsJsonArray());
        }
        if ((a = c.match("PUT", "subscriptions/*/children/*")) != null) {
            JsonObject child = need(arr(need(subscriptions, "id", a[0]), "child_subscriptions"), "id", a[1]);
            child.addProperty("enabled", c.param("enabled").equals("1") || c.param("enabled").equals("true"));
            return child;
        }
        if ((a = c.match("DELETE", "subscriptions/*")) != null) {
            JsonObject subscription = need(subscriptions, "id", a[0]);
            if (!bool(subscription, "removable")) {
                throw new Fail(403, "subscription " + a[0] + " can't be removed");
            }
            subscriptions.remove(subscription);
            return new JsonObject();
        }

        // Student card, staff, results and study progress
        if (c.is("GET", "student_card")) {
            return user.get("student_card");
        }
        if (c.is("PUT", "student_card/contact_details")) {
            JsonObject card = user.getAsJsonObject("student_card");
            for (String key : CONTACT_DETAILS) {
                if (c.object().has(key)) {
                    card.add(key, c.object().get(key));
                }
            }
            return card;
        }
        if (c.is("GET", "staffmembers")) {
            return arr(data, "staffmembers");
        }
        JsonArray results = arr(user, "results");
        if (c.is("GET", "results")) {
            String type = c.param("type");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject result : list(results)) {
                if (type.isEmpty() || type.equals("all") || type.equalsIgnoreCase(str(result, "type"))) {
                    found.add(result);
                }
            }
            sort(found, "test_date", true);
            JsonArray list = new JsonArray();
            for (JsonObject result : page(c, found)) {
                list.add(without(result, "distribution"));
            }
            return list;
        }
        if (c.is("GET", "results/detail")) {
            for (JsonObject result : list(results)) {
                if (same(c, "code", result, "code") && same(c, "test_date", result, "test_date") && same(c, "year", result, "college_year")
                        && same(c, "type", result, "type") && same(c, "period", result, "starting_period")) {
                    return statistics(result.getAsJsonObject("distribution"));
                }
            }
            throw new Fail(404, "no result " + c.param("code"));
        }
        JsonArray progress = arr(user, "study_progress");
        if (c.is("GET", "study_progress")) {
            JsonArray list = new JsonArray();
            for (JsonObject programme : list(progress)) {
                list.add(without(programme, "components"));
            }
            return list;
        }
        if ((a = c.match("GET", "study_progress/*")) != null) {
            // A course of another specialization than the one the app sends in its header is left out.
            String specialization = c.header("specialization");
            JsonArray components = new JsonArray();
            for (JsonObject component : list(arr(need(progress, "exam_program", a[0]), "components"))) {
                JsonArray courses = new JsonArray();
                for (JsonObject course : list(arr(component, "courses"))) {
                    if (specialization.isEmpty() || str(course, "specialization").isEmpty() || str(course, "specialization").equals(specialization)) {
                        courses.add(course);
                    }
                }
                JsonObject copy = without(component, "courses");
                copy.add("courses", courses);
                components.add(copy);
            }
            return obj("components", components);
        }

        // News, events and notifications
        if (c.is("GET", "news")) {
            List<JsonObject> news = list(arr(data, "news"));
            sort(news, "date_published", true);
            return array(page(c, news));
        }
        JsonArray events = arr(data, "events");
        JsonArray registered = arr(user, "registered_events");
        if (c.is("GET", "events")) {
            Set<String> categories = new HashSet<>();
            for (String id : c.param("categories").split(",")) {
                if (!id.isEmpty()) {
                    categories.add(str(need(arr(data, "event_categories"), "id", id), "name"));
                }
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject event : list(events)) {
                if ((!c.param("status").equals("registered") || has(registered, str(event, "id")))
                        && (categories.isEmpty() || !Collections.disjoint(categories, strings(arr(event, "categories"))))) {
                    found.add(event);
                }
            }
            sort(found, "event_start_date", false);
            JsonArray list = new JsonArray();
            for (JsonObject event : page(c, found)) {
                list.add(calendarItem(event, registered));
            }
            return list;
        }
        if ((a = c.match("POST", "events/*/registration")) != null) {
            JsonObject event = need(events, "id", a[0]);
            if (!bool(event, "allows_registration") || !current(event, "registration_start_date", "registration_end_date")) {
                throw new Fail(409, "registration for event " + a[0] + " is closed");
            }
            if (!has(registered, a[0])) {
                registered.add(event.get("id"));
            }
            return calendarItem(event, registered);
        }
        if ((a = c.match("DELETE", "events/*/registration")) != null) {
            JsonObject event = need(events, "id", a[0]);
            if (!has(registered, a[0])) {
                throw new Fail(404, "not registered for event " + a[0]);
            }
            if (!bool(event, "allows_deregistration")) {
                throw new Fail(409, "event " + a[0] + " allows no deregistration");
            }
            remove(registered, a[0]);
            if (c.object().has("reason")) {
                arr(user, "cancellation_notes").add(obj("event_id", event.get("id"), "reason", c.object().get("reason")));
            }
            return calendarItem(event, registered);
        }
        if (c.is("GET", "event_categories")) {
            return arr(data, "event_categories");
        }
        JsonArray notifications = arr(user, "notifications");
        if (c.is("GET", "notifications")) {
            List<JsonObject> found = list(notifications);
            sort(found, "trigger_date", true);
            return array(page(c, found));
        }
        if ((a = c.match("PUT", "notifications/*")) != null) {
            JsonObject notification = need(notifications, "id", a[0]);
            notification.addProperty("read", c.flag("read"));
            return notification;
        }
        if ((a = c.match("DELETE", "notifications/*")) != null) {
            notifications.remove(need(notifications, "id", a[0]));
            return new JsonObject();
        }

        // Absence, attendance, exams and presence
        JsonArray absence = arr(user, "absence");
        if (c.is("GET", "absence")) {
            String date = c.param("date").isEmpty() ? LocalDate.now(clock().withZone(ZoneOffset.UTC)).toString() : c.param("date");
            JsonArray reports = new JsonArray();
            for (JsonObject report : list(absence)) {
                if (str(report, "date").equals(date)) {
                    reports.add(without(report, "date"));
                }
            }
            return reports;
        }
        if (c.is("POST", "absence")) {
            String today = LocalDate.now(clock().withZone(ZoneOffset.UTC)).toString();
            if (find(absence, "date", today) != null) {
                throw new Fail(409, "absence is already reported today");
            }
            LocalDateTime now = LocalDateTime.now(clock());
            JsonObject report = obj("date", today, "type", "ill", "reported_by", parent ? "parent" : "student",
                    "description", c.text("description"), "present", false, "allowed", true,
                    "start_date", LOCAL.format(now), "end_date", LOCAL.format(now.toLocalDate().atTime(23, 59, 59)));
            absence.add(report);
            return without(report, "date");
        }
        if (c.is("GET", "attendance")) {
            return user.get("attendance");
        }
        JsonArray exams = arr(data, "exams");
        JsonArray mine = arr(user, "exam_registrations");
        if ((a = c.match("GET", "exams/*")) != null) {
            if (!a[0].matches("within_registration_period|my_reg|")) {
                throw new Fail(404, "Explorer has no exams/" + a[0]);
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject exam : list(exams)) {
                if (a[0].equals("within_registration_period") ? current(exam, "start_date_registration", "end_date_registration")
                        : a[0].equals("my_reg") ? has(mine, str(exam, "id"))
                        : a[0].isEmpty() && (!c.param("type").equals("history") || seconds(exam.get("start_time")) < now())) {
                    found.add(exam);
                }
            }
            sort(found, "start_time", c.param("type").equals("history"));
            JsonArray list = new JsonArray();
            for (JsonObject exam : page(c, found)) {
                list.add(exam(exam, mine));
            }
            return list;
        }
        if (c.is("POST", "exams/registrations") || c.is("DELETE", "exams/registrations")) {
            if (!c.body.isJsonArray()) {
                throw new Fail(400, "the body must be an array of {\"id\"}");
            }
            boolean register = c.method.equals("POST");
            List<JsonObject> chosen = new ArrayList<>();
            for (JsonObject item : list(c.body.getAsJsonArray())) {
                JsonObject exam = need(exams, "id", str(item, "id"));
                if (!str(exam, "reason").isEmpty() || !current(exam, "start_date_registration", "end_date_registration")) {
                    throw new Fail(409, "registration for exam " + str(exam, "id") + " is closed");
                }
                if (!register && !has(mine, str(exam, "id"))) {
                    throw new Fail(404, "not registered for exam " + str(exam, "id"));
                }
                chosen.add(exam);
            }
            JsonArray list = new JsonArray();
            for (JsonObject exam : chosen) {
                remove(mine, str(exam, "id"));
                if (register) {
                    mine.add(exam.get("id"));
                }
                list.add(exam(exam, mine));
            }
            return list;
        }
        JsonArray presence = arr(user, "presence");
        if (c.is("POST", "presence_registration")) {
            JsonObject lesson = need(arr(data, "lessons"), "id", c.text("event_id"));
            JsonObject module = need(arr(data.getAsJsonObject("config"), "modules"), "name", "module_presence_registration");
            long start = seconds(lesson.get("start_date"));
            if (!inTimetableOf(user, lesson)) {
                throw new Fail(404, "lesson " + c.text("event_id") + " is not in the timetable");
            }
            if (now() < start - attribute(module, "registertime_before_start")
                    || now() > start + attribute(module, "maximum_registrationtime_after_start")) {
                throw new Fail(409, "presence for lesson " + c.text("event_id") + " can't be registered now");
            }
            if (!has(presence, c.text("event_id"))) {
                presence.add(lesson.get("id"));
            }
            return obj("event_id", lesson.get("id"));
        }
        if (c.is("DELETE", "presence_registration")) {
            if (!has(presence, c.text("event_id"))) {
                throw new Fail(404, "no presence registered for lesson " + c.text("event_id"));
            }
            remove(presence, c.text("event_id"));
            return obj("event_id", c.object().get("event_id"));
        }
        if (c.is("GET", "dynamic_content")) {
            return pages(c);
        }
        throw new Fail(404, "Explorer has no " + c.method + " " + c.path);
    }

    /**
     * Logs a student in with username and password, or a parent with the student number and the
     * security code of one of that student's parent-access devices.
     */
    private JsonObject login(Call c, boolean parent) {
        String auth = c.header("Authorization").isEmpty() ? c.text("value") : c.header("Authorization");
        if (!auth.startsWith("Basic ")) {
            throw new Fail(401, "Basic authorization is needed");
        }
        String[] credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        for (JsonObject person : list(arr(data, "people"))) {
            JsonObject device = null;
            if (parent) {
                device = credentials.length < 2 || !credentials[0].equals(str(person, "student_number")) ? null
                        : find(arr(person, "external_devices"), "security_token", credentials[1]);
                if (device == null) {
                    continue;
                }
            } else if (credentials.length < 2 || !credentials[0].equals(str(person, "username")) || !credentials[1].equals(str(person, "password"))) {
                continue;
            }
            JsonArray visibility = new JsonArray();
            visibility.add("parent");
            JsonObject session = obj("user", person.get("username"), "visibility", parent ? visibility : person.get("visibility"));
            if (device != null) {
                session.add("device", device.get("id"));
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, session);
            return obj("user_id", person.get("id"), "access_token", token, "visibility", session.get("visibility"));
        }
        throw new Fail(401, "wrong credentials");
    }

    /**
     * The person whose session the accessToken names; a parent's session ends with its device.
     */
    private JsonObject user(Call c) {
        JsonObject session = sessions.get(c.header("accessToken"));
        JsonObject person = session == null ? null : find(arr(data, "people"), "username", str(session, "user"));
        if (person == null || session.has("device") && find(arr(person, "external_devices"), "id", str(session, "device")) == null) {
            sessions.remove(c.header("accessToken"));
            throw new Fail(401, "bad or missing accessToken");
        }
        c.session = session;
        return person;
    }

    private void client(String server, String token) {
        if (!has(data.getAsJsonObject("client_tokens").getAsJsonArray(server), token)) {
            throw new Fail(403, "unknown " + server + " token");
        }
    }

    /**
     * The lessons that overlap start_date..end_date (epoch seconds) and pass the filter, by time.
     */
    private JsonArray lessons(Call c, Predicate<JsonObject> filter) {
        long from = c.number("start_date", Long.MIN_VALUE);
        long to = c.number("end_date", Long.MAX_VALUE);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject lesson : list(arr(data, "lessons"))) {
            if (seconds(lesson.get("end_date")) > from && seconds(lesson.get("start_date")) < to && filter.test(lesson)) {
                found.add(lesson);
            }
        }
        sort(found, "start_date", false);
        JsonArray list = new JsonArray();
        for (JsonObject lesson : page(c, found)) {
            JsonObject event = without(lesson, "rooms");
            JsonArray locations = new JsonArray();
            for (JsonElement name : arr(lesson, "rooms")) {
                JsonObject room = need(arr(data, "rooms"), "name", name.getAsString());
                JsonObject location = find(locations, "building", str(room, "building"));
                if (location == null) {
                    location = obj("building", room.get("building"), "address", room.get("address"), "city", room.get("city"), "rooms", new JsonArray());
                    locations.add(location);
                }
                location.getAsJsonArray("rooms").add(without(room, "building", "address", "city"));
            }
            event.add("locations", locations);
            list.add(event);
        }
        return list;
    }

    /**
     * Whether a lesson belongs to a timetable: a group's by its student sets, a teacher's by its
     * lecturers, a location's by its rooms.
     */
    private static boolean shows(JsonObject timetable, JsonObject lesson) {
        String type = str(timetable, "type");
        String field = type.equals("teacher") ? "lecturers" : type.equals("location") ? "rooms" : "student_sets";
        return has(arr(lesson, field), str(timetable, "name"));
    }

    /**
     * Whether a lesson is in a person's own timetable: in an enabled subscription, with its course
     * switched on and its type among the chosen options, if any.
     */
    private boolean inTimetableOf(JsonObject person, JsonObject lesson) {
        for (JsonObject subscription : list(arr(person, "subscriptions"))) {
            if (!bool(subscription, "enabled") || !shows(need(arr(data, "timetables"), "id", str(subscription, "timetable_id")), lesson)) {
                continue;
            }
            JsonObject child = find(arr(subscription, "child_subscriptions"), "name", str(lesson, "short_name"));
            JsonArray options = arr(subscription, "enabled_timetable_options");
            if ((child == null || bool(child, "enabled")) && (options.size() == 0 || find(options, "name", str(lesson, "type_name")) != null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Subscribes a person to a timetable, one child per course in it, or finds the subscription
     * there is; the options given (ids) replace the chosen ones. A subscription has its
     * timetable's id, as the app sends that id to ask for its options and to change them.
     */
    private JsonObject subscribe(JsonObject person, String timetableId, JsonArray optionIds) {
        JsonObject timetable = need(arr(data, "timetables"), "id", timetableId);
        JsonArray subscriptions = arr(person, "subscriptions");
        JsonObject subscription = find(subscriptions, "timetable_id", timetableId);
        if (subscription == null) {
            String id = timetableId;
            JsonArray children = new JsonArray();
            for (JsonObject lesson : list(arr(data, "lessons"))) {
                if (shows(timetable, lesson) && find(children, "name", str(lesson, "short_name")) == null) {
                    children.add(obj("id", id + "-" + (children.size() + 1), "name", lesson.get("short_name"), "enabled", true));
                }
            }
            subscription = obj("id", id, "name", timetable.get("name"), "timetable_id", timetableId, "enabled", true,
                    "removable", true, "child_subscriptions", children, "enabled_timetable_options", new JsonArray());
            subscriptions.add(subscription);
        }
        if (optionIds != null) {
            JsonArray options = new JsonArray();
            for (JsonElement id : optionIds) {
                options.add(need(arr(timetable, "options"), "id", id.getAsString()));
            }
            subscription.add("enabled_timetable_options", options);
        }
        return subscription;
    }

    private JsonObject searchResult(JsonObject timetable) {
        JsonObject room = str(timetable, "type").equals("location") ? find(arr(data, "rooms"), "name", str(timetable, "name")) : null;
        return obj("id", timetable.get("id"), "name", timetable.get("name"), "has_timetable_options", arr(timetable, "options").size() > 0,
                "capacity", room == null ? null : room.get("capacity"));
    }

    private static JsonObject calendarItem(JsonObject event, JsonArray registered) {
        JsonObject item = without(event);
        item.addProperty("is_registered", has(registered, str(event, "id")));
        return item;
    }

    /**
     * An exam with the person's status: registered (3), closed with a reason (1), open (2) or
     * none (0).
     */
    private static JsonObject exam(JsonObject exam, JsonArray mine) {
        int code = has(mine, str(exam, "id")) ? 3 : !str(exam, "reason").isEmpty() ? 1
                : current(exam, "start_date_registration", "end_date_registration") ? 2 : 0;
        JsonObject item = without(exam);
        item.add("status", obj("code", code, "name", EXAM_STATUS[code]));
        return item;
    }

    private static boolean same(Call c, String param, JsonObject item, String key) {
        return c.param(param).isEmpty() || c.param(param).equals(resolve(str(item, key)));
    }

    private static long attribute(JsonObject module, String key) {
        String value = str(module.getAsJsonObject("attributes"), key);
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }

    //endregion

    //region Data

    /**
     * Repeats the lessons that name "weeks" in each of those weeks, opens the ready sessions of
     * test environments and makes the subscriptions that the people's data names by timetable only.
     */
    private void prepare() {
        JsonArray lessons = new JsonArray();
        for (JsonObject lesson : list(arr(data, "lessons"))) {
            if (!lesson.has("weeks")) {
                lessons.add(lesson);
                continue;
            }
            for (JsonElement week : lesson.getAsJsonArray("weeks")) {
                JsonObject copy = without(lesson, "weeks");
                copy.addProperty("id", lesson.get("id").getAsInt() * 100 + 50 + week.getAsInt());
                copy.addProperty("start_date", shift(str(lesson, "start_date"), week.getAsInt()));
                copy.addProperty("end_date", shift(str(lesson, "end_date"), week.getAsInt()));
                lessons.add(copy);
            }
        }
        data.add("lessons", lessons);
        for (Map.Entry<String, JsonElement> ready : data.getAsJsonObject("sessions").entrySet()) {
            JsonObject person = need(arr(data, "people"), "username", ready.getValue().getAsString());
            sessions.put(ready.getKey(), obj("user", person.get("username"), "visibility", person.get("visibility")));
        }
        for (JsonObject person : list(arr(data, "people"))) {
            List<JsonObject> seeds = list(arr(person, "subscriptions"));
            person.add("subscriptions", new JsonArray());
            for (JsonObject seed : seeds) {
                JsonObject subscription = subscribe(person, str(seed, "timetable_id"), null);
                for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                    subscription.add(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private static String shift(String relative, int weeks) {
        Matcher m = RELATIVE.matcher(relative);
        if (!m.matches() || m.group(2).equals("m")) {
            return relative;
        }
        return "@" + (Integer.parseInt(m.group(1)) + 7 * weeks) + relative.substring(m.end(1));
    }

    /**
     * A copy for the response: relative dates made absolute, texts in the request's language and
     * {base} made this server's address.
     */
    private JsonElement out(JsonElement element, String lang) {
        if (element == null) {
            return JsonNull.INSTANCE;
        }
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(out(item, lang));
            }
            return array;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.size() == 2 && object.has("nl") && object.has("en")) {
                return out(object.get(lang), lang);
            }
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                copy.add(entry.getKey(), out(entry.getValue(), lang));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(resolve(element.getAsString()).replace("{base}", base()));
        }
        return element;
    }

    /**
     * A test's statistics from its number of participants per mark: the participants, the mean
     * and the lowest mark of the best fifth (top20), to one decimal. A mark that is no number
     * (such as V or O) counts as a participant only.
     */
    private static JsonObject statistics(JsonObject distribution) {
        List<double[]> marks = new ArrayList<>();
        int participants = 0, counted = 0;
        double sum = 0;
        for (Map.Entry<String, JsonElement> entry : distribution.entrySet()) {
            int count = entry.getValue().getAsInt();
            participants += count;
            try {
                double mark = Double.parseDouble(entry.getKey().replace(',', '.'));
                marks.add(new double[]{mark, count});
                sum += mark * count;
                counted += count;
            } catch (NumberFormatException e) {
                // Counted as a participant only.
            }
        }
        JsonObject detail = obj("total_participants", participants, "distribution", distribution);
        if (counted > 0) {
            marks.sort(Comparator.comparingDouble(mark -> -mark[0]));
            double best = 0;
            for (double[] mark : marks) {
                best += mark[1];
                if (best >= counted / 5.0) {
                    detail.addProperty("top20", mark[0]);
                    break;
                }
            }
            detail.addProperty("mean", Math.round(sum / counted * 10) / 10.0);
        }
        return detail;
    }

    private static String resolve(String text) {
        return RELATIVE.matcher(text).matches() ? iso(when(text)) : text;
    }

    /**
     * A relative date (see the top of this file), an ISO date-time, "yyyy-MM-dd HH:mm:ss" or
     * "yyyy-MM-dd" (local time) as a time.
     */
    private static ZonedDateTime when(String text) {
        Matcher m = RELATIVE.matcher(text);
        if (m.matches()) {
            int n = Integer.parseInt(m.group(1));
            if (m.group(2).equals("m")) {
                return ZonedDateTime.now(clock()).plusMinutes(n).truncatedTo(ChronoUnit.MINUTES);
            }
            LocalDate day = m.group(2).equals("w") ? LocalDate.now(clock()).with(DayOfWeek.MONDAY) : LocalDate.now(clock());
            LocalTime time = m.group(3) == null ? LocalTime.MIDNIGHT : LocalTime.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
            return day.plusDays(n).atTime(time).atZone(ZoneId.systemDefault());
        }
        try {
            return ZonedDateTime.parse(text);
        } catch (DateTimeParseException e) {
            return text.length() > 10 ? LocalDateTime.parse(text, LOCAL).atZone(ZoneId.systemDefault())
                    : LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault());
        }
    }

    private static String iso(ZonedDateTime time) {
        return ISO.format(time.withZoneSameInstant(ZoneOffset.UTC));
    }

    private static long seconds(JsonElement date) {
        return date == null || date.isJsonNull() || date.getAsString().isEmpty() ? 0 : when(date.getAsString()).toEpochSecond();
    }

    private static long now() {
        return clock().millis() / 1000;
    }

    /**
     * The machine's clock in its time zone, shifted as a test set it.
     */
    private static Clock clock() {
        return Clock.offset(Clock.systemDefaultZone(), clockShift);
    }

    /**
     * Whether now lies between the item's start and end dates; a missing or empty one is open.
     */
    private static boolean current(JsonObject item, String start, String end) {
        return (str(item, start).isEmpty() || seconds(item.get(start)) <= now()) && (str(item, end).isEmpty() || seconds(item.get(end)) >= now());
    }

    private static void sort(List<JsonObject> items, String dateKey, boolean newestFirst) {
        Comparator<JsonObject> byDate = Comparator.comparingLong(item -> seconds(item.get(dateKey)));
        items.sort(newestFirst ? byDate.reversed() : byDate);
    }

    /**
     * The part that index (offset) and count or limit ask for.
     */
    private static <T> List<T> page(Call c, List<T> all) {
        int from = (int) Math.min(c.number("index", 0), all.size());
        long count = c.number("count", c.number("limit", all.size()));
        return all.subList(from, (int) Math.min(all.size(), from + Math.max(0, count)));
    }

    /**
     * The array under key, added to the object if it has none.
     */
    private static JsonArray arr(JsonObject object, String key) {
        if (!object.has(key) || !object.get(key).isJsonArray()) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : array) {
            objects.add(element.getAsJsonObject());
        }
        return objects;
    }

    private static JsonArray array(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(object);
        }
        return array;
    }

    private static List<String> strings(JsonArray array) {
        List<String> strings = new ArrayList<>();
        for (JsonElement element : array) {
            strings.add(element.getAsString());
        }
        return strings;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static boolean bool(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }

    private static boolean has(JsonArray array, String value) {
        return array != null && strings(array).contains(value);
    }

    private static void remove(JsonArray array, String value) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).getAsString().equals(value)) {
                array.remove(i);
            }
        }
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.isJsonObject() && str(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject need(JsonArray array, String key, String value) {
        JsonObject found = find(array, key, value);
        if (found == null) {
            throw new Fail(404, "no item with " + key + " " + value);
        }
        return found;
    }

    /**
     * A shallow copy without the given keys.
     */
    private static JsonObject without(JsonObject object, String... keys) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            copy.add(entry.getKey(), entry.getValue());
        }
        for (String key : keys) {
            copy.remove(key);
        }
        return copy;
    }

    /**
     * An object of key, value pairs; values are JSON, strings, numbers, booleans or null.
     */
    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value
                    : value instanceof String ? new JsonPrimitive((String) value)
                    : value instanceof Number ? new JsonPrimitive((Number) value)
                    : value instanceof Boolean ? new JsonPrimitive((Boolean) value) : JsonNull.INSTANCE);
        }
        return object;
    }

    //endregion
}
