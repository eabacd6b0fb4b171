package library;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Posts form fields to a web service and reads its JSON array answer.
 */
public class Httppostaux {

    /**
     * POSTs the pairs form-encoded in UTF-8 (a pair without value as its name alone) and returns the
     * answer parsed as a JSONArray, or null when the request or the parse fails.
     */
    public JSONArray getserverdata(ArrayList<NameValuePair> params, String url) {
        try {
            StringBuilder body = new StringBuilder();
            for (NameValuePair pair : params) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                if (pair.getValue() != null) body.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) answer.append(line).append('\n');
            reader.close();
            conn.disconnect();
            return new JSONArray(answer.toString());
        } catch (IOException | JSONException e) {
            Log.e("Httppostaux", "getserverdata " + url + ": " + e);
            return null;
        }
    }
}
