package net.bravovan.legacy.cape;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

// SKELETON (lead): to be written for real by the capes task.
public final class LocalCape {
    public record Bundle(String id, Path file, String sourceItemId) {}

    public static List<Bundle> all() { return List.of(); }
    public static String name(Bundle b) { return b.id(); }
    public static BufferedImage art(Bundle b) { return null; }
    public static String equippedId(String uuid) { return null; }
    public static void equip(String uuid, String id) {}
}
