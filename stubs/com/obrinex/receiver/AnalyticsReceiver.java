/*
 * Stand-in for the analytics server that BeMetrics delivers to: an HTTP server on a loopback port
 * that keeps every body POSTed to it and answers 200, or 503 while it refuses.
 */
package com.obrinex.receiver;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsReceiver implements Closeable {

    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile boolean refusing;

    public AnalyticsReceiver() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(refusing ? 503 : 200, -1);
            exchange.close();
        });
        server.start();
    }

    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/receiver/api/v2/events";
    }

    public List<String> getReceived() {
        return received;
    }

    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
