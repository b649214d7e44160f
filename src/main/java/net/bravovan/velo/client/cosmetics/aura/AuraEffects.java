/*
 * Defines the shared vocabulary for aura cosmetics. A shape code keeps its base shape in the low
 * byte and orientation flags in bits 8 to 10, and that code maps to a cell in one texture atlas.
 * Colours are either a palette index, a rainbow marker or a custom RGB dye, and Settings carries
 * the user's size, speed, density and colour as a semicolon string. An aura id resolves to a Kind
 * through kind(); that kind's two default colours feed color() unless the settings pick a dye or
 * rainbow. Effects draw into an Out sink, and raised() wraps one to shift heights. Emitter keeps
 * per-aura particle and arc lists plus a timer that turns nanosecond timestamps into clamped frame
 * deltas.
 */
package net.bravovan.velo.client.cosmetics.aura;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class AuraEffects {

    /**
     * Base shape codes fit in the low byte, which is all that cell() reads. DISC and HEART are
     * also special-cased by upright() and flat().
     */
    public static final int GLOW = 0, STAR = 1, DISC = 2, HEART = 3, LEAF = 4, HALO = 5,
        SMOKE = 6, FEATHER = 7, PETAL = 8, SHARD = 9, FLAME = 10, SPARKLE = 11, TAIJI = 12,
        KOI = 13, BLADE = 14, LANTERN = 15, GEAR = 16, LILY = 17,
        DIAL = 18, PIXEL = 19, SLASH = 20, GHOST = 21, BURST = 22, CRACKS = 23,
        TOMB = 24, COIN = 25, BIRD_WING = 26, MOON = 27, SNOOZE = 28,
        LUCKY_BLOCK = 29, LUCKY_MARKS = 30;

    /**
     * Any base code at or above this value is a pixel-art shape. cell() subtracts it and places
     * the result in the region that starts at PIXEL_CELLS.
     */
    public static final int PIXEL_SHAPES = 40;
    public static final int BLOCK = 40, PSPARK = 41, BILL = 42, CASH_FACE = 43, PLANET = 44, MOONLET = 45, SPIRAL = 46, RUNE = 47, RUNE_FACE = 53;
    public static final int SLIME_FACE = 57, DRIP = 58, SPLAT = 59, BILL_TINT = 60;
    /**
     * The flags sit in bits 8, 9 and 10, above the base-code byte, so OR-ing them on leaves cell()
     * unchanged. For example, HEART | UPRIGHT = 3 | 512 = 515, and cell(515) still reads base code
     * 3.
     */
    public static final int FLAT = 1 << 8, UPRIGHT = 1 << 9, FACING = 1 << 10;

    /**
     * Eight columns of 256 px span 2048 px. Cell numbers from PIXEL_CELLS upward use the 128 px
     * pixel grid instead of this one.
     */
    public static final int ATLAS_CELL = 256, ATLAS_COLUMNS = 8, ATLAS_ROWS = 8, PIXEL_CELLS = 256;
    public static final int PIXEL_CELL_SIZE = 128;
    /**
     * 112 px of art inside a 128 px cell leaves an 8 px border on each side, which matches the +8
     * that cellX and cellY add.
     */
    public static final int PIXEL_ART_SIZE = 112;
    /**
     * This is bit 16, above the 0xFFFF mask in cellX, cellY and cellSize, so it never changes a
     * cell's rectangle.
     */
    public static final int ONE_SIDED = 65536;

    /**
     * cell() never returns any of these numbers, so they do not clash with the cells that shapes
     * map to.
     */
    public static final int CELL_CURTAIN = 5, CELL_GLYPH = 8, CELL_WING = 29, CELL_RIBBON = 30;

    /**
     * Every character here is a single UTF-16 unit, so charAt and length index it one glyph at a
     * time.
     */
    public static final String GLYPHS = "0123457ｱｶｻﾀﾅﾊﾏﾗﾜ";

    public enum Kind {
        ORBIT, EMBER, FROST, VOID, STORM, MATRIX, INFERNO, BLOOM, HEART, AURORA, HOLOGRAM, FESTIVE, SERAPH, SAKURA, GALAXY,
        CRYSTAL, SOUL, BUTTERFLY, BASS, FIREWORK, DRAGON, RIBBON, RAIN, KOI, BLADES, LANTERN, CHRONO, PYJAMA, LUCKY, PAYDAY, COSMOS, RUNES,
        TOXIC, STACKER, SATELLITE, DOMINOES, ISLES
    }

    /**
     * Only PYJAMA gets a nonzero value; every other kind returns 0.
     */
    public static float previewDrop(Kind kind) { return kind == Kind.PYJAMA ? 0.35f : 0f; }

    // Cell rectangles inside one 2048x2048 atlas.
    public static int cellX(int shape) { int c = shape & 0xFFFF;
        // Pixel cells run 16 to a row of 128 px. For example, c = 273 gives (273 - 256) % 16 = 1,
        // so x = 128 + 8 = 136, while atlas cell 10 gives x = 2 * 256 = 512.
        return c >= PIXEL_CELLS ? (c - PIXEL_CELLS) % 16 * PIXEL_CELL_SIZE + 8 : c % ATLAS_COLUMNS * ATLAS_CELL; }
    public static int cellY(int shape) { int c = shape & 0xFFFF;
        // This has the same split as cellX. For example, c = 273 gives 17 / 16 = 1, so y = 136,
        // while atlas cell 10 gives y = 1 * 256 = 256.
        return c >= PIXEL_CELLS ? (c - PIXEL_CELLS) / 16 * PIXEL_CELL_SIZE + 8 : c / ATLAS_COLUMNS * ATLAS_CELL; }
    public static int cellSize(int shape) { return (shape & 0xFFFF) >= PIXEL_CELLS ? PIXEL_ART_SIZE : ATLAS_CELL; }

    /**
     * Colour value 0 means the kind's own defaults, and values 1 to 9 index this array as
     * PALETTE[color - 1].
     */
    public static final int[] PALETTE = { 0xFF4D4D, 0xFF8A1F, 0xFFD84D, 0x5CFF7A, 0x3FF0FF, 0x4D7CFF, 0xA65CFF, 0xFF4FD8, 0xF4F6FF };
    public static final String[] PALETTE_NAMES = { "Red", "Orange", "Gold", "Green", "Cyan", "Blue", "Purple", "Pink", "White" };
    /**
     * This evaluates to 10, one past the last palette index (9), so 0, 1 to 9 and RAINBOW never
     * overlap.
     */
    public static final int RAINBOW = PALETTE.length + 1;

    /**
     * Bit 24 sits above any 24-bit RGB value, so custom(0x112233) becomes 0x1112233 and its low
     * bytes stay readable.
     */
    public static final int CUSTOM = 1 << 24;

    public static int custom(int rgb) { return CUSTOM | (rgb & 0xFFFFFF); }

    public static boolean isCustom(int color) { return (color & CUSTOM) != 0; }

    public static int rgbOf(int color) {
        if (isCustom(color)) return color & 0xFFFFFF;
        // This returns -1 for 0 (the kind's defaults) and for RAINBOW, because neither has one
        // fixed RGB value.
        return color >= 1 && color <= PALETTE.length ? PALETTE[color - 1] : -1;
    }

    /**
     * This is a single mutable static, so every emitter and every caller sees the same value.
     */
    public static float particleScale = 1f;

    /**
     * This is an immutable per-aura tuning record; every instance passes through the normalising
     * constructor below.
     */
    public record Settings(float size, float speed, float density, int color) {

        public static final Settings DEFAULT = new Settings(1f, 1f, 1f, 0);

        /**
         * Each value is forced into range. Non-finite sizes, speeds or densities fall back to 1
         * and out-of-range values clamp, so speed 3 becomes 2.5 and NaN becomes 1. A colour
         * outside 0 to RAINBOW that lacks the custom bit becomes 0, and a custom colour is rebuilt
         * so any bits above 24 are dropped.
         */
        public Settings {
            size = clamp(size, 0.5f, 1.6f, 1f);
            speed = clamp(speed, 0.25f, 2.5f, 1f);
            density = clamp(density, 0.25f, 2f, 1f);
            color = isCustom(color) ? custom(color)
                : color >= 0 && color <= RAINBOW ? color : 0;
        }

        private static float clamp(float v, float min, float max, float fallback) {
            return Float.isFinite(v) ? Math.max(min, Math.min(max, v)) : fallback;
        }

        /**
         * Values are written as rounded hundredths. Size 1.25 with the other values at default
         * encodes as "125;100;100;0", and a custom colour is written as the decimal of its flagged
         * int.
         */
        public String encode() {
            return Math.round(size * 100) + ";" + Math.round(speed * 100) + ";"
                + Math.round(density * 100) + ";" + color;
        }

        /**
         * This reads four fields starting at index from, divides the first three by 100, then
         * re-clamps through the constructor. A non-numeric field or too few parts raises a
         * RuntimeException, so the method returns DEFAULT instead of failing.
         */
        public static Settings decode(String[] parts, int from) {
            try {
                return new Settings(Integer.parseInt(parts[from]) / 100f,
                    Integer.parseInt(parts[from + 1]) / 100f,
                    Integer.parseInt(parts[from + 2]) / 100f,
                    Integer.parseInt(parts[from + 3]));
            } catch (RuntimeException e) {
                return DEFAULT;
            }
        }
    }

    /** Render sink for sprites, beams, panels and quads. */
    public interface Out {
        void sprite(float x, float y, float z, float size, int rgb, float alpha, int shape);
        void beam(float x1, float y1, float z1, float x2, float y2, float z2, float width, int rgb, float alpha);
        void panel(float cx, float cy, float cz, float w, float h, float nx, float nz, int cell, int rgb, float alpha);

        /**
         * By default the rotation is dropped; only sinks that override this overload honour it.
         */
        default void sprite(float x, float y, float z, float size, int rgb, float alpha, int shape, float rotation) {
            sprite(x, y, z, size, rgb, alpha, shape);
        }

        /** Four x/y/z corners; by default drawn as one dimmed glow sprite at their centre. */
        default void quad(float[] c, int shape, int rgb, float alpha) {
            // c holds twelve floats, with the corners at offsets 0, 3, 6 and 9. The centre is the
            // plain average of the four corners.
            float cx = (c[0] + c[3] + c[6] + c[9]) / 4f, cy = (c[1] + c[4] + c[7] + c[10]) / 4f, cz = (c[2] + c[5] + c[8] + c[11]) / 4f;
            // The size is half the distance from the first corner to the third, which is half the
            // diagonal when the corners are listed in order. For a unit square that gives about
            // 0.707.
            float size = (float) Math.sqrt((c[6] - c[0]) * (c[6] - c[0]) + (c[7] - c[1]) * (c[7] - c[1]) + (c[8] - c[2]) * (c[8] - c[2])) * 0.5f;
            // Shape 0 is GLOW, which falls to cell 0 in cell(), and the alpha is cut to 60%.
            sprite(cx, cy, cz, size, rgb, alpha * 0.6f, 0);
        }
    }

    /** Wraps out so that everything drawn through it is raised by dy. */
    static Out raised(Out out, float dy) {
        // The wrapper overrides all five methods, including the two defaults, so rotated sprites
        // and quads reach the wrapped sink's own implementations instead of Out's fallbacks.
        return new Out() {
            public void sprite(float x, float y, float z, float size, int rgb, float alpha, int shape) { out.sprite(x, y + dy, z, size, rgb, alpha, shape); }
            public void sprite(float x, float y, float z, float size, int rgb, float alpha, int shape, float rotation) { out.sprite(x, y + dy, z, size, rgb, alpha, shape, rotation); }
            public void beam(float x1, float y1, float z1, float x2, float y2, float z2, float width, int rgb, float alpha) { out.beam(x1, y1 + dy, z1, x2, y2 + dy, z2, width, rgb, alpha); }
            public void panel(float cx, float cy, float cz, float w, float h, float nx, float nz, int cell, int rgb, float alpha) { out.panel(cx, cy + dy, cz, w, h, nx, nz, cell, rgb, alpha); }
            // The array is cloned so the caller's corners stay unchanged. Indices 1, 4, 7 and 10
            // are the y coordinates of the four corners.
            public void quad(float[] c, int shape, int rgb, float alpha) { float[] q = c.clone(); for (int i = 1; i < q.length; i += 3) q[i] += dy; out.quad(q, shape, rgb, alpha); }
        };
    }

    public static int cell(int shape) {
        // This is negative for every base code below PIXEL_SHAPES. Flag bits are removed by the
        // 0xFF mask first.
        int n = (shape & 0xFF) - PIXEL_SHAPES;
        // The first 24 pixel shapes fill rows 12 and 13 at 12 per row, starting at column 4. Later
        // ones fill full 16-wide rows from row 14. For example, BILL (42) gives n = 2, so 256 + 12
        // * 16 + 4 + 2 = 454, which cellX/cellY place at 776, 1544. RUNE_FACE (53) gives n = 13,
        // so row 13, column 5.
        if (n >= 0) return PIXEL_CELLS + (n < 24 ? (12 + n / 12) * 16 + 4 + n % 12 : (14 + (n - 24) / 16) * 16 + (n - 24) % 16);
        return switch (shape & 0xFF) {
            case AuraEffects.STAR -> 1;
            case AuraEffects.HEART -> 3;
            case AuraEffects.LEAF -> 4;
            case AuraEffects.HALO -> 6;
            case AuraEffects.SMOKE -> 7;
            case AuraEffects.FEATHER -> 24;
            case AuraEffects.PETAL -> 25;
            case AuraEffects.SHARD -> 26;
            case AuraEffects.FLAME -> 27;
            case AuraEffects.SPARKLE -> 28;
            case AuraEffects.TAIJI -> 31;
            case AuraEffects.KOI -> 32;
            case AuraEffects.BLADE -> 33;
            case AuraEffects.LANTERN -> 34;
            case AuraEffects.GEAR -> 35;
            case AuraEffects.LILY -> 36;
            case AuraEffects.DIAL -> 37;
            case AuraEffects.PIXEL -> 38;
            case AuraEffects.SLASH -> 39;
            case AuraEffects.GHOST -> 40;
            case AuraEffects.BURST -> 41;
            case AuraEffects.CRACKS -> 42;
            case AuraEffects.TOMB -> 43;
            case AuraEffects.COIN -> 44;
            case AuraEffects.BIRD_WING -> 45;
            case AuraEffects.MOON -> 46;
            case AuraEffects.SNOOZE -> 47;
            case AuraEffects.LUCKY_BLOCK -> 48;
            case AuraEffects.LUCKY_MARKS -> 49;
            default -> 0; // GLOW, DISC and anything unmapped
        };
    }

    /** True unless the shape carries the FLAT flag or is a disc. */
    public static boolean upright(int shape) {
        // 0x100 is FLAT. A DISC is never upright, even if it also carries UPRIGHT. A shape with no
        // flags, such as STAR, is both upright and flat.
        return (shape & 0x100) == 0 && (shape & 0xFF) != DISC;
    }

    /** True unless the shape carries the UPRIGHT or FACING flag or is a heart. */
    public static boolean flat(int shape) {
        // 0x600 is UPRIGHT | FACING. A HEART is never flat, whatever flags it carries.
        return (shape & 0x600) == 0 && (shape & 0xFF) != HEART;
    }

    /** True when the shape carries the FACING flag. */
    public static boolean facing(int shape) {
        return (shape & FACING) != 0;
    }

    private AuraEffects() {}

    /**
     * This returns null for unknown ids. A few ids differ from their constant's name, such as
     * "heartbeat" for HEART and "raincloud" for RAIN. A null id throws from the string switch,
     * which is why glowColor checks for null first.
     */
    public static Kind kind(String id) {
        return switch (id) {
            case "orbit" -> Kind.ORBIT;
            case "ember" -> Kind.EMBER;
            case "frost" -> Kind.FROST;
            case "void" -> Kind.VOID;
            case "storm" -> Kind.STORM;
            case "matrix" -> Kind.MATRIX;
            case "inferno" -> Kind.INFERNO;
            case "bloom" -> Kind.BLOOM;
            case "heartbeat" -> Kind.HEART;
            case "aurora" -> Kind.AURORA;
            case "hologram" -> Kind.HOLOGRAM;
            case "festive" -> Kind.FESTIVE;
            case "seraph" -> Kind.SERAPH;
            case "sakura" -> Kind.SAKURA;
            case "galaxy" -> Kind.GALAXY;
            case "crystal" -> Kind.CRYSTAL;
            case "soul" -> Kind.SOUL;
            case "butterfly" -> Kind.BUTTERFLY;
            case "bass" -> Kind.BASS;
            case "firework" -> Kind.FIREWORK;
            case "dragon" -> Kind.DRAGON;
            case "ribbon" -> Kind.RIBBON;
            case "raincloud" -> Kind.RAIN;
            case "koi" -> Kind.KOI;
            case "blades" -> Kind.BLADES;
            case "lantern" -> Kind.LANTERN;
            case "chrono" -> Kind.CHRONO;
            case "pyjama" -> Kind.PYJAMA;
            case "lucky" -> Kind.LUCKY;
            case "payday" -> Kind.PAYDAY;
            case "cosmos" -> Kind.COSMOS;
            case "runes" -> Kind.RUNES;
            case "toxic" -> Kind.TOXIC;
            case "stacker" -> Kind.STACKER;
            case "satellite" -> Kind.SATELLITE;
            case "dominoes" -> Kind.DOMINOES;
            case "isles" -> Kind.ISLES;
            default -> null;
        };
    }

    /**
     * This switch covers every Kind with no default branch, so adding a Kind without a colour pair
     * here fails to compile. In color(), f = 0 gives the first entry and f = 1 gives the second.
     */
    private static int[] defaults(Kind k) {
        return switch (k) {
            case ORBIT -> new int[] {0x7CC8FF, 0xB47CFF};
            case EMBER -> new int[] {0xFFD36B, 0xFF4A1C};
            case FROST -> new int[] {0xDFF4FF, 0x7CC8FF};
            case VOID -> new int[] {0x7A2BFF, 0xFF5CF0};
            case STORM -> new int[] {0xFFE14D, 0x6FE6FF};
            case MATRIX -> new int[] {0xD8FFE0, 0x1FD65A};
            case INFERNO -> new int[] {0xFFF3B0, 0xE8320C};
            case BLOOM -> new int[] {0x9BE36B, 0xFF9ECF};
            case HEART -> new int[] {0xFF9ECF, 0xFF2D55};
            case AURORA -> new int[] {0x5CFF9D, 0xB47CFF};
            case HOLOGRAM -> new int[] {0x3FF0FF, 0x8A5CFF};
            case FESTIVE -> new int[] {0xFF3B3B, 0x3BD16F};
            case SERAPH -> new int[] {0xFFF4D6, 0xFFC23D};
            case SAKURA -> new int[] {0xFFE3EE, 0xFF6FA8};
            case GALAXY -> new int[] {0xC4E6FF, 0xA64DFF};
            case CRYSTAL -> new int[] {0xF3E2FF, 0x9447FF};
            case SOUL -> new int[] {0xD6FFF9, 0x1FB3D1};
            case FIREWORK -> new int[] {0xFFE17A, 0xFF4D6D};
            case BASS -> new int[] {0x3FF0FF, 0xFF3FD8};
            case BUTTERFLY -> new int[] {0x8FF7FF, 0xB46CFF};
            case DRAGON -> new int[] {0xFFF6E6, 0x7A5CFF};
            case RIBBON -> new int[] {0xFFA6E6, 0x7B8CFF};
            case RAIN -> new int[] {0xBFE3FF, 0x5C7CFF};
            case KOI -> new int[] {0xFF7A2E, 0xFFF4EA};
            case BLADES -> new int[] {0xEAF6FF, 0x5AA8FF};
            case LANTERN -> new int[] {0xFFD27A, 0xFF7A2E};
            case CHRONO -> new int[] {0xFFE3A3, 0x4DD8FF};
            case TOXIC -> new int[] {0xB6FF4D, 0x3FBF2E};
            case STACKER -> new int[] {0x35D6F2, 0xF7D038};
            case SATELLITE -> new int[] {0x7FE3FF, 0x2F6BD9};
            case ISLES -> new int[] {0x6CC24A, 0x3F9E3A};
            case DOMINOES -> new int[] {0x35D6F2, 0xB06BFF};
            case PYJAMA -> new int[] {0xFFE9A8, 0x7C8CFF};
            case LUCKY -> new int[] {0xFFD23F, 0xC9B0FF};
            case PAYDAY -> new int[] {0xA6EE9A, 0x3FBF5F};
            case COSMOS -> new int[] {0xFFE9A8, 0x8C7BFF};
            case RUNES -> new int[] {0x9CFBFF, 0xC77DFF};
        };
    }

    /**
     * This returns -1 for a null or unknown id and treats null settings as DEFAULT. It samples the
     * midpoint mix (f = 0.5) with hue seed 0.3.
     */
    public static int glowColor(String auraId, Settings s, float time) {
        Kind k = auraId == null ? null : kind(auraId);
        return k == null ? -1 : color(k, s == null ? Settings.DEFAULT : s, 0.5f, 0.3f, time);
    }

    /** Colour of the kind at mix factor f between its two defaults, unless a dye overrides them. */
    private static int color(Kind kind, Settings s, float f, float hueSeed, float time) { return color(defaults(kind), s, f, hueSeed, time); }

    public static int color(int[] defaults, Settings s, float f, float hueSeed, float time) {
        // The hue advances 0.08 per unit of time, so the cycle repeats every 12.5 units, and
        // hueSeed staggers the starting hue.
        if (s.color() == RAINBOW) return hsv((hueSeed * 0.37f + time * 0.08f) % 1f, 0.75f, 1f);
        // Dyes blend from the dye itself towards a lighter tint of it as f falls.
        if (isCustom(s.color())) {
            int base = s.color() & 0xFFFFFF;
            // With f = 0.3, the result lies 70% of the way from the dye towards its 45% white
            // tint.
            return mix(base, mix(base, 0xFFFFFF, 0.45f), 1f - f);
        }
        // The constructor keeps this value at or below RAINBOW, and RAINBOW was handled above, so
        // only palette indices 1 to 9 reach this branch.
        if (s.color() > 0) {
            int base = PALETTE[s.color() - 1];
            return mix(base, mix(base, 0xFFFFFF, 0.45f), 1f - f);
        }
        // Only colour 0 reaches this line, giving a straight blend between the kind's two
        // defaults.
        return mix(defaults[0], defaults[1], f);
    }

    public static int mix(int a, int b, float t) {
        // t is clamped so extrapolated factors cannot push a channel outside 0 to 255.
        t = Math.max(0f, Math.min(1f, t));
        int r = Math.round((a >> 16 & 255) * (1 - t) + (b >> 16 & 255) * t);
        int g = Math.round((a >> 8 & 255) * (1 - t) + (b >> 8 & 255) * t);
        int bl = Math.round((a & 255) * (1 - t) + (b & 255) * t);
        // The result is a plain 24-bit RGB value, with no custom flag and no alpha. For example,
        // mix(0xFF0000, 0x0000FF, 0.5) gives 128 for red and 128 for blue, so 0x800080.
        return r << 16 | g << 8 | bl;
    }

    /**
     * h is expected in [0, 1) and h = 1 wraps to sector 0 through % 6. For example, hsv(0, 0.75,
     * 1) gives c = 0.75 and m = 0.25, so the result is 0xFF4040.
     */
    public static int hsv(float h, float s, float v) {
        float c = v * s, x = c * (1 - Math.abs(h * 6 % 2 - 1)), m = v - c;
        int sector = (int) (h * 6) % 6;
        float r, g, b;
        switch (sector) {
            case 0 -> { r = c; g = x; b = 0; }
            case 1 -> { r = x; g = c; b = 0; }
            case 2 -> { r = 0; g = c; b = x; }
            case 3 -> { r = 0; g = x; b = c; }
            case 4 -> { r = x; g = 0; b = c; }
            default -> { r = c; g = 0; b = x; }
        }
        return Math.round((r + m) * 255) << 16 | Math.round((g + m) * 255) << 8 | Math.round((b + m) * 255);
    }

    /** The aura's accent colour. */
    public static int accent(Kind kind, Settings s) { return color(kind, s, 0.3f, 0f, 0f); }

    /**
     * This holds one particle's mutable state. Position is double and everything else is float.
     */
    private static final class P {
        double x, y, z;
        float vx, vy, vz, age, life, size, seed;
        int shape;
        float rot, spin;
        int tint;
    }

    private static final class Arc {
        float a1, h1, a2, h2, age, life;
        long seed;
    }

    private static final int MAX_PARTICLES = 340;
    private static final float TAU = (float) (Math.PI * 2);

    private static float sin(float a) { return (float) Math.sin(a); }

    private static float cos(float a) { return (float) Math.cos(a); }

    /**
     * Each emitter owns its own lists, random source and clock state, and nothing in it is
     * synchronised.
     */
    public static final class Emitter {
        private final Kind kind;
        private final List<P> particles = new ArrayList<>();
        private final List<Arc> arcs = new ArrayList<>();
        private final Random random = new Random();
        private float time, ground, emitDebt, arcDebt;
        private int emitted;
        private long lastNanos;

        public Emitter(Kind kind) {
            this.kind = kind;
        }

        public Kind kind() { return kind; }

        /** Seconds since the previous tick, clamped to [0, 0.1]; zero on the first tick. */
        public float tick(long nanos) {
            // On the first call lastNanos is still 0, so the delta is 0. A clock that runs
            // backwards gives 0, and a long stall caps at 0.1 s. A 16.6 ms frame yields about
            // 0.0166.
            float dt = lastNanos == 0L ? 0f : Math.min(0.1f, Math.max(0f, (nanos - lastNanos) / 1_000_000_000f));
            lastNanos = nanos;
            return dt;
        }

        public long lastNanos() { return lastNanos; }

        /**
         * The value is stored as given, with no clamping or checking.
         */
        public void ground(float relative) { ground = relative; }

        private static final float RAIN_STEP = 0.095f;
    }

}
