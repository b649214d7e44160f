/*
 * The client's link to the Velo server. base() is the address set by the velo.api system
 * property; unset means offline, and every caller then stays quiet. start() signs the game
 * session in for a bearer token and refreshes the roster of Velo users every 30 seconds on a
 * daemon thread, retrying a failed sign-in on each round; stop() ends that and empties the roster.
 * A round that outlives stop() writes nothing.
 */
package net.bravovan.legacy.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.bravovan.legacy.Json;
import net.bravovan.legacy.VeloLegacy;
import net.bravovan.legacy.cape.Capes;

/** The Velo server: its address, the signed-in session's token and the roster of Velo users. */
public final class VeloNetwork {

    public static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private static volatile String token;
    /**
     * The running refresher; a round compares it with its own to know it is still wanted.
     */
    private static ScheduledExecutorService poller;

    private VeloNetwork() {}

    /** The server's base address with no trailing slash, or null when offline. */
    public static String base() {
        String api = System.getProperty("velo.api");
        if (api == null || api.isBlank()) return null;
        return api.endsWith("/") ? api.substring(0, api.length() - 1) : api;
    }

    /** The bearer token of the signed-in session, or null when not signed in. */
    public static String sessionToken() {
        return token;
    }

    public static synchronized void start() {
        if (poller != null || base() == null) return;
        // The same dashless lowercase form as the account files and the roster keys.
        String id = Capes.ownUuid();
        ScheduledExecutorService self = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "velo-network");
            t.setDaemon(true);
            return t;
        });
        poller = self;
        self.scheduleWithFixedDelay(() -> refresh(self, id), 0, 30, TimeUnit.SECONDS);
    }

    public static synchronized void stop() {
        if (poller != null) poller.shutdownNow();
        poller = null;
        token = null;
        VeloUsers.clear();
    }

    private static void refresh(ScheduledExecutorService self, String uuid) {
        try {
            // Without a session uuid nothing signs in, but the roster is still read.
            if (token == null && uuid != null) {
                JsonObject body = new JsonObject();
                body.addProperty("uuid", uuid);
                HttpResponse<String> res = HTTP.send(HttpRequest.newBuilder(URI.create(base() + "/v1/auth/session"))
                                .header("Content-Type", "application/json").timeout(Duration.ofSeconds(15))
                                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(),
                        HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                String t = res.statusCode() == 200 ? Json.string(Json.parse(res.body()), "token") : null;
                synchronized (VeloNetwork.class) {
                    if (poller == self) token = t;
                }
            }
            HttpResponse<String> res = HTTP.send(HttpRequest.newBuilder(URI.create(base() + "/v1/users/online"))
                            .timeout(Duration.ofSeconds(15)).GET().build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Any other status keeps the roster already held.
            if (res.statusCode() != 200) return;
            Map<String, VeloUsers.Entry> users = new HashMap<>();
            for (JsonElement e : Json.parse(res.body()).getAsJsonArray("users")) {
                JsonObject o = e.getAsJsonObject();
                String id = Json.string(o, "uuid");
                String name = Json.string(o, "username");
                // VeloUsers needs both a uuid key and a username.
                if (id == null || name == null) continue;
                users.put(id.replace("-", "").toLowerCase(Locale.ROOT), new VeloUsers.Entry(name,
                        Json.string(o, "capeId"), Json.bool(o, "plus"), Json.string(o, "wings"),
                        Json.string(o, "aura"), Json.string(o, "wear")));
            }
            synchronized (VeloNetwork.class) {
                if (poller == self) VeloUsers.replaceAll(users);
            }
        } catch (Exception e) {
            // The next round tries again; the game never sees the outage.
            VeloLegacy.LOGGER.debug("Couldn't reach the Velo server: {}", e.toString());
        }
    }
}
