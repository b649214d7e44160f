/*
 * Runs VeloNetwork against a local VeloServer built from a roster.json in a temporary folder.
 * velo.api is set to the server's address before the game starts. The test then expects the roster
 * entry for ALEX to reach VeloUsers, a session token to appear, and a new LockerScreen's static
 * owned set to be filled (empty here). Stopping the game through Launcher clears both the entry
 * and the token. Without velo.api, starting leaves no base and no token. After each test the
 * network is stopped and the property is cleared, so neither test sees the other's state.
 */
package net.bravovan.legacy.net;

import static net.bravovan.legacy.TestGame.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import host.Launcher;
import host.VeloServer;
import net.bravovan.legacy.TestGame;
import net.bravovan.legacy.menu.LockerScreen;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VeloNetworkTest {

    private static final UUID ALEX = UUID.fromString("0a1b2c3d-0000-4000-8000-00000000abcd");

    @AfterEach
    void stop() {
        VeloNetwork.stop();
        System.clearProperty("velo.api");
    }

    @Test
    void signsInKeepsTheRosterAndAnswersTheLocker(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("roster.json"), "{\"users\":[{\"uuid\":\"" + ALEX + "\",\"username\":\"Alex\","
                + "\"capeId\":\"sky\",\"plus\":true,\"wings\":\"azure\",\"aura\":\"orbit\",\"wear\":\"tophat\"}]}");
        HttpServer server = VeloServer.start(dir, 0);
        try {
            System.setProperty("velo.api", VeloServer.base(server) + "/");
            // READY starts the network.
            Minecraft mc = TestGame.start();
            assertEquals(new VeloUsers.Entry("Alex", "sky", true, "azure", "orbit", "tophat"),
                    await(() -> VeloUsers.get(ALEX, null)));
            await(VeloNetwork::sessionToken);
            // The Locker's wallet call, signed in with the token: the billing stand-in owns nothing.
            Field owned = LockerScreen.class.getDeclaredField("owned");
            owned.setAccessible(true);
            new LockerScreen(null);
            // owned is static, so it is read with a null receiver. The checked
            // IllegalAccessException becomes an AssertionError because the supplier cannot throw
            // it.
            assertEquals(Set.of(), await(() -> {
                try {
                    return owned.get(null);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }));
            Launcher.stop(mc);
            // After the stop, a lookup of ALEX by name gives null.
            assertNull(VeloUsers.get(ALEX, "Alex"));
            assertNull(VeloNetwork.sessionToken());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    void startsOfflineWithoutTheSetting() {
        VeloNetwork.start();
        assertNull(VeloNetwork.base());
        assertNull(VeloNetwork.sessionToken());
    }
}
