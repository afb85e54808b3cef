package com.bratavio.qhupdate;

import com.bratavio.scanapi.SignatureDb;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the signature update server, on loopback (JVM only: tests and the scripted start
 * run). It publishes one signature database in the three files the update stand-in asks for:
 * {@code qhsig.ver} (the version of the database's header), the database and {@code qhsig.md5}.
 * UpdateManager fetches them as {@code <update url>/<file>}.
 */
public class UpdateServer {
    private final HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();

    private UpdateServer(HttpServer server) {
        this.server = server;
    }

    /** Starts serving the given database text under {@code /av}; returns the running server. */
    public static UpdateServer start(String signatureDb) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final UpdateServer update = new UpdateServer(http);
        update.publish(signatureDb);
        http.createContext("/av/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/av/".length());
                byte[] body;
                synchronized (update.files) {
                    body = update.files.get(name);
                }
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        http.start();
        return update;
    }

    /** Replaces the published database. */
    public void publish(String signatureDb) {
        byte[] db = signatureDb.getBytes(StandardCharsets.UTF_8);
        String header = signatureDb.substring(0, signatureDb.indexOf('\n'));
        String version = header.substring("# QHSIG ".length()).trim().split("\\s+")[0];
        synchronized (files) {
            files.put(SignatureDb.FILE_NAME, db);
            files.put(QHUpdateAPI.VERSION_FILE, (version + "\n").getBytes(StandardCharsets.UTF_8));
            files.put(QHUpdateAPI.CHECKSUM_FILE, (md5(db) + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The update URL to hand to AntivirusSdk.setUpdateUrls. */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/av";
    }

    public void stop() {
        server.stop(0);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                out.append(String.format("%02x", b & 0xff));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
