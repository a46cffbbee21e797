// Stand-in for the licence server that R.string.webAddress names (not rebuilt): a small HTTP server on
// 127.0.0.1:8765 that answers every activation request with the request's instance id and
// "activated": false. It never activates and makes no key.
package com.ralvoto.licenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServerStandIn {
    public static final int PORT = 8765;
    private final HttpServer server;

    private LicenceServerStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts listening on 127.0.0.1:8765. */
    public static LicenceServerStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String instance = "";
                String query = exchange.getRequestURI().getQuery();
                for (String param : query == null ? new String[0] : query.split("&")) {
                    if (param.startsWith("instance=")) instance = param.substring("instance=".length());
                }
                byte[] body;
                try {
                    body = new JSONObject().put("instance", instance).put("activated", false)
                            .toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return new LicenceServerStandIn(server);
    }

    public void stop() {
        server.stop(0);
    }
}
