/*
 * Stand-in for the game's content server (the "Others" tab's categories and pictures), which can't be
 * had. A small HTTP server on this machine (127.0.0.1 only) that serves what a folder holds, so no data
 * is written into this code:
 *   GET  /categories          -> FOLDER/categories.json (the category list FragmentOthers parses)
 *   POST /images              -> form fields category=ID&page=N (SubImage, through RequestHandler):
 *                                FOLDER/images/ID.json for page 0, FOLDER/images/ID_N.json for page N
 *   GET  /files/NAME          -> FOLDER/files/NAME (thumbnails and pictures)
 * Anything missing answers 404. Constants (com.allevia.puzzle.util) points the app at it.
 *
 * Run: java stubs/com/allevia/puzzle/server/ContentServer.java [PORT [FOLDER]]
 *      (defaults 8765 and stubs/content-server; the app's default setting is http://127.0.0.1:8765)
 * Tests: ContentServer server = ContentServer.start(0, new File("stubs/content-server"));
 *        Constants.setServer(server.url()); ... server.stop();
 */
package com.allevia.puzzle.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ContentServer {
    /** Form field names of SubImage's POST: the values of R.string.image_param and image_param1. */
    public static final String CATEGORY_PARAM = "category", PAGE_PARAM = "page";

    private final HttpServer http;
    private final File folder;

    private ContentServer(HttpServer http, File folder) {
        this.http = http;
        this.folder = folder;
    }

    /** Starts serving FOLDER on 127.0.0.1:PORT (0 picks a free port) on background threads. */
    public static ContentServer start(int port, File folder) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ContentServer server = new ContentServer(http, folder);
        http.createContext("/categories", exchange -> server.send(exchange, new File(folder, "categories.json")));
        http.createContext("/images", server::images);
        http.createContext("/files/", exchange -> server.send(exchange,
                new File(new File(folder, "files"), exchange.getRequestURI().getPath().substring("/files/".length()))));
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address to hand to Constants.setServer. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    private void images(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String category = form.getOrDefault(CATEGORY_PARAM, "");
        String page = form.getOrDefault(PAGE_PARAM, "0").trim();
        String name = category + (page.isEmpty() || page.equals("0") ? "" : "_" + page) + ".json";
        send(exchange, "POST".equals(exchange.getRequestMethod()) ? new File(new File(folder, "images"), name) : null);
    }

    /** Sends the file, or 404 when it is missing or lies outside its folder. */
    private void send(HttpExchange exchange, File file) throws IOException {
        readAll(exchange.getRequestBody());
        boolean found = file != null && file.isFile()
                && file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        byte[] bytes = found ? Files.readAllBytes(file.toPath()) : "not found\n".getBytes(StandardCharsets.UTF_8);
        String name = found ? file.getName().toLowerCase() : "";
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".webp") ? "image/webp" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(found ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = new File(args.length > 1 ? args[1] : "stubs/content-server");
        ContentServer server = start(port, folder);
        System.out.println("Content server stand-in on " + server.url() + " serving " + folder.getAbsolutePath()
                + " (Ctrl-C stops it)");
    }
}
