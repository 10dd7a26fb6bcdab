// Stand-in for the weather service the app asks: GET ?lat=&lon=&format=json answers the weather of
// the nearest station it holds, as {"current_observation":{"condition":{"text":..,"temperature":..}}}.
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer {

    // latitude, longitude, temperature in °C; the condition text beside each
    private static final double[][] STATIONS = {{51.47, -0.45, 12}, {25.25, 55.36, 34}, {40.64, -73.78, 8},
            {64.13, -21.94, -2}, {1.36, 103.99, 29}};
    private static final String[] CONDITIONS = {"Showers", "Sunny", "Partly Cloudy", "Cloudy", "Clear"};

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", WeatherServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String query = "&" + exchange.getRequestURI().getQuery();
        int status = 200;
        String body;
        try {
            double lat = number(query, "lat"), lon = number(query, "lon");
            int nearest = 0;
            for (int i = 1; i < STATIONS.length; i++) {
                if (distance(STATIONS[i], lat, lon) < distance(STATIONS[nearest], lat, lon)) nearest = i;
            }
            body = "{\"current_observation\":{\"condition\":{\"text\":\"" + CONDITIONS[nearest]
                    + "\",\"temperature\":" + (int) STATIONS[nearest][2] + "}}}";
        } catch (NumberFormatException e) {
            status = 400;
            body = "{\"error\":\"lat and lon must be numbers\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double number(String query, String key) {
        Matcher value = Pattern.compile("&" + key + "=([^&]*)").matcher(query);
        return Double.parseDouble(value.find() ? value.group(1) : "");
    }

    // squared distance in degrees, longitude shrunk by the cosine of the latitude
    private static double distance(double[] station, double lat, double lon) {
        double dLat = station[0] - lat, dLon = (station[1] - lon) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLon * dLon;
    }
}
