// Stand-in for the OpenWeatherMap API server (api.openweathermap.org): /data/2.5/weather and /forecast from cities.tsv.
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    /** Raw query of the last request answered. */
    public static volatile String lastQuery;

    private static final DateTimeFormatter DT_TXT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private record City(String name, String country, double lat, double lon, double kelvin,
                        int humidity, double wind, int id, String icon) {
    }

    private final List<City> cities = new ArrayList<>();
    private final Map<Integer, String[]> descriptions = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/");
    }

    public static HttpServer start(int port) throws IOException {
        WeatherServer data = new WeatherServer();
        for (String line : Files.readAllLines(Path.of("stubs/weather/cities.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || line.isBlank()) {
                continue;
            } else if (f.length == 3) {
                data.descriptions.put(Integer.parseInt(f[0]), new String[] {f[1], f[2]});
            } else {
                data.cities.add(new City(f[0], f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]),
                        Double.parseDouble(f[4]), Integer.parseInt(f[5]), Double.parseDouble(f[6]),
                        Integer.parseInt(f[7]), f[8]));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", data::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = (eq < 0 ? pair : pair.substring(0, eq)).replace("?", "");
            if (!key.isEmpty()) {
                q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim());
            }
        }
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String body;
        City city = null;
        if (!path.equals("/data/2.5/weather") && !path.equals("/data/2.5/forecast")) {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"Internal error\"}";
        } else if (q.getOrDefault("appid", "").isEmpty()) {
            status = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key.\"}";
        } else if ((city = find(q)) == null) {
            status = q.containsKey("q") ? 404 : 400;
            body = status == 404 ? "{\"cod\":\"404\",\"message\":\"city not found\"}"
                    : "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}";
        } else {
            String units = q.getOrDefault("units", "");
            // Only lang=ar changes the output here, while the real API translates descriptions
            // into many languages.
            boolean ar = "ar".equalsIgnoreCase(q.get("lang"));
            body = path.endsWith("weather") ? current(city, units, ar) : forecast(city, units, ar);
        }
        lastQuery = raw;
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The city named by q (any case), else the nearest one to lat/lon, else null. */
    private City find(Map<String, String> q) {
        if (q.containsKey("q")) {
            // Only an exact name match is found, while the real API also accepts a city name
            // followed by a country code.
            return cities.stream().filter(c -> c.name.equalsIgnoreCase(q.get("q"))).findFirst().orElse(null);
        }
        try {
            double lat = Double.parseDouble(q.get("lat"));
            double lon = Double.parseDouble(q.get("lon"));
            City best = null;
            double bestD = Double.MAX_VALUE;
            // Coordinates snap to the nearest listed city, unlike the real API, which reports
            // weather for the exact point.
            for (City c : cities) {
                double dLon = ((c.lon - lon) % 360 + 540) % 360 - 180;
                double dx = dLon * Math.cos(Math.toRadians((c.lat + lat) / 2));
                double d = dx * dx + (c.lat - lat) * (c.lat - lat);
                if (d < bestD) {
                    bestD = d;
                    best = c;
                }
            }
            return best;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private String current(City c, String units, boolean ar) {
        long now = Instant.now().getEpochSecond();
        // The current-weather response here has far fewer fields than the real one, and its values
        // come from fixed city data plus a daily cycle rather than observations.
        return String.format(Locale.ROOT, "{\"coord\":{\"lon\":%s,\"lat\":%s},\"weather\":[%s],"
                        + "\"main\":{\"temp\":%.2f,\"humidity\":%d},\"wind\":{\"speed\":%.2f},"
                        + "\"dt\":%d,\"sys\":{\"country\":\"%s\"},\"name\":\"%s\",\"cod\":200}",
                c.lon, c.lat, condition(c, now, ar), temp(c, now, units), c.humidity,
                wind(c, units), now, c.country, c.name);
    }

    private String forecast(City c, String units, boolean ar) {
        Instant hour = Instant.now().truncatedTo(ChronoUnit.HOURS);
        long start = hour.getEpochSecond() - 3600L * (hour.atZone(ZoneOffset.UTC).getHour() % 3);
        StringBuilder list = new StringBuilder();
        // There are always 40 entries, because the real forecast endpoint's cnt parameter is
        // ignored here.
        for (int i = 0; i < 40; i++) {
            long dt = start + i * 3 * 3600L;
            list.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"dt\":%d,\"main\":{\"temp\":%.2f,\"humidity\":%d},\"weather\":[%s],"
                            + "\"wind\":{\"speed\":%.2f},\"dt_txt\":\"%s\"}",
                    dt, temp(c, dt, units), c.humidity, condition(c, dt, ar), wind(c, units),
                    DT_TXT.format(Instant.ofEpochSecond(dt))));
        }
        return String.format(Locale.ROOT, "{\"cod\":\"200\",\"message\":0,\"cnt\":40,\"list\":[%s],"
                        + "\"city\":{\"name\":\"%s\",\"coord\":{\"lat\":%s,\"lon\":%s},\"country\":\"%s\"}}",
                list, c.name, c.lat, c.lon, c.country);
    }

    /** Local solar hour (0 to 24) at epoch second t. */
    private static double solarHour(City c, long t) {
        return (((t % 86400) / 3600.0 + c.lon / 15) % 24 + 24) % 24;
    }

    private String condition(City c, long t, boolean ar) {
        double h = solarHour(c, t);
        String[] d = descriptions.getOrDefault(c.id, new String[] {"", ""});
        // The condition never changes over time, and day or night follows solar hours 6 to 18
        // rather than the real sunrise and sunset.
        return String.format(Locale.ROOT, "{\"id\":%d,\"description\":\"%s\",\"icon\":\"%s%s\"}",
                c.id, d[ar ? 1 : 0], c.icon.substring(0, 2), h >= 6 && h < 18 ? "d" : "n");
    }

    /** Base kelvin plus 4 * sin of the solar hour, peaking at 15:00, in the requested units. */
    private static double temp(City c, long t, String units) {
        double k = c.kelvin + 4 * Math.sin((solarHour(c, t) - 9) * Math.PI / 12);
        return "metric".equals(units) ? k - 273.15 : "imperial".equals(units) ? (k - 273.15) * 9 / 5 + 32 : k;
    }

    private static double wind(City c, String units) {
        return "imperial".equals(units) ? c.wind * 2.23694 : c.wind;
    }
}
