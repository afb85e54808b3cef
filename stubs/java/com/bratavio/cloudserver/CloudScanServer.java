package com.bratavio.cloudserver;

import com.bratavio.cloudscan.util.BlowFish;
import com.bratavio.cloudscan.util.ZlibCompress;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud-scan server (misc link id 6), on loopback (JVM only: tests and the
 * scripted start run). Whatever path the client sends (the paths stay hidden in CloudComm), it
 * reads the form field "json", undoes the client's transport with the project's own classes
 * (BlowFish with this server's encryption key KEY, ZlibCompress) and answers by the body:
 * a secondary-key registration ("skey") with rc 200, a scan-app request ("p") with the verdict of
 * its own table (clean when unknown), anything else with rc 200. Replies are encrypted the same
 * way and marked with X-QH-Key-Selection 100 (the fixed key). The codec keeps its keys in
 * statics that the app shares in this JVM: the server puts KEY in the fixed-key slot, which the app
 * reads only for replies marked 100, so a client configured with another key sends requests the
 * server cannot open and gets an empty reply.
 */
public class CloudScanServer {
    /** The encryption key this server holds; the app ships it as sfc_encryption_key. */
    private static final String KEY = "stand-in-key";

    private final HttpServer server;
    private final Map<String, String[]> verdicts = new HashMap<>();
    private final List<String> answered = new ArrayList<>();

    private CloudScanServer(HttpServer server) {
        this.server = server;
    }

    public static CloudScanServer start() throws IOException {
        return start(0);
    }

    /** On a given loopback port (0: any free one), e.g. the link data's cloud-scan port 8734. */
    public static CloudScanServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final CloudScanServer cloud = new CloudScanServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply = cloud.answer(readBody(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("X-QH-Key-Selection", "100");
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
                exchange.close();
            }
        });
        http.start();
        return cloud;
    }

    /** Marks an app (package name or MD5) as malicious: malware type word and name. */
    public void malicious(String name, String malwareType, String malwareName) {
        synchronized (verdicts) {
            verdicts.put(name, new String[]{malwareType, malwareName});
        }
    }

    /** The scan-app requests answered so far: "name: verdict". */
    public List<String> getAnswered() {
        synchronized (answered) {
            return new ArrayList<>(answered);
        }
    }

    /** The server URL for CloudConfig.serverUrl: host, port and the path pattern "cs". */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/cs";
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String form) {
        JSONObject reply = new JSONObject();
        try {
            String encrypted = form.startsWith("json=") ? form.substring("json=".length()) : form;
            if (encrypted.contains("%")) {
                encrypted = URLDecoder.decode(encrypted, "UTF-8");
            }
            BlowFish.setFixedKey(KEY);
            BlowFish codec = new BlowFish();
            codec.setUseFixedKey(true);
            JSONObject request = new JSONObject(ZlibCompress.decompress(codec.decrypt(encrypted.trim())));
            reply.put("rc", 200);
            if (request.has("p") && request.length() == 1) {
                String name = request.getString("p");
                String[] verdict;
                synchronized (verdicts) {
                    verdict = verdicts.get(name);
                }
                reply.put("p", name);
                reply.put("catid", 0);
                reply.put("rep", 0);
                reply.put("upf", false);
                if (verdict == null) {
                    reply.put("st", "clean");
                } else {
                    reply.put("st", "malicious");
                    reply.put("mt", verdict[0]);
                    reply.put("mn", verdict[1]);
                }
                synchronized (answered) {
                    answered.add(name + ": " + reply.getString("st"));
                }
            }
            BlowFish codec2 = new BlowFish();
            codec2.setUseFixedKey(true);
            return codec2.encrypt(ZlibCompress.compress(reply.toString()));
        } catch (Exception e) {
            return "";
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
