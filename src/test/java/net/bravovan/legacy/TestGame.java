package net.bravovan.legacy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_06007608;
import net.minecraft.unmapped.C_61837504;

/** Starts the stand-in game once per test JVM, through the launcher, with the Velo folder in a temporary folder. */
public final class TestGame {
    public static Path home;
    private static Minecraft mc;

    private TestGame() {}

    public static synchronized Minecraft start() throws Exception {
        if (mc == null) {
            home = Files.createTempDirectory("velo-test");
            System.setProperty("velo.home", home.toString());
            mc = Launcher.start(new File(home.toFile(), "game"));
        }
        return mc;
    }

    /** The game with a world loaded. */
    public static Minecraft world() throws Exception {
        start();
        if (mc.f_26407825 == null) {
            mc.m_16362034("test", "test", new C_06007608(1L, C_06007608.C_36868821.f_11202516, false, false, C_61837504.f_74160535));
        }
        return mc;
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) Launcher.step(mc);
    }

    /** A cloak in the Velo folder's capes/: 64x32 art with the colour at (1, 1), and its JSON when not null. */
    public static void cloak(String id, int color, String json) throws Exception {
        Path dir = Files.createDirectories(home.resolve("capes"));
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(1, 1, color);
        ImageIO.write(image, "png", dir.resolve(id + ".png").toFile());
        if (json != null) Files.writeString(dir.resolve(id + ".json"), json);
    }

    /** The first non-null value, polled for up to 5 s. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
