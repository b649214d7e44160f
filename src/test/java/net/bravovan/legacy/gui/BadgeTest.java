/*
 * Serves a two-player roster from a local server, points the client's network at it, and checks
 * that roster players get a badge quad and a padded nametag while others are drawn plain, and how
 * a badge kind is looked up.
 */
package net.bravovan.legacy.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import host.VeloServer;
import net.bravovan.legacy.TestGame;
import net.bravovan.legacy.net.VeloNetwork;
import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_23527099;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_96603444;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BadgeTest {

    private static final UUID VERA = UUID.fromString("0a1b2c3d-0000-4000-8000-000000000001");
    private static final UUID PIM = UUID.fromString("0a1b2c3d-0000-4000-8000-000000000002");

    @TempDir
    static Path dir;
    private static HttpServer server;

    @BeforeAll
    static void roster() throws Exception {
        // Pim alone is marked plus, which the kind checks read as 2 against Vera's 1.
        Files.writeString(dir.resolve("roster.json"), "{\"users\":[{\"uuid\":\"" + VERA + "\",\"username\":\"Vera\"},"
                + "{\"uuid\":\"" + PIM + "\",\"username\":\"Pim\",\"plus\":true}]}");
        server = VeloServer.start(dir, 0);
        // Set before TestGame.world so the network started by the ready hook uses this server's
        // address.
        System.setProperty("velo.api", VeloServer.base(server));
        // The game's ready hook starts the network, which fills the roster.
        TestGame.world();
        // The lambda yields null while Pim still reads kind 0, so the setup waits until the roster
        // has loaded.
        TestGame.await(() -> Badge.kind(PIM, null) == 0 ? null : PIM);
    }

    @AfterAll
    static void stop() {
        VeloNetwork.stop();
        server.stop(0);
        System.clearProperty("velo.api");
    }

    @Test
    void padsAndBadgesTheNametagsOfVeloPlayersOnly() throws Exception {
        Minecraft mc = TestGame.world();
        assertEquals(List.of("   Vera", "   Vera"), label(mc, VERA, "Vera", 4));
        assertEquals(List.of("   Pim", "   Pim"), label(mc, PIM, "Pim", 4));
        assertEquals(List.of("Otto", "Otto"), label(mc, UUID.randomUUID(), "Otto", 0));
    }

    /** Renders a player next to the viewer; returns the label's two text passes after checking the badge quads. */
    private static List<String> label(Minecraft mc, UUID id, String name, int badgeVertices) {
        C_23527099 player = new C_23527099(mc.f_26407825, new GameProfile(id, name));
        player.m_70517412(2, 4, 0.5);
        // Reset to 0 so a nonzero value afterwards proves the badge bound a texture of its own.
        C_37925375.boundTexture = 0;
        int vertices = C_96603444.drawn;
        mc.m_64046137().renderEntity(player, 1F);
        // Four vertices is one badge quad; a non-roster player must add none.
        assertEquals(badgeVertices, C_96603444.drawn - vertices);
        if (badgeVertices > 0) assertNotEquals(0, C_37925375.boundTexture);
        List<String> drawn = mc.f_21497584.drawn;
        // The nametag's two text passes are the last two strings drawn.
        return drawn.subList(drawn.size() - 2, drawn.size());
    }

    @Test
    void kindComesFromTheRosterByUuidThenName() {
        assertEquals(0, Badge.kind(UUID.randomUUID(), "Otto"));
        assertEquals(1, Badge.kind(VERA, "Renamed"));
        // A random UUID misses, so the lookup falls back to the name, matched regardless of case.
        assertEquals(2, Badge.kind(UUID.randomUUID(), "pIM"));
    }
}
