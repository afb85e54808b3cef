/*
 * Stand-in for the servers the app talks to (web console / broadcast message server, news server,
 * image hosts), which are not reachable here. A small HTTP/1.1 server on 127.0.0.1 (a free port
 * chosen at start) that answers GET requests from the documents put into it with serve(); every other
 * path gets 404. Tests start it, point the app's setting (or the pushed URL) at getBaseUrl(), and read
 * which paths were asked for.
 */
package com.bratavio.standin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalHttpServer {
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> contentTypes = new ConcurrentHashMap<String, String>();
    private final List<String> requestedPaths = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket serverSocket;
    private Thread acceptThread;

    public synchronized void start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "LocalHttpServer");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void serve(String path, String contentType, byte[] body) {
        bodies.put(path, body);
        contentTypes.put(path, contentType);
    }

    public void serve(String path, String contentType, String body) {
        serve(path, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public List<String> getRequestedPaths() {
        synchronized (requestedPaths) {
            return new ArrayList<String>(requestedPaths);
        }
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                }, "LocalHttpServer-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                // headers are not needed
            }
            String path = "/";
            if (requestLine != null) {
                String[] parts = requestLine.split(" ");
                if (parts.length > 1) {
                    path = parts[1];
                }
            }
            requestedPaths.add(path);
            String pathOnly = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
            byte[] body = bodies.get(path) != null ? bodies.get(path) : bodies.get(pathOnly);
            String contentType = contentTypes.get(bodies.get(path) != null ? path : pathOnly);
            OutputStream out = socket.getOutputStream();
            String head;
            if (body == null) {
                body = "Not found".getBytes(StandardCharsets.UTF_8);
                head = "HTTP/1.1 404 Not Found\r\nContent-Type: text/plain\r\n";
            } else {
                head = "HTTP/1.1 200 OK\r\nContent-Type: " + contentType + "\r\n";
            }
            head += "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException ignored) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
