/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on this machine that
 * takes the push-binding POSTs of PushHelper, keeps them and prints each one.
 */
package com.elnora.ydp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AppServer {

    private final HttpServer server;
    private final BlockingQueue<Map<String, String>> bindings = new LinkedBlockingQueue<>();

    /** Starts on the host and port of the given base address, e.g. http://localhost:8766/. */
    public AppServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath() + "push/bind", this::bind);
        server.start();
    }

    private void bind(HttpExchange exchange) throws IOException {
        Map<String, String> binding = new LinkedHashMap<>();
        for (String field : read(exchange.getRequestBody()).split("&")) {
            String[] pair = field.split("=", 2);
            binding.put(URLDecoder.decode(pair[0], "UTF-8"),
                    pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
        }
        bindings.add(binding);
        System.out.println("app server: push binding " + binding);
        byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The next binding that arrived, waiting up to the given time; null when none came. */
    public Map<String, String> nextBinding(long millis) throws InterruptedException {
        return bindings.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
