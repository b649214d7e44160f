/*
 * Stand-in for the Velo server (the maker's game server and sign-in service, which cannot be had):
 * a plain HTTP server on loopback that serves what the client calls from a data folder holding
 * catalog.json, roster.json and files/ (each file served under its SHA-256, hashed once at start).
 * Sign-in hands any player a token without checking anything. The Store wallet is a billing
 * stand-in: it answers a signed-in player with nothing owned (unpaid).
 *
 *   java -cp <classes> host.VeloServer <dataDir> [port]     prints its base URL, for -Dvelo.api
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public final class VeloServer {

    private VeloServer() {}

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(base(server));
    }

    /** The base URL the client is pointed at, e.g. for -Dvelo.api. */
    public static String base(HttpServer server) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Serves the data folder on a loopback port (0 picks a free one). */
    public static HttpServer start(Path dir, int port) throws Exception {
        Map<String, Path> files = new HashMap<>();
        if (Files.isDirectory(dir.resolve("files"))) {
            try (Stream<Path> s = Files.walk(dir.resolve("files"))) {
                for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator)
                    files.put(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(p))), p);
            }
        }
        Set<String> tokens = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/cosmetics/catalog", ex -> file(ex, dir.resolve("catalog.json")));
        server.createContext("/v1/cosmetics/file/", ex ->
                file(ex, files.get(ex.getRequestURI().getPath().substring("/v1/cosmetics/file/".length()))));
        server.createContext("/v1/users/online", ex -> file(ex, dir.resolve("roster.json")));
        server.createContext("/v1/auth/session", ex -> {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(ex, 200, "{\"token\":\"" + token + "\"}");
        });
        server.createContext("/v1/store/wallet", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && tokens.contains(auth.replaceFirst("^Bearer ", ""))) send(ex, 200, "{\"owned\":[]}");
            else send(ex, 401, "{}");
        });
        server.start();
        return server;
    }

    private static void file(HttpExchange ex, Path path) throws IOException {
        if (path == null || !Files.isRegularFile(path)) send(ex, 404, new byte[0]);
        else send(ex, 200, Files.readAllBytes(path));
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
