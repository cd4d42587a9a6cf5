/*
 * One handler serves every route, picked by path suffix, and sends each body as UTF-8 with its
 * byte length; a RuntimeException from bad input, such as a missing parameter or an unparsable
 * number, becomes a 400 carrying its message. Type 1 adds keys to a shared concurrent set that /me
 * checks, so /me is refused until that app id has asked in the same process. The server listens on
 * loopback only, and port 0 takes a free port that getPort reports.
 */
package com.weather.th3zizo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the weather proxy, the IP lookup and the more-apps service, which cannot be had
 * here. JDK only: `java stubs/server/ApiServer.java [port]`, or started in-process by the tests.
 * - /api.php?param=Base64(query): the proxy. The query is "version=1&type=N&app_id=..&request=URL";
 *   type 1 answers an IP-lookup key for the app id, 2 a forecast for "lat,lng", 5 the hours of the
 *   day of "lat,lng,time", 4 geocoding by "latlng=" (nearest city) or "address=" (name match).
 *   Replies are Base64 (URL alphabet) of UTF-8, as the app encodes its query.
 * - /me?auth=KEY: the place this machine is (setting weather.here, a city name), for a key that
 *   type 1 gave out; any other key is refused.
 * - /moreapps?id=ID: {"moreapp": the store page of that developer}.
 * - /radar.html?lat&lon&layer&width&height: a plain radar page of that place and layer, whose
 *   setLayer(type, title) switches the layer.
 * Places come from the app's Famous_Cities asset; the forecast is a plain deterministic model of
 * position and time, in the Dark Sky form (°F, mph, inches, mbar, times in seconds).
 */
public class ApiServer {

    private static final String CITIES = "src/main/assets/Famous_Cities";
    private final HttpServer server;
    private final List<String[]> cities = new ArrayList<>();
    private final String here;
    private final Set<String> keys = ConcurrentHashMap.newKeySet();

