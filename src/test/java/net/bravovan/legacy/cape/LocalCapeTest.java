/*
 * Tests LocalCape, which lists cloaks from the capes folder under velo.home. Each test gets a
 * fresh temporary home, set before it runs and cleared afterwards. The tests cover a missing
 * folder, images that yield no art, and how equipping nothing is written to the account's
 * cosmetics-cape.json.
 */
package net.bravovan.legacy.cape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import net.bravovan.legacy.Json;
import net.bravovan.legacy.VeloPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalCapeTest {

    @TempDir
    Path home;

    @BeforeEach
    void home() {
        System.setProperty("velo.home", home.toString());
    }

    @AfterEach
    void clear() {
        System.clearProperty("velo.home");
    }

    @Test
    void aMissingFolderListsNoCloaks() {
        assertTrue(LocalCape.all().isEmpty());
    }

    @Test
    void aBadImageHasNoArtAndIsReadOnce() throws Exception {
        // broken.png is not an image and square.png is 64x64, and both must give null art.
        Path capes = Files.createDirectories(home.resolve("capes"));
        Files.writeString(capes.resolve("broken.png"), "not an image");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", capes.resolve("square.png").toFile());
        AtomicInteger reads = new AtomicInteger();
        for (LocalCape.Bundle b : LocalCape.all()) {
            assertNull(LocalCape.art(b), b.id());
            // Each bundle is asked for twice under its own key, yet the counter ends at 2 for two
            // bundles. So the loader runs once per key, and a null result is remembered rather
            // than retried.
            for (int i = 0; i < 2; i++) assertNull(CapeTextures.get("test:" + b.id(), () -> { reads.incrementAndGet(); return LocalCape.art(b); }));
        }
        assertEquals(2, reads.get());
    }

    @Test
    void noneIsSavedAsNoCloak() {
        LocalCape.equip("abc", "sky");
        // get would return null for a missing key, so isJsonNull passing means capeId is written
        // as an explicit JSON null.
        LocalCape.equip("abc", null);
        assertNull(LocalCape.equippedId("abc"));
        assertTrue(Json.read(VeloPaths.accountConfig("abc", "cosmetics-cape.json")).get("capeId").isJsonNull());
    }
}
