/*
 * Stands in for the app's PHP server (G.serverUrl, ".../robottest/v3") in tests: an HTTPS server on
 * localhost that answers the same GET endpoints with the same JSON shapes. Users (sign-up minute,
 * profile, weight history) live in memory for one run; menus, daily messages, the FAQ and the
 * exercise plans come from /diet-content.json on the classpath. The certificate is /localhost.p12
 * (password "changeit"), which the test JVM also uses as its trust store.
 */
package com.zalletia.diet.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DietServer {

    private static final String ROOT = "/robottest/v3";
    private static final int DAYS = 169;
    private static final String[] MEALS =
            {"Breakfast", "First Snack", "Lunch", "Second Snack", "Dinner", "Third Snack"};
    private static final String[] PROFILE =
            {"height", "year", "weight", "sex", "activity", "global", "hand"};
    private static final Pattern PHOTO = Pattern.compile(ROOT + "/photos/(\\d{1,3})_(\\d{1,3})\\.png");
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final Map<String, Object> content;
    private final Map<String, Long> signUpMinutes = new HashMap<>();
    private final Map<String, Map<String, String>> profiles = new HashMap<>();
    private final Map<String, List<Weight>> weights = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer server;
    private ExecutorService executor;

    private record Weight(String date, String kg) {}

    @SuppressWarnings("unchecked")
    public DietServer() {
        try (InputStream in = resource("/diet-content.json")) {
            content = (Map<String, Object>) new Json(new String(in.readAllBytes(), StandardCharsets.UTF_8)).value();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Binds a free port on 127.0.0.1 and starts serving; returns the port. */
    public int start() throws IOException {
        try (InputStream in = resource("/localhost.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot set up TLS", e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "https://localhost:PORT/robottest/v3", the value to put in G.serverUrl. */
    public String baseUrl() {
        return "https://localhost:" + port() + ROOT;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Every request received so far, as raw path plus "?" and raw query when there is one. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Sets a user's sign-up time (minutes since the epoch), as register.php would have. */
    public synchronized void setSignUpMinute(String mobile, long minute) {
        signUpMinutes.put(mobile, minute);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        try (exchange) {
            Matcher photo = PHOTO.matcher(path);
            if (!exchange.getRequestMethod().equals("GET")) {
                send(exchange, 405, "GET only");
            } else if (photo.matches()) {
                byte[] png = photo(Integer.parseInt(photo.group(1)), Integer.parseInt(photo.group(2)));
                if (png == null) {
                    send(exchange, 404, "no such photo: " + path);
                } else {
                    send(exchange, 200, "image/png", png);
                }
            } else {
                String body = path.startsWith(ROOT + "/") ? answer(path.substring(ROOT.length() + 1), params(query)) : null;
                send(exchange, body == null ? 404 : 200, body == null ? "not found: " + path : body);
            }
        }
    }

    /** JSON when the body is an array, else plain text (UpdateWeight.php's "0", errors). */
    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        String type = body.startsWith("[") ? "application/json" : "text/plain";
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    // ---- endpoints: each returns the body, or null for 404 ----

    private synchronized String answer(String endpoint, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        switch (endpoint) {
            case "register.php":
                signUpMinutes.putIfAbsent(mobile, System.currentTimeMillis() / 60000);
                return array(object("exists", profiles.containsKey(mobile) ? "1" : "0"));
            case "saveInfo.php": {
                Map<String, String> profile = new LinkedHashMap<>();
                for (String key : PROFILE) {
                    profile.put(key, p.getOrDefault(key, ""));
                }
                profiles.put(mobile, profile);
                signUpMinutes.putIfAbsent(mobile, System.currentTimeMillis() / 60000);
                return array(object("result", "1"));
            }
            case "loadInfo.php": {
                Map<String, String> profile = profiles.get(mobile);
                return profile == null ? "[]" : array(object(profile));
            }
            case "changeInfo.php":
                return array(object("result", profiles.remove(mobile) != null ? "1" : "0"));
            case "howHoure.php": {
                Long minute = signUpMinutes.get(mobile);
                return minute == null ? "[]" : array(object("timeHouer", minute.toString()));
            }
            case "service.php":
                return diet(p.getOrDefault("tblName", ""));
            case "downContent.php":
                return messages(p.getOrDefault("tblName", ""));
            case "getFaq.php":
                return array(object("faq_question", (String) content.get("faq")));
            case "narmesh1.php":
                return exercise(p.getOrDefault("type", ""));
            case "UpdateWeight.php":
                return updateWeight(mobile, p.get("newweight"), p.get("updateTime"));
            case "notlow.php": {
                List<Weight> history = weights.getOrDefault(mobile, List.of());
                int n = history.size();
                boolean notLow = n < 2 || number(history.get(n - 1).kg()) >= number(history.get(n - 2).kg());
                return array(object("notlow", notLow ? "1" : "0"));
            }
            default:
                return null;
        }
    }

    /** tbl_dietN: 169 days, day d on the table's menu (d - 1) mod menus. */
    @SuppressWarnings("unchecked")
    private String diet(String table) {
        Map<String, Object> tables = (Map<String, Object>) content.get("tables");
        Map<String, Object> t = table.startsWith("tbl_diet") ? (Map<String, Object>) tables.get(table.substring(8)) : null;
        if (t == null) {
            return "[]";
        }
        List<List<String>> menus = (List<List<String>>) t.get("menus");
        List<String> days = new ArrayList<>();
        for (int day = 1; day <= DAYS; day++) {
            List<String> menu = menus.get((day - 1) % menus.size());
            String text = MEALS[0] + " : " + menu.get(0) + " (day " + day + ", " + t.get("kcal") + " kcal)";
            for (int i = 1; i < MEALS.length; i++) {
                text += " " + MEALS[i] + " : " + menu.get(i);
            }
            days.add(object("diet_day", String.valueOf(day), "diet_rejim", text));
        }
        return array(days);
    }

    /** tbl_payam: one message per day 0..168, cycling through the data file's messages. */
    @SuppressWarnings("unchecked")
    private String messages(String table) {
        if (!table.equals("tbl_payam")) {
            return "[]";
        }
        List<String> texts = (List<String>) content.get("messages");
        List<String> days = new ArrayList<>();
        for (int day = 0; day < DAYS; day++) {
            String text = "Day " + day + ": " + texts.get(day % texts.size());
            days.add(object("day", String.valueOf(day), "content", text));
        }
        return array(days);
    }

    /** Plan T (1..5): one item per step, each with its photo's address minus "https://". */
    @SuppressWarnings("unchecked")
    private String exercise(String type) {
        Map<String, Object> plan = plan(type);
        if (plan == null) {
            return "[]";
        }
        List<String> steps = (List<String>) plan.get("steps");
        String name = (String) plan.get("name");
        String photos = baseUrl().substring("https://".length()) + "/photos/" + type + "_";
        List<String> items = new ArrayList<>();
        for (int i = 1; i <= steps.size(); i++) {
            items.add(object("title", name + " " + i + "/" + steps.size() + ": " + steps.get(i - 1), "photo", photos + i + ".png"));
        }
        return array(items);
    }

    /** Exercise plan "1".."5" ({name, steps}), or null. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> plan(String type) {
        List<Map<String, Object>> plans = (List<Map<String, Object>>) content.get("exercises");
        int t = type.matches("\\d{1,3}") ? Integer.parseInt(type) : 0;
        return t >= 1 && t <= plans.size() ? plans.get(t - 1) : null;
    }

    /** newweight=0 (or absent) only reads; otherwise (updateTime, newweight) is appended first. */
    private String updateWeight(String mobile, String newWeight, String date) {
        List<Weight> history = weights.computeIfAbsent(mobile, m -> new ArrayList<>());
        if (newWeight != null && number(newWeight) != 0) {
            String day = date != null ? date : new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
            history.add(new Weight(day, newWeight));
        }
        if (history.isEmpty()) {
            return "0";
        }
        List<String> items = new ArrayList<>();
        for (Weight entry : history) {
            items.add(object("date", entry.date(), "weight", entry.kg()));
        }
        return array(items);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A 48x48 PNG in one colour that depends on the plan and the step; null for unknown ones. */
    private byte[] photo(int type, int step) throws IOException {
        Map<String, Object> plan = plan(String.valueOf(type));
        if (plan == null || step < 1 || step > ((List<?>) plan.get("steps")).size()) {
            return null;
        }
        int[] pixels = new int[48 * 48];
        Arrays.fill(pixels, Color.HSBtoRGB((type - 1) / 5f + step / 40f, 0.6f, 0.9f));
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 48, 48, pixels, 0, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- JSON ----

    private static InputStream resource(String name) throws IOException {
        InputStream in = DietServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name + " is not on the classpath");
        }
        return in;
    }

    private static String array(String... items) {
        return array(List.of(items));
    }

    private static String array(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    private static String object(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return object(map);
    }

    private static String object(Map<String, String> map) {
        List<String> fields = new ArrayList<>();
        map.forEach((k, v) -> fields.add(quote(k) + ":" + quote(v)));
        return "{" + String.join(",", fields) + "}";
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else {
                out.append(c == '\n' ? "\\n" : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return out.append('"').toString();
    }

    /** Just enough of a JSON reader for the data file: objects, arrays, strings, numbers as text. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            char c = next();
            if (c == '{' || c == '[') {
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                while (next() != (c == '{' ? '}' : ']')) {
                    i--;
                    if (c == '[') {
                        list.add(value());
                    } else if (value() instanceof String key && next() == ':') {
                        map.put(key, value());
                    } else {
                        throw new IllegalArgumentException("bad object member before offset " + i);
                    }
                    if (next() != ',') {
                        i--;
                    }
                }
                return c == '{' ? map : list;
            }
            if (c != '"') { // a number, kept as its text
                int start = i - 1;
                while (i < s.length() && "0123456789+-.eE".indexOf(s.charAt(i)) >= 0) {
                    i++;
                }
                return s.substring(start, i);
            }
            StringBuilder out = new StringBuilder();
            for (char d = s.charAt(i++); d != '"'; d = s.charAt(i++)) {
                if (d == '\\') {
                    d = s.charAt(i++);
                    if (d == 'u') {
                        d = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d; // and \" \\ \/
                    }
                }
                out.append(d);
            }
            return out.toString();
        }

        private char next() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i++);
        }
    }
}
