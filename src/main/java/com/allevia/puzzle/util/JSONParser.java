package com.allevia.puzzle.util;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a JSON object over HTTP GET; null when the server can't be reached or the body isn't JSON. */
public class JSONParser {

    public JSONObject fetchJson(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // A non-200 reply throws inside read, and an empty or non-JSON body throws here; both
            // end in null.
            return new JSONObject(RequestHandler.read(connection));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // The connection is released on every path, including failures.
                connection.disconnect();
            }
        }
    }
}
