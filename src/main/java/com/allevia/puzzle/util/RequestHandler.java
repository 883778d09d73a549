/*
 * Builds a URL-encoded form body from a JSONObject and POSTs it with 15-second connect and read
 * timeouts. It then hands the connection to read, which JSONParser also uses for its GET replies.
 */
package com.allevia.puzzle.util;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/** Sends a POST of form data (the keys and values of a JSONObject) and returns the reply's body. */
public class RequestHandler {

    public static String post(String url, JSONObject params) throws IOException {
        StringBuilder body = new StringBuilder();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // '&' goes only between pairs, so {category: 3, page: 1} gives category=3&page=1, in
            // the JSONObject's key order; an empty object sends an empty body.
            if (body.length() > 0) {
                body.append('&');
            }
            // opt(key).toString() turns numbers and booleans into text before encoding, and
            // URLEncoder turns spaces into '+'.
            body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(params.opt(key).toString(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            return read(connection);
        } finally {
            // Runs whether the write or the read succeeds or throws.
            connection.disconnect();
        }
    }

    /** The body of a reply as text; a status other than 200 throws. */
    static String read(HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + connection.getURL());
        }
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets '\n' back and any non-empty body
                // ends with a newline.
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }
}
