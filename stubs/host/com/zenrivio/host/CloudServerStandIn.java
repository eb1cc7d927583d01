// Stand-in for a cloud drive's file downloads: a small HTTP server on 127.0.0.1 serving one folder.
package com.zenrivio.host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * GET /&lt;name&gt; answers the folder's file of that name, 404 when there is none. One server per
 * JVM, on a free port; each install points it at its folder.
 */
public class CloudServerStandIn {
    private static HttpServer server;
    private static volatile File folder;

    /**
     * @return the base url of the files, ending in '/'
     */
    public static synchronized String install(File folder) throws IOException {
        CloudServerStandIn.folder = folder;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                File file = new File(CloudServerStandIn.folder, exchange.getRequestURI().getPath());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    // A Range header is ignored: the whole file always comes with 200, where a
                    // cloud drive's download answers a ranged request with 206.
                    exchange.sendResponseHeaders(200, file.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                }
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
