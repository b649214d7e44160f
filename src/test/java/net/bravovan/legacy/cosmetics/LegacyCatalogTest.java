/*
 * Starts VeloServer on a temporary data folder holding catalog.json and content files, and points
 * velo.api and velo.home at it. It then checks that LegacyCatalog parses an item, caches the
 * catalog under the cosmetics cache and downloads files by SHA-256 hash. Lookups return null until
 * background work finishes, so results are polled with TestGame.await.
 */
package net.bravovan.legacy.cosmetics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static net.bravovan.legacy.TestGame.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

import host.VeloServer;
import net.bravovan.legacy.VeloPaths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyCatalogTest {

    /**
     * The bodies only need distinct bytes, so that each has its own hash.
     */
    private static final byte[] MESH = "mesh".getBytes(StandardCharsets.UTF_8);
    private static final byte[] TEXTURE = "texture".getBytes(StandardCharsets.UTF_8);
    private static final byte[] MASK = "mask".getBytes(StandardCharsets.UTF_8);
    /**
     * The single item names its mesh by hash, and the scale and the model's bone and mirror are
     * expected back as Item fields.
     */
    private static final String CATALOG = "{\"items\":[{\"id\":\"wear_tophat\",\"type\":\"wear\",\"scale\":1.5,"
            + "\"slot\":\"head\",\"model\":{\"bone\":\"head\",\"mirror\":\"leftArm\"},\"files\":{\"mesh\":\""
            + sha(MESH) + "\"}}]}";

    @TempDir
    static Path dir;
    private static HttpServer server;

    @BeforeAll
    static void serve() throws Exception {
        Path files = Files.createDirectories(dir.resolve("data/files"));
        Files.writeString(dir.resolve("data/catalog.json"), CATALOG);
        Files.write(files.resolve("mesh"), MESH);
        Files.write(files.resolve("texture"), TEXTURE);
        Files.write(files.resolve("mask"), MASK);
        // The server starts before mask is overwritten, so a later request for sha(MASK) gets
        // bytes that do not match that hash.
        server = VeloServer.start(dir.resolve("data"), 0);
        // Served from now on under the hash of its old bytes.
        Files.write(files.resolve("mask"), TEXTURE);
        System.setProperty("velo.api", VeloServer.base(server));
        System.setProperty("velo.home", dir.resolve("velo").toString());
    }

    @AfterAll
    static void close() {
        server.stop(0);
        System.clearProperty("velo.api");
        System.clearProperty("velo.home");
    }

    @Test
    void fetchesCachesAndDownloadsByHash() throws Exception {
        LegacyCatalog.Item item = await(() -> LegacyCatalog.item("wear_tophat"));
        // The item sets no third or fifth field, and they come back as null and 0F.
        assertEquals(new LegacyCatalog.Item("wear_tophat", "wear", null, 1.5F, 0F, "head", "head", "leftArm",
                Map.of("mesh", sha(MESH))), item);
        Path cached = VeloPaths.cache("cosmetics").resolve("catalog.json");
        // The cache is written off the calling thread, so the file is polled until it holds
        // exactly the served catalog text.
        await(() -> CATALOG.equals(read(cached)) ? cached : null);
        // file returns a local path once the download has finished, and its bytes must equal the
        // served mesh.
        assertArrayEquals(MESH, Files.readAllBytes(await(() -> LegacyCatalog.file(sha(MESH)))));
    }

    @Test
    void keepsNoFileThatFailsItsHashOrStatus() throws Exception {
        // No served file has these bytes, so the request for this hash fails on its status.
        String missing = sha("gone".getBytes(StandardCharsets.UTF_8));
        // These first calls start the downloads and return null straight away.
        assertNull(LegacyCatalog.file(sha(MASK)));
        assertNull(LegacyCatalog.file(missing));
        // Queued after the two failures, on the same two threads.
        await(() -> LegacyCatalog.file(sha(TEXTURE)));
        // Asking again after the downloads have run still gives null, so neither failed download
        // left a file behind.
        assertNull(LegacyCatalog.file(sha(MASK)));
        assertNull(LegacyCatalog.file(missing));
    }

    /**
     * Returns null while the cache file does not exist yet, which keeps the await polling.
     */
    private static String read(Path p) {
        try {
            return Files.readString(p);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Produces lowercase hex SHA-256, the form the catalog and file use. LegacyCosmeticsLayerTest
     * reuses it.
     */
    static String sha(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
