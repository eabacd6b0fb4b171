/*
 * Stand-in for the fleet's web services, which can't be had here (the real server also commands the
 * trackers in the cars): a small HTTPS server on this machine that answers the app's four form POSTs
 * from a JSON data file, {"cars": [...], "alarms": [...]}, and keeps on/off changes in memory.
 * Its certificate is the key pair in the javax.net.ssl.keyStore that the build makes for localhost.
 */
package fleet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class FleetServer {
    private final HttpsServer http;
    private final JSONArray cars;
    private final JSONArray alarms;

    /** Starts serving the data file on localhost at the given port. */
    public FleetServer(int port, File data) throws IOException, JSONException, GeneralSecurityException {
        JSONObject fleet = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
        cars = fleet.getJSONArray("cars");
        alarms = fleet.getJSONArray("alarms");
        http = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        http.createContext("/ws_listcar", new Service() {
            JSONObject answer(Map<String, String> form) throws JSONException {
                JSONArray rows = new JSONArray();
                for (JSONObject car : chosen(form)) {
                    rows.put(new JSONObject().put("carplate", car.getString("carplate")).put("cardate", car.getString("date"))
                            .put("engine", car.getString("engine")).put("imei", car.getString("imei")).put("carid", car.getString("carid")));
                }
                return new JSONObject().put("success", rows.length() > 0 ? 1 : 0).put("car", rows);
            }
        });
        http.createContext("/ws_latlon", new Service() {
            JSONObject answer(Map<String, String> form) throws JSONException {
                JSONObject car = byImei(form.get("imei"));
                if (car == null) return new JSONObject().put("success", 0);
                JSONObject gps = new JSONObject().put("receivetime", car.getString("date"));
                for (String key : new String[]{"engine", "speed", "latitude", "longitude", "fuel", "sdirect", "video", "url_video"}) {
                    gps.put(key, car.get(key));
                }
                String alarm = "";
                int newest = -1;
                for (int i = 0; i < alarms.length(); i++) {
                    JSONObject row = alarms.getJSONObject(i);
                    if (row.getString("imei").equals(car.getString("imei")) && row.getInt("id") > newest) {
                        newest = row.getInt("id");
                        alarm = row.getString("alarmtext");
                    }
                }
                return new JSONObject().put("success", 1).put("gps", new JSONArray().put(gps)).put("alarm", alarm);
            }
        });
        http.createContext("/ws_onoff", new Service() {
            JSONObject answer(Map<String, String> form) throws JSONException {
                JSONObject car = byImei(form.get("imei"));
                String engine = "on".equals(form.get("opc")) ? "1" : "off".equals(form.get("opc")) ? "0" : null;
                if (car == null || engine == null) return new JSONObject().put("success", 0);
                // Unlike the real service, which also commands the car's tracker, this only
                // overwrites the stored engine field with "1" or "0", so later /ws_latlon and
                // /ws_listcar answers report the new state.
                car.put("engine", engine);
                return new JSONObject().put("success", 1);
            }
        });
        http.createContext("/ws_alarmAll", new Service() {
            JSONObject answer(Map<String, String> form) throws JSONException {
                JSONArray rows = new JSONArray();
                int lastNew = -1;
                Map<String, JSONObject> chosenByImei = new HashMap<String, JSONObject>();
                for (JSONObject car : chosen(form)) chosenByImei.put(car.getString("imei"), car);
                for (int i = 0; i < alarms.length(); i++) {
                    JSONObject row = alarms.getJSONObject(i);
                    JSONObject car = chosenByImei.get(row.getString("imei"));
                    if (car == null) continue;
                    rows.put(new JSONObject().put("alarmtext", row.getString("alarmtext")).put("imei", row.getString("imei"))
                            .put("plate", car.getString("carplate")).put("date", row.getString("date")).put("date_sf", row.getString("date_sf")));
                    lastNew = Math.max(lastNew, row.getInt("id"));
                }
                JSONObject answer = new JSONObject().put("success", rows.length() > 0 ? 1 : 0).put("alarmAll", rows)
                        .put("total", String.valueOf(rows.length()));
                // with no alarm there is no newest id to give
                return lastNew < 0 ? answer : answer.put("lastNew", String.valueOf(lastNew));
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The cars whose field named by the posted role holds the posted rolevalue. */
    private List<JSONObject> chosen(Map<String, String> form) throws JSONException {
        List<JSONObject> chosen = new ArrayList<JSONObject>();
        String role = form.get("role");
        for (int i = 0; i < cars.length(); i++) {
            JSONObject car = cars.getJSONObject(i);
            if (role != null && car.has(role) && car.getString(role).equals(form.get("rolevalue"))) chosen.add(car);
        }
        return chosen;
    }

    private JSONObject byImei(String imei) throws JSONException {
        for (int i = 0; i < cars.length(); i++) {
            if (cars.getJSONObject(i).getString("imei").equals(imei)) return cars.getJSONObject(i);
        }
        return null;
    }

    /** Reads the form fields of a POST and answers a JSON array holding one object. */
    private abstract class Service implements HttpHandler {
        abstract JSONObject answer(Map<String, String> form) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            Map<String, String> form = new HashMap<String, String>();
            for (String field : body.toString("UTF-8").split("&")) {
                String[] pair = field.split("=", 2);
                form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
            byte[] answer;
            try {
                synchronized (FleetServer.this) {
                    answer = new JSONArray().put(answer(form)).toString().getBytes("UTF-8");
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
    }
}
