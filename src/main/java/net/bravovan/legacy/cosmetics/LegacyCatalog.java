/*
 * Keeps the cosmetics catalog and its files. The first item lookup loads the cached catalog.json
 * and then refreshes it from the server on a two-thread daemon pool. File lookups return a local
 * path, or queue a hash-checked download and return null. The catalog map is swapped as a whole,
 * and PENDING keeps repeated calls from the render loop from queueing the same download again
 * until it fails.
 */
package net.bravovan.legacy.cosmetics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.bravovan.legacy.Json;
import net.bravovan.legacy.VeloLegacy;
import net.bravovan.legacy.VeloPaths;
import net.bravovan.legacy.net.VeloNetwork;

/** The cosmetics catalog for the 1.8 client: the server's item list and its
 *  content-hashed files, cached on disk, with blocking downloads kept off the
 *  render thread. */
public final class LegacyCatalog {

    /**
     * bone and mirrorBone are null when an entry has no model object; scale defaults to 1 and
     * offsetY to 0.
     */
    public record Item(String id, String type, String style, float scale, float offsetY,
            String slot, String bone, String mirrorBone, Map<String, String> files) {}

    /**
     * Daemon threads, so queued work never keeps the JVM alive.
     */
    private static final ExecutorService IO = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "velo-cosmetics");
        t.setDaemon(true);
        return t;
    });
    /**
     * Replaced as a whole by apply, so readers never see a half-filled map; empty until a catalog
     * arrives.
     */
    private static volatile Map<String, Item> items = Map.of();
    /**
     * 0 marks a download in flight; any other value is the time of its last failure.
     */
    private static final Map<String, Long> PENDING = new ConcurrentHashMap<>();
    private static volatile boolean started;

    private LegacyCatalog() {}

    private static Path dir() {
        return VeloPaths.cache("cosmetics");
    }

    private static void start() {
        if (started) return;
        started = true;
        // The disk copy is applied first, so items resolve before the network answers, or without
        // it.
        JsonObject cached = Json.read(dir().resolve("catalog.json"));
        if (cached != null) apply(cached);
        IO.execute(() -> {
            try {
                // Without a server base, only the cached catalog is used.
                if (VeloNetwork.base() == null) return;
                HttpResponse<String> res = VeloNetwork.HTTP.send(
                        HttpRequest.newBuilder(URI.create(VeloNetwork.base() + "/v1/cosmetics/catalog"))
                                .timeout(Duration.ofSeconds(20)).GET().build(),
                        HttpResponse.BodyHandlers.ofString());
                // A non-200 answer leaves both the current catalog and the cached file as they
                // are.
                if (res.statusCode() == 200) {
                    // Applied before the write, so a body that fails to parse never replaces the
                    // cache.
                    apply(Json.parse(res.body()));
                    Files.createDirectories(dir());
                    Files.write(dir().resolve("catalog.json"), res.body().getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                // Cosmetics are decoration; an outage must not spam (or break) rendering.
                VeloLegacy.LOGGER.debug("Couldn't load the cosmetics catalog: {}", e.toString());
            }
        });
    }

    private static void apply(JsonObject json) {
        Map<String, Item> map = new HashMap<>();
        for (JsonElement element : json.getAsJsonArray("items")) {
            JsonObject o = element.getAsJsonObject();
            Map<String, String> files = new HashMap<>();
            if (o.has("files") && o.get("files").isJsonObject()) {
                o.getAsJsonObject("files").entrySet().forEach(e ->
                        files.put(e.getKey(), e.getValue().getAsString()));
            }
            JsonObject model = o.has("model") && o.get("model").isJsonObject()
                    ? o.getAsJsonObject("model") : null;
            String id = Json.string(o, "id");
            // A repeated id keeps the last entry.
            map.put(id, new Item(id, Json.string(o, "type"), Json.string(o, "style"),
                    number(o, "scale", 1f), number(o, "offsetY", 0f), Json.string(o, "slot"),
                    model == null ? null : Json.string(model, "bone"),
                    model == null ? null : Json.string(model, "mirror"), files));
        }
        items = map;
    }

    private static float number(JsonObject o, String key, float fallback) {
        // A missing or JSON-null key yields the fallback.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsFloat() : fallback;
    }

    /**
     * Null until a catalog is applied, and for an unknown id.
     */
    public static Item item(String id) {
        start();
        return items.get(id);
    }

    /** The local file for a content hash, downloading off-thread. Null until it
     *  lands; a failed download is retried after 15 seconds. */
    public static Path file(String sha256) {
        // Only 64 lowercase hex digits pass, so the name is always one plain file inside files.
        if (sha256 == null || !sha256.matches("[0-9a-f]{64}")) return null;
        Path path = dir().resolve("files").resolve(sha256);
        if (Files.exists(path)) return path;
        Long since = PENDING.get(sha256);
        // For a failure at 100000 ms, calls before 115000 return null and the next call retries.
        if (since != null && (since == 0 || System.currentTimeMillis() - since < 15000)) return null;
        if (VeloNetwork.base() == null) return null;
        // Marked in flight before the task is queued, so the next frame's call returns early.
        PENDING.put(sha256, 0L);
        IO.execute(() -> {
            try {
                HttpResponse<byte[]> res = VeloNetwork.HTTP.send(
                        HttpRequest.newBuilder(URI.create(VeloNetwork.base() + "/v1/cosmetics/file/" + sha256))
                                .timeout(Duration.ofSeconds(60)).GET().build(),
                        HttpResponse.BodyHandlers.ofByteArray());
                byte[] bytes = res.body();
                // Never write bytes whose name does not match their content.
                if (res.statusCode() != 200 || bytes.length > 12 * 1024 * 1024
                        || !hex(MessageDigest.getInstance("SHA-256").digest(bytes)).equals(sha256))
                    throw new IOException("bad download (HTTP " + res.statusCode() + ")");
                Files.createDirectories(path.getParent());
                // The temp file sits in the target folder, so the atomic move stays on one file
                // system and readers never see a partial file.
                Path tmp = Files.createTempFile(path.getParent(), "dl", ".tmp");
                try {
                    Files.write(tmp, bytes);
                    Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } finally {
                    // Gone after a move; a failed write or move leaves no stray file behind.
                    Files.deleteIfExists(tmp);
                }
                PENDING.remove(sha256);
            } catch (Exception e) {
                // Records the failure time, which starts the 15-second wait.
                PENDING.put(sha256, System.currentTimeMillis());
                VeloLegacy.LOGGER.debug("Couldn't download cosmetic file {}: {}", sha256, e.toString());
            }
        });
        // Callers poll, and a later call returns the path once the move has landed.
        return null;
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        // Two lowercase digits per byte, the same form the name check and the hash comparison
        // expect.
        for (byte x : bytes) b.append(String.format("%02x", x & 0xff));
        return b.toString();
    }
}
