/*
 * Checks where screenshots are written and which source they are read from, using the TestGame
 * client. The first test points user.home at a temporary folder. Its first shot must land in that
 * home's .minecraft/screenshots. It then writes screenshots.json with folder "instance" into the
 * config directory, and the second shot must land in the game directory's own screenshots folder.
 * The second test binds the window's target and an offscreen target and checks which framebuffer
 * becomes bound and what source each screenshot reports.
 */
package net.bravovan.legacy.hooks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_06196994;
import net.minecraft.unmapped.C_16155876;
import net.minecraft.unmapped.C_51413985;
import net.bravovan.legacy.TestGame;
import net.bravovan.legacy.VeloPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The hooks into the screenshot helper and the window's render target. */
class ScreenshotMixinsTest {
    static {
        // This is set in a static initialiser so the property exists before either test starts the
        // game, which the second test's framebuffer expectations rely on.
        System.setProperty("velo.directRendering", "true");
    }

    /**
     * Counts the entries in gameDir/screenshots. Files.list throws if that folder does not exist,
     * so a shot sent elsewhere fails the test instead of counting zero.
     */
    private static long shots(Path gameDir) throws Exception {
        // Try-with-resources closes the directory stream that Files.list opens.
        try (Stream<Path> files = Files.list(gameDir.resolve("screenshots"))) {
            return files.count();
        }
    }

    @Test
    void screenshotsLandInTheSharedFolderOrTheInstanceFolder(@TempDir Path home) throws Exception {
        Minecraft mc = TestGame.start();
        String realHome = System.getProperty("user.home");
        // user.home is swapped before the first shot and restored in finally, so later tests see
        // the real home even when an assertion fails.
        System.setProperty("user.home", home.toString());
        try {
            C_51413985.m_97441971(mc.f_25803373, 8, 8, mc.m_17688331());
            assertEquals(1, shots(home.resolve(".minecraft")));
            Files.createDirectories(VeloPaths.config());
            Files.writeString(VeloPaths.config().resolve("screenshots.json"), "{\"folder\":\"instance\"}");
            C_51413985.m_97441971(mc.f_25803373, 8, 8, mc.m_17688331());
            // The temporary home's count stays at one from the first shot; this checks that the
            // second shot went into the game directory instead.
            assertEquals(1, shots(mc.f_25803373.toPath()));
        } finally {
            System.setProperty("user.home", realHome);
        }
    }

    @Test
    void directRenderingBindsTheWindowAndScreenshotsReadIt(@TempDir File gameDir) throws Exception {
        Minecraft mc = TestGame.start();
        C_06196994 window = mc.m_17688331(), offscreen = new C_06196994(4, 4, true);
        window.m_33031986(true);
        assertEquals(0, C_16155876.boundFramebuffer);
        window.m_40623387(4, 4, true);
        assertEquals(0, window.copies);
        offscreen.m_33031986(true);
        assertEquals(offscreen.id, C_16155876.boundFramebuffer);
        C_51413985.m_82944719(gameDir, "window.png", 4, 4, window);
        assertEquals("window", C_51413985.lastSource);
        C_51413985.m_82944719(gameDir, "offscreen.png", 4, 4, offscreen);
        assertEquals("framebuffer", C_51413985.lastSource);
    }
}
