// Stand-in for the maker's ads server (an ad service): a small HTTP server on loopback that serves
// the list of apps in stubs/adsserver/apps.json at GET /apps and counts the clicks that arrive at
// /click?package=NAME, answering each with that package's count so far.
package adsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdsServer {

    private final HttpServer server;
    private final Map<String, Integer> clicks = new ConcurrentHashMap<>();

    public AdsServer(int port, Path appsFile) throws IOException {
        byte[] apps = Files.readAllBytes(appsFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/apps", exchange -> answer(exchange, apps));
        server.createContext("/click", exchange -> {
            String packageName = String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst("^package=", "");
            int count = clicks.merge(packageName, 1, Integer::sum);
            answer(exchange, String.valueOf(count).getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public int clicks(String packageName) {
        return clicks.getOrDefault(packageName, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: [port, default 8089] [apps file, default stubs/adsserver/apps.json]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new AdsServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/adsserver/apps.json"));
        System.out.println("Ads server stand-in on http://localhost:" + port);
    }
}
