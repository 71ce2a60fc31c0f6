/*
 * Stand-in for the taxi backend (http://taxi-backend.example/yourtaxinow/app/*.php), which can't be
 * had here. It serves requesttaxi.php, taxidetails.php, accept.php and final.php from the trips that
 * its caller adds, kept in memory by the client's phone, on 127.0.0.1 and a free port; useAsProxy()
 * points the JVM's HTTP proxy at it, so the app's URLs stay as they are. Every trip is unpaid until
 * the caller's own markPaid().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public class TaxiBackend {

    private static class Trip {
        String name, vcat, from, to, amount, timestamp, driver, lat, lng;
        boolean paid;
    }

    private final Map<String, Trip> trips = new LinkedHashMap<>();
    private final HttpServer server;

    public TaxiBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    /** A client's app asks for a taxi. */
    public synchronized void addTrip(String phone, String name, String vcat, String from, String to, String amount) {
        Trip trip = new Trip();
        trip.name = name;
        trip.vcat = vcat;
        trip.from = from;
        trip.to = to;
        trip.amount = amount;
        trip.timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        trips.put(phone, trip);
    }

    public synchronized void markPaid(String phone) {
        trips.get(phone).paid = true;
    }

    /** Who took the trip: null while it is open; "gone" once it is closed. */
    public synchronized String driverOf(String phone) {
        Trip trip = trips.get(phone);
        return trip == null ? "gone" : trip.driver;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String answer;
        synchronized (this) {
            answer = path.endsWith("/requesttaxi.php") ? openTrips()
                    : path.endsWith("/taxidetails.php") ? details(form.get("clphone"), trips.get(form.get("clphone")))
                    : path.endsWith("/accept.php") ? accept(form)
                    : path.endsWith("/final.php") ? close(form)
                    : null;
        }
        byte[] body = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String openTrips() {
        StringJoiner list = new StringJoiner(",", "[", "]");
        trips.forEach((phone, trip) -> {
            if (trip.driver == null) {
                list.add(json("vcat", trip.vcat, "timestamp", trip.timestamp, "amount", trip.amount,
                        "phone", phone, "from", trip.from, "to", trip.to));
            }
        });
        return list.toString();
    }

    private String details(String phone, Trip trip) {
        if (trip == null) {
            return "{\"success\":false}";
        }
        return "{\"success\":true," + json("clphone", phone, "name", trip.name, "from", trip.from, "to", trip.to,
                "vcat", trip.vcat, "amount", trip.amount).substring(1);
    }

    private String accept(Map<String, String> form) {
        Trip trip = trips.get(form.get("clphone"));
        String driver = form.get("drphone");
        if (trip == null || trip.driver != null || driver == null || driver.isEmpty()) {
            return "{\"success\":false}";
        }
        trip.driver = driver;
        trip.lat = form.get("mylat");
        trip.lng = form.get("mylng");
        return details(form.get("clphone"), trip);
    }

    private String close(Map<String, String> form) {
        Trip trip = trips.get(form.get("clphone"));
        boolean success = trip != null && trip.paid && trip.driver != null && trip.driver.equals(form.get("drphone"));
        if (success) {
            trips.remove(form.get("clphone"));
        }
        return "{\"success\":" + success + "}";
    }

    private static String json(String... keysAndValues) {
        StringJoiner object = new StringJoiner(",", "{", "}");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.add(quote(keysAndValues[i]) + ":" + quote(keysAndValues[i + 1]));
        }
        return object.toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
