/*
 * Runs the menu tour end to end: with both tour properties set, the game starts and is ticked
 * until it stops itself, and its screenshots folder must then hold exactly the eleven expected
 * shots.
 */
package net.bravovan.legacy.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.bravovan.legacy.TestGame;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class LegacyTourTest {

    @Test
    void menuTourShootsEachSurfaceIntoTheInstanceScreenshotsAndStops() throws Exception {
        System.setProperty("velo.legacyTour", "true");
        System.setProperty("velo.legacyTourMenu", "true");
        Minecraft mc = TestGame.start();
        // The 400-tick cap keeps a tour that never ends from hanging the run; the next assertion
        // then reports it.
        for (int i = 0; i < 400 && mc.running; i++) TestGame.ticks(1);
        assertFalse(mc.running, "the tour ends the game");
        assertEquals(Stream.of("hud", "home", "pvp", "crosshair", "select", "hudstyle", "full", "search", "locker", "pause",
                        "hud-after").map(s -> "velo-tour-menu-" + s + ".png").collect(Collectors.toSet()),
                Set.of(new File(mc.f_25803373, "screenshots").list()));
    }
}
