/*
 * Serves a roster of two users whose wings, aura and wear strings LegacyWorn parses, and checks
 * the account files read for the game's own wearer. A wearer whose UUID is not in the roster is
 * still found by username ignoring case, and an unknown one gives null. Between rereads of the
 * account files, LegacyWorn.of returns the same object; changes show up only after two seconds.
 */
package net.bravovan.legacy.cosmetics;

import static net.bravovan.legacy.TestGame.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import host.VeloServer;
import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_54810664;
import net.bravovan.legacy.TestGame;
import net.bravovan.legacy.VeloPaths;
import net.bravovan.velo.client.cosmetics.aura.AuraEffects;
import net.bravovan.velo.client.cosmetics.wear.WearTint;
import net.bravovan.velo.client.cosmetics.wings.WingsManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyWornTest {

    private static final UUID ALEX = UUID.fromString("0a1b2c3d-0000-4000-8000-00000000abcd");

    @TempDir
    static Path dir;
    private static HttpServer server;
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        // Alex's strings carry full settings, plus a tinted, offset and deep wear entry, a bad id
        // and a plain entry. Sam's strings have too few numbers or a non-number.
        Files.writeString(dir.resolve("roster.json"), "{\"users\":["
                + user(ALEX.toString(), "Alex", "umbra;150;-20;10;15;100;50;7", "orbit;125;100;100;16777217", "tophat:ff8001:3:-12,Bad:5,ears:120")
                + "," + user("ffffffffffffffffffffffffffffffff", "Sam", "azure;150", "orbit;x;1;1;1", "") + "]}");
        server = VeloServer.start(dir, 0);
        System.setProperty("velo.api", VeloServer.base(server));
        mc = TestGame.world();
    }

    @AfterAll
    static void close() {
        server.stop(0);
    }

    @Test
    void readsTheRosterStrings() throws Exception {
        LegacyWorn alex = await(() -> LegacyWorn.of(player(ALEX, "Alex")));
        // Bad ids are dropped, placement is clamped to 8.
        assertEquals(List.of(new LegacyWorn.Item("tophat", WearTint.ofRgb(0xff8001), 3, -8),
                new LegacyWorn.Item("ears", 120, 0, 0)), alex.wear);
        // Fraction fields are divided by 100 and counts kept: 150 → 1.5, -20 → -0.2, 10 → 0.1, 15
        // kept, 100 → 1, 50 → 0.5, 7 kept.
        assertEquals(new WingsManager.Worn("umbra", new WingsManager.Settings(1.5F, -0.2F, 0.1F, 15, 1, 0.5F, 7)), alex.wings);
        // 125 → 1.25 and each 100 → 1, again divided by 100.
        assertEquals(new LegacyWorn.Aura("orbit", new AuraEffects.Settings(1.25F, 1, 1, AuraEffects.custom(1))), alex.aura);
        // Found by name; too few or bad numbers give the default settings.
        LegacyWorn sam = LegacyWorn.of(player(UUID.randomUUID(), "SAM"));
        assertEquals(List.of(), sam.wear);
        assertEquals(new WingsManager.Worn("azure", WingsManager.Settings.DEFAULT), sam.wings);
        assertEquals(new LegacyWorn.Aura("orbit", AuraEffects.Settings.DEFAULT), sam.aura);
        assertNull(LegacyWorn.of(player(UUID.randomUUID(), "Nobody")));
    }

    @Test
    void readsTheAccountFilesAtMostEveryTwoSeconds() throws Exception {
        // The null feet slot adds no item, and the colour, offset and depth are looked up by the
        // piece's id.
        write("cosmetics-wear.json", "{\"slots\":{\"head\":\"tophat\",\"feet\":null},\"colors\":{\"tophat\":"
                + WearTint.ofRgb(0xff8001) + "},\"offsets\":{\"tophat\":3},\"depths\":{\"tophat\":-2}}");
        write("cosmetics-wings.json", "{\"wingsId\":\"seraph\",\"perWing\":{\"seraph\":{\"scale\":1.5,\"color\":120}}}");
        // A malformed entry: the aura keeps its default settings.
        write("cosmetics-aura.json", "{\"auraId\":\"orbit\",\"perAura\":{\"orbit\":7}}");
        LegacyWorn own = LegacyWorn.of(mc.f_28396371);
        assertEquals(List.of(new LegacyWorn.Item("tophat", WearTint.ofRgb(0xff8001), 3, -2)), own.wear);
        // Scale and colour come from the file, and the fields it omits read as 0, 0, 6, 1 and 1.
        assertEquals(new WingsManager.Worn("seraph", new WingsManager.Settings(1.5F, 0, 0, 6, 1, 1, 120)), own.wings);
        assertEquals(new LegacyWorn.Aura("orbit", AuraEffects.Settings.DEFAULT), own.aura);

        // A truncated file reads as nothing worn.
        write("cosmetics-wear.json", "{\"slots\":{\"head\":\"top");
        write("cosmetics-aura.json", "{\"auraId\":\"ember\",\"perAura\":{\"ember\":{\"size\":1.5,\"color\":"
                + AuraEffects.custom(0x123457) + "}}}");
        // Both files changed, but inside the two-second window the cached instance comes back
        // unchanged.
        assertSame(own, LegacyWorn.of(mc.f_28396371));
        // 2100 ms passes the two-second window, so the next call rereads all three files.
        Thread.sleep(2100);
        LegacyWorn next = LegacyWorn.of(mc.f_28396371);
        // The truncated wear file gives no items, the untouched wings file gives equal wings, and
        // the aura follows the new file.
        assertEquals(List.of(), next.wear);
        assertEquals(own.wings, next.wings);
        assertEquals(new LegacyWorn.Aura("ember", new AuraEffects.Settings(1.5F, 1, 1, AuraEffects.custom(0x123457))), next.aura);
    }

    private static String user(String uuid, String name, String wings, String aura, String wear) {
        return "{\"uuid\":\"" + uuid + "\",\"username\":\"" + name + "\",\"wings\":\"" + wings + "\",\"aura\":\"" + aura
                + "\",\"wear\":\"" + wear + "\"}";
    }

    /**
     * The UUID and name given here are what the roster lookup compares.
     */
    private static C_54810664 player(UUID uuid, String name) {
        return new C_54810664(mc.f_26407825, new GameProfile(uuid, name));
    }

    private static void write(String name, String text) throws Exception {
        // Writes where LegacyWorn reads, keyed by mc.m_69521290().m_27174212().
        Path file = VeloPaths.accountConfig(mc.m_69521290().m_27174212(), name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
