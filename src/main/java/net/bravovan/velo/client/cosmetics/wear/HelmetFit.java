/*
 * Classifies the helmet slot by item name and maps the result to a box that head-slot cosmetics
 * are refitted around. kind() gives the Kind, shell() gives its bounds, and transform() turns
 * those bounds into a translate and scale for one slot. hides() and moves() tell callers when to
 * hide a cosmetic or to refit it.
 */
package net.bravovan.velo.client.cosmetics.wear;

/**
 * What a wearer's helmet slot holds, by item name - and the shell the head slot's
 * cosmetics are fitted around for it.
 */
public final class HelmetFit {

    public enum Kind {
        /** A helmet item. */
        ARMOR, //
        /** Any other block item. */
        BLOCK, //
        /** Skulls and mob heads. */
        SKULL, //
        /** The piglin head, wider than the other heads. */
        PIGLIN, //
        /** Non-block items and the dragon head; no shell. */
        HIDE
    }

    private static final float GAP = 0.15f;

    private HelmetFit() {
    }

    /** The slot's kind from the item's {@code minecraft:} name, or null when empty or air. */
    public static Kind kind(String path, boolean blockItem) {
        if (path == null || path.isEmpty() || "air".equals(path)) return null;
        // The helmet test comes before the block check, so any name containing helmet is ARMOR
        // whether or not it is a block item.
        if (path.endsWith("_helmet") || path.contains("helmet")) return Kind.ARMOR;
        if (!blockItem) return Kind.HIDE;
        // Tested before the _head rule below, which would otherwise make the dragon head and the
        // piglin head plain SKULLs.
        if ("dragon_head".equals(path)) return Kind.HIDE;
        if ("piglin_head".equals(path)) return Kind.PIGLIN;
        if (path.endsWith("_skull") || path.endsWith("_head") || "skull".equals(path)) return Kind.SKULL;
        return Kind.BLOCK;
    }

    /**
     * For the head slot: an axis-aligned shell in head-pixel space, or null for
     * {@link Kind#HIDE}.
     *
     * <pre>
     *   { halfX, halfZ, y0, y1 }
     * </pre>
     *
     * half extents in x and z around the head centre and the two y bounds.
     */
    public static float[] shell(Kind kind) {
        if (kind == null) return null;
        return switch (kind) {
            case ARMOR, BLOCK -> new float[]{5.15f, 5.15f, -9.15f, 1f};
            case SKULL -> new float[]{4.9f, 4.9f, -9.65f, 0f};
            case PIGLIN -> new float[]{6.09f, 4.9f, -9.65f, 0f};
            case HIDE -> null;
        };
    }

    /** True for {@link Kind#HIDE}. */
    public static boolean hides(Kind kind) {
        return kind == Kind.HIDE;
    }

    /** The slots that follow the helmet shell. */
    public static boolean moves(String slot) {
        return "head".equals(slot) || "ears".equals(slot) || "headband".equals(slot);
    }

    /**
     * The shell as a transform {@code {tx, ty, tz, sx, sy, sz}} for a slot, or null without
     * a shell. Ears are only shifted by how far the shell's {@code y0} lies from the head's
     * top; other slots are scaled from the 8px head cube to the shell.
     */
    public static float[] transform(String slot, float[] shell) {
        if (shell == null) return null;
        if ("ears".equals(slot)) {
            // Ears only shift. A y0 of -8 gives no shift, and the ARMOR y0 of -9.15 gives (-9.15 +
            // 8) / 16 = -0.071875.
            return new float[]{0f, (shell[2] + 8f) / 16f, 0f, 1f, 1f, 1f};
        }
        // The 8px head has half extents of 4 and a height of 8, hence the divisors. ARMOR gives ty
        // 1/16, a scale of 5.15 / 4 = 1.2875 in x and z, and (1 + 9.15) / 8 = 1.26875 in y.
        return new float[]{0f, shell[3] / 16f, 0f, shell[0] / 4f, (shell[3] - shell[2]) / 8f, shell[1] / 4f};
    }
}
