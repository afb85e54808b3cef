package com.bratavio.urlcatserver;

import com.bratavio.codec.compression.CompressionService;
import com.bratavio.codec.crypto.EncryptionService;
import com.bratavio.codec.encoding.EncoderService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the URL-category servers (misc link ids 7 and 8), on loopback (JVM only: tests and
 * the scripted start run). It speaks the request/response form of urlcategory/ReqRespFactory
 * through the same codec stand-ins, and answers registration (action "6") only for a licence key
 * that a test's or script's own call accepted (acceptLicence), and domain categorization
 * (action "1") from its own small table of domain to category ids; every other
 * action is answered with a non-zero return code, which the client treats as "nothing new".
 */
public class UrlCategoryServer {
    private final HttpServer server;
    private final Map<String, int[]> table = new HashMap<>();
    /** Licence keys a test's own call accepts; every other registration is refused. */
    private final Set<String> licences = Collections.synchronizedSet(new HashSet<String>());

    private UrlCategoryServer(HttpServer server) {
        this.server = server;
    }

    /** Port of the category server named in the shipped assets/engine/wscatcnf.dat. */
    public static final int DEFAULT_PORT = 8737;

    /** Starts on a free port (tests write their own wscatcnf.dat naming it). */
    public static UrlCategoryServer start() throws IOException {
        return start(0);
    }

    /** Starts on the given port; DEFAULT_PORT serves the shipped configuration. */
    public static UrlCategoryServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final UrlCategoryServer categories = new UrlCategoryServer(http);
        http.createContext("/urlcat", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply = categories.answer(readBody(exchange.getRequestBody()))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
                exchange.close();
            }
        });
        http.start();
        return categories;
    }

    /** Puts a domain into the server's table. */
    public void categorize(String domain, int... categoryIds) {
        synchronized (table) {
            table.put(domain, categoryIds);
        }
    }

    /** A test's or script's own call: registrations with this licence key are answered as valid. */
    public void acceptLicence(String licence) {
        licences.add(licence);
    }

    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/urlcat";
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String form) {
        JSONObject reply = new JSONObject();
        try {
            String encoded = form.startsWith("jsonRequest=") ? form.substring("jsonRequest=".length()) : form;
            if (encoded.contains("%")) {
                encoded = URLDecoder.decode(encoded, "UTF-8");
            }
            JSONObject request = new JSONObject(CompressionService.decompress(
                    EncryptionService.decrypt(EncoderService.decode(encoded.trim(), 8))));
            String action = request.optString("a");
            if ("6".equals(action) && licences.contains(request.optString("l"))) {
                reply.put("rc", 0);
                reply.put("params", "valid license parameters");
                reply.put("clmt", 0);
            } else if ("1".equals(action)) {
                String host = new URL(request.getString("u").contains("://") ? request.getString("u")
                        : "http://" + request.getString("u")).getHost().toLowerCase();
                if (host.startsWith("www.")) {
                    host = host.substring(4);
                }
                int[] ids;
                synchronized (table) {
                    ids = table.get(host);
                }
                if (ids == null) {
                    reply.put("rc", 404);
                } else {
                    domainReply(reply, host, ids);
                }
            } else {
                reply.put("rc", 501);
            }
        } catch (JSONException | IOException | RuntimeException e) {
            try {
                reply.put("rc", 400);
            } catch (JSONException ignored) {
                // a plain put cannot fail
            }
        }
        return EncoderService.encode(EncryptionService.encrypt(CompressionService.compress(reply.toString())), 8);
    }

    /** A categorized domain in the form processUrlCategorizationResponse reads. */
    private static void domainReply(JSONObject reply, String host, int[] ids) throws JSONException {
        long now = System.currentTimeMillis();
        String id = Integer.toHexString(host.hashCode());
        StringBuilder categories = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            categories.append(i == 0 ? "" : ",").append(ids[i]);
        }
        JSONObject url = new JSONObject();
        url.put("u", "/");
        url.put("c", categories.toString());
        url.put("uid", id + "-1");
        url.put("uop", "a");
        reply.put("rc", 0);
        reply.put("id", id);
        reply.put("dn", host);
        reply.put("dlmt", now);
        reply.put("l", host.length());
        reply.put("op", "a");
        reply.put("luid", 0);
        reply.put("urls", new JSONArray().put(url));
        reply.put("rootDomainName", host);
        reply.put("rid", id);
        reply.put("rl", String.valueOf(host.length()));
        reply.put("odn", host);
        reply.put("h", 0);
        reply.put("dhlmt", now);
        reply.put("hlist", new JSONArray());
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
