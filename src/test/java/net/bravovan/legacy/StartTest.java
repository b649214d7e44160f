/*
 * Checks the module registry's start and stop cycle on the shared game that TestGame starts once
 * per JVM. A start registers the modules, a stop writes legacy-modules.json in the Velo home, and
 * a later READY reads it back. The game is not relaunched, so restart empties the registry and
 * fires READY again, and each test's load logic runs on the file it has just written. The last
 * test covers Json's null-returning readers and where VeloPaths resolves.
 */
package net.bravovan.legacy;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import host.Launcher;
import net.bravovan.legacy.feature.LegacyModule;
import net.bravovan.legacy.feature.Modules;
import net.bravovan.legacy.feature.Setting;
import net.minecraft.client.Minecraft;
import net.ornithemc.osl.lifecycle.api.client.MinecraftClientEvents;
import org.junit.jupiter.api.Test;

class StartTest {

    /** A second READY in the same game: the registry is emptied first, as a new start would find it. */
    private static void restart(Minecraft mc) {
        // The count checks after a restart assume READY starts from an empty registry.
        Modules.all().clear();
        MinecraftClientEvents.READY.invoker(mc);
    }

    @Test
    void startRegistersModulesAndStopSavesWhatTheNextStartReads() throws Exception {
        Minecraft mc = TestGame.start();
        // 46 is the number a start registers. Seeing the same number after restart shows nothing
        // is registered twice.
        assertEquals(46, Modules.all().size());
        TestGame.ticks(3);
        Modules.find("fps-counter").setEnabled(false);
        Modules.find("clock").scale = 2f;
        // The stop is what writes the file, so the check reads the JSON straight from disk rather
        // than asking the registry.
        Launcher.stop(mc);
        JsonObject saved = Json.read(TestGame.home.resolve("legacy-modules.json"));
        assertFalse(saved.getAsJsonObject("fps-counter").get("enabled").getAsBoolean());

        // After restart the values can only come from the saved file, so a disabled fps-counter
        // and a clock scale of 2 prove the round trip.
        restart(mc);
        assertEquals(46, Modules.all().size());
        assertFalse(Modules.find("fps-counter").enabled());
        assertEquals(2f, Modules.find("clock").scale);
    }

    @Test
    void loadFallsBackToOldIdsClampsScaleAndKeepsDefaultsOfABrokenEntry() throws Exception {
        Minecraft mc = TestGame.start();
        Files.createDirectories(TestGame.home);
        // The entries cover four cases: the old id "fps" with a scale of 5, a clock entry with hx
        // and no hy, a colour-only entry with no enabled key, and a scale of 0.1.
        Files.writeString(TestGame.home.resolve("legacy-modules.json"), "{"
                + "\"fps\":{\"enabled\":true,\"scale\":5},"
                + "\"clock\":{\"hx\":0.5,\"enabled\":true},"
                + "\"block-outline\":{\"Outline Color\":4294901760},"
                + "\"coordinates\":{\"scale\":0.1}}");
        restart(mc);
        LegacyModule fps = Modules.find("fps-counter");
        assertTrue(fps.enabled());
        // A scale of 5 comes back as 3 and 0.1 as 0.5, so out-of-range values are brought to those
        // bounds.
        assertEquals(3f, fps.scale);
        assertEquals(0.5f, Modules.find("coordinates").scale);
        assertFalse(Modules.find("block-outline").enabled(), "a missing enabled key means off");
        // 4294901760 is the unsigned reading of 0xFFFF0000, so the colour keeps its 32 bits.
        assertEquals(0xFFFF0000, ((Setting.Color) Modules.find("block-outline").settings.get(0)).value);
        assertTrue(Modules.find("clock").enabled(), "hx without hy keeps the position but still reads enabled");

        // The colour is written back as the long 4294901760, not as a negative int.
        Modules.saveNow();
        JsonObject saved = Json.read(TestGame.home.resolve("legacy-modules.json"));
        assertNull(saved.get("fps"), "entries are written under the current id only");
        assertEquals(4294901760L, saved.getAsJsonObject("block-outline").get("Outline Color").getAsLong());

        // fps-counter reads enabled here because a file that does not parse leaves every module at
        // its defaults.
        Files.writeString(TestGame.home.resolve("legacy-modules.json"), "not json");
        restart(mc);
        assertTrue(Modules.find("fps-counter").enabled(), "an unreadable file keeps the defaults");
    }

    @Test
    void jsonReadsNothingFromMissingOrMalformedFilesAndPathsFollowTheSetting(@org.junit.jupiter.api.io.TempDir Path dir) throws Exception {
        // read gives null both for a missing file and for valid JSON that is not an object, and
        // parse gives null on malformed text.
        assertNull(Json.read(dir.resolve("missing.json")));
        Files.writeString(dir.resolve("list.json"), "[1,2]");
        assertNull(Json.read(dir.resolve("list.json")));
        assertNull(Json.parse("{broken"));
        assertNull(Json.string(null, "folder"));
        JsonObject o = Json.parse("{\"a\":1,\"b\":\"x\",\"full\":true}");
        // string gives null for a number value and for a null object, and bool gives false for a
        // string value.
        assertNull(Json.string(o, "a"));
        assertEquals("x", Json.string(o, "b"));
        assertTrue(Json.bool(o, "full"));
        assertFalse(Json.bool(o, "b"));

        TestGame.start();
        assertEquals(TestGame.home, VeloPaths.root());
        assertTrue(VeloPaths.accountConfig("abc", "f.json").startsWith(VeloPaths.config()));
        assertFalse(Files.exists(VeloPaths.accountConfig(null, "cosmetics-wear.json")));
    }
}
