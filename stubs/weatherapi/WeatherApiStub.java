/*
 * Stand-in for the weather HTTP API that the app calls, serving its five paths on 127.0.0.1 from
 * cities.json; for tests and the start command.
 *
 * Every request must carry timestamp, apikey and signature query parameters, where signature is
 * the lowercase hex HmacSHA256 of (first path segment + timestamp) keyed with the API key. The key
 * must equal the one given to start(). Otherwise the answer is 401. The timestamp's age is not
 * checked.
 */
package weatherapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class WeatherApiStub {
    private static final String DATA_FILE = "stubs/weatherapi/cities.json";
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final int FORECAST_DAYS = 10;

    private static final Pattern SEARCH = Pattern.compile("/locations/v1/cities/search\\.json");
    private static final Pattern GEO = Pattern.compile("/locations/v1/cities/geoposition/search\\.json");
    private static final Pattern CURRENT = Pattern.compile("/currentconditions/v1/([^/]+)");
    private static final Pattern FORECAST = Pattern.compile("/forecasts/v1/daily/10day/([^/]+)");
    private static final Pattern ALERTS = Pattern.compile("/alerts/v1/([^/]+)");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String apiKey;
    private final List<City> cities;
    private final HttpServer server;
    private final ExecutorService executor;

    private WeatherApiStub(String apiKey, List<City> cities) throws IOException {
        this.apiKey = apiKey;
        this.cities = cities;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "weather-api-stub");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Loads stubs/weatherapi/cities.json (relative to the working directory) and serves on a free port. */
    public static WeatherApiStub start(String apiKey) throws IOException {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("apiKey must not be empty");
        }
        Data data;
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        if (data == null || data.cities == null) {
            throw new IOException("no cities in " + DATA_FILE);
        }
        WeatherApiStub stub = new WeatherApiStub(apiKey, data.cities);
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private record Reply(int status, JsonElement body) {
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Reply reply;
            try {
                reply = authorized(path, query) ? route(path, query)
                        : error(401, "Unauthorized", "missing or invalid apikey or signature");
            } catch (RuntimeException e) {
                reply = error(500, "ServerError", String.valueOf(e.getMessage()));
            }
            byte[] bytes = gson.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status(), bytes.length);
            exchange.getResponseBody().write(bytes);
        }
    }

    private Reply route(String path, Map<String, String> query) {
        Matcher m;
        if (SEARCH.matcher(path).matches()) {
            String q = query.get("q");
            if (q == null) {
                return error(400, "BadRequest", "q is required");
            }
            JsonArray found = new JsonArray();
            for (City city : cities) {
                if (!q.isBlank() && city.name.contains(q.trim())) {
                    found.add(location(city));
                }
            }
            return new Reply(200, found);
        }
        if (GEO.matcher(path).matches()) {
            double[] latLon = parseLatLon(query.get("q"));
            return latLon == null ? error(400, "BadRequest", "q must be \"latitude,longitude\"")
                    : new Reply(200, location(nearest(latLon[0], latLon[1])));
        }
        if ((m = ALERTS.matcher(path)).matches()) {
            City city = find(m.group(1));
            JsonArray body = new JsonArray();
            if (city != null && city.alerts != null) {
                city.alerts.forEach(a -> body.add(alert(a)));
            }
            return new Reply(200, body);
        }
        boolean current = (m = CURRENT.matcher(path)).matches();
        if (current || (m = FORECAST.matcher(path)).matches()) {
            City city = find(m.group(1));
            if (city == null) {
                return error(404, "NotFound", "unknown location key " + m.group(1));
            }
            if (!current) {
                return new Reply(200, forecast(city));
            }
            JsonArray body = new JsonArray();
            body.add(current(city));
            return new Reply(200, body);
        }
        return error(404, "NotFound", "no such path");
    }

    // --- auth ---

    private boolean authorized(String path, Map<String, String> query) {
        String timestamp = query.get("timestamp");
        String key = query.get("apikey");
        String signature = query.get("signature");
        if (timestamp == null || key == null || signature == null || !key.equals(apiKey)) {
            return false;
        }
        String trimmed = path.startsWith("/") ? path.substring(1) : path;
        int slash = trimmed.indexOf('/');
        String apiType = slash < 0 ? trimmed : trimmed.substring(0, slash);
        byte[] expected = hmacHex(apiKey, apiType + timestamp).getBytes(StandardCharsets.UTF_8);
        return MessageDigest.isEqual(expected, signature.getBytes(StandardCharsets.UTF_8));
    }

    private static String hmacHex(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 is unavailable", e);
        }
    }

    // --- lookups ---

    private City find(String key) {
        return cities.stream().filter(c -> c.key.equals(key)).findFirst().orElse(null);
    }

    /** Nearest city by equirectangular distance (longitude scaled by the cosine of latitude). */
    private City nearest(double lat, double lon) {
        return cities.stream().min(Comparator.comparingDouble(c -> {
            double dLat = c.latitude - lat;
            double dLon = (c.longitude - lon) * Math.cos(Math.toRadians((c.latitude + lat) / 2));
            return dLat * dLat + dLon * dLon;
        })).orElseThrow();
    }

    /** Parses "lat,lon"; null when malformed or out of range. */
    private static double[] parseLatLon(String q) {
        String[] parts = q == null ? new String[0] : q.split(",", -1);
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lon = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 ? new double[] {lat, lon} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // --- bodies ---

    /** Builds a JSON object from name/value pairs; values are JsonElements, numbers or strings. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonObject metric(double value, String unit) {
        return obj("Metric", obj("Value", value, "Unit", unit));
    }

    private static JsonObject location(City city) {
        return obj("Key", city.key, "LocalizedName", city.name,
                "AdministrativeArea", obj("LocalizedName", city.province),
                "Country", obj("LocalizedName", city.country),
                "GeoPosition", obj("Latitude", city.latitude, "Longitude", city.longitude));
    }

    private static JsonObject current(City city) {
        Current c = city.current;
        ZonedDateTime observed = ZonedDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        return obj("LocalObservationDateTime", observed.format(TIME_FORMAT),
                "WeatherText", c.text, "WeatherIcon", c.icon,
                "Temperature", metric(c.temperature, "C"),
                "RealFeelTemperature", metric(c.realFeel, "C"),
                "RelativeHumidity", c.humidity,
                "Wind", obj("Direction", obj("Localized", c.windDirection), "Speed", metric(c.windSpeed, "km/h")),
                "UVIndex", c.uvIndex, "UVIndexText", c.uvText,
                "Pressure", metric(c.pressure, "mb"),
                "Visibility", metric(c.visibility, "km"),
                "Precip1hr", metric(c.precip1h, "mm"));
    }

    /** Ten consecutive days from today on this machine's clock, cycling through the city's figures. */
    private static JsonObject forecast(City city) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        JsonArray days = new JsonArray();
        for (int i = 0; i < FORECAST_DAYS; i++) {
            Day d = city.forecast.get(i % city.forecast.size());
            ZonedDateTime date = today.plusDays(i).atTime(7, 0).atZone(zone);
            days.add(obj("Date", date.format(TIME_FORMAT),
                    "Temperature", obj("Minimum", obj("Value", d.min, "Unit", "C"),
                            "Maximum", obj("Value", d.max, "Unit", "C")),
                    "Day", obj("Icon", d.icon, "IconPhrase", d.phrase)));
        }
        return obj("DailyForecasts", days);
    }

    private static JsonObject alert(Alert a) {
        JsonArray areas = new JsonArray();
        areas.add(obj("Text", a.areaText, "Summary", a.areaSummary));
        return obj("Color", obj("Hex", a.color), "Description", obj("Localized", a.description),
                "Type", a.type, "Source", a.source, "Area", areas);
    }

    private static Reply error(int status, String code, String message) {
        return new Reply(status, obj("Code", code, "Message", message));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // A malformed escape leaves the parameter out.
            }
        }
        return params;
    }

    // --- data file model (field names as in cities.json) ---

    private static final class Data {
        List<City> cities;
    }

    private static final class City {
        String key, name, province, country;
        double latitude, longitude;
        Current current;
        List<Day> forecast;
        List<Alert> alerts;
    }

    private static final class Current {
        String text, windDirection, uvText;
        int icon, humidity, uvIndex;
        double temperature, realFeel, windSpeed, pressure, visibility, precip1h;
    }

    private static final class Day {
        int icon;
        String phrase;
        double min, max;
    }

    private static final class Alert {
        String color, type, description, source, areaText, areaSummary;
    }
}
