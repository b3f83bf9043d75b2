// Stand-in for the OpenWeatherMap 2.5 service, which these machines can't reach: a plain JDK HTTP
// server on loopback. Every answer is computed from the request, the city table cities.csv beside
// this file and the clock. Point OpenWeatherMapClient at it with the system property
// openweathermap.url set to baseUrl().
package openweathermap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers every request under /data/2.5/ by parsing the query string, choosing a table row by id
 * or by the nearest coordinates, and writing JSON built with String.format under the root locale;
 * find instead lists rows matching a name or lying nearest. Temperatures follow a cosine over the
 * local solar day around each row's reading, and icons switch between day and night at 6:00 and
 * 18:00 solar time. The table is loaded once in the constructor before the server starts, and is
 * only read after that.
 */
public final class StandInServer implements HttpHandler {
    private static final long HOUR = 3600;
    private static final long DAY = 24 * HOUR;

    /** One row of the table: a city and its readings. Blank wind readings stay null. */
    private static final class City {
        int id, humidity, clouds, conditionId;
        String name, country, conditionMain, icon;
        double lat, lon, temp, tempMin, tempMax, pressure;
        Double windSpeed, windDeg;
    }

    private final HttpServer server;
    private final List<City> cities = new ArrayList<>();

    private StandInServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("cities.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#") || line.trim().isEmpty()) continue;
                String[] f = line.split(",", -1);
                City c = new City();
                c.id = Integer.parseInt(f[0]);
                c.name = f[1];
                c.country = f[2];
                c.lat = Double.parseDouble(f[3]);
                c.lon = Double.parseDouble(f[4]);
                c.temp = Double.parseDouble(f[5]);
                c.tempMin = Double.parseDouble(f[6]);
                c.tempMax = Double.parseDouble(f[7]);
                c.humidity = Integer.parseInt(f[8]);
                c.pressure = Double.parseDouble(f[9]);
                c.windSpeed = f[10].isEmpty() ? null : Double.valueOf(f[10]);
                c.windDeg = f[11].isEmpty() ? null : Double.valueOf(f[11]);
                c.clouds = Integer.parseInt(f[12]);
                c.conditionId = Integer.parseInt(f[13]);
                c.conditionMain = f[14];
                c.icon = f[15];
                cities.add(c);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/", this);
        server.start();
    }

    /** Starts a server on a free loopback port. */
    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    /** The address to give openweathermap.url, ending in a slash. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/data/2.5/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Only id, lat, lon, q, type and cnt are read. appid, units and lang are ignored, so a
        // missing key gives no 401 as it does from the real service. Readings come back exactly as
        // stored in the table whatever units asks for, where the real service defaults to Kelvin.
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath().substring("/data/2.5/".length());
        long now = System.currentTimeMillis() / 1000;
        int status = 200;
        String body;
        if (path.equals("find")) {
            body = find(q);
        } else {
            // The real weather and forecast endpoints also accept q with a city name. Here only
            // id, or lat with lon, selects a city, and any other request gets the 404.
            City city = q.containsKey("id") ? byId(q.get("id")) : q.containsKey("lat") && q.containsKey("lon")
                    ? nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))) : null;
            if (city == null) {
                status = 404;
                body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
            } else if (path.equals("weather")) {
                body = current(city, now);
            } else if (path.equals("forecast")) {
                body = hourly(city, now);
            } else if (path.equals("forecast/daily")) {
                body = daily(city, now, q.containsKey("cnt") ? Math.min(16, Integer.parseInt(q.get("cnt"))) : 7);
            } else {
                status = 404;
                body = "{\"cod\":\"404\",\"message\":\"Internal error\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private City byId(String id) {
        for (City c : cities) {
            if (String.valueOf(c.id).equals(id)) return c;
        }
        return null;
    }

    private City nearest(double lat, double lon) {
        return nearestFirst(lat, lon).get(0);
    }

    private List<City> nearestFirst(final double lat, final double lon) {
        List<City> sorted = new ArrayList<>(cities);
        sorted.sort(Comparator.comparingDouble(c -> {
            double dLat = c.lat - lat, dLon = (c.lon - lon) * Math.cos(Math.toRadians(lat));
            return dLat * dLat + dLon * dLon;
        }));
        return sorted;
    }

    /** Cities whose name contains (like) or equals (accurate) q, ignoring case; or the cnt nearest. */
    private String find(Map<String, String> q) {
        List<City> found = new ArrayList<>();
        if (q.containsKey("q")) {
            String name = q.get("q").trim().toLowerCase(Locale.ROOT);
            boolean like = "like".equals(q.get("type"));
            for (City c : cities) {
                String n = c.name.toLowerCase(Locale.ROOT);
                if (like ? n.contains(name) : n.equals(name)) found.add(c);
            }
        } else if (q.containsKey("lat") && q.containsKey("lon")) {
            List<City> sorted = nearestFirst(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
            int cnt = q.containsKey("cnt") ? Integer.parseInt(q.get("cnt")) : 10;
            found.addAll(sorted.subList(0, Math.min(cnt, sorted.size())));
        }
        StringBuilder list = new StringBuilder();
        for (City c : found) {
            if (list.length() > 0) list.append(',');
            list.append(fmt("{\"id\":%d,\"name\":\"%s\",\"coord\":{\"lat\":%s,\"lon\":%s},\"sys\":{\"country\":\"%s\"}}",
                    c.id, c.name, c.lat, c.lon, c.country));
        }
        return fmt("{\"message\":\"%s\",\"cod\":\"200\",\"count\":%d,\"list\":[%s]}",
                q.containsKey("type") ? q.get("type") : "accurate", found.size(), list);
    }

    private String current(City c, long now) {
        // Sunrise and sunset are fixed at 6:00 and 18:00 local solar time on the current UTC day,
        // not worked out from latitude and season as the real service does.
        long sunrise = local(c, now - now % DAY, 6);
        return fmt("{\"coord\":{\"lon\":%s,\"lat\":%s},\"weather\":[%s],\"main\":%s,%s\"clouds\":{\"all\":%d},"
                        + "\"dt\":%d,\"sys\":{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d},\"id\":%d,\"name\":\"%s\",\"cod\":200}",
                c.lon, c.lat, weather(c, now), main(c, c.temp), wind(c, "\"wind\":{\"speed\":%s%s},"),
                c.clouds, now, c.country, sunrise, sunrise + 12 * HOUR, c.id, c.name);
    }

    /** One entry every 3 hours for 5 days, the first after now. */
    private String hourly(City c, long now) {
        StringBuilder list = new StringBuilder();
        long first = now - now % (3 * HOUR) + 3 * HOUR;
        for (int i = 0; i < 40; i++) {
            long dt = first + i * 3 * HOUR;
            if (i > 0) list.append(',');
            list.append(fmt("{\"dt\":%d,\"main\":%s,\"weather\":[%s],%s\"clouds\":{\"all\":%d}}",
                    dt, main(c, tempAt(c, dt)), weather(c, dt), wind(c, "\"wind\":{\"speed\":%s%s},"), c.clouds));
        }
        return fmt("{\"cod\":\"200\",\"cnt\":40,\"list\":[%s],%s}", list, city(c));
    }

    /** cnt days from today, each dated at noon UTC. */
    private String daily(City c, long now, int cnt) {
        StringBuilder list = new StringBuilder();
        long midnight = now - now % DAY;
        for (int i = 0; i < cnt; i++) {
            long day = midnight + i * DAY;
            if (i > 0) list.append(',');
            double amplitude = (c.tempMax - c.tempMin) / 2;
            list.append(fmt("{\"dt\":%d,\"temp\":{\"day\":%s,\"min\":%s,\"max\":%s,\"night\":%s,\"eve\":%s,\"morn\":%s},"
                            + "\"pressure\":%s,\"humidity\":%d,\"weather\":[%s],%s\"clouds\":%d}",
                    day + 12 * HOUR, tempAt(c, local(c, day, 15)), c.temp - amplitude, c.temp + amplitude,
                    tempAt(c, local(c, day, 3)), tempAt(c, local(c, day, 19)), tempAt(c, local(c, day, 9)),
                    c.pressure, c.humidity, weather(c, day + 12 * HOUR), wind(c, "\"speed\":%s%s,"), c.clouds));
        }
        return fmt("{\"cod\":\"200\",\"cnt\":%d,\"list\":[%s],%s}", cnt, list, city(c));
    }

    /** When it is that hour at the city on the day from midnight (UTC): local solar time, an hour for each 15 degrees of longitude. */
    private static long local(City c, long midnight, int hour) {
        return midnight + hour * HOUR - (long) (c.lon / 15 * HOUR);
    }

    /** The hour of the day at the city at that time, in local solar time. */
    private static double localHour(City c, long time) {
        return ((time + c.lon / 15 * HOUR) % DAY) / (double) HOUR;
    }

    /** The reading, warmest at 15:00 and coldest at 03:00 local solar time. */
    private static double tempAt(City c, long time) {
        return Math.round((c.temp + (c.tempMax - c.tempMin) / 2 * Math.cos((localHour(c, time) - 15) / 24 * 2 * Math.PI)) * 100) / 100.0;
    }

    private static String main(City c, double temp) {
        return fmt("{\"temp\":%s,\"temp_min\":%s,\"temp_max\":%s,\"pressure\":%s,\"humidity\":%d}",
                temp, c.tempMin, c.tempMax, c.pressure, c.humidity);
    }

    /** The condition, with a day or night icon by local solar time. */
    private static String weather(City c, long time) {
        double hour = localHour(c, time);
        String icon = c.icon.substring(0, 2) + (hour >= 6 && hour < 18 ? "d" : "n");
        return fmt("{\"id\":%d,\"main\":\"%s\",\"icon\":\"%s\"}", c.conditionId, c.conditionMain, icon);
    }

    /** The wind in the given format, or nothing where the station sends no wind readings; no direction where it has none. */
    private static String wind(City c, String format) {
        return c.windSpeed == null ? "" : fmt(format, c.windSpeed, c.windDeg == null ? "" : fmt(",\"deg\":%s", c.windDeg));
    }

    private static String city(City c) {
        return fmt("\"city\":{\"id\":%d,\"name\":\"%s\",\"coord\":{\"lat\":%s,\"lon\":%s},\"country\":\"%s\"}",
                c.id, c.name, c.lat, c.lon, c.country);
    }

    private static String fmt(String format, Object... args) {
        return String.format(Locale.ROOT, format, args);
    }
}