    public ApiServer(int port, String here) throws IOException {
        this.here = here;
        for (String line : Files.readAllLines(findCities(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split(";");
            if (parts.length == 4) {
                cities.add(parts);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                System.getProperty("weather.here", "London"));
        System.out.println("ApiServer on http://127.0.0.1:" + server.getPort() + "/");
    }

    private static Path findCities() {
        Path path = Paths.get(CITIES);
        return Files.exists(path) ? path : Paths.get("..", CITIES);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        int status = 200;
        String body;
        try {
            if (path.endsWith("/api.php")) {
                String decoded = new String(Base64.getUrlDecoder().decode(param(query, "param")), StandardCharsets.UTF_8);
                body = Base64.getUrlEncoder().encodeToString(proxy(decoded).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/me")) {
                String key = param(query, "auth");
                if (key == null || !keys.contains(key)) {
                    status = 401;
                    body = "{\"error\":\"invalid auth key\"}";
                } else {
                    String[] city = findByName(here);
                    body = String.format(Locale.US, "{\"city\":\"%s\",\"country\":\"%s\",\"country_code\":\"%s\","
                                    + "\"latitude\":%s,\"longitude\":%s}", city[0], city[1],
                            city[1].substring(0, 2).toUpperCase(Locale.US), city[2], city[3]);
                }
            } else if (path.endsWith("/radar.html")) {
                body = "<html><body><h3 id=\"layer\">" + param(query, "layer") + "</h3><p>" + param(query, "lat") + ", "
                        + param(query, "lon") + "</p><script>function setLayer(type, title) {"
                        + " document.getElementById('layer').textContent = title; }</script></body></html>";
            } else if (path.endsWith("/moreapps")) {
                body = "{\"moreapp\":\"https://play.google.com/store/apps/developer?id=" + param(query, "id") + "\"}";
            } else {
                status = 404;
                body = "not found";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = String.valueOf(e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private String proxy(String query) {
        String type = param(query, "type");
        int start = query.indexOf("request=") + "request=".length();
        int end = query.indexOf("&key=", start);
        String request = query.substring(start, end < 0 ? query.length() : end);
        String last = request.substring(request.lastIndexOf('/') + 1);
        switch (type) {
            case "1":
                return issueKey(param(query, "app_id"));
            case "2": {
                String[] at = last.split(",");
                return forecast(Double.parseDouble(at[0]), Double.parseDouble(at[1]), System.currentTimeMillis() / 1000, false);
            }
            case "5": {
                String[] at = last.split(",");
                return forecast(Double.parseDouble(at[0]), Double.parseDouble(at[1]), Long.parseLong(at[2]), true);
            }
            case "4":
                return geocode(request.substring(request.indexOf('?') + 1));
            default:
                throw new IllegalArgumentException("unknown type " + type);
        }
    }

    private String issueKey(String appId) {
        String key = "key" + Integer.toHexString(String.valueOf(appId).hashCode());
        keys.add(key);
        return key;
    }

    private String[] findByName(String name) {
        for (String[] city : cities) {
            if (city[0].equalsIgnoreCase(name.trim())) {
                return city;
            }
        }
        for (String[] city : cities) {
            if (city[0].toLowerCase(Locale.US).contains(name.trim().toLowerCase(Locale.US))) {
                return city;
            }
        }
        return null;
    }

    private String geocode(String request) {
        String[] city = null;
        String latlng = param(request, "latlng");
        if (latlng != null) {
            double lat = Double.parseDouble(latlng.split(",")[0]);
            double lng = Double.parseDouble(latlng.split(",")[1]);
            double best = Double.MAX_VALUE;
            for (String[] c : cities) {
                double d = Math.pow(lat - Double.parseDouble(c[2]), 2) + Math.pow(lng - Double.parseDouble(c[3]), 2);
                if (d < best) {
                    best = d;
                    city = c;
                }
            }
        } else {
            String address = param(request, "address");
            city = address == null || address.trim().isEmpty() ? null : findByName(address);
        }
        if (city == null) {
            return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        }
        // Each result holds only formatted_address and geometry.location, while Google's geocoding
        // results also carry address_components, place_id, types and a viewport.
        return "{\"results\":[{\"formatted_address\":\"" + city[0] + ", " + city[1] + "\",\"geometry\":{\"location\":"
                + "{\"lat\":" + city[2] + ",\"lng\":" + city[3] + "}}}],\"status\":\"OK\"}";
    }

    /**
     * The forecast from time on (the next 49 hours and 8 days), or with dayOnly the 24 hours and
     * the one day that start at the local midnight of time.
     */
    public static String forecast(double lat, double lng, long time, boolean dayOnly) {
        int offset = (int) Math.round(lng / 15);
        long midnight = Math.floorDiv(time + offset * 3600L, 86400) * 86400 - offset * 3600L;
        long firstHour = dayOnly ? midnight : time - Math.floorMod(time, 3600);
        StringBuilder json = new StringBuilder();
        // timezone is an Etc/GMT zone from longitude alone, signed the tz database way round
        // (Etc/GMT-2 is two hours ahead of UTC); Dark Sky names a region zone and gives an offset
        // that follows daylight saving.
        json.append(String.format(Locale.US, "{\"latitude\":%.4f,\"longitude\":%.4f,\"timezone\":\"Etc/GMT%s%d\",\"offset\":%d,",
                lat, lng, offset > 0 ? "-" : "+", Math.abs(offset), offset));
        // For a day request currently is local noon, while Dark Sky's time machine reports
        // currently at the requested time.
        json.append("\"currently\":").append(point(lat, lng, dayOnly ? midnight + 12 * 3600 : time, offset, false)).append(",");
        json.append("\"hourly\":{\"data\":[");
        for (int h = 0; h < (dayOnly ? 24 : 49); h++) {
            json.append(h > 0 ? "," : "").append(point(lat, lng, firstHour + h * 3600L, offset, false));
        }
        json.append("]},\"daily\":{\"data\":[");
        for (int d = 0; d < (dayOnly ? 1 : 8); d++) {
            json.append(d > 0 ? "," : "").append(point(lat, lng, midnight + d * 86400L, offset, true));
        }
        // Dark Sky also sends a flags block, and minutely where it has it; neither is built here.
        return json.append("]}}").toString();
    }

    private static String point(double lat, double lng, long time, int offset, boolean day) {
        double dayOfYear = Math.floorMod(time / 86400, 365);
        double localHour = Math.floorMod(time + offset * 3600L, 86400) / 3600.0;
        double season = Math.cos(2 * Math.PI * (dayOfYear - 196) / 365) * Math.signum(lat) * Math.min(1, Math.abs(lat) / 45);
        double mean = 82 - 0.75 * Math.abs(lat) + 14 * season;
        double swing = 7 * Math.sin(2 * Math.PI * (localHour - 9) / 24);
        long dayIndex = Math.floorDiv(time + offset * 3600L, 86400);
        double cloud = 0.5 + 0.5 * Math.sin(dayIndex * 1.3 + lat * 0.7 + lng * 0.3 + localHour / 12);
        double precipProbability = Math.max(0, Math.min(1, (cloud - 0.6) * 2.5));
        double temperature = mean + (day ? 0 : swing);
        boolean night = !day && (localHour < 6 || localHour >= 18);
        String icon = precipProbability > 0.5 ? (temperature < 32 ? "snow" : "rain")
                : cloud > 0.8 ? "cloudy" : cloud > 0.45 ? (night ? "partly-cloudy-night" : "partly-cloudy-day")
                : night ? "clear-night" : "clear-day";
        String summary = icon.startsWith("partly") ? "Partly Cloudy" : icon.startsWith("clear") ? "Clear"
                : icon.equals("cloudy") ? "Overcast" : icon.equals("snow") ? "Snow" : "Rain";
        StringBuilder json = new StringBuilder(String.format(Locale.US,
                "{\"time\":%d,\"summary\":\"%s\",\"icon\":\"%s\",\"precipIntensity\":%.4f,\"precipProbability\":%.2f,",
                time, summary, icon, precipProbability * 0.08, precipProbability));
        if (precipProbability > 0) {
            json.append("\"precipType\":\"").append(temperature < 32 ? "snow" : "rain").append("\",");
        }
        json.append(String.format(Locale.US, "\"dewPoint\":%.2f,\"humidity\":%.2f,\"pressure\":%.1f,\"windSpeed\":%.2f,"
                        + "\"windBearing\":%d,\"cloudCover\":%.2f,\"uvIndex\":%d,\"ozone\":%.1f,",
                temperature - 10 - 10 * (1 - cloud), 0.4 + 0.5 * cloud, 1013 - 12 * (cloud - 0.5), 4 + 10 * cloud,
                (int) Math.floorMod((long) (dayIndex * 47 + lng), 360), cloud, night ? 0 : (int) Math.round(9 * (1 - cloud)), 300 + 20 * season));
        if (day) {
            double daylight = 12 + 4 * season;
            double moon = ((time / 86400.0 - 10962.8) / 29.530588) % 1;
            // Daily points lack Dark Sky's temperatureHigh, temperatureLow and
            // apparentTemperatureMin.
            json.append(String.format(Locale.US, "\"sunriseTime\":%d,\"sunsetTime\":%d,\"moonPhase\":%.2f,"
                            + "\"temperatureMax\":%.2f,\"temperatureMin\":%.2f,\"apparentTemperatureMax\":%.2f}",
                    time + (long) ((12 - daylight / 2) * 3600), time + (long) ((12 + daylight / 2) * 3600),
                    moon < 0 ? moon + 1 : moon, mean + 7, mean - 7, mean + 6));
        } else {
            json.append(String.format(Locale.US, "\"temperature\":%.2f,\"apparentTemperature\":%.2f}", temperature, temperature - 1));
        }
        return json.toString();
    }
}
