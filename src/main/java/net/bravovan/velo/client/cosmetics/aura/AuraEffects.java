/*
 * Defines the shared vocabulary for aura cosmetics. A shape code keeps its base shape in the low
 * byte and orientation flags in bits 8 to 10, and that code maps to a cell in one texture atlas.
 * Colours are either a palette index, a rainbow marker or a custom RGB dye, and Settings carries
 * the user's size, speed, density and colour as a semicolon string. An aura id resolves to a Kind
 * through kind(); that kind's two default colours feed color() unless the settings pick a dye or
 * rainbow. Effects draw into an Out sink, and raised() wraps one to shift heights. Emitter keeps
 * per-aura particle and arc lists plus a timer that turns nanosecond timestamps into clamped frame
 * deltas.
 *
 * Runs a per-frame particle simulation for decorative auras drawn around a point, with one Emitter
 * holding all the state for a single aura kind. Each update call first runs the spawner chosen by
 * the kind's ordinal, then ages every particle and lightning arc and drops the expired ones.
 * Surviving particles are moved by the same kind's motion rule. Dying rockets and shape-1007
 * particles are handed to burst or splash once the aging pass is over. The public static
 * particleScale multiplies every spawn count taken through count, so changing it affects all
 * emitters at once.
 *
 * Renders aura cosmetics around a player: an Emitter holds one Kind, a running time, a ground
 * height and a list of world-space particles, and draw sends everything as sprites, beams and
 * panels to an Out sink. Each call first draws the kind's fixed decoration as closed-form
 * functions of time, in coordinates relative to the player. It then draws every particle after
 * subtracting the player position it was given. The shown drawing code only reads time, ground and
 * particle state, so whatever advances them must run before draw.
 *
 * Builds animated aura cosmetics from two kinds of output. Each Emitter keeps one effect kind and
 * an animation clock. Its draw methods compute sprites, beams and panels straight from that clock
 * and the settings' size, density and accent color, and pass them to an Out. Its emit methods
 * spawn particles around the given position instead. They turn per-second rates into whole spawn
 * counts through per-slot carry-over debts, all scaled by the shared particleScale. Storm arcs are
 * re-jittered from their seed and age, and rockets break up through burst into rings or spheres of
 * sparks.
 *
 * Renders animated aura cosmetics by emitting sprite, beam and quad calls to an Out sink, with the
 * origin at the ground and y pointing up. Each draw method lays out its pieces as pure functions
 * of the emitter's time, an element index and the Settings size and density. Only time and the two
 * bar arrays are carried between calls. Colours come from color(kind, s, ...) and are often
 * blended toward white with mix. Position helpers such as shard, wisp, butterfly and dragonSpine
 * take a time or curve parameter, so callers can sample a path at other moments to build trails
 * and headings.
 *
 * Procedural aura cosmetics: an Emitter turns its running clock and a Settings object into sprite,
 * beam and quad calls on an Out for a dragon pair, twisting ribbons, a rain cloud with lightning
 * and a koi pond, and spawns short-lived P particles for rain splashes and blade impacts. Nearly
 * every drawn shape is a pure function of the time field and fixed hash seeds, so frames line up
 * without stored geometry. Only the particle paths use the shared Random and the P records that
 * spawn returns. Colours come from color and mix, keyed by kind, the settings and a 0..1 position
 * along each shape.
 *
 * Procedural aura effects: an Emitter of one kind spawns P particles around a world position and
 * draws animated geometry as sprites, beams and quads sent to an Out. Each emit method asks count,
 * with t, a density-scaled rate and a layer index, how many particles to create in each layer,
 * then sets velocity, spin and rotation on the P that spawn returns. Draw methods work in
 * coordinates relative to the aura origin and animate from the shared time field. emitLucky and
 * drawLucky share luckyPos and luckyCycle, so coin bursts start where the orbiting objects are
 * drawn. The cube and card helpers build quads from half-extent vectors.
 *
 * Spawns, moves and draws voxel-style aura effects, with every step branching on the Emitter's
 * Kind ordinal. emitVoxel creates particles, moveVoxel sets their velocity, drawVoxelParticle
 * draws each live particle, and drawVoxel draws the persistent geometry around the origin. The
 * same case numbers recur in all four methods, so a kind's spawns, motion and look must be changed
 * together. slime and isle are pure functions of index, time and size, so emitVoxel and drawVoxel
 * recompute identical positions instead of sharing stored ones. The only state carried between
 * emitVoxel calls is voxelLast; every method reads time.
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
     *
     * One past PALETTE.length, so it lies beyond every palette index; dragonGlow compares s.color()
     * against it to pick the time-shifted colour path.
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
     *
     * Global particle emission multiplier.
     *
     * Global multiplier applied inside count to every spawn rate. At 0.5 every particle stream
     * spawns half as often, and at 0 count adds nothing, so the emitters spawn no new particles.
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

    // particle
    /**
     * This holds one particle's mutable state. Position is double and everything else is float.
     *
     * Mutable particle record, created and filled by the spawners and advanced in place by move.
     *
     * Per-particle state: a world-space position kept in doubles, a velocity, an age counted up
     * towards life, and per-particle randomness (seed, shape, tint) that the renderers use to vary
     * colour, flicker phase and sprite style.
     *
     * Mutable state of one spawned particle: position, velocity, age against lifetime, size, shape
     * code, rotation and spin, a seed that offsets the twinkle phase, and a tint whose meaning
     * depends on the spawner (a shard or butterfly index in some emitters, a packed color in
     * burst).
     *
     * Per-particle state for firework drawing: velocity sets trail direction and length, age
     * drives the white-to-tint fade, seed desynchronises blinking, shape picks the look, and size
     * and tint set the base sprite.
     *
     * Mutable particle record; spawn returns it and callers set velocity afterwards, since spawn
     * takes none.
     *
     * Particle state: position is in double world coordinates, everything else is float. Emit
     * methods set vx, vy, vz, spin and rot on the instance spawn returns, and any field they leave
     * alone keeps the value spawn gave it.
     */
    private static final class P {
        double x, y, z;
        float vx, vy, vz, age, life, size, seed;
        /**
         * Small values pick a shape for each kind. Values of 1000 and up are the ROLE_ codes,
         * which update compares against to decide whether a dying particle bursts.
         */
        int shape;
        float rot, spin;
        int tint;
    }

    /**
     * Lightning arc running between two (angle, height) points on the ring. It is only aged and
     * dropped here, and its seed is a random long fixed at creation.
     *
     * One lightning arc: start and end as angle/height pairs, a jitter seed, and its age and lifetime.
     */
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
     *
     * One aura instance. The particle, arc and rain state is per instance, so each emitter must be
     * updated from a single thread.
     *
     * One aura instance; its kind selects both the fixed decoration and how particles are drawn.
     *
     * Spawns and draws the particles and geometry of one aura effect.
     */
    public static final class Emitter {
        /**
         * Passed to every color call, so the same geometry is recolored per effect kind.
         *
         * Fixed per emitter and passed to every color call, so all layers of an aura share one
         * palette source.
         *
         * Passed to every color call, so one drawing routine takes on different palettes depending
         * on the kind.
         *
         * The switches branch on kind.ordinal(), so the case numbers follow Kind's declaration
         * order; reordering or inserting constants there reroutes these effects.
         */
        private final Kind kind;
        private final List<P> particles = new ArrayList<>();
        /**
         * Read by drawStorm; each entry is drawn once per call with a jitter pattern derived from
         * its own seed.
         */
        private final List<Arc> arcs = new ArrayList<>();
        private final Random random = new Random();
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

        /**
         * Phase source for every rotation, ripple, flicker and chase in the draw methods.
         *
         * Animation clock read by every draw method; every motion, pulse and rotation is derived
         * from it rather than from stored per-element state.
         *
         * Animation clock read by every draw and update method below.
         *
         * Shared animation clock read by every draw method and by luckyPos and luckyCycle.
         */
        private float time;
        /**
         * Vertical offset from py, used by kind 23 to place particles. NaN turns that kind's
         * emission off entirely.
         *
         * Ground height used by the koi aura; NaN means it is not yet known and that aura draws
         * nothing.
         *
         * Floor height for the dragon's ground discs; NaN means there is none, and drawDragon skips
         * those sprites.
         */
        private float ground;
        /**
         * Fractional spawn carry-over shared by every count call, so fractional rates still
         * average out correctly over several frames.
         */
        private float emitDebt;
        /**
         * Separate carry-over for storm arcs. It is not scaled by particleScale.
         */
        private float arcDebt;
        /**
         * Running total of added particles. The ember spawner uses its parity to alternate between
         * its two points.
         */
        private int emitted;
        /**
         * Scratch list, filled and cleared within a single update, that holds expired particles
         * which need a follow-up effect.
         */
        private final List<P> bursts = new ArrayList<>();

        /** One simulation step at a prepared emit point. */
        public void update(float dt, Settings s, double px, double py, double pz) {
            // Scaled step in seconds. The clock advances before the check below, so the orbit and
            // ember angles read it already updated.
            float t = dt * s.speed();
            time += t;
            // A zero or negative step returns before any emission, aging or movement.
            if (t <= 0f) return;
            // Dispatch is by ordinal, so the order of the Kind constants must match these case
            // numbers. Unlisted ordinals emit nothing but still age and move their particles.
            switch (kind.ordinal()) {
                case 0 -> emitOrbit(t, s, px, py, pz);
                case 1 -> emitEmber(t, s, px, py, pz);
                case 2 -> emitFrost(t, s, px, py, pz);
                case 3 -> emitVoid(t, s, px, py, pz);
                case 4 -> emitStorm(t, s, px, py, pz);
                case 5 -> { updateRain(t, s); }
                case 6 -> emitInferno(t, s, px, py, pz);
                case 7 -> emitBloom(t, s, px, py, pz);
                case 8 -> emitHearts(t, s, px, py, pz);
                case 9 -> emitAurora(t, s, px, py, pz);
                case 10 -> emitHologram(t, s, px, py, pz);
                case 11 -> emitFestive(t, s, px, py, pz);
                case 12 -> emitSeraph(t, s, px, py, pz);
                case 13 -> emitSakura(t, s, px, py, pz);
                case 14 -> emitGalaxy(t, s, px, py, pz);
                case 15 -> emitCrystal(t, s, px, py, pz);
                case 16 -> emitSoul(t, s, px, py, pz);
                case 17 -> emitButterflies(t, s, px, py, pz);
                case 18 -> updateBass(t, s, px, py, pz);
                case 19 -> emitFireworks(t, s, px, py, pz);
                case 20 -> emitDragon(t, s, px, py, pz);
                case 21 -> emitRibbons(t, s, px, py, pz);
                case 22 -> emitRain(t, s, px, py, pz);
                case 23 -> {
                    // Uses a three-argument count overload. No particles are spawned while ground
                    // is NaN.
                    int n = Float.isNaN(ground) ? 0 : count(t, 6f * s.density(), 0);
                    for (int k = 0; k < n; k++) {
                        float a = rnd(0, TAU);
                        // Taking the square root of a uniform value spreads points evenly over the
                        // disk's area instead of bunching them at the centre.
                        float r = (float) Math.sqrt(random.nextFloat()) * 1.2f * s.size();
                        spawn(px + Math.cos(a) * r, py + ground + 0.07, pz + Math.sin(a) * r, rnd(0.6f, 1f), rnd(0.03f, 0.05f) * s.size(), 11);
                    }
                }
                case 24 -> updateBlades(t, s, px, py, pz);
                case 25 -> emitLanterns(t, s, px, py, pz);
                case 26 -> emitChrono(t, s, px, py, pz);
                case 27 -> emitPyjama(t, s, px, py, pz);
                case 28 -> emitLucky(t, s, px, py, pz);
                case 29, 30, 31, 32, 33, 34, 35, 36 -> emitVoxel(t, s, px, py, pz);
                default -> { }
            }
            // Walks backwards so that remove(i) never shifts an unvisited element into the current
            // slot.
            for (int i = particles.size() - 1; i >= 0; i--) {
                P p = particles.get(i);
                p.age += t;
                if (p.age >= p.life) {
                    particles.remove(i);
                    // dying rockets burst, dying drops splash
                    if (p.shape == ROLE_ROCKET || p.shape == 1007) bursts.add(p);
                } else move(p, t, s, px, py, pz);
            }
            // Runs only after the aging pass, so burst and splash are not called while the
            // particle list is being iterated by index.
            for (P b : bursts) {
                if (b.shape == ROLE_ROCKET) burst(b, s); else splash(b, s);
            }
            bursts.clear();
            // Arcs age on the same step as particles but have no motion.
            for (int i = arcs.size() - 1; i >= 0; i--) {
                Arc a = arcs.get(i);
                a.age += t;
                if (a.age >= a.life) arcs.remove(i);
            }
        }

        /** Adds a particle, evicting the oldest once the cap is reached. */
        private void add(P p) {
            // The list is append-only, so index 0 is always the oldest particle. Removing it
            // shifts the whole ArrayList, which costs O(n) at the cap.
            if (particles.size() >= MAX_PARTICLES) {
                particles.remove(0);
            }
            // Each particle gets a per-particle phase in [0,1). The move rules mix it into their
            // sine terms so particles do not sway in unison.
            p.seed = random.nextFloat();
            emitted++;
            particles.add(p);
        }

        /**
         * Turns a rate into a whole count for this frame. For example, with t=0.05, perSecond=18
         * and a scale of 1, the first frame adds 0.9 and returns 0, and the next reaches 1.8 and
         * returns 1 with 0.8 carried over.
         */
        private int count(float t, float perSecond) {
            emitDebt += t * perSecond * particleScale;
            int n = (int) emitDebt;
            emitDebt -= n;
            return n;
        }
        private float rnd(float a, float b) { return a + random.nextFloat() * (b - a); }

        /* Orbit: sparks shed from the orbiting stars. */
        private void emitOrbit(float t, Settings s, double px, double py, double pz) {
            int n = count(t, 18f * s.density());
            for (int i = 0; i < n; i++) {
                float[] pt = orbitStar(random.nextInt(3), random.nextInt(orbsPerRing(s)), s, time);
                P p = new P();
                p.x = px + pt[0]; p.y = py + pt[1]; p.z = pz + pt[2];
                p.vx = rnd(-0.15f, 0.15f); p.vy = rnd(-0.05f, 0.2f); p.vz = rnd(-0.15f, 0.15f);
                p.life = rnd(0.6f, 1.0f); p.size = rnd(0.035f, 0.06f) * s.size(); p.shape = 1;
                add(p);
            }
        }

        /* Ember: sparks rising from two points circling the feet. */
        private void emitEmber(float t, Settings s, double px, double py, double pz) {
            int n = count(t, 42f * s.density());
            for (int i = 0; i < n; i++) {
                // Odd emission counts add π, which puts every other spark on the opposite side of
                // the circle. With a base rate of 2.4 radians per second, the pair completes a
                // turn in about 2.6 s.
                float a = time * 2.4f + (emitted % 2) * (float) Math.PI + rnd(-0.25f, 0.25f);
                float r = 0.42f * s.size();
                P p = new P();
                p.x = px + Math.cos(a) * r; p.y = py + 0.05; p.z = pz + Math.sin(a) * r;
                // (-sin a, cos a) is the tangent to the circle, so sparks leave sideways along the
                // direction of rotation.
                p.vx = (float) -Math.sin(a) * 0.5f; p.vy = rnd(0.7f, 1.05f); p.vz = (float) Math.cos(a) * 0.5f;
                p.life = rnd(1.3f, 1.9f); p.size = rnd(0.12f, 0.18f) * s.size(); p.shape = 0;
                add(p);
            }
        }

        /* Frost: flakes falling from above and swaying. */
        private void emitFrost(float t, Settings s, double px, double py, double pz) {
            int n = count(t, 16f * s.density());
            for (int i = 0; i < n; i++) {
                // Same square-root trick, giving an even spread over a disk of radius 1.15 times
                // the size.
                float a = rnd(0, TAU), r = (float) Math.sqrt(random.nextFloat()) * 1.15f * s.size();
                P p = new P();
                p.x = px + Math.cos(a) * r; p.y = py + 2.5 + rnd(0, 0.35f); p.z = pz + Math.sin(a) * r;
                p.vy = -rnd(0.3f, 0.45f);
                p.life = rnd(3.0f, 3.8f); p.size = rnd(0.035f, 0.06f) * s.size();
                // About 40% of flakes get shape 1 and the rest shape 0.
                p.shape = random.nextFloat() < 0.4f ? 1 : 0;
                add(p);
            }
        }

        /* Void: motes spiralling in to collapse on the body. */
        private void emitVoid(float t, Settings s, double px, double py, double pz) {
            int n = count(t, 22f * s.density());
            for (int i = 0; i < n; i++) {
                // Fixed spawn radius. Case 3 of move then draws the motes inward until they come
                // within 0.18 of the centre.
                float a = rnd(0, TAU), r = 1.7f * s.size();
                P p = new P();
                p.x = px + Math.cos(a) * r; p.y = py + rnd(0.15f, 1.8f); p.z = pz + Math.sin(a) * r;
                p.life = rnd(1.4f, 1.9f); p.size = rnd(0.07f, 0.11f) * s.size(); p.shape = 0;
                add(p);
            }
        }

        /* Storm: jagged arcs cracking around the ring and forking off the aura. */
        private void emitStorm(float t, Settings s, double px, double py, double pz) {
            // Emits whole arcs at 14 per second times density. Fractional arcs carry over to the
            // next frame.
            arcDebt += t * 14f * s.density();
            while (arcDebt >= 1f) {
                arcDebt -= 1f;
                Arc a = new Arc();
                a.a1 = rnd(0, TAU); a.h1 = rnd(0.15f, 1.85f);
                // The far end lies 0.6 to 1.7 radians away from the start, in a randomly chosen
                // direction.
                a.a2 = a.a1 + (random.nextBoolean() ? 1 : -1) * rnd(0.6f, 1.7f);
                // Clamps the end height to [0.05, 2].
                a.h2 = Math.max(0.05f, Math.min(2f, a.h1 + rnd(-0.7f, 0.7f)));
                a.life = rnd(0.22f, 0.34f); a.seed = random.nextLong();
                arcs.add(a);
                // a blip of sparks at the far tip
                float r = 0.42f * s.size();
                // Four sparks per arc, added through add, so a dense storm can evict older
                // particles once the cap is reached.
                for (int i = 0; i < 4; i++) {
                    P p = new P();
                    p.x = px + Math.cos(a.a2) * r; p.y = py + a.h2; p.z = pz + Math.sin(a.a2) * r;
                    p.vx = rnd(-1.4f, 1.4f) + (float) Math.cos(a.a2) * 0.8f;
                    p.vy = rnd(0.2f, 1.6f);
                    p.vz = rnd(-1.4f, 1.4f) + (float) Math.sin(a.a2) * 0.8f;
                    p.life = rnd(0.3f, 0.55f); p.size = rnd(0.05f, 0.08f) * s.size(); p.shape = 1;
                    add(p);
                }
            }
        }

        /* Inferno: flame sheet at the shell plus rising sparks. */
        private void emitInferno(float t, Settings s, double px, double py, double pz) {
            int n = count(t, 95f * s.density());
            for (int i = 0; i < n; i++) {
                float a = rnd(0, TAU), r = rnd(0.40f, 0.62f) * s.size();
                P p = new P();
                p.x = px + Math.cos(a) * r; p.y = py + rnd(0f, 0.2f); p.z = pz + Math.sin(a) * r;
                p.vy = rnd(1.6f, 2.7f);
                p.life = rnd(0.7f, 1.1f); p.size = rnd(0.20f, 0.32f) * s.size(); p.shape = 0;
                add(p);
            }
            // At most one riser spark per frame. The chance t·6·density gives about 6 per second
            // at small steps; for example, t=0.05 and density 1 give a 0.3 chance.
            if (random.nextFloat() < t * 6f * s.density()) {
                P p = new P();
                p.x = px + rnd(-0.3f, 0.3f) * s.size(); p.y = py + 0.6; p.z = pz + rnd(-0.3f, 0.3f) * s.size();
                p.vx = rnd(-0.5f, 0.5f); p.vy = rnd(2.5f, 3.6f); p.vz = rnd(-0.5f, 0.5f);
                p.life = rnd(0.8f, 1.2f); p.size = rnd(0.04f, 0.06f) * s.size(); p.shape = 1;
                add(p);
            }
        }

        /* Bloom: drifting petals and blossoms. */
        private void emitBloom(float t, Settings s, double px, double py, double pz) {
            int n = count(t, 8f * s.density());
            for (int i = 0; i < n; i++) {
                float a = rnd(0, TAU), r = rnd(0.55f, 1.05f) * s.size();
                P p = new P();
                p.x = px + Math.cos(a) * r; p.y = py + rnd(0.2f, 2.1f); p.z = pz + Math.sin(a) * r;
                float k = random.nextFloat();
                // 70% become small shape-0 petals. The rest become larger shape-4 blossoms that
                // sink slowly.
                if (k < 0.7f) {
                    p.shape = 0; p.size = rnd(0.035f, 0.055f) * s.size(); p.life = rnd(2f, 3.2f);
                } else {
                    p.shape = 4; p.size = rnd(0.07f, 0.11f) * s.size(); p.life = rnd(2.6f, 3.6f);
                    p.vy = -rnd(0.15f, 0.3f);
                }
                add(p);
            }
        }

        /* Hearts: hearts drifting up around the body. */
        private void emitHearts(float t, Settings s, double px, double py, double pz) {
            int n = count(t, 7f * s.density());
            for (int i = 0; i < n; i++) {
                float a = rnd(0, TAU), r = rnd(0.35f, 0.8f) * s.size();
                P p = new P();
                p.x = px + Math.cos(a) * r; p.y = py + rnd(0.8f, 1.7f); p.z = pz + Math.sin(a) * r;
                p.vy = rnd(0.45f, 0.7f);
                p.life = rnd(1.6f, 2.2f); p.size = rnd(0.07f, 0.12f) * s.size(); p.shape = 3;
                add(p);
            }
        }

        /* Aurora: slow motes rising on a ring around the body. */
        private void emitAurora(float t, Settings s, double px, double py, double pz) {
            int n = count(t, 6f * s.density());
            for (int i = 0; i < n; i++) {
                float a = rnd(0, TAU), r = 1.15f * s.size();
                P p = new P();
                p.x = px + Math.cos(a) * r; p.y = py + rnd(0.6f, 1.6f); p.z = pz + Math.sin(a) * r;
                p.vy = rnd(0.1f, 0.25f);
                p.life = rnd(1.5f, 2.5f); p.size = rnd(0.03f, 0.05f) * s.size(); p.shape = 1;
                add(p);
            }
        }

        /* Hologram: small motes rising from around the feet. */
        private void emitHologram(float t, Settings s, double px, double py, double pz) {
            int n = count(t, 28f * s.density());
            for (int i = 0; i < n; i++) {
                float a = rnd(0, TAU), r = rnd(0.35f, 0.95f) * s.size();
                P p = new P();
                p.x = px + Math.cos(a) * r; p.y = py + rnd(0f, 0.3f); p.z = pz + Math.sin(a) * r;
                p.vy = rnd(0.5f, 1.1f);
                p.life = rnd(1.2f, 2.0f); p.size = rnd(0.016f, 0.032f) * s.size();
                p.shape = random.nextInt(3) == 0 ? 1 : 0;
                add(p);
            }
        }

        /* Festive: flakes drifting down from over the head. */
        private void emitFestive(float t, Settings s, double px, double py, double pz) {
            int n = count(t, 10f * s.density());
            for (int i = 0; i < n; i++) {
                float a = rnd(0, TAU), r = rnd(0.3f, 1.2f) * s.size();
                P p = new P();
                p.x = px + Math.cos(a) * r; p.y = py + rnd(2.2f, 2.8f); p.z = pz + Math.sin(a) * r;
                p.vy = -rnd(0.3f, 0.55f); // drift down
                p.life = rnd(4f, 6f); p.size = rnd(0.03f, 0.055f) * s.size(); p.shape = 1;
                add(p);
            }
        }

        /**
         * Per-column rain state in parallel arrays. The zero-length start forces allocation on the
         * first updateRain call.
         *
         * Parallel arrays with one entry per rain column, all indexed by the same i; the other
         * three must hold at least rainAngle.length entries. The empty default makes drawRain draw
         * only its ground glow until they are filled.
         */
        private float[] rainAngle = new float[0];
        /**
         * Column cells stack upward from this value in steps of 0.095.
         */
        private float[] rainHead;  // bottom-tip y
        private float[] rainSpeed;
        private int[] rainLength; // trail cells
        private long[] rainSeed;
        /**
         * Role codes are stored in P.shape, above the range used for plain shapes.
         */
        private static final int ROLE_ROCKET = 1000;
        private static final int ROLE_SPARK = 1001;
        private static final int ROLE_WILLOW = 1002;
        private static final int ROLE_FLASH = 1003;
        private static final int ROLE_STREAK = 1004;
        private static final int ROLE_RING = 1005;
        private static final int ROLE_RISER = 1006;

        /* Rain: falling columns around the body, each respawning at the top once fully below the ground. */
        private void updateRain(float t, Settings s) {
            // At least 10 columns. For example, density 1 gives round(36)=36 columns and density
            // 0.2 gives the floor of 10.
            int cols = Math.max(10, Math.round(36f * s.density()));
            // Any change in the column count rebuilds every array and rerandomizes all columns.
            if (rainAngle.length != cols) {
                rainAngle = new float[cols]; rainHead = new float[cols];
                rainSpeed = new float[cols]; rainLength = new int[cols]; rainSeed = new long[cols];
                for (int i = 0; i < cols; i++) {
                    // Columns are evenly spaced around the circle with a jitter of up to ±0.08
                    // radians.
                    rainAngle[i] = (float) (i * Math.PI * 2 / cols) + rnd(-0.08f, 0.08f);
                    resetColumn(i);
                    rainHead[i] = rnd(-0.2f, 2.6f); // scatter the field on first spawn
                }
            }
            for (int i = 0; i < cols; i++) {
                rainHead[i] -= rainSpeed[i] * t;
                // A column resets only when its tail end, head minus 0.095 per segment, falls
                // below -0.1. For example, a length of 20 means the head must pass below -2.0.
                if (rainHead[i] + rainLength[i] * RAIN_STEP < -0.1f) resetColumn(i);
            }
        }
        /**
         * Puts a column back above the body with a new speed, a length of 10 to 23 segments and a
         * new seed.
         */
        private void resetColumn(int i) {
            rainHead[i] = rnd(2.4f, 3.0f);
            rainSpeed[i] = rnd(1.0f, 2.4f);
            rainLength[i] = 10 + random.nextInt(14);
            rainSeed[i] = random.nextLong();
        }

        /**
         * Steers a live particle by kind and then integrates its position. Cases that return early
         * skip that integration.
         */
        private void move(P p, float t, Settings s, double px, double py, double pz) {
            switch (kind.ordinal()) {
                // Linear drag that removes about 1.5 per second of the horizontal velocity.
                case 0 -> { p.vx *= 1f - 1.5f * t; p.vz *= 1f - 1.5f * t; }
                case 1 -> {
                    // slow tangential spin and buoyancy decay
                    float w = 1.7f * t;
                    // Rotates the horizontal velocity by w radians, the standard 2D rotation.
                    float vx = p.vx * (float) Math.cos(w) - p.vz * (float) Math.sin(w);
                    float vz = p.vx * (float) Math.sin(w) + p.vz * (float) Math.cos(w);
                    p.vx = vx * (1f - 0.4f * t); p.vz = vz * (1f - 0.4f * t);
                    p.vy *= 1f - 0.15f * t;
                }
                case 2 -> { // lateral sway
                    // Overwrites the velocity rather than adding to it, so the sway stays bounded
                    // at 0.22 whatever the step length.
                    p.vx = (float) Math.sin(p.age * 1.8f + p.seed * 20f) * 0.22f;
                    p.vz = (float) Math.cos(p.age * 1.4f + p.seed * 13f) * 0.22f;
                }
                case 3 -> {
                    // spiral in: tangential swirl plus a radial inward pull
                    double dx = px - p.x, dz = pz - p.z, d = Math.max(0.05, Math.sqrt(dx * dx + dz * dz));
                    // Setting age to life marks the particle as spent, so the next update removes
                    // it.
                    if (d < 0.18) { p.age = p.life; return; } // absorbed
                    // The inward pull grows from 1.1 at birth to 2.5 at end of life, while the
                    // tangential swirl stays fixed at 1.25.
                    float pull = 1.1f + 1.4f * (p.age / p.life);
                    p.vx = (float) (dx / d * pull - dz / d * 1.25);
                    p.vz = (float) (dz / d * pull + dx / d * 1.25);
                    // Vertical speed is proportional to the gap from py+1, easing particles toward
                    // chest height.
                    p.vy = (float) ((py + 1.0 - p.y) * 0.6);
                }
                case 4 -> p.vy -= 6f * t; // sparks fall back down
                case 5, 9, 10 -> { }
                case 6 -> { // flicker plus a pull toward a radius that narrows with height
                    p.vx += (float) Math.sin(p.age * 14f + p.seed * 30f) * 2.2f * t;
                    p.vz += (float) Math.cos(p.age * 12f + p.seed * 17f) * 2.2f * t;
                    double dx = p.x - px, dz = p.z - pz, d = Math.max(0.05, Math.sqrt(dx * dx + dz * dz));
                    // The target radius narrows from 0.5 at the feet to 0.38 at two blocks up and
                    // more, times size. For example, one block up gives 0.44 times size.
                    double want = (0.5 - 0.12 * Math.min(1.0, (p.y - py) / 2.0)) * s.size();
                    // Spring toward the target radius: a particle outside it gets an inward push,
                    // and one inside gets an outward push.
                    p.vx += (float) (dx / d * (want - d) * 6.0 * t);
                    p.vz += (float) (dz / d * (want - d) * 6.0 * t);
                    if (p.shape == 0) p.vy *= 1f - 0.5f * t; // flames slow as they rise
                }
                case 7 -> {
                    // Rotates the stored position directly, by 0.35 radians per second around the
                    // centre.
                    double dx = p.x - px, dz = p.z - pz, w = 0.35 * t;
                    p.x = px + dx * Math.cos(w) - dz * Math.sin(w); // slow rotation around the body
                    p.z = pz + dx * Math.sin(w) + dz * Math.cos(w);
                    if (p.shape == 0) {
                        p.vx = (float) Math.sin(p.age * 2.3f + p.seed * 9f) * 0.25f;
                        p.vy = (float) Math.cos(p.age * 1.7f + p.seed * 5f) * 0.15f;
                        p.vz = (float) Math.cos(p.age * 2.1f + p.seed * 7f) * 0.25f;
                    } else {
                        p.vx = (float) Math.sin(p.age * 1.6f + p.seed * 11f) * 0.12f;
                        p.vz = (float) Math.cos(p.age * 1.3f + p.seed * 3f) * 0.12f;
                    }
                }
                // Only x sways. y and z keep their spawn velocities.
                case 8 -> p.vx = (float) Math.sin(p.age * 3f + p.seed * 10f) * 0.18f;
                case 11 -> p.vx = (float) Math.sin(p.age * 1.7f + p.seed * 9f) * 0.12f;
                // All other ordinals go to moveLaterKinds, and the shared integration below still runs
                // afterwards.
                default -> moveLaterKinds(p, t, px, pz);
            }
            // Explicit Euler step using whatever velocity the case left behind.
            p.x += p.vx * t; p.y += p.vy * t; p.z += p.vz * t;
        }

        /**
         * Steering for ordinals 12 and up, before move's shared integration. The voxel kinds keep
         * their own rules in moveVoxel; below them spin turns rot, and each kind adds its drift.
         */
        private void moveLaterKinds(P p, float t, double px, double pz) {
            if (kind.ordinal() >= 29) { moveVoxel(p, t, px, pz); return; }
            p.rot += p.spin * t;
            switch (kind.ordinal()) {
                // Feathers, petals, wisps, lanterns and snoozes sway, each on its own phase.
                case 12, 13, 16, 25, 27 -> {
                    p.vx = (float) Math.sin(p.age * 1.6f + p.seed * 20f) * 0.15f;
                    p.vz = (float) Math.cos(p.age * 1.3f + p.seed * 13f) * 0.15f;
                }
                case 14 -> {
                    // Streaks keep circling the way they were launched: the sign of the cross
                    // product picks the turn, and 1.7 radians per second at speed 2.2 closes a
                    // circle of radius about 1.3.
                    if (p.shape == ROLE_STREAK) {
                        double dx = p.x - px, dz = p.z - pz;
                        float w = (float) Math.signum(dx * p.vz - dz * p.vx) * 1.7f * t;
                        float vx = p.vx * (float) Math.cos(w) - p.vz * (float) Math.sin(w);
                        p.vz = p.vx * (float) Math.sin(w) + p.vz * (float) Math.cos(w);
                        p.vx = vx;
                    }
                }
                case 19 -> {
                    // Sparks slow down and sink, willow sparks with more drag and a slower droop.
                    // Rockets and flashes keep the velocity they were given.
                    if (p.shape == ROLE_SPARK || p.shape == ROLE_WILLOW) {
                        boolean willow = p.shape == ROLE_WILLOW;
                        float drag = 1f - (willow ? 1.6f : 1.0f) * t;
                        p.vx *= drag; p.vz *= drag;
                        p.vy = p.vy * drag - (willow ? 0.9f : 1.8f) * t;
                    }
                }
                // Flung rain droplets, blade sparks and coins arc back down.
                case 22, 24, 28 -> {
                    if (p.shape == 1009 || p.shape == 25 || kind == Kind.BLADES && p.shape == 11) p.vy -= 4f * t;
                }
                default -> { }
            }
        }


        /**
         * Decoration offsets are relative to the player, while particles are stored in world space
         * and are shifted by (px, py, pz) here. Kinds 29 to 36 share one voxel decoration, and
         * particles of kinds above 11 go to drawParticle.
         */
        public void draw(Settings s, double px, double py, double pz, Out out) {
            float sz = s.size;
            switch (kind.ordinal()) {
                case 0 -> drawOrbit(s, out);
                case 1 -> {
                    // Ground ring alpha swings between 0.24 and 0.40 about every two seconds.
                    float pulse = 0.32f + 0.08f * (float) Math.sin(time * 3.1f);
                    out.sprite(0, 0.03f, 0, 1.25f * sz, color(kind, s, 0.6f, 0, time), pulse, 2);
                }
                case 2 -> drawFrost(s, out);
                case 3 -> drawVoid(s, out);
                case 4 -> drawStorm(s, out);
                case 5 -> drawRain(s, out);
                case 6 -> {
                    // breathing ground ring plus a faint glow at body height
                    float pulse = 0.4f + 0.12f * (float) Math.sin(time * 9.0f) + 0.06f * (float) Math.sin(time * 23.0f);
                    out.sprite(0, 0.03f, 0, 1.0f * sz, color(kind, s, 0.6f, 0, time), pulse, 2);
                    out.sprite(0, 0.9f, 0, 0.75f * sz, color(kind, s, 0.7f, 0, time), 0.08f, 0);
                }
                case 7 -> {
                    out.sprite(0, 0.03f, 0, 1.25f * sz, color(kind, s, 0f, 0, time), 0.22f, 2);
                    drawVines(s, out);
                    for (int i = 0; i < 8; i++) {
                        // 0.785 is a quarter of pi, so the eight points sit evenly around the
                        // circle and slowly turn.
                        float a = i * 0.785f + time * 0.2f;
                        // Clamping the sine at zero hides each point for half of its cycle, with
                        // phases staggered by index.
                        float twinkle = (float) Math.max(0, Math.sin(time * 2.5f + i * 2.1f));
                        out.sprite(0.75f * sz * (float) Math.cos(a), 0.06f, 0.75f * sz * (float) Math.sin(a),
                                0.05f * sz, color(kind, s, 0f, i / 8f, time), twinkle * 0.8f, 1);
                    }
                }
                case 8 -> drawHeartRing(s, out);
                case 9 -> drawAurora(s, out);
                case 10 -> drawHologram(s, out);
                case 11 -> drawFestive(s, out);
                case 12 -> drawSeraph(s, out);
                case 13 -> drawSakura(s, out);
                case 14 -> drawGalaxy(s, out);
                case 15 -> drawCrystal(s, out);
                case 16 -> drawSoul(s, out);
                case 17 -> drawButterflies(s, out);
                case 18 -> drawBass(s, out);
                case 19 -> {
                    // only a faint ground flash
                    out.sprite(0, 0.03f, 0, 1.1f * sz, color(kind, s, 0.5f, 0, time), 0.1f, 2);
                }
                case 20 -> drawDragon(s, out);
                case 21 -> drawRibbons(s, out);
                case 22 -> drawRainCloud(s, out);
                case 23 -> {
                    // drawn relative to the ground height; skipped while it is unknown
                    if (!Float.isNaN(ground)) {
                        drawKoi(s, raised(out, ground));
                    }
                }
                case 24 -> drawBlades(s, out);
                case 25 -> drawLanterns(s, out);
                case 26 -> drawChrono(s, out);
                case 27 -> drawPyjama(s, out);
                case 28 -> drawLucky(s, out);
                case 29, 30, 31, 32, 33, 34, 35, 36 -> drawVoxel(s, out);
                default -> {}
            }

            for (P p : particles) {
                // Life fraction, 0 at spawn and 1 at end of life; nearly every alpha and size
                // below is derived from it.
                float f = p.age / p.life;
                float x = (float) (p.x - px);
                float y = (float) (p.y - py);
                float z = (float) (p.z - pz);
                switch (kind.ordinal()) {
                    // Shrinks to half size and fades linearly from 0.9 to 0 over its life.
                    case 0 -> out.sprite(x, y, z, p.size * (1f - f * 0.5f), color(kind, s, p.seed, p.seed, time), (1f - f) * 0.9f, 1);
                    case 1 -> {
                        // brightness flickers rather than fading smoothly
                        float flicker = 0.75f + 0.25f * (float) Math.sin(p.age * 26f + p.seed * 40f);
                        float alpha = (float) Math.pow(1f - f, 1.2) * flicker;
                        int c = color(kind, s, Math.min(1f, f * 1.4f), p.seed, time);
                        out.sprite(x, y, z, p.size * (1f - 0.55f * f), c, alpha, 0);
                        // A small cream core over the coloured sprite, shrinking to nothing by end
                        // of life.
                        out.sprite(x, y, z, p.size * 0.35f * (1f - f), 0xFFF4D0, alpha * 0.8f, 0);
                    }
                    case 2 -> {
                        // fade in quickly, fade out towards the end of life
                        float alpha = Math.min(1f, Math.min(p.age * 3f, (p.life - p.age) * 1.5f));
                        out.sprite(x, y, z, p.size, color(kind, s, p.seed * 0.6f, p.seed, time),
                                alpha * 0.9f, p.shape);
                    }
                    case 3 -> {
                        // a bright core trailed by three fading ghosts in one shared colour
                        float alpha = Math.min(1f, p.age * 4f) * (1f - f * 0.4f);
                        int c = color(kind, s, f, p.seed, time);
                        // Size swells from 0.6 to 1.2 times p.size at f of about 0.42, then falls
                        // back to 0.6 from f of 0.83 on.
                        float size = p.size * (0.6f + 0.6f * (float) Math.sin(Math.PI * Math.min(1f, f * 1.2f)));
                        out.sprite(x, y, z, size, c, alpha, 0);
                        for (int k = 1; k <= 3; k++) {
                            // Ghost k sits where the particle was 0.035 times k of a time unit
                            // earlier along its velocity; sizes are 0.78, 0.56 and 0.34 of the
                            // core, alphas 0.42, 0.29 and 0.16 of it.
                            float back = 0.035f * k;
                            out.sprite(x - p.vx * back, y - p.vy * back, z - p.vz * back,
                                    size * (1f - k * 0.22f), c, alpha * (0.55f - k * 0.13f), 0);
                        }
                    }
                    case 4 -> out.sprite(x, y, z, p.size, color(kind, s, p.seed, p.seed, time), 1f - f, 1);
                    case 5 -> {} // rain is drawn as columns in drawRain
                    case 6 -> {
                        // Shape 1 particles are drawn as plain fixed-colour sprites; all others as
                        // flickering flames.
                        if (p.shape == 1) {
                            out.sprite(x, y, z, p.size, 0xFFE9A0, 1f - f, 1);
                        } else {
                            float flicker = 0.85f + 0.15f * (float) Math.sin(p.age * 30f + p.seed * 50f);
                            // With the default colour setting the flame goes from pale yellow to
                            // orange over the first quarter of life, then to deep red; for example
                            // f = 0.625 is halfway between orange and red.
                            int c = s.color == 0
                                    ? (f < 0.25f ? mix(0xFFF3B0, 0xFFB02E, f / 0.25f)
                                                 : mix(0xFFB02E, 0xC7280C, (f - 0.25f) / 0.75f))
                                    : color(kind, s, f, p.seed, time);
                            out.sprite(x, y, z, p.size * (1f - 0.65f * f), c, (float) Math.pow(1f - f, 1.4) * flicker, 0);
                        }
                    }
                    case 7 -> {
                        float alpha = Math.min(1f, Math.min(p.age * 2f, (p.life - p.age) * 1.5f));
                        if (p.shape == 0) {
                            // slow blink of its own
                            float blink = (float) Math.max(0, Math.sin(p.age * 3.4f + p.seed * 20f));
                            out.sprite(x, y, z, p.size, s.color == 0 ? 0xE8FF8A : color(kind, s, 0.5f, p.seed, time), alpha * blink, 0);
                        } else {
                            out.sprite(x, y, z, p.size * 0.8f, color(kind, s, 1f, p.seed, time), alpha * 0.9f, 4);
                        }
                    }
                    case 8 -> {
                        // Grows to full size over the first third of a second and fades over the
                        // last 0.625 seconds.
                        float grow = Math.min(1f, p.age * 3f);
                        float alpha = Math.min(1f, (p.life - p.age) * 1.6f);
                        out.sprite(x, y, z, p.size * grow, color(kind, s, p.seed, p.seed, time), alpha, 3);
                    }
                    case 9 -> out.sprite(x, y, z, p.size, color(kind, s, p.seed, p.seed, time), (1f - f) * 0.9f, 1);
                    case 10 -> {
                        float alpha = Math.min(1f, Math.min(p.age * 4f, (p.life - p.age) * 1.8f))
                                * (0.55f + 0.45f * (float) Math.abs(Math.sin(p.age * 14f + p.seed * 30f))); // digital flicker
                        out.sprite(x, y, z, p.size, color(kind, s, p.seed, p.seed, time), alpha, p.shape);
                    }
                    case 11 -> {
                        float alpha = Math.min(1f, Math.min(p.age * 2f, (p.life - p.age) * 1.5f));
                        out.sprite(x, y, z, p.size, s.color == 0 ? 0xEAF6FF : color(kind, s, 0.5f, p.seed, time),
                                alpha * 0.9f, 1);
                    }
                    default -> drawParticle(p, s, x, y, z, f, out);
                }
            }
        }

        /**
         * Particles of ordinals 12 and up. Fireworks and the voxel kinds have their own looks; the
         * rest are sprites of their own shape turned by rot, except the role codes, which draw as
         * streaks, rings, drops and droplets.
         */
        private void drawParticle(P p, Settings s, float x, float y, float z, float f, Out out) {
            if (kind == Kind.FIREWORK) {
                drawFireworkParticle(p, s, x, y, z, f, out);
                return;
            }
            if (kind.ordinal() >= 29) {
                drawVoxelParticle(p, s, x, y, z, f, out);
                return;
            }
            // Motes shed by a shard, butterfly, dragon or ribbon take the colour of the one in tint.
            int c = switch (kind) {
                case CRYSTAL -> color(kind, s, hash(p.tint, 6), (float) p.tint / shardCount(s), time);
                case BUTTERFLY -> color(kind, s, 0.15f + 0.7f * hash(p.tint, 7), (float) p.tint / butterflyCount(s), time);
                case DRAGON -> dragonGlow(s, p.tint == 1, p.seed);
                case RIBBON -> color(kind, s, p.seed, (float) p.tint / ribbonCount(s), time);
                default -> color(kind, s, p.seed, p.seed, time);
            };
            float alpha = fade(p, 6f, 2f);
            switch (p.shape) {
                // galaxy streak: a tail back along the velocity behind a bright head
                case ROLE_STREAK -> {
                    out.beam(x, y, z, x - p.vx * 0.1f, y - p.vy * 0.1f, z - p.vz * 0.1f, p.size * 0.8f, c, alpha * 0.6f);
                    out.sprite(x, y, z, p.size, mix(c, 0xFFFFFF, 0.5f), alpha, 1);
                }
                // blade impact and rain splash: a flat ring that widens as it fades
                case ROLE_RING, 1008 -> out.sprite(x, y, z, p.size * (1f + 3f * f), c, (1f - f) * 0.8f, 261);
                // a falling drop is a short vertical streak, p.size long
                case 1007 -> out.beam(x, y, z, x, y + p.size, z, 0.015f * s.size, c, 0.6f);
                case 1009 -> out.sprite(x, y, z, p.size, c, 1f - f, 0);
                default -> out.sprite(x, y, z, p.size, c, alpha, p.shape, p.rot);
            }
        }

        private static int orbsPerRing(Settings s) {
            // Density 1 gives round(1.5) = 2 orbs per ring and density 2 gives 3; the max keeps at
            // least one orb even at density 0.
            return Math.max(1, Math.round(1.5f * s.density));
        }

        /**
         * Returns the same point that drawOrbit computes for orb j of a ring, so the angle formula
         * here must stay identical to the one there.
         */
        private static float[] orbitStar(int ring, int j, Settings s, float time) {
            int n = orbsPerRing(s);
            // Odd rings run the other way, and each further ring is faster by 0.35 radians per
            // time unit.
            float dir = ring % 2 == 0 ? 1f : -1f;
            float theta = dir * time * (1.5f + 0.35f * ring) + (float) j * (float) (Math.PI * 2 / n) + ring;
            return ringPoint(ring, theta, s, time);
        }

        /** Point at angle theta on an inclined ring whose node slowly turns around the player. */
        private static float[] ringPoint(int ring, float theta, Settings s, float time) {
            // Tilting the circle by incl about the x axis and then turning it by node about the
            // vertical gives three tilted orbits 120 degrees apart; for size 1, theta of half pi
            // and node 0, the point is about (0, 0.59, 0.75).
            float r = 0.85f * s.size;
            float incl = 0.5f;
            float node = ring * 2.0943952f + time * 0.12f;
            float x = r * (float) Math.cos(theta);
            float z = r * (float) Math.sin(theta);
            float y = -z * (float) Math.sin(incl);
            z *= (float) Math.cos(incl);
            float xr = x * (float) Math.cos(node) - z * (float) Math.sin(node);
            float zr = x * (float) Math.sin(node) + z * (float) Math.cos(node);
            // The 1 lifts the ring centre to body height.
            return new float[]{xr, 1f + y, zr};
        }

        private void drawOrbit(Settings s, Out out) {
            int n = orbsPerRing(s);
            for (int ring = 0; ring < 3; ring++) {
                int c = color(kind, s, ring / 2f, ring * 0.33f, time);
                float dir = ring % 2 == 0 ? 1f : -1f;
                for (int j = 0; j < n; j++) {
                    float theta = dir * time * (1.5f + 0.35f * ring) + (float) j * (float) (Math.PI * 2 / n) + ring;
                    float[] p = ringPoint(ring, theta, s, time);
                    out.sprite(p[0], p[1], p[2], 0.17f * s.size, c, 1f, 0);
                    out.sprite(p[0], p[1], p[2], 0.06f * s.size, 0xFFFFFF, 0.95f, 0);
                    // fading trail behind the orb
                    for (int k = 1; k <= 14; k++) {
                        float[] q = ringPoint(ring, theta - dir * k * 0.06f, s, time);
                        float fade = 1f - k / 15f;
                        out.sprite(q[0], q[1], q[2], 0.12f * s.size * fade, c, 0.6f * fade, 0);
                    }
                }
            }
        }

        private void drawFrost(Settings s, Out out) {
            float sz = s.size;
            // Height of the star circle, above the player's head.
            float h = 2.15f;
            int stars = 14;
            for (int i = 0; i < stars; i++) {
                float a = (float) i * (float) (Math.PI * 2 / stars) + time * 0.6f;
                float twinkle = 0.5f + 0.5f * (float) Math.sin(time * 4f + i * 1.7f);
                float r = 0.34f * sz;
                float x = r * (float) Math.cos(a);
                float z = r * (float) Math.sin(a);
                float y = h + 0.03f * (float) Math.sin(a * 3f + time * 2f);
                out.sprite(x, y, z, (0.07f + 0.05f * twinkle) * sz,
                        color(kind, s, i % 2 == 0 ? 0f : 0.7f, (float) i / stars, time),
                        0.6f + 0.4f * twinkle, 1);
            }
            out.sprite(0, h, 0, 0.8f * sz, color(kind, s, 0.5f, 0, time), 0.22f, 2);
            out.sprite(0, 0.03f, 0, 1.4f * sz, color(kind, s, 0.8f, 0, time), 0.16f, 2);
        }

        private void drawVoid(Settings s, Out out) {
            float sz = s.size;
            out.sprite(0, 0.03f, 0, 1.9f * sz, color(kind, s, 0.1f, 0, time),
                    0.26f + 0.06f * (float) Math.sin(time * 2.4f), 2);
            // Two dashed rings turning in opposite directions at different speeds and heights.
            runeRing(out, s, 0.95f * sz, 28, time * 0.35f, 0.045f * sz, 0.05f);
            runeRing(out, s, 0.62f * sz, 18, -time * 0.55f, 0.035f * sz, 0.07f);
            for (int i = 0; i < 6; i++) {
                // 1.0471976 is a third of pi, placing six orbs 60 degrees apart.
                float a = i * 1.0471976f + time * 0.35f;
                float pulse = 0.5f + 0.5f * (float) Math.sin(time * 3f + i);
                out.sprite(0.79f * sz * (float) Math.cos(a), 0.06f, 0.79f * sz * (float) Math.sin(a), 0.09f * sz,
                        color(kind, s, 0.9f, i / 6f, time), 0.5f + 0.5f * pulse, 1);
            }
        }

        /** Ring of pulsing dashes at height y, rotated by turn. */
        private void runeRing(Out out, Settings s, float r, int segments, float turn, float width, float y) {
            float step = (float) (Math.PI * 2 / segments);
            for (int i = 0; i < segments; i++) {
                float a1 = turn + i * step;
                // Each dash covers 62 percent of its angular step, leaving a 38 percent gap before
                // the next.
                float a2 = a1 + step * 0.62f;
                // Squaring keeps pulse in 0 to 1 but makes it stay dim longer, so alpha runs from
                // 0.35 to 1.
                float pulse = (float) Math.pow(0.5 + 0.5 * Math.sin(time * 2.4f + i * 0.7f), 2.0);
                out.beam(r * (float) Math.cos(a1), y, r * (float) Math.sin(a1), r * (float) Math.cos(a2), y,
                        r * (float) Math.sin(a2), width, color(kind, s, pulse, (float) i / segments, time),
                        0.35f + 0.65f * pulse);
            }
        }

        private void drawRain(Settings s, Out out) {
            float sz = s.size;
            float glyph = 0.105f * sz;
            out.sprite(0, 0.03f, 0, 1.2f * sz, color(kind, s, 1f, 0, time), 0.18f, 2);
            for (int i = 0; i < rainAngle.length; i++) {
                float a = rainAngle[i];
                // Even and odd columns sit on two radii so neighbouring columns do not overlap.
                float r = (i % 2 == 0 ? 0.78f : 0.94f) * sz;
                float nx = (float) Math.cos(a);
                float nz = (float) Math.sin(a);
                // Nine ticks per time unit drive the glyph changes.
                long tick = (long) (time * 9f);
                for (int k = 0; k < rainLength[i]; k++) {
                    float y = rainHead[i] + k * RAIN_STEP;
                    // Only cells within 0 to 2.7 of height are drawn; the negated tests also skip
                    // a NaN height.
                    if (!(y < 0f) && !(y > 2.7f)) {
                        float fade = 1f - (float) k / rainLength[i];
                        // the head changes glyph every tick, trail cells more slowly
                        long h = rainSeed[i] * 31L + k * 977 + (k == 0 ? tick : tick / (3 + k % 4));
                        // floorMod keeps the index in range even when the mixed hash is negative;
                        // the string's length sets how many glyphs there are.
                        int g = (int) Math.floorMod(h ^ h >>> 17,
                                (long) GLYPHS.length());
                        int c = k == 0 ? (s.color == 0 ? 0xE8FFEE : 0xFFFFFF)
                                : color(kind, s, 0.4f + 0.6f * (1f - fade), (float) i / rainAngle.length, time);
                        // Fades cells near both ends of the band; for example y = 0.1 gives 0.3
                        // and y = 2.6 gives 0.25.
                        float edge = Math.min(1f, Math.min(y * 3f, (2.7f - y) * 2.5f));
                        float alpha = (k == 0 ? 1f : 0.95f * fade * fade) * edge;
                        // Two panels at right angles, one facing outward along the column's radius
                        // and one along its tangent, keep the glyph visible from every side; the
                        // second panel is slightly dimmer.
                        out.panel(r * nx, y, r * nz, glyph, glyph, nx, nz, CELL_GLYPH + g, c, alpha);
                        out.panel(r * nx, y, r * nz, glyph, glyph, -nz, nx, CELL_GLYPH + g, c, alpha * 0.8f);
                        if (k == 0) {
                            out.sprite(r * nx, y, r * nz, glyph * 2.4f, color(kind, s, 1f, 0, time),
                                    0.35f * edge, 0);
                        }
                    }
                }
                // The column beam is clipped to the visible band and skipped when nothing is left;
                // for example a head at -1 with 5 cells tops out at -0.525, below the floor.
                float top = Math.min(2.7f, rainHead[i] + rainLength[i] * RAIN_STEP);
                float bottom = Math.max(0f, rainHead[i]);
                if (top > bottom) {
                    out.beam(r * nx, bottom, r * nz, r * nx, top, r * nz, 0.03f * sz,
                            color(kind, s, 1f, 0, time), 0.16f);
                }
            }
        }

        /** Three vines that grow up around the player in turn, bloom, then fade out. */
        private void drawVines(Settings s, Out out) {
            float sz = s.size;
            float period = 7f;
            int segments = 30;
            for (int v = 0; v < 3; v++) {
                // The vines run 7/3 time units apart in a 7-unit cycle: each grows over the first
                // 4, blooms, and fades over the last 1.2.
                float phase = (time + v * period / 3f) % period;
                float grown = Math.min(1f, phase / 4f);
                float fade = phase > period - 1.2f ? (period - phase) / 1.2f : 1f;
                if (!(fade <= 0f)) {
                    float a0 = v * 2.0943952f + 0.4f;
                    // With segments = 30, growth of 0.083 rounds to 3 segments, and the max keeps
                    // at least one segment at the start of growth.
                    int shown = Math.max(1, Math.round(segments * grown));
                    float[] prev = null;
                    for (int i = 0; i <= shown; i++) {
                        float f = (float) i / segments;
                        // Each vine winds about 1.15 turns up its full height, with a slight
                        // time-driven sway.
                        float a = a0 + f * 7.225663f + 0.08f * (float) Math.sin(time * 0.8f + v + f * 6f);
                        float r = (0.42f + 0.07f * (float) Math.sin(f * 11f + v * 2)) * sz;
                        float[] q = {r * (float) Math.cos(a), 0.04f + f * 2f * sz, r * (float) Math.sin(a)};
                        if (prev != null) {
                            int c = mix(0x2E7D32, color(kind, s, 0f, v / 3f, time), f);
                            out.beam(prev[0], prev[1], prev[2], q[0], q[1], q[2], (0.09f - 0.045f * f) * sz, c, fade);
                        }
                        // A leaf sits on every third joint but never on the tip; leaves alternate
                        // outward (1.18) and inward (0.82).
                        if (i > 0 && i % 3 == 0 && i < shown) {
                            float reach = i / 3 % 2 == 0 ? 1.18f : 0.82f;
                            // Leaves unfold over the four segments behind the growing tip.
                            float unfold = Math.min(1f, (shown - i) / 4f);
                            int leaf = s.color == 0 ? mix(0x3FAE4A, 0x9BE36B, i % 5 / 4f)
                                    : color(kind, s, 0.2f, v / 3f + i, time);
                            out.sprite(q[0] * reach, q[1] + 0.03f, q[2] * reach, 0.11f * sz * unfold, leaf, fade, 4);
                        }
                        prev = q;
                    }
                    // After the loop prev holds the tip joint, because shown is at least 1.
                    if (grown >= 1f && prev != null) {
                        // flower opening at the tip
                        float open = Math.min(1f, (phase - 4f) / 0.8f);
                        int petal = color(kind, s, 1f, v / 3f, time);
                        for (int k = 0; k < 5; k++) {
                            // 1.2566 is a fifth of a full turn, spacing five petals evenly.
                            float pa = k * 1.2566f + time * 0.3f;
                            float pr = 0.07f * sz * open;
                            out.sprite(prev[0] + pr * (float) Math.cos(pa), prev[1] + 0.02f,
                                    prev[2] + pr * (float) Math.sin(pa), 0.06f * sz * open, petal, 0.95f * fade, 0);
                        }
                        out.sprite(prev[0], prev[1] + 0.02f, prev[2], 0.05f * sz * open, 0xFFF4A0, fade, 1);
                    }
                }
            }
        }

        private void drawHeartRing(Settings s, Out out) {
            float sz = s.size;
            // double heartbeat pulse every 1.1 s
            float beat = time % 1.1f;
            // Two Gaussian peaks of width 0.07 at 0.05 and 0.3 within each beat, the second at 70
            // percent height; pulse is about 1 at beat 0.05 and about 0.7 at 0.3.
            float pulse = (float) (Math.exp(-Math.pow((beat - 0.05) / 0.07, 2.0))
                    + 0.7 * Math.exp(-Math.pow((beat - 0.3) / 0.07, 2.0)));
            out.sprite(0, 1.15f, 0, (0.55f + 0.12f * pulse) * sz, color(kind, s, 0.9f, 0, time),
                    0.06f + 0.08f * pulse, 0);
            int hearts = 8;
            for (int i = 0; i < hearts; i++) {
                float a = (float) i * (float) (Math.PI * 2 / hearts) + time * 0.7f;
                float r = 0.78f * sz;
                float y = 1.1f + 0.08f * (float) Math.sin(time * 1.5f + i);
                // Hearts swell, brighten and shift colour together with the heartbeat while the
                // ring turns and each heart bobs in its own phase.
                out.sprite(r * (float) Math.cos(a), y, r * (float) Math.sin(a), (0.11f + 0.05f * pulse) * sz,
                        color(kind, s, 0.5f + 0.5f * pulse, (float) i / hearts, time),
                        0.75f + 0.25f * pulse, 3);
            }
        }

		/**
		 * aurora: a slowly rotating ring of vertical curtain panels whose height, radius, base height,
		 * color and brightness each ripple on their own phase.
		 */
		private void drawAurora(final Settings st, final Out o) {
			// Thirty panels go around a circle of radius 1.15 times size. At size 1 each slot is
			// 2π·1.15/30 ≈ 0.241 wide and each panel is 1.25 times that (≈ 0.301), so neighbors
			// overlap and the curtain has no gaps even while the radius ripples by up to 6%.
			final float s = st.size();
			final int bands = 30;
			final float r0 = 1.15f * s;
			final float seg = (float) (6.283185307179586 * r0 / bands);
			final float width = seg * 1.25f;
			for (int i = 0; i < bands; ++i) {
				final float a = (float) i * (float) (6.283185307179586 / bands) + this.time * 0.12f;
				final float sway = (float) Math.sin(this.time * 0.9f + i * 0.45f);
				final float r = r0 * (1.0f + 0.06f * (float) Math.sin(this.time * 1.3f + i * 0.8f));
				final float height = (1.0f + 0.35f * sway) * s;
				final float baseY = 0.45f + 0.12f * (float) Math.sin(this.time * 0.7f + i * 0.3f);
				final float x = r * (float) Math.cos(a);
				final float z = r * (float) Math.sin(a);
				final float hueF = (float) (0.5 + 0.5 * Math.sin(this.time * 0.35f + i * 0.21f));
				final float alpha = 0.45f + 0.25f * (float) Math.sin(this.time * 2.2f + i * 1.3f);
				// The center sits at baseY plus half the height, so the panel's bottom edge rides
				// on the rippling base. The panel normal is the radial direction (cos a, sin a).
				o.panel(x, baseY + height / 2.0f, z, width, height, (float) Math.cos(a), (float) Math.sin(a), CELL_CURTAIN,
					color(this.kind, st, hueF, i / (float) bands, this.time), alpha);
			}
		}

		/** festive: a ground glow, a spiral garland with chasing bulbs, six ornaments orbiting the body
		 * and a twinkling star on top. With no accent color set, the fixed festive colors are used. */
		private void drawFestive(final Settings st, final Out o) {
			final float s = st.size();
			o.sprite(0.0f, 0.03f, 0.0f, 1.30f * s, color(this.kind, st, 1.0f, 0.0f, this.time), 0.14f, 2);
			// The garland has 48 segments over 2.5 turns. Its radius tapers from 1.05 to 0.60
			// times rad, and its height climbs from 0.15 to 2.05, giving a cone-shaped spiral.
			final int segs = 48;
			final float turns = 2.5f;
			final float rad = 0.70f * s;
			float px = 0.0f;
			float py = 0.0f;
			float pz = 0.0f;
			final int[] bulb = {0xff3b3b, 0xffd24d, 0x3bd16f, 0x4d8cff};
			// The bound is inclusive, so there are 49 points and 48 beams. Each beam runs from the
			// previous point, which is why nothing is drawn at i = 0 and px/py/pz are first set
			// there.
			for (int i = 0; i <= segs; i++) {
				final float u = i / (float) segs;
				final float a = u * turns * TAU + this.time * 0.5f;
				final float r = rad * (1.05f - 0.45f * u);
				final float x = r * (float) Math.cos(a);
				final float y = 0.15f + 1.90f * u;
				final float z = r * (float) Math.sin(a);
				if (i > 0) {
					o.beam(px, py, pz, x, y, z, 0.03f * s, st.color() == 0 ? 0x1e7a3c : color(this.kind, st, 1.0f, u, this.time), 0.7f);
				}
				// Every third point gets a bulb, so 17 bulbs at i = 0, 3, …, 48. The cosine chase
				// puts six brightness waves along the garland that travel as time advances.
				if (i % 3 == 0) {
					final float chase = 0.5f + 0.5f * (float) Math.cos((u * 6.0f - this.time * 1.6f) * Math.PI * 2.0);
					final int c = st.color() == 0 ? bulb[(i / 3) % bulb.length] : color(this.kind, st, (i / 3) % 2, u, this.time);
					o.sprite(x, y, z, 0.07f * s, c, 0.45f + 0.55f * chase, 0);
				}
				px = x;
				py = y;
				pz = z;
			}
			for (int i = 0; i < 6; i++) {
				// Six ornaments sit 60° apart (1.0471976 ≈ π/3) and counter-rotate to the garland.
				// Their heights cycle through 0.5, 1.05 and 1.6 by i % 3, with a small bob.
				final float a = -this.time * 0.7f + i * 1.0471976f;
				final float y = 0.5f + (i % 3) * 0.55f + 0.05f * (float) Math.sin(this.time * 2.0f + i);
				final float r = 0.95f * s;
				final int c = st.color() == 0 ? (i % 2 == 0 ? 0xff3b3b : 0xffd24d) : color(this.kind, st, i % 2, i / 6.0f, this.time);
				o.sprite(r * (float) Math.cos(a), y, r * (float) Math.sin(a), 0.11f * s, c, 0.9f, 0);
				o.sprite(r * (float) Math.cos(a), y + 0.03f, r * (float) Math.sin(a), 0.04f * s, 0xffffff, 0.8f, 0);
			}
			final float pulse = 0.75f + 0.25f * (float) Math.sin(this.time * 4.0f);
			// The star height is floored so it never sinks too low on small auras. At size 1 it is
			// 2.25 × 0.9 = 2.025, while at size 0.5 the floor 0.85 wins and gives 1.9125. The core
			// and halo are drawn at that same height.
			o.sprite(0.0f, 2.25f * Math.max(0.85f, s * 0.9f), 0.0f, 0.28f * s * pulse, st.color() == 0 ? 0xffe27a : color(this.kind, st, 0.0f, 0.0f, this.time), 1.0f, 1);
			o.sprite(0.0f, 2.25f * Math.max(0.85f, s * 0.9f), 0.0f, 0.50f * s, st.color() == 0 ? 0xffd24d : color(this.kind, st, 0.0f, 0.0f, this.time), 0.25f, 0);
		}

		/**
		 * Draws a hexagon outline as six beams between corners 60° apart, starting at angle a0.
		 * The last edge ends at a0 + 2π, which closes the loop.
		 */
		private void drawHex(final Out o, final float r, final float y, final float a0, final int c, final float alpha, final float wire) {
			for (int i = 0; i < 6; i++) {
				final float a1 = a0 + i * 1.0471976f;
				final float a2 = a1 + 1.0471976f;
				o.beam(r * (float) Math.cos(a1), y, r * (float) Math.sin(a1),
					r * (float) Math.cos(a2), y, r * (float) Math.sin(a2), wire, c, alpha);
			}
		}

		/** hologram: a glowing projection pad with counter-rotating hex rings and a small inner ring,
		 * flickering light pillars at the outer hex corners, faint scanline rings drifting upward, two
		 * bright sweep rings rising over the body, and glyph panels circling it in two directions */
		private void drawHologram(final Settings st, final Out o) {
			final float s = st.size();
			final float base = 1.4f * s;
			o.sprite(0.0f, 0.03f, 0.0f, base, color(this.kind, st, 0.2f, 0.0f, this.time), 0.16f, 2);
			// Two outer hexes share the same rotation with slightly different radii and wire
			// widths, giving a bright edge with a faint inner echo. The third hex spins the
			// opposite way, faster.
			this.drawHex(o, 0.9f * s, 0.04f, this.time * 0.35f, color(this.kind, st, 0.1f, 0.0f, this.time), 0.85f, 0.022f * s);
			this.drawHex(o, 0.84f * s, 0.04f, this.time * 0.35f, color(this.kind, st, 0.1f, 0.0f, this.time), 0.35f, 0.010f * s);
			this.drawHex(o, 0.55f * s, 0.04f, -this.time * 0.60f, color(this.kind, st, 0.85f, 0.0f, this.time), 0.7f, 0.018f * s);
			ring(o, 0.30f * s, 0.04f, 48, 0.010f * s, color(this.kind, st, 0.5f, 0.0f, this.time), 0.6f);
			for (int i = 0; i < 6; i++) {
				// These angles match the outer hex's corners, so the pillars stay attached to them
				// as the hex rotates. flick ranges over 0.10–0.80, giving pillar heights of
				// 0.57–0.71.
				final float a = this.time * 0.35f + i * 1.0471976f;
				final float flick = 0.45f + 0.35f * (float) Math.sin(this.time * 4.0f + i * 1.7f);
				o.beam(0.9f * s * (float) Math.cos(a), 0.04f, 0.9f * s * (float) Math.sin(a),
					0.9f * s * (float) Math.cos(a), 0.55f + 0.20f * flick, 0.9f * s * (float) Math.sin(a),
					0.020f * s, color(this.kind, st, 0.3f, i / 6.0f, this.time), 0.35f * flick);
			}
			final int scans = 14;
			for (int i = 0; i < scans; i++) {
				// The 14 rings are evenly spaced over a 2.05 height range and all rise together at
				// 0.25/14 × 2.05 ≈ 0.037 per second, wrapping back to the bottom.
				final float y = 0.08f + (((i + this.time * 0.25f) % scans) / scans) * 2.05f;
				// Ramps in over the first 0.25 of height and out near 2.15. At y = 0.08 it gives
				// 0.32, and at y = 2.0 it gives 0.45, so rings fade rather than pop when they
				// wrap.
				final float fade = Math.min(1.0f, Math.min(y * 4.0f, (2.15f - y) * 3.0f));
				ring(o, 0.64f * s, y, 64, 0.006f * s, color(this.kind, st, 0.15f, i / (float) scans, this.time), 0.22f * fade);
			}
			final int sweeps = 2;
			for (int i = 0; i < sweeps; i++) {
				// The two sweeps are half a cycle apart. sin(πt) makes alpha 0 at both ends of the
				// climb and 0.9 at the midpoint, so ring skips them when they are nearly
				// invisible.
				final float t = ((this.time * 0.32f + i * 0.5f) % 1.0f);
				final float y = 0.05f + t * 2.10f;
				final float sweepR = (0.60f + 0.08f * (float) Math.sin(this.time * 2.0f + i * 3.0f)) * s;
				final float alpha = (float) Math.sin(Math.PI * t) * 0.9f;
				ring(o, sweepR, y, 96, 0.014f * s, color(this.kind, st, t, 0.0f, this.time), alpha);
				ring(o, sweepR * 1.02f, y - 0.035f * s, 96, 0.008f * s, color(this.kind, st, t, 0.5f, this.time), alpha * 0.45f);
			}
			for (int i = 0; i < 14; i++) {
				final boolean big = i % 2 == 0;
				final float spin = big ? this.time * 0.5f : -this.time * 0.35f;
				// 0.44879895 ≈ 2π/14 spaces the 14 glyphs evenly. Even-indexed glyphs turn one way
				// on a larger radius, and odd ones turn back on a smaller radius.
				final float a = spin + i * 0.44879895f;
				final float r = (big ? 0.80f : 0.70f) * s;
				final float drop = (i * 0.29f) % 1.75f;
				final float y = 0.30f + drop + 0.06f * (float) Math.sin(this.time * 1.5f + i);
				// The glyph index steps three times per second, offset by 5 per slot so neighbors
				// differ. It is taken modulo the length of GLYPHS. floorMod keeps it
				// non-negative, and the texture index passed to panel is 8 plus it.
				final int g = (int) Math.floorMod((long) (this.time * 3.0f) + i * 5L,
					(long) GLYPHS.length());
				final float nx = (float) Math.cos(a);
				final float nz = (float) Math.sin(a);
				final float size = big ? 0.12f * s : 0.09f * s;
				o.panel(r * nx, y, r * nz, size, size, nx, nz, CELL_GLYPH + g, color(this.kind, st, 0.2f + 0.6f * ((i % 3) / 2.0f), i / 14.0f, this.time), 0.9f);
				// A second panel with the perpendicular normal (-nz, nx) crosses the first, so the
				// glyph stays visible from any viewing angle.
				o.panel(r * nx, y, r * nz, size, size, -nz, nx, CELL_GLYPH + g, color(this.kind, st, 0.2f, i / 14.0f, this.time), 0.7f);
			}
		}

		/**
		 * Approximates a horizontal circle with segs straight beams. At alpha 0.01 or below it
		 * returns before emitting anything, which drops fully faded scanlines and sweep ends.
		 */
		private static void ring(final Out o, final float r, final float y, final int segs, final float wire, final int c, final float a) {
			if (a <= 0.01f) {
				return;
			}
			final float step = (float) (6.283185307179586 / segs);
			for (int i = 0; i < segs; i++) {
				final float a1 = i * step;
				final float a2 = a1 + step;
				o.beam(r * (float) Math.cos(a1), y, r * (float) Math.sin(a1),
					r * (float) Math.cos(a2), y, r * (float) Math.sin(a2), wire, c, a);
			}
		}

		/** storm: a flickering glow around the body and jagged lightning arcs around it, re-jittered
		 * several times per second and fading over each arc's life, each ending in a bright spark */
		private void drawStorm(final Settings st, final Out o) {
			final float s = st.size();
			final float r = 0.42f * s;
			o.sprite(0.0f, 1.0f, 0.0f, 1.30f * s, color(this.kind, st, 0.5f, 0.0f, this.time), 0.05f + 0.04f * (float) Math.abs(Math.sin(this.time * 17.0f)), 0);
			for (final Arc arc : this.arcs) {
				// Seeding with the arc seed plus age × 30 makes the jagged shape stay fixed for
				// each 1/30 s of the arc's age and change at the next step. The same draws also
				// fix the flicker factor used below.
				final Random jr = new Random(arc.seed + (long) (arc.age * 30.0f));
				final int segs = 7;
				final float[] xs = new float[segs];
				final float[] hs = new float[segs];
				final float[] zs = new float[segs];
				for (int i = 0; i < segs; i++) {
					final float u = i / (float) (segs - 1);
					final float a = arc.a1 + (arc.a2 - arc.a1) * u;
					final float h = arc.h1 + (arc.h2 - arc.h1) * u;
					// The endpoints get no offset, so every arc starts and ends exactly on its
					// stored angle and height on the 0.42 × size cylinder. Only the five interior
					// points wobble in radius and height.
					final float dr = (i == 0 || i == segs - 1) ? 0.0f : (jr.nextFloat() - 0.5f) * 0.22f * s;
					final float dh = (i == 0 || i == segs - 1) ? 0.0f : (jr.nextFloat() - 0.5f) * 0.18f * s;
					xs[i] = (r + dr) * (float) Math.cos(a);
					zs[i] = (r + dr) * (float) Math.sin(a);
					hs[i] = h + dh;
				}
				final float u = arc.age / arc.life;
				// Fades linearly to 0 at the end of the arc's life, multiplied by a per-step
				// flicker between 0.7 and 1.0.
				final float alpha = (1.0f - u) * (0.7f + 0.3f * jr.nextFloat());
				// The seed's lowest bit chooses between the two color ends, and its low byte
				// spreads the second color argument over 0–1.
				final int c = color(this.kind, st, (arc.seed & 1L) == 0L ? 0.0f : 1.0f, (arc.seed & 0xffL) / 255.0f, this.time);
				for (int i = 0; i < segs - 1; i++) {
					// Each segment is drawn twice: a wide colored glow at 65% alpha under a thin
					// white core at full alpha.
					o.beam(xs[i], hs[i], zs[i], xs[i + 1], hs[i + 1], zs[i + 1], 0.17f * s, c, alpha * 0.65f);
					o.beam(xs[i], hs[i], zs[i], xs[i + 1], hs[i + 1], zs[i + 1], 0.05f * s, 0xffffff, alpha);
				}
				o.sprite(xs[segs - 1], hs[segs - 1], zs[segs - 1], 0.12f * s, c, alpha, 0);
			}
		}

		private static final int[] FIREWORK_COLORS = {0xff4d6d, 0xffd84d, 0x5cffb0, 0x6fa8ff, 0xd86cff, 0xff8a3d};
		/**
		 * Fractional spawn carry-over, one slot per independent rate stream, so different streams
		 * never share their remainders.
		 */
		private final float[] debts = new float[3];
		private static final int BARS = 32;
		private static final float BEAT = 0.47f;

		/** Turns a per-second rate into a whole number of spawns, carrying the remainder in the given slot. */
		private int count(final float dt, final float rate, final int slot) {
			// The integer part is spawned now and the remainder kept for the next call. With dt
			// 0.05, rate 30 and scale 1, the first call gets 1.5, spawns 1 and keeps 0.5. The next
			// call reaches 2.0 and spawns 2.
			this.debts[slot] += dt * rate * AuraEffects.particleScale;
			final int n = (int) this.debts[slot];
			this.debts[slot] -= n;
			return n;
		}
		/**
		 * Creates and registers a particle with only position, life, size and shape set. Velocity,
		 * spin, rotation and tint start at zero, and callers set them on the returned particle
		 * afterwards.
		 */
		private P spawn(final double x, final double y, final double z, final float life, final float size, final int shape) {
			final P p = new P();
			p.x = x;
			p.y = y;
			p.z = z;
			p.life = life;
			p.size = size;
			p.shape = shape;
			this.add(p);
			return p;
		}
		private static float fade(final P p, final float inRate, final float outRate) {
			// Linear ramp in and out, clamped to 0–1. With inRate 5, a particle 0.1 old is at 0.5,
			// and with outRate 2 one that has 0.25 life left is at 0.5.
			return Math.max(0.0f, Math.min(1.0f, Math.min(p.age * inRate, (p.life - p.age) * outRate)));
		}
		private static float twinkle(final P p, final float speed) {
			// Oscillates between 0.10 and 1.0, with each particle's seed shifting its phase.
			return 0.55f + 0.45f * sin(p.age * speed + p.seed * 40.0f);
		}

		/** seraph: slow spinning particles drifting down from overhead, with small motes rising around
		 * the body */
		private void emitSeraph(final float dt, final Settings st, final double px, final double py, final double pz) {
			final float s = st.size();
			// Slot 0 carries the falling stream, spawned 2.35–2.75 above the position within a
			// ring of 0.3–1.05 times size.
			for (int n = this.count(dt, 3.2f * st.density(), 0); n > 0; --n) {
				final float a = this.rnd(0.0f, TAU);
				final float d = this.rnd(0.3f, 1.05f) * s;
				final P p = this.spawn(px + Math.cos(a) * d, py + this.rnd(2.35f, 2.75f), pz + Math.sin(a) * d, this.rnd(5.5f, 7.0f), this.rnd(0.10f, 0.14f) * s, 7);
				p.vy = -this.rnd(0.24f, 0.34f);
				p.spin = this.rnd(1.5f, 2.3f);
			}
			// Slot 1 carries the motes so their remainder is kept apart from the falling
			// particles.
			for (int n = this.count(dt, 9.0f * st.density(), 1); n > 0; --n) {
				final float a = this.rnd(0.0f, TAU);
				final float d = this.rnd(0.25f, 0.95f) * s;
				final P p = this.spawn(px + Math.cos(a) * d, py + this.rnd(0.10f, 2.20f), pz + Math.sin(a) * d, this.rnd(1.0f, 1.6f), this.rnd(0.045f, 0.075f) * s, 11);
				p.vy = this.rnd(0.12f, 0.30f);
			}
		}

		/** sakura: spinning petals rising from a ring around the feet */
		private void emitSakura(final float dt, final Settings st, final double px, final double py, final double pz) {
			final float s = st.size();
			for (int n = this.count(dt, 24.0f * st.density(), 0); n > 0; --n) {
				final float a = this.rnd(0.0f, TAU);
				final float d = this.rnd(0.45f, 0.95f) * s;
				final P p = this.spawn(px + Math.cos(a) * d, py + this.rnd(0.0f, 0.5f), pz + Math.sin(a) * d, this.rnd(3.2f, 4.4f), this.rnd(0.055f, 0.085f) * s, 8);
				p.vy = this.rnd(0.40f, 0.65f);
				p.rot = this.rnd(0.0f, TAU);
				// The spin sign is chosen at random so petals turn both ways.
				p.spin = this.rnd(2.0f, 5.0f) * (this.random.nextBoolean() ? 1 : -1);
			}
		}

		/** galaxy: occasional fast particles swirling down from overhead in either direction, and small
		 * motes rising from a disc on the ground */
		private void emitGalaxy(final float dt, final Settings st, final double px, final double py, final double pz) {
			final float s = st.size();
			for (int n = this.count(dt, 0.70f * st.density(), 0); n > 0; --n) {
				final float a = this.rnd(0.0f, TAU);
				final float dir = this.random.nextBoolean() ? 1.0f : -1.0f;
				final float d = 1.30f * s;
				final P p = this.spawn(px + Math.cos(a) * d, py + this.rnd(2.3f, 2.9f), pz + Math.sin(a) * d, this.rnd(0.55f, 0.80f), this.rnd(0.06f, 0.08f) * s, ROLE_STREAK);
				// The velocity (-sin a, cos a) is perpendicular to the spawn offset (cos a, sin
				// a), so each particle starts moving tangentially around the center while it
				// falls. dir picks clockwise or counterclockwise.
				p.vx = -sin(a) * 2.20f * dir;
				p.vz = cos(a) * 2.20f * dir;
				p.vy = -this.rnd(1.0f, 1.5f);
			}
			for (int n = this.count(dt, 10.0f * st.density(), 1); n > 0; --n) {
				final float a = this.rnd(0.0f, TAU);
				// The square root of a uniform value makes spawn points uniform by area over the
				// disc, rather than crowded at its center.
				final float rr = (float) Math.sqrt(this.random.nextFloat()) * 1.30f * s;
				final P p = this.spawn(px + Math.cos(a) * rr, py + 0.06, pz + Math.sin(a) * rr, this.rnd(1.5f, 2.4f), this.rnd(0.025f, 0.045f) * s, 1);
				p.vy = this.rnd(0.25f, 0.50f);
			}
		}

		/** crystal: motes shed from the position of a random shard, tinted by that shard's index */
		private void emitCrystal(final float dt, final Settings st, final double px, final double py, final double pz) {
			final int shards = shardCount(st);
			for (int n = this.count(dt, 12.0f * st.density(), 0); n > 0; --n) {
				// nextInt throws if shardCount returns zero or less. The chosen index is stored in
				// tint so the mote matches its shard.
				final int which = this.random.nextInt(shards);
				final float[] sh = shard(which, shards, st);
				final P p = this.spawn(px + sh[0] + this.rnd(-0.06f, 0.06f), py + sh[1] + this.rnd(-0.12f, 0.12f), pz + sh[2] + this.rnd(-0.06f, 0.06f), this.rnd(0.9f, 1.5f), this.rnd(0.035f, 0.06f) * st.size(), 11);
				p.vx = this.rnd(-0.10f, 0.10f);
				p.vy = this.rnd(-0.18f, 0.05f);
				p.vz = this.rnd(-0.10f, 0.10f);
				p.tint = which;
			}
		}

		/** soul: wisps rising from a ring around the feet */
		private void emitSoul(final float dt, final Settings st, final double px, final double py, final double pz) {
			final float s = st.size();
			for (int n = this.count(dt, 14.0f * st.density(), 0); n > 0; --n) {
				final float a = this.rnd(0.0f, TAU);
				final float d = this.rnd(0.55f, 0.7f) * s;
				final P p = this.spawn(px + Math.cos(a) * d, py + 0.1, pz + Math.sin(a) * d, this.rnd(1.2f, 1.8f), this.rnd(0.035f, 0.055f) * s, 0);
				p.vy = this.rnd(0.6f, 1.0f);
			}
		}

		/** butterflies: motes dropping from a random butterfly's current position, tinted by its index */
		private void emitButterflies(final float dt, final Settings st, final double px, final double py, final double pz) {
			final int flies = butterflyCount(st);
			for (int n = this.count(dt, 10.0f * st.density(), 0); n > 0; --n) {
				// nextInt throws if butterflyCount returns zero or less. The chosen index is
				// stored as tint, and the spawn point follows that butterfly's position at the
				// current time.
				final int which = this.random.nextInt(flies);
				final float[] pos = butterfly(which, st, this.time);
				final P p = this.spawn(px + pos[0], py + pos[1], pz + pos[2], this.rnd(1.0f, 1.6f), this.rnd(0.03f, 0.05f) * st.size(), 11);
				p.vx = this.rnd(-0.08f, 0.08f);
				p.vy = -this.rnd(0.10f, 0.30f);
				p.vz = this.rnd(-0.08f, 0.08f);
				p.tint = which;
			}
		}

		/** fireworks: rockets launched upward from a ring around the player, leaning slightly inward */
		private void emitFireworks(final float dt, final Settings st, final double px, final double py, final double pz) {
			for (int n = this.count(dt, 1.1f * st.density(), 0); n > 0; --n) {
				final float a = this.rnd(0.0f, TAU);
				final float d = this.rnd(0.55f, 0.9f) * st.size();
				final P p = this.spawn(px + Math.cos(a) * d, py + 0.1, pz + Math.sin(a) * d, this.rnd(0.55f, 0.62f), 0.07f * st.size(), ROLE_ROCKET);
				// The horizontal velocity is the negated spawn direction, so rockets lean toward
				// the center while climbing at 4.2–4.6 over a 0.55–0.62 life.
				p.vx = -cos(a) * this.rnd(0.1f, 0.3f);
				p.vy = this.rnd(4.2f, 4.6f);
				p.vz = -sin(a) * this.rnd(0.1f, 0.3f);
			}
		}

		/** Explodes a rocket into a flash plus sparks: a tilted ring (type 1) or a sphere (type 0; type 2
		 * is slower and longer-lived). */
		private void burst(final P r, final Settings st) {
			final float s = st.size();
			final int type = this.random.nextInt(3);
			final int c1 = burstColor(st);
			// About 35% of bursts draw a second color (which may still match c1). The rest use one
			// color for every spark.
			final int c2 = this.random.nextFloat() < 0.35f ? burstColor(st) : c1;
			final P flash = this.spawn(r.x, r.y, r.z, 0.30f, 0.70f * s, ROLE_FLASH);
			flash.tint = c1;
			// The density factor 0.6 + 0.4 × density is capped at 1.6. At density 1 this gives 30
			// ring or 44 sphere sparks, and at density 3 the cap gives 48 and round(70.4) = 70.
			final int count = Math.round((type == 1 ? 30 : 44) * Math.min(1.6f, 0.6f + 0.4f * st.density()));
			final float speed = (type == 2 ? 1.15f : 1.60f) * s;
			final float tilt = this.rnd(0.3f, 0.9f);
			final float twist = this.rnd(0.0f, TAU);
			for (int k = 0; k < count; ++k) {
				float dx;
				float dy;
				float dz;
				if (type == 1) {
					// Ring sparks are evenly spaced on a unit circle in the horizontal plane. That
					// circle is tilted about the x axis by tilt, then turned about the vertical
					// axis by twist.
					final float e = k * TAU / count;
					float x = cos(e);
					float y = 0.0f;
					float z = sin(e);
					final float y2 = y * cos(tilt) - z * sin(tilt);
					final float z2 = y * sin(tilt) + z * cos(tilt);
					final float x3 = x * cos(twist) - z2 * sin(twist);
					final float z3 = x * sin(twist) + z2 * cos(twist);
					dx = x3;
					dy = y2;
					dz = z3;
				} else {
					// Taking a uniform height and a radius of sqrt(1 − dy²) at a uniform angle
					// gives directions spread evenly over the unit sphere.
					dy = this.rnd(-1.0f, 1.0f);
					final float e = this.rnd(0.0f, TAU);
					final float ring = (float) Math.sqrt(1.0f - dy * dy);
					dx = ring * cos(e);
					dz = ring * sin(e);
				}
				final float v = speed * this.rnd(0.85f, 1.05f);
				final P p = this.spawn(r.x, r.y, r.z, (type == 2) ? this.rnd(1.6f, 2.1f) : this.rnd(0.95f, 1.35f), this.rnd(0.065f, 0.085f) * s, (type == 2) ? ROLE_WILLOW : ROLE_SPARK);
				// Sparks inherit 30% of the rocket's horizontal velocity and 15% of its vertical
				// velocity, so bursts drift along the rocket's path.
				p.vx = dx * v + r.vx * 0.30f;
				p.vy = dy * v + r.vy * 0.15f;
				p.vz = dz * v + r.vz * 0.30f;
				// Here tint holds a packed color. Type 2 bursts with no accent color use a fixed
				// tint, and every other burst alternates c1 and c2 by spark index.
				p.tint = ((type == 2) && st.color() == 0) ? 0xffc45c : ((k % 2 == 0) ? c1 : c2);
			}
		}

		/** A spark color: one of the fixed firework colors with no accent color set, otherwise a random
		 * point of the accent gradient. */
		private int burstColor(final Settings st) {
			if (st.color() == 0) {
				return FIREWORK_COLORS[this.random.nextInt(FIREWORK_COLORS.length)];
			}
			return color(this.kind, st, this.random.nextFloat(), this.random.nextFloat(), this.time);
		}

        // base-bass cosmetic state
        private final float[] barLevel = new float[BARS];
        /**
         * Peak height per bar; drawBass places its marker 0.04 above the same height formula that
         * barLevel uses.
         */
        private final float[] barPeak = new float[BARS];

        /**
         * f is the fade fraction; the default and 1003 looks reach zero alpha at f = 1.
         */
        private void drawFireworkParticle(P p, Settings s, float x, float y, float z, float f, Out out) {
            float sz = s.size();
            switch (p.shape) {
                // spark with a short trail of embers behind it
                case ROLE_ROCKET -> {
                    // Streak drawn backwards along the velocity, 0.14 time units long, so faster
                    // sparks get longer streaks.
                    out.beam(x, y, z, x - p.vx * 0.14f, y - p.vy * 0.14f, z - p.vz * 0.14f,
                            0.05f * sz, 0xFFB347, 0.6f);
                    // Embers sit 0.05, 0.10 and 0.15 back along the velocity and shrink to 0.75,
                    // 0.5 and 0.25 of 0.05 * size.
                    for (int k = 1; k <= 3; k++) {
                        float back = 0.05f * k;
                        out.sprite(x - p.vx * back, y - p.vy * back, z - p.vz * back,
                                0.05f * sz * (1f - k / 4f), 0xFF9A3D, 0.45f, 0);
                    }
                    out.sprite(x, y, z, p.size, 0xFFF1C2, 1f, 0);
                }
                // expanding, fading flash
                case ROLE_FLASH -> {
                    // The flash grows from 1x to 2.5x p.size while its alpha drops linearly from
                    // 0.7 to 0.
                    out.sprite(x, y, z, p.size * (1f + f * 1.5f), mix(p.tint, 0xFFFFFF, 0.55f),
                            (1f - f) * 0.7f, 0);
                }
                default -> {
                    boolean willow = p.shape == ROLE_WILLOW;
                    // The colour starts white and reaches the full tint once age reaches 0.2,
                    // since age * 5 is capped at 1.
                    int c = mix(0xFFFFFF, p.tint, Math.min(1f, p.age * 5f));
                    float alpha = (float) Math.pow(1f - f, 1.1);
                    // The blink applies only after 55% of the fade and only while the seeded sine
                    // is negative, so particles flicker out of step with each other.
                    if (f > 0.55f && sin(p.age * 55f + p.seed * 80f) < 0f) {
                        alpha *= 0.15f; // brief sharp sparkle blinks
                    }
                    // Shape 1002 gets a trail about 1.7 times longer than other shapes.
                    float trail = willow ? 0.12f : 0.07f;
                    out.beam(x, y, z, x - p.vx * trail, y - p.vy * trail, z - p.vz * trail,
                            p.size * 0.7f, p.tint, alpha * 0.55f);
                    out.sprite(x, y, z, p.size * 2.2f * (1f - 0.35f * f), p.tint, alpha * 0.3f, 0);
                    out.sprite(x, y, z, p.size * (1f - 0.35f * f), c, alpha, 11);
                }
            }
        }

        // ===================================================================
        // SERAPH — glowing halo ring above the head with light motes, falling
        // light rays around the body, and a diffuse glow on the ground.
        // ===================================================================

        private void drawSeraph(Settings s, Out out) {
            float sz = s.size();
            // The halo bobs between heights 2.14 and 2.20.
            float hy = 2.17f + 0.03f * sin(time * 1.6f);     // halo height
            // The radius grows only weakly with size: at size 1 it is 0.4, and at size 2 it is
            // 0.48.
            float hr = 0.4f * (0.8f + 0.2f * sz);             // halo radius
            float shimmer = 0.5f + 0.5f * sin(time * 2.3f);

            // -- halo: flat glowing ring + bright inner band --
            out.sprite(0, hy, 0, hr, color(kind, s, 0.55f, 0f, time), 0.95f, 261);
            out.sprite(0, hy, 0, hr * 1.12f, color(kind, s, 0.2f, 0f, time), 0.25f + 0.2f * shimmer, 261);
            out.sprite(0, hy, 0, hr * 1.4f, color(kind, s, 0.8f, 0f, time), 0.25f, 2); // soft glow

            // -- angelic light motes blooming around the halo --
            for (int i = 0; i < 6; i++) {
                // Six motes are spaced 60 degrees apart and sit at 0.74 of the halo radius.
                float a = i * TAU / 6f + time * 0.8f;
                // Cubing the 0..1 wave keeps motes dim most of the time with short bright swells,
                // which drive both size and alpha.
                float tw = (float) Math.pow(0.5 + 0.5 * Math.sin(time * 3.2f + i * 2.1f), 3);
                out.sprite(hr * 0.74f * cos(a), hy, hr * 0.74f * sin(a),
                        (0.04f + 0.06f * tw) * sz,
                        mix(color(kind, s, 0.3f, i / 6f, time), 0xFFFFFF, 0.4f), 0.4f + 0.6f * tw, 11);
            }

            // -- light rays falling from above the halo down to the ground --
            for (int i = 0; i < 9; i++) {
                float a = i * TAU / 9f + time * 0.15f;
                // Each ray gets a fixed radius of 0.6 ± 0.18 times size, varied by index, so the
                // rays do not form a perfect circle.
                float r = (0.6f + 0.18f * sin(i * 2.7f)) * sz;
                float glow = 0.5f + 0.5f * sin(time * 1.3f + i * 2.1f);
                int c = color(kind, s, 0.15f, i / 9f, time);
                float x = r * cos(a), z = r * sin(a);
                // Each ray has two segments: 2.75 down to 1.35, then down to 0.02. Each segment
                // flares outward by the 1.08 and 1.15 factors. The lower segment uses half the
                // alpha.
                out.beam(x, 2.75f, z, x * 1.08f, 1.35f, z * 1.08f, 0.22f * sz, c, 0.075f * glow);
                out.beam(x * 1.08f, 1.35f, z * 1.08f, x * 1.15f, 0.02f, z * 1.15f, 0.22f * sz, c, 0.035f * glow);
            }

            // -- divine ground luminescence --
            out.sprite(0, 0.03f, 0, 1.15f * sz, color(kind, s, 0.5f, 0f, time), 0.2f, 2);
            out.sprite(0, 0.04f, 0, 0.9f * sz / 0.74f, color(kind, s, 0.6f, 0f, time), 0.15f + 0.1f * shimmer, 261);
        }

        // ===================================================================
        // SAKURA — a turning ring of five-petal blossoms with glowing centres
        // over a pastel glow, and rising cherry-blossom wisps.
        // ===================================================================

        private void drawSakura(Settings s, Out out) {
            float sz = s.size();
            // -- a soft pastel bloom rug beneath, not a dark pit --
            out.sprite(0, 0.03f, 0, 1.2f * sz, color(kind, s, 0.9f, 0f, time), 0.16f, 2);

            // -- blossom ring (5-petal flowers) --
            int blossoms = 9;
            // Nine blossoms ride a ring of radius 0.8 * size that turns at 0.25 radians per time
            // unit.
            for (int b = 0; b < blossoms; b++) {
                float a = b * TAU / blossoms + time * 0.25f;
                float bx = 0.8f * sz * cos(a);
                float bz = 0.8f * sz * sin(a);
                // Each blossom opens and closes between 0.7 and 1.0 on its own phase, which scales
                // how far its petals sit from the centre.
                float open = 0.85f + 0.15f * sin(time * 1.4f + b * 1.9f);
                float spin = a * 1.7f + time * 0.3f;
                // b % 3 is integer arithmetic, so the first colour argument cycles through 0.25,
                // 0.5 and 0.75 across blossoms.
                int c = color(kind, s, 0.25f + 0.5f * (b % 3 / 2f), (float) b / blossoms, time);
                // the flower
                for (int k = 0; k < 5; k++) {
                    // Five petals sit 72 degrees apart; the last sprite argument is tied to each
                    // petal's angle, so the set turns together with spin.
                    float pa = spin + k * TAU / 5f;
                    float pr = 0.045f * sz * open;
                    out.sprite(bx + pr * cos(pa), 0.05f, bz + pr * sin(pa),
                            0.05f * sz, c, 0.75f, 264, -pa - 1.5707964f);
                }
                // glowing centre
                out.sprite(bx, 0.06f, bz, 0.03f * sz, 0xFFF4C2, 0.9f, 267);
            }

            // -- three wisps spiralling upward, fading in and out as they rise --
            for (int k = 0; k < 3; k++) {
                // Each wisp has a rise phase in [0, 1), offset by thirds, so one wisp is always
                // near the start, middle and end of its climb.
                float f0 = ((time * 0.45f + k / 3f) % 1f);
                float a0 = k * TAU / 3f + time * 1.4f;
                float r = (0.75f + f0 * 0.25f) * sz;

                // arc segments curving upward
                float[] prev = null;
                // j = 0 only seeds prev, so each wisp is 12 joined segments. The segments climb
                // 0.025 and turn 0.12 radians each.
                for (int j = 0; j <= 12; j++) {
                    float a = a0 + j * 0.12f;
                    float[] q = { r * cos(a), 0.1f + f0 * 2.1f + j * 0.025f, r * sin(a) };
                    if (prev != null) {
                        // sin(pi * f0) fades the whole wisp in and out over its climb, and sin(pi
                        // * j / 12) tapers both ends of the arc.
                        float alpha = (float) Math.sin(Math.PI * f0) * 0.30f * (float) Math.sin(Math.PI * j / 12.0);
                        out.beam(prev[0], prev[1], prev[2], q[0], q[1], q[2], 0.025f * sz,
                                color(kind, s, 0f, k / 3f, time), alpha);
                    }
                    prev = q;
                }
            }
        }

        // ===================================================================
        // GALAXY — a flat spiral galaxy at the feet with a bright core and
        // two curving star arms rotating around the centre.
        // ===================================================================

        private void drawGalaxy(Settings s, Out out) {
            float sz = s.size();
            float big = 1.35f * sz;
            // -- bright nebula core --
            out.sprite(0, 0.04f, 0, 0.7f * sz, color(kind, s, 0f, 0f, time), 0.7f, 2);
            out.sprite(0, 0.03f, 0, big * 1.1f, color(kind, s, 0.6f, 0f, time), 0.24f, 2);
            // Fourteen cloud sprites alternate between two arms half a turn apart; integer j / 2
            // gives pairs the same radius fraction, running from 0.22 to 0.97.
            for (int j = 0; j < 14; j++) {
                int arm = j % 2;
                float rf = 0.22f + 0.75f * ((j / 2) / 6f);
                // The angle grows with radius to curve the arms, and the 1 / (0.35 + rf) term
                // makes inner parts orbit faster.
                float a = arm * 3.1415927f + rf * 3.4f + time * 0.55f / (0.35f + rf);
                out.sprite(rf * big * cos(a), 0.05f, rf * big * sin(a),
                        (0.36f + 0.18f * rf) * sz,
                        color(kind, s, 0.25f + 0.7f * rf, j / 14f, time), 0.38f + 0.08f * sin(time + j), 262,
                        a + time * 0.1f);
            }
            // -- galaxy disc: a dense cloud of tiny stars along two curving arms --
            int stars = Math.max(40, Math.min(220, Math.round(110f * s.density())));
            for (int i = 0; i < stars; i++) {
                float h1 = hash(i, 1), h2 = hash(i, 2);
                // The square root of a uniform hash spreads stars evenly over disc area instead of
                // bunching them at the centre; rf lies in [0.12, 1).
                float rf = 0.12f + 0.88f * (float) Math.sqrt(h1);     // outward from centre
                // Angular jitter of up to ±0.3 radians widens the arms and narrows slightly toward
                // the rim. Stars alternate arms by index parity.
                float a = (i % 2) * 3.1415927f + rf * 3.4f + (h2 - 0.5f) * 0.6f * (1.2f - rf * 0.5f)
                        + time * 0.55f / (0.35f + rf);                // faster near core
                // Vertical scatter is largest near the core and zero at the rim.
                float y = 0.05f + (hash(i, 3) - 0.5f) * 0.08f * (1f - rf);
                float tw = 0.7f + 0.3f * sin(time * 3f + i * 1.3f);
                // Every ninth star uses a different sprite shape code.
                int shape = (i % 9 == 0) ? 11 : 1;
                out.sprite(rf * big * cos(a), y, rf * big * sin(a),
                        (0.034f + 0.045f * hash(i, 4)) * sz * tw,
                        color(kind, s, rf, h1, time), 0.55f + 0.45f * tw, shape);
            }
        }

        // integer hash of (i, salt) mapped to [0, 1)
        private static float hash(int i, int salt) {
            // The hash is deterministic in i and salt, so each star or shard keeps the same random
            // traits every frame; different salts give independent values for one index.
            int h = i * 668265261 + salt * 374761393;
            h ^= h >>> 15;
            h *= -2048144789;
            h ^= h >>> 13;
            // The mask keeps the low 24 bits, and dividing by 2^24 gives a value strictly below 1.
            return (h & 0xFFFFFF) / 16777216f;
        }

        // ===================================================================
        // CRYSTAL — floating spinning crystal shards orbiting above a glowing
        // ground ring; shards glint as they turn.
        // ===================================================================

        private static int shardCount(Settings s) {
            // Scales 7 shards by 0.6 + 0.4 * density and clamps to 4..12: density 1 gives 7,
            // density 0 gives 4, and density 3 gives 12.
            return Math.max(4, Math.min(12, Math.round(7f * (0.6f + 0.4f * s.density()))));
        }

        private float[] shard(int i, int n, Settings s) {
            float a = i * TAU / n + time * 0.35f;
            float r = (0.74f + 0.06f * sin(time * 0.8f + i * 1.7f)) * s.size();
            // Stepping the index by 0.618 and keeping the fraction scatters heights over 0.5..1.8:
            // i = 1 gives about 1.30, i = 2 about 0.81, and i = 3 about 1.61.
            float y = 0.5f + ((i * 0.618f) % 1f) * 1.3f + 0.08f * sin(time * 1.4f + i * 2.3f);
            return new float[] { r * cos(a), y, r * sin(a) };
        }

        private void drawCrystal(Settings s, Out out) {
            float sz = s.size();
            int n = shardCount(s);
            for (int i = 0; i < n; i++) {
                float[] at = shard(i, n, s);
                float size = (0.2f + 0.09f * hash(i, 5)) * sz;
                int c = color(kind, s, hash(i, 6), (float) i / n, time);
                // gentle glow halo
                out.sprite(at[0], at[1], at[2], size * 1.7f, color(kind, s, 1f, (float) i / n, time), 0.24f, 0);
                // the shard itself
                out.sprite(at[0], at[1], at[2], size, c, 0.92f,
                        521, 0.25f * sin(time * 0.9f + i) + time * 0.4f * (i % 2 == 0 ? 1 : -1) * 0.30f);
                // bright facet glint when the slow spin turns it to the light
                float glint = (float) Math.pow(Math.max(0, Math.sin(time * 1.7f + i * 2.4f)), 24);
                // The cutoff means a glint is drawn only while the sine exceeds about 0.85, so the
                // extra sprite is skipped most of the time.
                if (glint > 0.02f) {
                    out.sprite(at[0], at[1] + size * 0.3f, at[2], 0.14f * sz * glint,
                            mix(c, 0xFFFFFF, 0.6f), glint, 11);
                }
            }
            // a clean frosty pad: bright ground glow plus a flat ring
            out.sprite(0, 0.03f, 0, 1.3f * sz, color(kind, s, 0.9f, 0f, time), 0.15f, 2);
            out.sprite(0, 0.04f, 0, 0.95f * sz / 0.74f, color(kind, s, 0.7f, 0f, time), 0.22f, 261);

            // -- pulsing swirls around the ring --
            for (int i = 0; i < 12; i++) {
                float a = i * TAU / 12f + time * 0.1f;
                // Subtracting i * 0.9 from the phase sends the pulse travelling around the ring;
                // cubing sharpens each swell.
                float pulse = (float) Math.pow(0.5 + 0.5 * Math.sin(time * 2.2f - i * 0.9f), 3);
                out.sprite(0.62f * sz * cos(a), 0.05f, 0.62f * sz * sin(a), 0.09f * sz,
                        color(kind, s, 0.3f + 0.5f * pulse, i / 12f, time), 0.45f + 0.55f * pulse,
                        265, -a - 1.5707964f);
            }
        }

        // ===================================================================
        // SOUL — luminous spirit wisps orbiting with long fading trails above
        // a glowing soul pool ringed by flickering spirit flames.
        // ===================================================================

        private static int wispCount(Settings s) {
            // Scales 4 wisps by 0.5 + 0.5 * density and clamps to 3..6: density 1 gives 4, density
            // 0 gives 3, and density 2 gives 6.
            return Math.max(3, Math.min(6, Math.round(4f * (0.5f + 0.5f * s.density()))));
        }

        private static float[] wisp(int i, int n, float tt, Settings s) {
            float dir = i % 2 == 0 ? 1f : -1f;
            // Even and odd wisps orbit in opposite directions, and higher indices orbit faster.
            float a = tt * (0.9f + 0.15f * i) * dir + i * TAU / n;
            float r = (0.75f + 0.15f * sin(tt * 1.3f + i * 2f)) * s.size();
            float y = 0.95f + 0.55f * sin(tt * 0.8f + i * 1.9f) + 0.1f * sin(tt * 2.6f + i);
            return new float[] { r * cos(a), y, r * sin(a) };
        }

        private void drawSoul(Settings s, Out out) {
            float sz = s.size();
            int n = wispCount(s);
            for (int i = 0; i < n; i++) {
                // long luminous trail: 12 fading puffs behind the wisp
                for (int k = 12; k >= 1; k--) {
                    float[] q = wisp(i, n, time - k * 0.045f, s);
                    float fade = 1f - k / 13f;
                    out.sprite(q[0], q[1] + k * 0.012f, q[2], (0.08f + k * 0.012f) * sz,
                            color(kind, s, 0.3f + 0.7f * k / 12f, (float) i / n, time),
                            0.30f * fade, 6, k * 0.5f + time);
                }
                float[] p = wisp(i, n, time, s);
                float flicker = 0.9f + 0.1f * sin(time * 19f + i * 5f);
                int c = color(kind, s, 0.25f, (float) i / n, time);
                // bright halo + ghost body + a piercing soul core
                out.sprite(p[0], p[1], p[2], 0.30f * sz, color(kind, s, 0.7f, (float) i / n, time), 0.30f, 0);
                out.sprite(p[0], p[1] + 0.05f * sz, p[2], 0.17f * sz * flicker, c, 0.95f, 522);
                out.sprite(p[0], p[1], p[2], 0.06f * sz, mix(c, 0xFFFFFF, 0.7f), 0.9f, 0);
            }

            // -- a living soul pool: a bright spectral disc ringed by
            //    flickering spirit flames --
            out.sprite(0, 0.03f, 0, 1.25f * sz, color(kind, s, 1f, 0f, time),
                    0.20f + 0.05f * sin(time * 1.7f), 2);
            for (int i = 0; i < 18; i++) {
                float a = i * TAU / 18f + time * 0.2f;
                // Each flame flickers at one of five speeds (9..13, chosen by i % 5). Its height,
                // between 0.07 and 0.11 times size, sets both the sprite size and its lift.
                float h = (0.07f + 0.04f * (0.5f + 0.5f * sin(time * (9 + i % 5) + i * 3))) * sz;
                out.sprite(0.62f * sz * cos(a), h * 0.8f, 0.62f * sz * sin(a), h,
                        color(kind, s, 0.15f + 0.6f * (i % 3 / 2f), i / 18f, time), 0.75f,
                        522);
            }
        }

        // ===================================================================
        // BUTTERFLY SWARM — wings in pairs. Each wing is a quad that flaps
        // about the body's own heading axis, so wings stay glued to the body
        // while it banks through turns.
        // ===================================================================

        private static int butterflyCount(Settings s) {
            // Scales 5 butterflies by 0.5 + 0.5 * density and clamps to 2..8: density 1 gives 5,
            // density 0 gives 3 after rounding 2.5 up, and density 3 gives 8.
            return Math.max(2, Math.min(8, Math.round(5f * (0.5f + 0.5f * s.density()))));
        }

        private static float[] butterfly(int i, Settings s, float tt) {
            float dir = i % 2 == 0 ? 1f : -1f;
            float a = tt * 0.55f * dir + i * 2.4f + 0.4f * sin(tt * 0.9f + i);
            float r = (0.8f + 0.2f * sin(tt * 0.7f + i * 1.3f)) * s.size();
            // A fast, small 14-rate bob rides on the slow height wave to suggest wingbeats lifting
            // the body.
            float y = 1.05f + 0.45f * sin(tt * 0.5f + i * 2.2f) + 0.04f * sin(tt * 14f + i * 1.7f);
            return new float[] { r * cos(a), y, r * sin(a) };
        }

        private void drawButterflies(Settings s, Out out) {
            float sz = s.size();
            int n = butterflyCount(s);
            out.sprite(0, 0.03f, 0, 1.1f * sz, color(kind, s, 0.5f, 0f, time), 0.12f, 2);
            for (int i = 0; i < n; i++) {
                float[] p = butterfly(i, s, time);
                // The heading is a finite difference toward the position 0.03 later; the vertical
                // part is scaled by 0.3 so the body pitches less than it climbs.
                float[] ahead = butterfly(i, s, time + 0.03f);
                float hx = ahead[0] - p[0], hy = (ahead[1] - p[1]) * 0.3f, hz = ahead[2] - p[2];
                float hl = (float) Math.sqrt(hx * hx + hy * hy + hz * hz);
                // The 1e-5 floor avoids division by zero when the two samples coincide.
                hx /= Math.max(1e-5f, hl);
                hy /= Math.max(1e-5f, hl);
                hz /= Math.max(1e-5f, hl);
                float sxl = (float) Math.sqrt(hx * hx + hz * hz);
                // (hz, 0, -hx), normalised, is the horizontal vector perpendicular to the heading,
                // which the wings extend along.
                float sx = hz / Math.max(1e-5f, sxl), szz = -hx / Math.max(1e-5f, sxl);
                // The flap angle swings between 0.10 and 1.20 radians above horizontal.
                float flap = 0.10f + 1.1f * (0.5f + 0.5f * sin(time * 14f + i * 1.7f));
                float span = 0.17f * sz, length = 0.18f * sz;
                int c = color(kind, s, 0.15f + 0.7f * hash(i, 7), (float) i / n, time);
                for (int side = -1; side <= 1; side += 2) {
                    // Each wing direction mixes the side vector (cos flap) with straight up (sin
                    // flap), so the wings rotate about the heading axis and stay attached to the
                    // body.
                    float wx = sx * side * cos(flap), wy = sin(flap), wz = szz * side * cos(flap);
                    float cx = p[0] + wx * span, cy = p[1] + wy * span, cz = p[2] + wz * span;
                    float ux = wx * span, uy = wy * span, uz = wz * span;
                    float vx = hx * length, vy = hy * length, vz = hz * length;
                    // The corners are centre ± spanwise ± lengthwise offsets, listed in order
                    // around the quad; the wing centre is one span out from the body.
                    out.quad(new float[] {
                            cx - ux + vx, cy - uy + vy, cz - uz + vz,
                            cx - ux - vx, cy - uy - vy, cz - uz - vz,
                            cx + ux - vx, cy + uy - vy, cz + uz - vz,
                            cx + ux + vx, cy + uy + vy, cz + uz + vz
                    }, CELL_WING, c, 0.92f);
                }
                // body + soft glow
                out.beam(p[0] - hx * 0.07f * sz, p[1] - hy * 0.07f * sz, p[2] - hz * 0.07f * sz,
                        p[0] + hx * 0.07f * sz, p[1] + hy * 0.07f * sz, p[2] + hz * 0.07f * sz,
                        0.03f * sz, mix(c, 0xFFFFFF, 0.6f), 0.85f);
                out.sprite(p[0], p[1], p[2], 0.22f * sz, c, 0.4f, 0);
            }
        }

        // ===================================================================
        // BASE BASS — a 32-bar frequency ring rising in a circle around you,
        // with falling peak markers and a ground glow pulsing on the beat.
        // ===================================================================
        /**
         * Feeds the bars from the beat. Bars near index 0 (and 31, its neighbour on the ring) ride
         * the kick, and the rest take a hashed level that changes every beat. A bar jumps up at
         * once and falls back at 1.6 per time unit; its peak holds the top and sinks at 0.45.
         */
        private void updateBass(float t, Settings s, double px, double py, double pz) {
            float env = kick();
            int beat = (int) (time / BEAT);
            for (int i = 0; i < BARS; i++) {
                float low = 0.5f + 0.5f * cos(i * TAU / BARS);
                float want = Math.min(1f, low * env * 0.9f + (1f - low) * hash(beat * BARS + i, 8) * (0.3f + 0.5f * env));
                barLevel[i] = Math.max(want, barLevel[i] - 1.6f * t);
                barPeak[i] = Math.max(barLevel[i], barPeak[i] - 0.45f * t);
            }
        }

        // beat envelope: 1 on each BEAT, decaying to exp(-3), about 0.05, by the next one
        private float kick() {
            return (float) Math.exp(-(time % BEAT) / BEAT * 3f);
        }
        private void drawBass(Settings s, Out out) {
            float sz = s.size();
            // env comes from kick() and raises the ground glow alpha above its 0.12 base.
            float env = kick(); // beat envelope

            // ground glow that pulses on every beat
            out.sprite(0, 0.03f, 0, 1.3f * sz, color(kind, s, 0.3f, 0f, time),
                    0.12f + 0.3f * env, 2);

            float r = 0.8f * sz;
            for (int i = 0; i < BARS; i++) {
                // Bars are indexed 0..31 to match the 32-entry level and peak arrays; the ring
                // turns slowly at 0.1 radians per time unit.
                float a = i * TAU / BARS + time * 0.1f;
                float x = r * cos(a), z = r * sin(a);
                // bottom-anchored bar rising in three tinted segments
                float top = 0.05f + 1.0f * barLevel[i] * sz;
                for (int k = 0; k < 3; k++) {
                    // The bar from 0.03 to top is split into three equal segments. With level 0.5
                    // and size 1, top is 0.55 and the breaks fall at about 0.203 and 0.377.
                    float y0 = 0.03f + (top - 0.03f) * k / 3f;
                    float y1 = 0.03f + (top - 0.03f) * (k + 1) / 3f;
                    out.beam(x, y0, z, x, y1, z, 0.09f * sz,
                            color(kind, s, (k + 0.5f) / 3f * Math.min(1f, barLevel[i] * 1.3f), i / 32f, time),
                            0.85f);
                }
                // falling peak marker
                float peak = 0.05f + 1.0f * barPeak[i] * sz + 0.04f;
                out.beam(x, peak, z, x, peak + 0.03f, z, 0.10f * sz,
                        mix(color(kind, s, 1f, i / 32f, time), 0xFFFFFF, 0.5f), 0.95f);
            }
        }

        private static float[] dragonSpine(float u, float sz, boolean yin) {
            // Yin is offset by half a turn and its main vertical wave is inverted, so the two
            // spines stay opposite each other and swap heights as u advances.
            float a = u * 0.95f + (yin ? 3.1415927f : 0f);
            float r = (0.95f + 0.13f * sin(u * 2.1f + (yin ? 1.5f : 0f))) * sz;
            // Height stays about 1.05 ± 0.57, and the radius about 0.95 ± 0.13 times size.
            float y = 1.05f + (yin ? -0.45f : 0.45f) * sin(u * 0.83f)
                    + 0.12f * sin(u * 2.9f + (yin ? 2f : 0f));
            return new float[] { r * cos(a), y, r * sin(a) };
        }

    /**
     * Index of the last blade cycle that already spawned impact particles; starting at -1 lets the
     * first cycle fire.
     */
    private int lastStrike = -1;
    private static final int LUCKY_BLOCKS = 3;
    private static final float LUCKY_POP = 2.6f;
    private static final int ROLE_VBIT = 1011;
    private static final int ROLE_VPUDDLE = 1012;
    private static final float SLIME_HOP = 0.95f;
    private static final float PIX = 0.2f;

    /**
     * On the rainbow path, f moves along the gradient and yin shifts it by 0.5 and by 6 time units
     * so the two dragons differ. Otherwise yin takes its base colour at position 1 and yang at 0,
     * then each is mixed toward black (weight 0.15f) or 0xFFE7B0 (weight 0.25f), scaled by f along
     * the body.
     */
    private int dragonGlow(Settings s, boolean yin, float f) {
      if (s.color() == RAINBOW) {
        return color(kind, s, f, yin ? 0.5f : 0.0f, time + (yin ? 6.0f : 0.0f));
      }
      int c = color(kind, s, yin ? 1.0f : 0.0f, 0.0f, time);
      return yin ? mix(c, 0x000000, 0.15f * f) : mix(c, 0xFFE7B0, 0.25f * f);
    }

    /**
     * Cores are pushed far from their glow (0.88 toward near-black for yin, 0.55 toward white for
     * yang) so the inner beam contrasts with the outer one.
     */
    private int dragonCore(Settings s, boolean yin, float f) {
      return yin
          ? mix(dragonGlow(s, true, f), 0x07060C, 0.88f)
          : mix(dragonGlow(s, false, f), 0xFFFFFF, 0.55f);
    }

    /**
     * The two ground discs are turned by pi relative to each other. Yang is drawn first, then yin.
     */
    private void drawDragon(Settings s, Out out) {
      float sz = s.size();
      float turn = time * 0.6f;
      if (!Float.isNaN(ground)) {
        out.sprite(0, ground + 0.035f, 0, 0.95f * sz, dragonGlow(s, false, 0), 0.60f,
            268, turn);
        out.sprite(0, ground + 0.04f, 0, 0.95f * sz, dragonCore(s, true, 0), 0.75f,
            268, turn + (float) Math.PI);
        out.sprite(0, ground + 0.03f, 0, 1.4f * sz, dragonGlow(s, true, 0.5f), 0.14f,
            2);
      }
      drawDragon(s, out, false);
      drawDragon(s, out, true);
    }

    private void drawDragon(Settings s, Out out, boolean yin) {
      float sz = s.size();
      int segs = 42;
      float dt = 0.085f;
      float[][] spine = new float[segs + 1][];
      // Point k is where the head was k * 0.085 time units earlier, so the 42-segment body trails
      // the head along its own path, about 3.57 units back.
      for (int k = 0; k <= segs; k++) spine[k] = dragonSpine(time - k * dt, sz, yin);

      for (int k = 0; k < segs; k++) {
        float f = k / (float) segs;
        // Worked: k=0 gives 0.75 of the base width 0.105*sz, k=3 gives 0.96, k=4 gives 1.0, and
        // the last segment (k=41) gives 1 - 37/38*0.85, about 0.17.
        float thick = sz * 0.105f
            * (k < 4 ? 0.75f + k * 0.07f : 1.0f - (k - 4) / (float) (segs - 4) * 0.85f);
        float[] a = spine[k];
        float[] b = spine[k + 1];
        int c = dragonGlow(s, yin, f);
        float wave = 0.5f + 0.5f * sin(time * 6.0f - k * 0.6f);
        out.beam(a[0], a[1], a[2], b[0], b[1], b[2], thick * 3.0f, c, yin ? 0.45f : 0.38f);
        out.beam(a[0], a[1], a[2], b[0], b[1], b[2], thick * 1.1f,
            dragonCore(s, yin, f), yin ? 0.95f : 0.90f);
        out.sprite(a[0], a[1], a[2], thick * 1.6f, c, (yin ? 0.20f : 0.30f) + 0.30f * wave, 0);
        // Even segments from k=4 on get a spike sprite above the spine.
        if (k % 2 == 0 && k > 2) {
          out.sprite(a[0], a[1] + thick * 1.4f, a[2], thick * 0.9f,
              mix(c, 0xFFFFFF, 0.30f), 0.50f + 0.40f * wave, 1);
        }
      }

      // The tail ends in a small fan of three beams.
      int c0 = dragonGlow(s, yin, 0);
      float[] tip = spine[segs];
      float[] prev = spine[segs - 1];
      float tx = tip[0] - prev[0];
      float tz = tip[2] - prev[2];
      // The floor keeps the division finite when tip and previous point share x and z; all three
      // fan beams share this horizontal direction and differ only by k*0.08*sz in height.
      float tl = Math.max(1.0e-5f, (float) Math.sqrt(tx * tx + tz * tz));
      for (int k = -1; k <= 1; k++) {
        float ex = tip[0] + tx / tl * 0.16f * sz;
        float ey = tip[1] + k * 0.08f * sz;
        float ez = tip[2] + tz / tl * 0.16f * sz;
        out.beam(tip[0], tip[1], tip[2], ex, ey, ez, 0.025f * sz, dragonGlow(s, yin, 1), 0.60f);
      }

      float[] h0 = spine[0];
      float[] h1 = spine[1];
      float hx = h0[0] - h1[0];
      float hy = h0[1] - h1[1];
      float hz = h0[2] - h1[2];
      float hl = Math.max(1.0e-5f, (float) Math.sqrt(hx * hx + hy * hy + hz * hz));
      hx /= hl; hy /= hl; hz /= hl;
      // (sx, sz2) is the unit head direction turned a right angle in the horizontal plane; it
      // places eyes, horns and whiskers to either side. sz2 is kept apart from the size sz.
      float sl = Math.max(1.0e-5f, (float) Math.sqrt(hx * hx + hz * hz));
      float sx = hz / sl;
      float sz2 = -hx / sl;

      out.sprite(h0[0], h0[1], h0[2], 0.20f * sz, c0, 0.60f, 0);
      out.beam(h0[0], h0[1], h0[2], h0[0] + hx * 0.15f * sz, h0[1] + hy * 0.15f * sz,
          h0[2] + hz * 0.15f * sz, 0.10f * sz, dragonCore(s, yin, 0), 0.92f);

      // Runs once for side -1 and once for +1.
      for (int side = -1; side <= 1; side += 2) {
        float ex = h0[0] + hx * 0.05f * sz + sx * side * 0.05f * sz;
        float ey = h0[1] + 0.04f * sz;
        float ez = h0[2] + hz * 0.05f * sz + sz2 * side * 0.05f * sz;
        out.sprite(ex, ey, ez, 0.05f * sz, yin ? 0xFFFFFF : 0xFFB02E, 1.0f, 11);

        out.beam(h0[0] - hx * 0.02f * sz + sx * side * 0.03f * sz, h0[1] + 0.05f * sz,
            h0[2] - hz * 0.02f * sz + sz2 * side * 0.03f * sz,
            h0[0] - hx * 0.15f * sz + sx * side * 0.065f * sz, h0[1] + 0.17f * sz,
            h0[2] - hz * 0.15f * sz + sz2 * side * 0.065f * sz, 0.022f * sz, c0, 0.85f);

        float[] cp = new float[] {
            h0[0] + hx * 0.14f * sz + sx * side * 0.03f * sz, h0[1],
            h0[2] + hz * 0.14f * sz + sz2 * side * 0.03f * sz};
        // Each whisker is six beams stepping back and outward from the previous point; vertical
        // wobble grows with j and alpha falls to 0.8*(1-6/7), about 0.11, at the tip.
        for (int j = 1; j <= 6; j++) {
          float[] q = new float[] {
              cp[0] - hx * 0.04f * sz + sx * side * 0.014f * sz,
              cp[1] + sin(time * 5.0f + j * 0.9f + (yin ? 2 : 0)) * 0.012f * j * sz,
              cp[2] - hz * 0.04f * sz + sz2 * side * 0.014f * sz};
          out.beam(cp[0], cp[1], cp[2], q[0], q[1], q[2], 0.012f * sz, c0, 0.8f * (1 - j / 7.0f));
          cp = q;
        }
      }
    }

    private void emitDragon(float t, Settings s, double px, double py, double pz) {
      float sz = s.size();
      // Embers fall from a random point along either body, which trails its head by about 3.57
      // time units; tint 1 marks the yin dragon so the ember takes its glow.
      for (int k = count(t, 16.0f * s.density(), 0); k > 0; k--) {
        boolean yin = random.nextBoolean();
        float[] at = dragonSpine(time - rnd(0, 3.57f), sz, yin);
        P p = spawn(px + at[0], py + at[1], pz + at[2], rnd(0.6f, 1.0f), rnd(0.03f, 0.05f) * sz, 11);
        p.vy = -rnd(0.1f, 0.3f);
        p.tint = yin ? 1 : 0;
      }
    }

    private static int ribbonCount(Settings s) {
      // Clamped to 2..5: density 1 gives 3, 0.5 gives 2, 1.75 rounds 4.5 up to 5.
      return Math.max(2, Math.min(5, Math.round(3f + (s.density() - 1f) * 2f)));
    }

    private float[] ribbonPoint(int i, int n, float f, Settings s) {
      float sz = s.size();
      // Ribbons start 2*pi/n apart, spin with time and twist 5.5 radians from bottom to top;
      // height runs from 0.12 to 2.07 plus a 0.10 wobble.
      float a = i * TAU / n + time * 1.0f + f * 5.5f;
      float r = (0.62f + 0.16f * sin(f * 6.5f - time * 2.4f + i)) * sz;
      float y = 0.12f + f * 1.95f + 0.10f * sin(f * 4 - time * 1.8f + i * 2);
      return new float[] {r * cos(a), y, r * sin(a)};
    }

    private void drawRibbons(Settings s, Out out) {
      float sz = s.size();
      int n = ribbonCount(s);
      int segs = 40;
      for (int i = 0; i < n; i++) {
        float[] prevA = null, prevB = null;
        for (int k = 0; k <= segs; k++) {
          float f = k / (float) segs;
          float[] p = ribbonPoint(i, n, f, s);
          float twist = f * 6.0f - time * 2.0f + i;
          float rl = Math.max(1.0e-5f, (float) Math.sqrt(p[0] * p[0] + p[2] * p[2]));
          // sin(pi*f)^0.6 is zero at both ends, so each ribbon tapers to points; at f=0.5 the
          // half-width is the full 0.075*sz.
          float half = 0.075f * sz * (float) Math.pow(Math.sin(Math.PI * f), 0.6);
          // The width vector mixes the radial direction (by sin twist) and vertical (by cos
          // twist), so the strip turns about its own centre line.
          float wx = p[0] / rl * sin(twist) * half;
          float wy = cos(twist) * half;
          float wz = p[2] / rl * sin(twist) * half;
          float[] a = {p[0] - wx, p[1] - wy, p[2] - wz};
          float[] b = {p[0] + wx, p[1] + wy, p[2] + wz};
          // The first sample only seeds prevA/prevB; the 41 samples give 40 quads per ribbon.
          if (prevA != null) {
            float shine = 0.75f + 0.25f * sin(f * 14 - time * 5.0f);
            out.quad(new float[] {prevA[0], prevA[1], prevA[2], a[0], a[1], a[2],
                b[0], b[1], b[2], prevB[0], prevB[1], prevB[2]},
                CELL_RIBBON, color(kind, s, f, i / (float) n, time), 0.85f * shine);
          }
          // True for k = 2, 6, ..., 38, so each ribbon gets 10 glow sprites.
          if (k % 4 == 2) {
            out.sprite(p[0], p[1], p[2], 0.12f * sz,
                color(kind, s, f, i / (float) n, time), 0.12f, 0);
          }
          prevA = a;
          prevB = b;
        }
      }
    }

    private void emitRibbons(float t, Settings s, double px, double py, double pz) {
      int n = ribbonCount(s);
      // Glints rise from a random point along a random ribbon; tint keeps the ribbon's index.
      for (int k = count(t, 12.0f * s.density(), 0); k > 0; k--) {
        int i = random.nextInt(n);
        float[] at = ribbonPoint(i, n, random.nextFloat(), s);
        P p = spawn(px + at[0], py + at[1], pz + at[2], rnd(0.5f, 0.9f), rnd(0.03f, 0.05f) * s.size(), 11);
        p.vy = rnd(0.05f, 0.2f);
        p.tint = i;
      }
    }

    private void emitRain(float t, Settings s, double px, double py, double pz) {
      float sz = s.size();
      for (int k = count(t, 38.0f * s.density(), 0); k > 0; k--) {
        float a = rnd(0, TAU);
        // The square root of a uniform draw spreads drops evenly over the disc's area instead of
        // bunching them at the centre.
        float r = (float) Math.sqrt(random.nextFloat()) * 0.5f * sz;
        float vy = rnd(4.2f, 4.8f);
        // Life is chosen so the drop falls about 2.28 blocks.
        P p = spawn(px + Math.cos(a) * r, py + 2.3, pz + Math.sin(a) * r, 2.28f / vy, 0.14f, 1007);
        // Worked: vy 4.5 gives a life of about 0.507, falling from 2.3 above the anchor to about
        // 0.02.
        p.vy = -vy;
      }
    }

    private void splash(P drop, Settings s) {
      spawn(drop.x, drop.y + 0.02, drop.z, 0.35f, 0.12f * s.size(), 1008);
      // A ring particle is always made; the two flung droplets come with chance 0.6*min(1,
      // density), so 30% at density 0.5.
      if (random.nextFloat() < 0.6f * Math.min(1.0f, s.density())) {
        for (int k = 0; k < 2; k++) {
          P p = spawn(drop.x, drop.y + 0.03, drop.z, rnd(0.25f, 0.35f), 0.02f * s.size(), 1009);
          p.vx = rnd(-0.45f, 0.45f);
          p.vy = rnd(0.6f, 1.0f);
          p.vz = rnd(-0.45f, 0.45f);
        }
      }
    }

    private void drawRainCloud(Settings s, Out out) {
      float sz = s.size();
      // Lightning runs on 3.1-unit cycles; strike numbers them and flash fades linearly from 1 to
      // 0 over the first 0.22. Worked: time 6.3 gives strike 2, ph 0.1, flash about 0.55.
      float ph = time % 3.1f;
      long strike = (long) (time / 3.1f);
      float flash = ph < 0.22f ? 1.0f - ph / 0.22f : 0.0f;
      out.sprite(0, 0.03f, 0, 1.0f * sz, color(kind, s, 0.6f, 0, time), 0.12f + 0.3f * flash,
          2);
      for (int i = 0; i < 16; i++) {
        // Hash seeds keep the 16 puffs at stable places; only small sine drifts move them.
        float x = (hash(i, 11) - 0.5f) * 1.25f * sz + 0.04f * sin(time * 0.7f + i);
        float z = (hash(i, 12) - 0.5f) * 0.95f * sz + 0.04f * cos(time * 0.6f + i * 2);
        float y = 2.45f + (hash(i, 13) - 0.5f) * 0.2f + 0.03f * sin(time * 0.8f + i);
        // y spans 2.35..2.55, so under runs 0..1 and puffs below the middle get a heavier mix
        // toward the dark tone.
        float under = Math.max(0.0f, (2.45f - y) / 0.1f);
        int c = mix(mix(color(kind, s, 0.1f, i / 16.0f, time), 0x232B40,
            0.5f + 0.3f * under), 0xFFFFFF, flash * 0.6f);
        out.sprite(x, y, z, (0.32f + 0.16f * hash(i, 14)) * sz, c, 0.75f, 6,
            i + time * 0.1f * (i % 2 == 0 ? 1 : -1));
      }
      if (flash > 0.0f) {
        // Lightning bolt: the target point is fixed per strike, the zigzag changes while it flashes.
        Random jitter = new Random(strike * 31L + (long) (ph * 40.0f));
        // Seeded by strike alone, so the start above the cloud and the landing point on a
        // 0.6..0.9*sz ring stay put for the whole flash; the jitter seed changes every 0.025 of
        // phase, about nine zigzags per flash.
        Random where = new Random(strike * 977L);
        float a = where.nextFloat() * TAU;
        float gr = (0.6f + where.nextFloat() * 0.3f) * sz;
        float x0 = (where.nextFloat() - 0.5f) * 0.5f * sz;
        float z0 = (where.nextFloat() - 0.5f) * 0.4f * sz;
        float x1 = gr * cos(a);
        float z1 = gr * sin(a);
        float[] prev = {x0, 2.35f, z0};
        int c = color(kind, s, 0.7f, 0, time);
        for (int k = 1; k <= 8; k++) {
          float f = k / 8.0f;
          // The last vertex is unjittered so the bolt ends exactly at (x1, 0, z1), under the
          // impact sprite.
          float jx = k == 8 ? 0.0f : (jitter.nextFloat() - 0.5f) * 0.25f * sz;
          float jz = k == 8 ? 0.0f : (jitter.nextFloat() - 0.5f) * 0.25f * sz;
          float[] q = {x0 + (x1 - x0) * f + jx, 2.35f * (1.0f - f), z0 + (z1 - z0) * f + jz};
          out.beam(prev[0], prev[1], prev[2], q[0], q[1], q[2], 0.18f * sz, c, 0.5f * flash);
          out.beam(prev[0], prev[1], prev[2], q[0], q[1], q[2], 0.05f * sz, 0xFFFFFF, flash);
          prev = q;
        }
        out.sprite(x1, 0.04f, z1, 0.5f * sz, c, 0.6f * flash, 2);
      }
    }

    private static int koiCount(Settings s) {
      // Clamped to 3..6: density 1 gives 4, 0.5 gives 3, 2 gives 6.
      return Math.max(3, Math.min(6, Math.round(4f * (0.5f + 0.5f * s.density()))));
    }

    private void drawKoi(Settings s, Out out) {
      float sz = s.size();
      // Colour 0 keeps fixed water, pad and petal tones; any other colour derives them from color.
      int water = s.color() == 0
          ? 0x2BB8C9
          : mix(color(kind, s, 1, 0, time), 0x000000, 0.25f);
      out.sprite(0, 0.03f, 0, 1.35f * sz, water, 0.32f, 2);
      out.sprite(0, 0.035f, 0, 0.9f * sz, mix(water, 0xFFFFFF, 0.30f), 0.15f, 2);
      out.sprite(0, 0.04f, 0, 1.15f * sz / 0.74f, mix(water, 0xFFFFFF, 0.40f), 0.30f, 261);
      // Four ripples are staggered 0.6 apart in a 2.4 cycle; at changes each cycle, giving a new
      // hashed spot, while radius grows and alpha fades to 0.
      for (int k = 0; k < 4; k++) {
        float per = 2.4f;
        float tt = time + k * 0.6f;
        float ph = (tt % per) / per;
        int at = (int) (tt / per) * 7 + k;
        float a = hash(at, 15) * TAU;
        float r = (0.30f + 0.70f * hash(at, 16)) * sz;
        float rr = 0.03f + ph * 0.30f * sz;
        out.sprite(r * cos(a), 0.045f, r * sin(a), rr / 0.74f,
            mix(water, 0xFFFFFF, 0.60f), (1 - ph) * 0.6f, 261);
      }
      // Five pads circle slowly at 0.95..1.05*sz; pads 0, 2 and 4 carry a six-petal flower with a
      // centre.
      for (int i = 0; i < 5; i++) {
        float a = i * TAU / 5 + 0.3f + time * 0.05f;
        float r = (0.95f + 0.10f * hash(i, 17)) * sz;
        float x = r * cos(a), z = r * sin(a);
        out.sprite(x, 0.05f, z, 0.15f * sz,
            s.color() == 0 ? 0x56C26A : color(kind, s, 1, i / 5f, time), 0.85f, 273,
            hash(i, 18) * TAU + 0.15f * sin(time * 0.4f + i));
        if (i % 2 == 0) {
          int petal = s.color() == 0 ? 0xFF9ECF : color(kind, s, 0, i / 5f, time);
          for (int k = 0; k < 6; k++) {
            float pa = k * TAU / 6 + i;
            out.sprite(x + 0.03f * sz * cos(pa), 0.07f, z + 0.03f * sz * sin(pa),
                0.035f * sz, petal, 0.9f, 264, -pa - 1.5707964f);
          }
          out.sprite(x, 0.08f, z, 0.03f * sz, 0xFFF4A0, 0.9f, 267);
        }
      }
      int n = koiCount(s);
      for (int i = 0; i < n; i++) {
        // Koi alternate direction and later ones swim faster; heading is the circle's tangent (a
        // plus dir*pi/2) plus a quick tail wiggle.
        float dir = i % 2 == 0 ? 1 : -1;
        float a = time * (0.6f + 0.15f * i) * dir + i * TAU / n;
        float r = (0.55f + 0.25f * hash(i, 9) + 0.08f * sin(time * 0.7f + i)) * sz;
        float x = r * cos(a), z = r * sin(a);
        float heading = a + dir * 1.5707964f + 0.18f * sin(time * 7 + i);
        int c = color(kind, s, i % 3 == 1 ? 1 : 0, i / (float) n, time);
        out.sprite(x, 0.05f, z, 0.2f * sz, c, 0.2f, 2);
        out.sprite(x, 0.07f, z, 0.21f * sz * (0.85f + 0.3f * hash(i, 10)),
            c, 0.95f, 269, -heading - 1.5707964f);
      }
    }

    private static int bladeCount(Settings s) {
      // Clamped to 5..12: density 1 gives 8, 0.5 gives 6, 0 would give 4 and is raised to 5.
      return Math.max(5, Math.min(12, Math.round(8f * (0.5f + 0.5f * s.density()))));
    }

    private static float ease(float x) {
      x = Math.max(0, Math.min(1, x));
      // Smoothstep on the clamped input: 0 at 0, 0.5 at 0.5, 1 at 1, flat at both ends.
      return x * x * (3 - 2 * x);
    }

    private static float[] blade(int i, int n, float tt, Settings s) {
      int strike = (int) (tt / 1.4f);
      float ph = (tt % 1.4f) / 1.4f;
      float dive = 0.0f;
      // Per 1.4 cycle one blade, strike mod n, dives: squared ease down over the first 35%, held
      // to 55%, eased back up by the end. floorMod keeps the index non-negative.
      if (Math.floorMod(strike, n) == i) {
        dive = ph < 0.35f ? ease(ph / 0.35f) * ease(ph / 0.35f)
            : ph < 0.55f ? 1.0f : 1.0f - ease((ph - 0.55f) / 0.45f);
      }
      float a = i * TAU / n + tt * 0.5f;
      float r = 0.85f * s.size() * (1.0f + 0.12f * dive);
      // A full dive drops the blade 0.92 and pushes it 12% further out.
      float y = 1.25f + 0.06f * sin(tt * 1.6f + i) - dive * 0.92f;
      return new float[] {r * cos(a), y, r * sin(a)};
    }

    private void updateBlades(float t, Settings s, double px, double py, double pz) {
      int strike = (int) (time / 1.4f);
      float ph = (time % 1.4f) / 1.4f;
      // Fires once per cycle, on the first call at or past the dive's bottom; lastStrike stops
      // later calls in the same cycle from repeating it.
      if (ph >= 0.35f && strike != lastStrike) {
        lastStrike = strike;
        int n = bladeCount(s);
        // Uses the same clock and index as the dive, so the impact lands under the diving blade.
        float[] at = blade(Math.floorMod(strike, n), n, time, s);
        spawn(px + at[0], py + 0.04, pz + at[2], 0.55f, 0.10f * s.size(), ROLE_RING);
        for (int k = 0; k < Math.round(10 * s.density()); k++) {
          P p = spawn(px + at[0], py + 0.06, pz + at[2], rnd(0.4f, 0.7f),
              rnd(0.04f, 0.06f) * s.size(), 11);
          float ang = rnd(0, TAU);
          p.vx = cos(ang) * rnd(0.6f, 1.4f);
          p.vy = rnd(1.0f, 2.2f);
          p.vz = sin(ang) * rnd(0.6f, 1.4f);
        }
      }
    }

        /**
         * Holds time as it was at the previous emitLucky call. Zero means there was no earlier
         * call, so the first call never fires a burst.
         */
        private float luckyLast;

        private void drawBlades(Settings s, Out out) {
        float sz = s.size();
        int n = bladeCount(s);
        // ph repeats from 0 to 1 every 1.4 time units. impact stays 0 until ph reaches 0.35, jumps
        // to 1, then decays as exp(-9·(ph-0.35)). At ph 0.46 it is about 0.37, and at ph 1 about
        // 0.003.
        float ph = (time % 1.4f) / 1.4f;
        float impact = ph >= 0.35f ? (float) Math.exp(-(ph - 0.35f) * 9f) : 0f;
        float gr = 0.95f * sz;
        int gc = color(kind, s, 0.6f, 0f, time);
        for (int sq = 0; sq < 2; sq++) {
            // The second square is offset by π/4 and turns the other way. Each side is a beam from
            // corner a1 to the next corner a1+π/2 on radius gr.
            float base = time * 0.20f * (sq == 0 ? 1 : -1) + sq * 3.1415927f / 4f;
            for (int k = 0; k < 4; k++) {
                float a1 = base + k * 3.1415927f / 2f;
                float a2 = a1 + 1.5707964f;
                out.beam(gr * cos(a1), 0.04f, gr * sin(a1),
                         gr * cos(a2), 0.04f, gr * sin(a2),
                         0.025f * sz, gc, 0.35f + 0.5f * impact);
            }
        }
        out.sprite(0f, 0.045f, 0f, gr / 0.74f, gc, 0.30f + 0.4f * impact, 261);
        out.sprite(0f, 0.045f, 0f, 0.60f * sz / 0.74f, gc, 0.20f + 0.3f * impact, 261);
        out.sprite(0f, 0.030f, 0f, 1.3f * sz, color(kind, s, 1f, 0f, time), 0.10f + 0.25f * impact, 2);
        for (int i = 0; i < n; i++) {
            int c = color(kind, s, hash(i, 19) * 0.6f, i / (float) n, time);
            float sway = 0.08f * sin(time * 1.3f + i * 1.7f);
            // Draws the blade at three earlier times, time-0.105, -0.07 and -0.035. The value
            // after the color is 0.055, 0.11 and 0.165, so the oldest copy is faintest and is
            // drawn first.
            for (int k = 3; k >= 1; k--) { // трейл следом
                float[] g = blade(i, n, time - k * 0.035f, s);
                out.sprite(g[0], g[1], g[2], 0.33f * sz, c, 0.22f * (1f - k / 4f), 526, 3.1415927f + sway);
            }
            // The current blade is drawn last, so it sits over its trail.
            float[] p = blade(i, n, time, s);
            out.sprite(p[0], p[1], p[2], 0.30f * sz, c, 0.18f, 0);
            out.sprite(p[0], p[1], p[2], 0.33f * sz, mix(c, 0xFFFFFF, 0.25f), 0.95f, 526, 3.1415927f + sway);
        }
        }

        /**
         * The first layer places large particles anywhere in a ring 0.45 to 1.10·size wide. The
         * second layer starts small ones on radius 0.70·size, the same radius drawLanterns uses
         * for its twelve ground points.
         */
        private void emitLanterns(float t, Settings s, double px, double py, double pz) {
            float sz = s.size();
            for (int k = count(t, 2.2f * s.density(), 0); k > 0; k--) {
                float a = rnd(0, TAU);
                float r = rnd(0.45f, 1.10f) * sz;
                P p = spawn(px + Math.cos(a) * r, py + rnd(0.2f, 1.2f), pz + Math.sin(a) * r, rnd(6f, 8f), rnd(0.12f, 0.16f) * sz, 15);
                p.vy = rnd(0.30f, 0.45f); p.spin = rnd(0.8f, 1.4f);
            }
            // огоньки поднимаются от кольца фонарей
            for (int k = count(t, 5.0f * s.density(), 1); k > 0; k--) {
                float a = rnd(0, TAU);
                float r = 0.70f * sz;
                P p = spawn(px + Math.cos(a) * r, py + 0.1, pz + Math.sin(a) * r, rnd(1f, 1.6f), rnd(0.025f, 0.04f) * sz, 0);
                p.vy = rnd(0.30f, 0.60f);
            }
        }

        /**
         * Three count layers (0, 1, 2): particles rising from a small circle at head height 1.7,
         * slow drifters with vertical speed of at most ±0.03, and ground-level particles.
         */
        private void emitPyjama(float t, Settings s, double px, double py, double pz) {
            float sz = s.size();
            for (int k = count(t, 1.1f * s.density(), 0); k > 0; k--) { // частицы берут начало у головы
                float a = rnd(0, TAU);
                P p = spawn(px + Math.cos(a) * 0.30 * sz, py + 1.7, pz + Math.sin(a) * 0.30 * sz, rnd(2f, 2.5f), rnd(0.06f, 0.085f) * sz, 28);
                p.vy = rnd(0.16f, 0.22f); p.spin = rnd(1.6f, 2.2f);
            }
            for (int k = count(t, 4.0f * s.density(), 1); k > 0; k--) {
                float a = rnd(0, TAU);
                float r = rnd(0.6f, 1.2f) * sz;
                P p = spawn(px + Math.cos(a) * r, py + rnd(0.3f, 2.1f), pz + Math.sin(a) * r, rnd(1.2f, 2f), rnd(0.05f, 0.08f) * sz, 1);
                p.vy = rnd(-0.03f, 0.03f);
            }
            for (int k = count(t, 1.5f * s.density(), 2); k > 0; k--) {
                float a = rnd(0, TAU);
                float r = rnd(0.5f, 0.9f) * sz;
                // The returned particle is not touched, so its velocity stays as spawn set it.
                spawn(px + Math.cos(a) * r, py + rnd(0.05f, 0.25f), pz + Math.sin(a) * r, rnd(3f, 4f), rnd(0.25f, 0.35f) * sz, 6);
            }
        }

        // позиция i-го из трёх объектов на орбите в момент at
        private float[] luckyPos(int i, float at, float sz) {
            // The three objects sit 2π/3 apart on radius 0.82·size and advance 0.55 radians per
            // time unit. Their height bobs between 0.99 and 1.25.
            float a = at * 0.55f + i * TAU / LUCKY_BLOCKS;
            float r = 0.82f * sz;
            return new float[] {r * cos(a), 1.12f + 0.13f * sin(at * 1.5f + i * 2.1f), r * sin(a)};
        }

        private float luckyCycle(int i, float at) {
            // Fractional part of at/2.6 plus i/3, so each object repeats every 2.6 time units and
            // the three are staggered by a third of a cycle. For at=2.5 and i=1:
            // 0.9615+0.3333=1.2949, giving 0.2949.
            float c = at / LUCKY_POP + i / 3f;
            return c - (float) Math.floor(c);
        }

        private void emitLucky(float t, Settings s, double px, double py, double pz) {
            float sz = s.size();
            // выброс монет, когда фаза объекта с прошлого кадра перешла через 0
            float before = luckyLast;
            luckyLast = time;
            for (int i = 0; i < LUCKY_BLOCKS; i++) {
                // A burst fires only when the cycle value went down since the last call, meaning
                // it wrapped past 1. For i=0, before=2.55 gives 0.981 and time=2.65 gives 0.019,
                // so a burst fires.
                if (before <= 0f || luckyCycle(i, time) >= luckyCycle(i, before)) continue;
                float[] b = luckyPos(i, time, sz);
                // At least three coins. Density 1 gives 7, and density 0.2 gives round(1.4)=1,
                // which is raised to 3.
                int coins = Math.max(3, Math.round(7f * s.density()));
                for (int k = 0; k < coins; k++) { // вверх и в стороны
                    float a = rnd(0, TAU);
                    float out = rnd(0.5f, 1.1f) * sz;
                    P p = spawn(px + b[0], py + b[1] + 0.12f * sz, pz + b[2],
                            rnd(0.8f, 1.05f), rnd(0.065f, 0.085f) * sz, 25);
                    // Adding 0.6 of the object's offset from the center pushes coins outward, away
                    // from the middle of the aura.
                    p.vx = cos(a) * out + b[0] * 0.6f; // разлёт наружу от центра
                    p.vz = sin(a) * out + b[2] * 0.6f;
                    p.vy = rnd(1.6f, 2.4f) * (0.7f + 0.3f * sz);
                    // Fast spin with a random sign, plus a random start angle, so the coins do not
                    // tumble in step.
                    p.spin = rnd(9f, 14f) * (random.nextBoolean() ? 1 : -1);
                    p.rot = rnd(0f, TAU);
                }
                for (int k = 0; k < 6; k++) { // искры
                    P p = spawn(px + b[0] + rnd(-0.2f, 0.2f) * sz, py + b[1] + rnd(-0.15f, 0.25f) * sz,
                            pz + b[2] + rnd(-0.2f, 0.2f) * sz, rnd(0.5f, 0.8f), rnd(0.04f, 0.07f) * sz, 11);
                    p.vy = rnd(0.30f, 0.70f);
                }
            }
            // фоновые искры у кольца
            for (int k = count(t, 3.5f * s.density(), 0); k > 0; k--) {
                float a = rnd(0, TAU);
                float r = rnd(0.35f, 0.9f) * sz;
                P p = spawn(px + Math.cos(a) * r, py + rnd(0.1f, 1.4f), pz + Math.sin(a) * r, rnd(1.2f, 1.8f), rnd(0.03f, 0.05f) * sz, 11);
                p.vy = rnd(0.25f, 0.45f);
            }
        }

        private void drawLucky(Settings s, Out out) {
        float sz = s.size();
        // With color() equal to 0, fixed gold and mark colors are used. Otherwise both come from
        // the kind's palette, and marks is mixed 55% toward white.
        int gold = s.color() == 0 ? 0xFFC531 : color(kind, s, 0.3f, 0f, time);
        int marks = s.color() == 0 ? 0xD9C7FF
                : mix(color(kind, s, 0f, 0f, time), 0xFFFFFF, 0.55f);
        out.sprite(0f, 0.030f, 0f, 1.2f * sz, gold, 0.22f, 2);
        out.sprite(0f, 0.040f, 0f, 0.95f * sz, gold, 0.35f + 0.1f * sin(time * 2f), 261);
        for (int i = 0; i < 10; i++) {
            float a = i * TAU / 10f + time * 0.35f;
            float r = 0.70f * sz;
            out.sprite(r * cos(a), 0.060f, r * sin(a), 0.07f * sz, mix(gold, 0xFFFFFF, 0.2f),
                    0.80f, 281, -a - 1.5707964f);
        }
        // три объекта на орбитах: раздуваются в начале цикла, дрожат в конце
        for (int i = 0; i < LUCKY_BLOCKS; i++) {
            float[] b = luckyPos(i, time, sz);
            float c = luckyCycle(i, time);
            // swell is 0.28 at c=0, the moment emitLucky fires, and fades quickly: at c=0.05 it is
            // 0.28·exp(-0.7), about 0.14. shake is zero until c passes 0.85, then grows linearly
            // to an amplitude of 0.12 at c=1, for example 0.06 at c=0.925.
            float swell = (float) Math.exp(-c * 14f) * 0.28f;
            float shake = c > 0.85f ? sin(time * 60f) * 0.12f * (c - 0.85f) / 0.15f : 0f;
            float size = 0.26f * sz * (1f + swell);
            float rock = 0.12f * sin(time * 1.3f + i * 2) + shake;
            out.sprite(b[0], b[1], b[2], size * 1.9f, gold, 0.22f + swell * 1.6f, 0);
            // Both layers share position, size and rotation and differ only in color and the final
            // shape argument, so they stay aligned.
            out.sprite(b[0], b[1], b[2], size, gold, 0.97f, 1053, rock);
            out.sprite(b[0], b[1], b[2], size, marks, 0.95f, 1054, rock);
        }
        }

        private void drawPyjama(Settings s, Out out) {
        float sz = s.size();
        out.sprite(0f, 0.030f, 0f, 1.2f * sz, color(kind, s, 1f, 0f, time), 0.20f, 2);
        // rock tilts the moon sprite and bob shifts it up and down. Both are slow sine waves with
        // different rates, so the motion does not repeat in step.
        float rock = 0.18f * sin(time * 0.8f);
        float bob = 0.035f * sin(time * 1.1f);
        int moon = color(kind, s, 0f, 0f, time);
        float moonY = 2.00f + 0.32f * sz + bob; // луна над головой
        out.sprite(0f, moonY, 0f, 0.40f * sz, moon, 0.26f, 0);
        out.sprite(0f, moonY, 0f, 0.24f * sz, mix(moon, 0xFFFFFF, 0.35f), 0.98f, 1051, rock);
        for (int i = 0; i < 10; i++) {
            float a = i * TAU / 10f + time * 0.25f;
            float r = 0.75f * sz;
            // tw ranges from 0.1 to 1 and drives both the value after the color and the size
            // factor 0.7+0.5·tw, which runs from 0.75 to 1.2. The rate differs across i%3 so
            // neighbors twinkle apart.
            float tw = 0.55f + 0.45f * sin(time * (2.3f + i % 3) + i * 1.7f);
            // Points alternate between f=0 and f=1 and spread their hue seed over i/10.
            int c = color(kind, s, i % 2 == 0 ? 0f : 1f, i / 10f, time);
            out.sprite(r * cos(a), 1.90f + 0.08f * sin(time + i), r * sin(a),
                    0.07f * sz * (0.7f + 0.5f * tw), mix(c, 0xFFFFFF, 0.3f), tw, 1);
        }
        }

        private void drawLanterns(Settings s, Out out) {
        float sz = s.size();
        out.sprite(0f, 0.030f, 0f, 1.2f * sz, color(kind, s, 0.5f, 0f, time), 0.20f, 2);
        // Twelve fixed points, shifted by 0.2 rad, on radius 0.70·size. flicker stays between 0.7
        // and 1.0 and scales both the halo strength and the core size.
        for (int i = 0; i < 12; i++) {
            float a = i * TAU / 12f + 0.2f;
            float x = 0.70f * sz * cos(a);
            float z = 0.70f * sz * sin(a);
            float flicker = 0.85f + 0.15f * sin(time * (11 + i % 4) + i * 3);
            out.sprite(x, 0.06f, z, 0.13f * sz,
                    color(kind, s, 0.6f, i / 12f, time), 0.30f * flicker, 0);
            out.sprite(x, 0.07f, z, 0.045f * sz * flicker,
                    mix(color(kind, s, 0f, i / 12f, time), 0xFFFFFF, 0.3f), 0.95f, 522);
        }
        }

        // точка на наклонённом вращающемся кольце k под углом th; 3D-поворот считаем руками
        private float[] gyro(int k, float th, Settings s) {
        // Builds a circle of radius 1.08·size in the XZ plane and tilts it about X by ±1.15 rad,
        // using y=-z·sin and z=z·cos. It then turns it about Y by spin and raises it to 1.05. Ring
        // 0 turns at +0.6, and ring 1 at -0.9 with a 1.3 rad offset.
        float r = 1.08f * s.size();
        float tilt = k == 0 ? 1.15f : -1.15f;
        float spin = time * (0.6f + 0.3f * k) * (k % 2 == 0 ? 1 : -1) + k * 1.3f;
        float x = r * cos(th);
        float z = r * sin(th);
        float y = -z * sin(tilt);
        z = z * cos(tilt);
        return new float[] {x * cos(spin) - z * sin(spin), 1.05f + y,
                x * sin(spin) + z * cos(spin)};
        }

        private void drawChrono(Settings s, Out out) {
        float sz = s.size();
        out.sprite(0f, 0.030f, 0f, 1.3f * sz, color(kind, s, 1f, 0f, time), 0.15f, 2);
        out.sprite(0f, 0.040f, 0f, 1.05f * sz, color(kind, s, 0f, 0f, time), 0.85f, 274,
                -time * 0.05f); // циферблат
        // The long hand turns at 0.9 and the short one at 0.075, exactly 12 times slower.
        float am = time * 0.9f;
        float ah = time * 0.075f;
        int c1 = color(kind, s, 1f, 0f, time);
        out.beam(0f, 0.05f, 0f, 0.82f * sz * cos(am), 0.05f, 0.82f * sz * sin(am),
                 0.03f * sz, c1, 0.9f);
        out.sprite(0.82f * sz * cos(am), 0.06f, 0.82f * sz * sin(am), 0.06f * sz,
                   mix(c1, 0xFFFFFF, 0.5f), 1f, 11);
        out.beam(0f, 0.05f, 0f, 0.55f * sz * cos(ah), 0.05f, 0.55f * sz * sin(ah),
                 0.045f * sz, color(kind, s, 0f, 0f, time), 0.9f);
        for (int k = 0; k < 2; k++) {
            int c = color(kind, s, k, k * 0.5f, time);
            // Draws each ring as 40 beam segments. prev starts at angle 0, and j=40 reaches 2π,
            // which closes the loop.
            float[] prev = gyro(k, 0f, s);
            for (int j = 1; j <= 40; j++) {
                float[] q = gyro(k, j * TAU / 40f, s);
                out.beam(prev[0], prev[1], prev[2], q[0], q[1], q[2], 0.02f * sz, c, 0.7f);
                prev = q;
            }
            for (int j = 0; j < 12; j++) {
                // Twelve beads slide along each ring in the opposite direction to its index. Every
                // third bead is drawn larger.
                float[] q = gyro(k, j * TAU / 12f + time * 1.2f * (k == 0 ? 1 : -1), s);
                out.sprite(q[0], q[1], q[2], (j % 3 == 0 ? 0.06f : 0.035f) * sz,
                           mix(c, 0xFFFFFF, 0.4f), 0.9f, 11);
            }
        }
        for (int g = 0; g < 3; g++) {
            float a = g * TAU / 3f + time * 0.15f;
            // The turning rate of these sprites is time·0.18/size, so the smallest one (g=1) turns
            // fastest. Even and odd g turn in opposite directions.
            float size = (g == 0 ? 0.16f : g == 1 ? 0.12f : 0.20f) * sz;
            float x = 0.70f * sz * cos(a);
            float z = 0.70f * sz * sin(a);
            float y = 1.55f + 0.12f * g + 0.04f * sin(time + g);
            out.sprite(x, y, z, size * 1.6f, color(kind, s, 0.5f, g / 3f, time), 0.12f, 0);
            out.sprite(x, y, z, size, color(kind, s, 0.3f * g, g / 3f, time), 0.85f, 528,
                       time * 0.18f / size * (g % 2 == 0 ? 1 : -1));
        }
        }

        private void emitChrono(float t, Settings s, double px, double py, double pz) {
            // A single layer. The last spawn argument is picked at random, either 11 or 0.
            for (int k = count(t, 10f * s.density(), 0); k > 0; k--) {
                float a = rnd(0, TAU);
                float r = rnd(0.3f, 1.0f) * s.size();
                P p = spawn(px + Math.cos(a) * r, py + 0.1, pz + Math.sin(a) * r, rnd(1.6f, 2.4f), rnd(0.025f, 0.045f) * s.size(),
                        random.nextBoolean() ? 11 : 0);
                p.vy = rnd(0.3f, 0.6f);
            }
        }

        private static final float[] STACK = {
            -1.5f, 0f,   -0.5f, 0f,   0.5f, 0f,    1.5f, 0f,
            -0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f,
            -1f, -0.5f,  0f, -0.5f,   1f, -0.5f,   0f, 0.5f,
            -0.5f, -1f,  -0.5f, 0f,   -0.5f, 1f,   0.5f, -1f,
            -1f, -0.5f,  0f, -0.5f,   0f, 0.5f,    1f, 0.5f
        };

        private static void face(Out out, float x, float y, float z, float nx, float ny, float nz,
            float ux, float uy, float uz, float vx, float vy, float vz,
            int cell, int rgb, float alpha) {
        // A zero-length normal is skipped, which also avoids a division by zero.
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len < 1.0e-5f) return;
        // Faces lean light toward +Y and slightly toward +X, then clamp to 0.45..1. A top face
        // gives 1.0, and a bottom face gives 0.44, raised to 0.45.
        float light = Math.max(0.45f, Math.min(1f, 0.72f + 0.28f * ny / len + 0.12f * nx / len));
        // The face center sits at the cube center plus the normal. u and v are half-edges, and the
        // corners go around the face in order.
        float cx = x + nx, cy = y + ny, cz = z + nz;
        out.quad(new float[] {
            cx - ux + vx, cy - uy + vy, cz - uz + vz,
            cx - ux - vx, cy - uy - vy, cz - uz - vz,
            cx + ux - vx, cy + uy - vy, cz + uz - vz,
            cx + ux + vx, cy + uy + vy, cz + uz + vz
        }, cell | ONE_SIDED, mix(0x000000, rgb, light), alpha);
        }

        // поворот вокруг Y на yaw и вокруг итоговой X на tilt
        public static void cube(Out out, float x, float y, float z, float hx, float hy, float hz,
            float yaw, float tilt, int shape, int rgb, float alpha) {
        // a is the yaw-turned X half-axis, b is the Y half-axis after yaw and tilt, and c is the Z
        // half-axis. All three are mutually perpendicular. Each face is offset along ±a, ±b or ±c
        // and spanned by the other two.
        if (alpha <= 0.01f) return;
        float cy = cos(yaw), sy = sin(yaw), ct = cos(tilt), st = sin(tilt);
        float ax = cy * hx, az = -sy * hx;
        float bx = sy * st * hy, by = ct * hy, bz = cy * st * hy;
        float cx = sy * ct * hz, cyy = -st * hz, cz = cy * ct * hz;
        int cell = cell(shape);
        face(out, x, y, z, cx, cyy, cz, ax, 0, az, bx, by, bz, cell, rgb, alpha);
        face(out, x, y, z, ax, 0, az, -cx, -cyy, -cz, bx, by, bz, cell, rgb, alpha);
        face(out, x, y, z, -cx, -cyy, -cz, -ax, 0, -az, bx, by, bz, cell, rgb, alpha);
        face(out, x, y, z, -ax, 0, -az, cx, cyy, cz, bx, by, bz, cell, rgb, alpha);
        face(out, x, y, z, bx, by, bz, ax, 0, az, -cx, -cyy, -cz, cell, rgb, alpha);
        face(out, x, y, z, -bx, -by, -bz, ax, 0, az, cx, cyy, cz, cell, rgb, alpha);
        }

        private static void cube(Out out, float x, float y, float z, float half, float yaw, float tilt,
            int shape, int rgb, float alpha) {
        // Uniform cube: the same half-extent on all three axes.
        cube(out, x, y, z, half, half, half, yaw, tilt, shape, rgb, alpha);
        }

        private static void card(Out out, float x, float y, float z, float size, float yaw, float flip,
            int shape, int rgb, float alpha) {
        // a lies flat along the yaw direction. b is vertical at flip=0 and leans toward horizontal
        // as flip nears π/2. Unlike face, the card gets no shading and no 0x10000 flag on its
        // cell.
        float ax = cos(yaw) * size, az = sin(yaw) * size;
        float bx = -sin(yaw) * sin(flip) * size, by = cos(flip) * size, bz = cos(yaw) * sin(flip) * size;
        out.quad(new float[] {
            x - ax + bx, y + by, z - az + bz,
            x - ax - bx, y - by, z - az - bz,
            x + ax - bx, y - by, z + az - bz,
            x + ax + bx, y + by, z + az + bz
        }, cell(shape), rgb, alpha);
        }

        private int wash(Settings s, float f, float hueSeed) {
            // Returns white when color() is 0. Otherwise it returns the palette color moved 10%
            // toward white.
            return s.color() == 0 ? 0xFFFFFF : mix(color(kind, s, f, hueSeed, time), 0xFFFFFF, 0.1f);
        }

        /**
         * Default colors for the five shapes of case 33 in drawVoxel, indexed by shape 0 to 4, so
         * at least five entries are needed.
         */
        private static final int[] STACK_COLORS = { 0x35D6F2, 0xF7D038, 0xA85CF0, 0xF58A2C, 0x5BD65B };

        /**
         * Starts at 0, which emitVoxel treats as having no previous call, so the first call never
         * reports a landing.
         */
        private float voxelLast;                              // time at the previous emitVoxel call (for phase-cross emission)

        private static float frac(float v) {
            // Fractional part in [0, 1), also for negatives: frac(-0.25) = 0.75. The staggered
            // phases such as time / 6 - i / 5 rely on this.
            return v - (float) Math.floor(v);
        }

        // deterministic slime state shared by emitVoxel() and drawVoxel() (keeps the puddle/spray
        // spawns aligned with the blob that produced them)
        private static float[] slime(int i, float at, float sz) {
            // Each of the three blobs repeats every 0.95 time units, offset by a third of a cycle.
            // f is the phase, and g is flight progress, which reaches 1 at f = 0.7 and holds there
            // while the blob sits landed.
            float u = at / SLIME_HOP + i / 3f;
            float f = frac(u);
            float g = Math.min(1f, f / 0.7f);
            // The orbit angle advances 0.8 rad per hop, eased during flight and fixed after
            // landing, plus a base offset of a third of a turn per blob.
            float a = ((float) Math.floor(u) + ease(g)) * 0.8f + i * TAU / 3f;
            float r = 0.6f * sz;
            // Height is the parabola 1.2·g·(1−g)·sz, zero at take-off and landing and peaking at
            // 0.3·sz. For example, i = 0 and at = 0.475 give u = 0.5, g ≈ 0.714 and height ≈
            // 0.245·sz. Element 3 returns the raw phase f for landing detection.
            return new float[]{r * AuraEffects.cos(a), 1.2f * g * (1f - g) * sz, r * AuraEffects.sin(a), f};
        }

        // deterministic island world state (keeps the dust spawns aligned with the island)
        private static float[] isle(int i, float at, float sz) {
            // Five islands sit 72° apart, all drifting at 0.25 rad per time unit; odd indices use
            // a 10% wider radius.
            float a = i * TAU / 5f + 0.25f * at;
            float r = (0.6f + 0.06f * (i % 2)) * sz;
            // Elements are x, height, z and footprint extent. i·3 % 5 yields 0, 3, 1, 4, 2, giving
            // each island its own base height: island 1 sits near 0.515·sz, plus bob, with extent
            // 0.099·sz.
            return new float[]{
                    r * AuraEffects.cos(a),
                    (0.26f + 0.085f * (i * 3 % 5) + 0.035f * AuraEffects.sin(at * 1.3f + i * 1.9f)) * sz,
                    r * AuraEffects.sin(a),
                    (0.075f + 0.012f * (i * 2 % 3)) * sz};
        }

        private void emitVoxel(float t, Settings s, double px, double py, double pz) {
            float sz = s.size();
            // before is read before voxelLast is overwritten, so the landing test compares this
            // call's time with the previous call's.
            float before = voxelLast;
            voxelLast = time;
            switch (kind.ordinal()) {
                case 32 -> {
                    for (int i = 0; i < 3; i++) {
                        float now = slime(i, time, sz)[3];
                        // With no earlier call, was equals now and nothing fires. A landing is
                        // seen only when the two samples fall in the same cycle, one on each side
                        // of 0.7.
                        float was = before <= 0f ? now : slime(i, before, sz)[3];
                        // the blob lands when its phase crosses 0.7
                        if (was < 0.7f && now >= 0.7f) {
                            float[] at = slime(i, time, sz);
                            // Flat puddle at the landing point, just above the ground, with a
                            // random orientation.
                            P puddle = spawn(px + at[0], py + 0.04, pz + at[2], 1.5f, 0.13f * sz, ROLE_VPUDDLE);
                            puddle.rot = rnd(0f, TAU);
                            // Emits at least two droplets, otherwise 3·density rounded (density
                            // 0.4 still gives 2). Shape 1011 makes moveVoxel pull their upward,
                            // outward start velocity down.
                            for (int k = Math.max(2, Math.round(3f * s.density())); k > 0; k--) {
                                P p = spawn(px + at[0], py + 0.06, pz + at[2], rnd(0.3f, 0.45f),
                                        rnd(0.012f, 0.02f) * sz, ROLE_VBIT);
                                p.vx = rnd(-0.6f, 0.6f);
                                p.vy = rnd(0.9f, 1.5f);
                                p.vz = rnd(-0.6f, 0.6f);
                            }
                        }
                    }
                }
                case 31 -> {
                    // Spawns on a ring at 1.0·sz at random heights 0.3 to 1.9 above the origin;
                    // moveVoxel then spirals them inward.
                    for (int k = count(t, 7f * s.density()); k > 0; k--) {
                        float a = rnd(0, TAU);
                        float r = 1.0f * sz;
                        P p = spawn(px + Math.cos(a) * r, py + rnd(0.3f, 1.9f), pz + Math.sin(a) * r,
                                rnd(0.8f, 1.0f), rnd(0.012f, 0.02f) * sz, 40);
                        p.spin = (float) (py + 1.1);  // target y encoded in spin for moveVoxel
                    }
                }
                case 36 -> {
                    for (int k = count(t, 2.2f * s.density()); k > 0; k--) {
                        // A random island is chosen, and dust starts within half its extent either
                        // side, just below its top slab; moveVoxel adds gravity.
                        float[] at = isle(random.nextInt(5), time, sz);
                        P p = spawn(px + at[0] + rnd(-0.5f, 0.5f) * at[3],
                                py + at[1] - 0.09f * sz,
                                pz + at[2] + rnd(-0.5f, 0.5f) * at[3],
                                rnd(0.5f, 0.7f), rnd(0.008f, 0.013f) * sz, 40);
                        p.rot = rnd(0, TAU);
                    }
                }
                case 29 -> {
                    for (int k = count(t, 3.2f * s.density()); k > 0; k--) {
                        float a = rnd(0, TAU);
                        float r = (0.3f + 0.34f * random.nextFloat()) * sz;
                        // Cards start 2.15 to 2.4 above the origin and sink at 0.6 to 0.75 per
                        // time unit, spinning either way at 2.6 to 4.6 rad per time unit.
                        P p = spawn(px + Math.cos(a) * r, py + 2.15 + rnd(0, 0.25f), pz + Math.sin(a) * r,
                                rnd(2.9f, 3.3f), 0.2f * sz, 42);
                        p.vy = -rnd(0.6f, 0.75f);
                        p.rot = rnd(0, TAU);
                        p.spin = rnd(2.6f, 4.6f) * (random.nextBoolean() ? 1 : -1);
                    }
                }
                default -> { }
            }
        }

        private void moveVoxel(P p, float t, double px, double pz) {
            // Spray droplets take only gravity, whatever the kind, and skip the kind switch.
            if (p.shape == ROLE_VBIT) {
                p.vy -= 5.5f * t;
                return;
            }
            switch (kind.ordinal()) {
                case 31 -> {
                    float dx = (float) (px - p.x);
                    float dy = p.spin - (float) p.y;
                    float dz = (float) (pz - p.z);
                    // Clamping the distance to 0.05 avoids division by zero once a particle
                    // reaches the target point.
                    float d = Math.max(0.05f, (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
                    // Velocity is recomputed each call, not accumulated. It adds a 0.95 pull
                    // toward (px, target y, pz) to a 0.9 horizontal term at right angles to it, so
                    // particles circle the axis as they close in.
                    p.vx = dx / d * 0.95f - dz / d * 0.9f;
                    p.vy = dy / d * 0.95f;
                    p.vz = dz / d * 0.95f + dx / d * 0.9f;
                }
                case 29 -> {
                    // Horizontal sway runs along a per-particle axis, with its phase also offset
                    // by seed so cards do not swing in unison; vy keeps the fall speed set at
                    // spawn.
                    float phase = p.age * 2.3f + p.seed * 20f;
                    float axis = p.seed * TAU;
                    p.vx = AuraEffects.cos(axis) * AuraEffects.cos(phase) * 0.3f;
                    p.vz = AuraEffects.sin(axis) * AuraEffects.cos(phase) * 0.3f;
                    p.rot += p.spin * t;
                }
                // Dust speeds up downward by 1.6 per time unit on each call.
                case 36 -> p.vy -= 1.6f * t;
                default -> { }
            }
        }

        private void drawVoxelParticle(P p, Settings s, float x, float y, float z, float f, Out out) {
            switch (kind.ordinal()) {
                case 31 -> {
                    int c = AuraEffects.color(kind, s, f, p.seed, time);
                    cube(out, x, y, z, p.size, p.age * 6f + p.seed * 6f, p.age * 5f, 40,
                            AuraEffects.mix(c, 0xFFFFFF, 0.25f), fade(p, 6f, 4f));
                }
                case 36 -> {
                    int dirt = p.seed < 0.3f ? 0x7D7F86 : 0x8A5A3C;
                    cube(out, x, y, z, p.size, p.rot, 0f, 40, dirt, fade(p, 20f, 3f));
                }
                case 29 -> {
                    // Brightness follows |cos rot| from 0.62 to 1, so a spinning card darkens as
                    // it turns edge-on.
                    float lit = 0.62f + 0.38f * Math.abs(AuraEffects.cos(p.rot));
                    card(out, x, y, z, p.size, p.seed * TAU + p.age * 0.7f, p.rot,
                            s.color() == 0 ? 42 : 60,
                            AuraEffects.mix(0, wash(s, 0.4f, p.seed), lit), fade(p, 5f, 2.5f));
                }
                case 32 -> {
                    int green = AuraEffects.color(kind, s, 0.1f + 0.5f * p.seed, p.seed, time);
                    if (p.shape == ROLE_VPUDDLE) {
                        // The puddle grows from half to full size over its first 1/6 time unit of
                        // age, then holds.
                        float spread = 0.5f + 0.5f * Math.min(1f, p.age * 6f);
                        out.sprite(x, y, z, p.size * spread, AuraEffects.mix(green, 0x000000, 0.25f),
                                fade(p, 12f, 1.2f) * 0.85f, 315, p.rot);
                    } else {
                        cube(out, x, y, z, p.size, p.age * 9f + p.seed * 6f, p.age * 7f, 40,
                                green, fade(p, 20f, 4f));
                    }
                }
                default -> { }
            }
        }

        private void drawVoxel(Settings s, Out out) {
            float sz = s.size();
            switch (kind.ordinal()) {
                case 31 -> {
                    // Eight ground tiles on a 0.62·sz ring turn slowly backwards. wave is a pulse
                    // running around the ring that raises tile alpha from 0.5 to 1 and blends the
                    // color up to halfway toward white.
                    for (int i = 0; i < 8; i++) {
                        float a = i * TAU / 8f - time * 0.22f;
                        float r = 0.62f * sz;
                        float wave = Math.max(0f, AuraEffects.sin(time * 2.4f - i * TAU / 8f));
                        out.sprite(r * AuraEffects.cos(a), 0.05f, r * AuraEffects.sin(a), 0.085f * sz,
                                AuraEffects.mix(AuraEffects.color(kind, s, 1f - wave, i / 8f, time), 0xFFFFFF, 0.5f * wave),
                                0.5f + 0.5f * wave * wave, 47 + (i % 6) | 256, -a - 1.5707964f);
                    }
                    // Four markers orbit at 0.58·sz around height 1.1, the same height emitVoxel
                    // stores as the particles' target.
                    for (int i = 0; i < 4; i++) {
                        float a = time * 0.8f + i * TAU / 4f;
                        float r = 0.58f * sz;
                        out.sprite(r * AuraEffects.cos(a), 1.1f + 0.14f * AuraEffects.sin(time * 1.4f + i * 1.7f), r * AuraEffects.sin(a),
                                0.11f * sz, AuraEffects.color(kind, s, 0.15f + 0.25f * i, i / 4f, time), 1f,
                                47 + ((i * 2 + 1) % 6) | 1024);
                    }
                }
                case 32 -> {
                    for (int i = 0; i < 3; i++) {
                        float[] at = slime(i, time, sz);
                        // squash is negative while rising, stretching the blob tall and thin.
                        // After landing it turns positive, flattening the blob and widening it by
                        // 0.7 of that amount, and returns to 0 at phase 1. For example, phase 0.85
                        // gives squash 0.38, hy = 0.62·h and hx ≈ 1.27·h.
                        float g = Math.min(1f, at[3] / 0.7f);
                        float squash = at[3] > 0.7f
                                ? 0.38f * AuraEffects.sin((at[3] - 0.7f) / 0.3f * 3.1415927f)
                                : -0.2f * AuraEffects.sin(g * 3.1415927f);      // rise: stretch tall
                        float h = (0.085f - 0.012f * i) * sz;
                        float hy = h * (1f - squash);
                        float hx = h * (1f + squash * 0.7f);
                        // yaw from atan2 turns each blob to face along its radius.
                        float yaw = (float) -Math.atan2(at[2], at[0]);
                        int green = AuraEffects.color(kind, s, 0.15f + 0.2f * i, i / 3f, time);
                        // The shadow under each blob shrinks as the blob rises.
                        out.sprite(at[0], 0.04f, at[2], 0.1f * sz * (1f - at[1]),
                                AuraEffects.mix(green, 0x000000, 0.45f), 0.6f, 315, i * 2f);
                        cube(out, at[0], at[1] + hy, at[2], hx, hy, hx, yaw, 0f, 57,
                                green, 0.96f);
                    }
                }
                case 36 -> {
                    for (int i = 0; i < 5; i++) {
                        float[] at = isle(i, time, sz);
                        float h = at[3];
                        float yaw = i * 1.3f + 0.2f * time * (i % 2 == 0 ? 1 : -1);
                        // With color setting 0, grass and leaves keep fixed colors; any other
                        // value tints them through color().
                        int grass = s.color() == 0 ? 0x6CC24A : AuraEffects.color(kind, s, 0.2f, i / 5f, time);
                        int trunk = 0x6B4A2B;
                        int leaves = s.color() == 0 ? 0x3F9E3A : AuraEffects.color(kind, s, 0.9f, i / 5f, time);
                        // Each island is a thin grass top over three slabs tapering to 0.92, 0.58
                        // and 0.28 of the extent. Even indices carry a tree, island 1 a single
                        // block, and island 3 two small blocks.
                        cube(out, at[0], at[1] - 0.012f * sz, at[2], h, 0.012f * sz, h, yaw, 0f, 40, grass, 1f);
                        cube(out, at[0], at[1] - 0.05f * sz, at[2], h * 0.92f, 0.026f * sz, h * 0.92f, yaw, 0f, 40, 0x8A5A3C, 1f);
                        cube(out, at[0], at[1] - 0.1f * sz, at[2], h * 0.58f, 0.024f * sz, h * 0.58f, yaw, 0f, 40, 0x73492F, 1f);
                        cube(out, at[0], at[1] - 0.142f * sz, at[2], h * 0.28f, 0.018f * sz, h * 0.28f, yaw, 0f, 40, 0x7D7F86, 1f);
                        if (i % 2 == 0) {
                            cube(out, at[0], at[1] + 0.03f * sz, at[2], 0.011f * sz, 0.03f * sz, 0.011f * sz, yaw, 0f, 40, trunk, 1f);
                            cube(out, at[0], at[1] + 0.085f * sz, at[2], 0.04f * sz, 0.03f * sz, 0.04f * sz, yaw, 0f, 40, leaves, 1f);
                            cube(out, at[0], at[1] + 0.128f * sz, at[2], 0.022f * sz, 0.014f * sz, 0.022f * sz, yaw, 0f, 40, leaves, 1f);
                        } else if (i == 1) {
                            cube(out, at[0] + h * 0.3f * AuraEffects.cos(yaw), at[1] + 0.018f * sz, at[2] + h * 0.3f * AuraEffects.sin(yaw),
                                    0.022f * sz, 0.018f * sz, 0.022f * sz, yaw, 0f, 40, 0x8C8E96, 1f);
                        } else {
                            cube(out, at[0] + h * 0.4f * AuraEffects.cos(yaw), at[1] + 0.012f * sz, at[2] + h * 0.4f * AuraEffects.sin(yaw),
                                    0.009f * sz, yaw, 0f, 40, 0xF2D43A, 1f);
                            cube(out, at[0] - h * 0.35f * AuraEffects.cos(yaw), at[1] + 0.012f * sz, at[2] - h * 0.35f * AuraEffects.sin(yaw),
                                    0.009f * sz, yaw, 0f, 40, 0xE5484D, 1f);
                        }
                    }
                }
                case 34 -> {
                    float a = 1.2f * time;
                    float r = 0.62f * sz;
                    // A trail of 14 cubes lags the head by 0.115 rad each and shifts from mostly
                    // white toward the kind color. Alpha falls to 1/15 at the end, where k = 14
                    // trails 1.61 rad behind.
                    for (int k = 1; k <= 14; k++) {
                        float b = a - 0.115f * k;
                        cube(out, r * AuraEffects.cos(b), 1.15f + 0.38f * AuraEffects.sin(b), r * AuraEffects.sin(b), 0.011f * sz, -b, 0f, 40,
                                AuraEffects.mix(0xFFFFFF, AuraEffects.color(kind, s, k / 14f, 0f, time), 0.35f + 0.65f * k / 14f),
                                1f - k / 15f);
                    }
                    // The head rides a 0.62·sz ring at angle 1.2·time, rising and falling 0.38
                    // once per lap; yaw points it along its direction of travel.
                    float x = r * AuraEffects.cos(a), y = 1.15f + 0.38f * AuraEffects.sin(a), z = r * AuraEffects.sin(a);
                    float yaw = -(a + 1.5707964f);
                    float u = 1.5f * sz;
                    cube(out, x, y, z, 0.03f * u, 0.03f * u, 0.03f * u, yaw, 0f, 40, 0xD9DEE8, 1f);
                    cube(out, x, y + 0.038f * u, z, 0.009f * u, yaw, 0f, 40,
                            frac(time * 1.2f) < 0.5f ? 0xFF3B3B : 0x7A2222, 1f);
                    float tilt = 0.6f;
                    // Two plates sit ±0.082·u across the heading, tilted 0.6 rad, and their
                    // offsets follow that tilt.
                    for (int s0 = -1; s0 <= 1; s0 += 2) {
                        float d = s0 * 0.082f * u;
                        cube(out, x + d * AuraEffects.sin(yaw) * AuraEffects.cos(tilt), y - d * AuraEffects.sin(tilt),
                                z + d * AuraEffects.cos(yaw) * AuraEffects.cos(tilt),
                                0.028f * u, 0.004f * u, 0.046f * u, yaw, tilt, 40,
                                s.color() == 0 ? 0x2F6BD9 : AuraEffects.color(kind, s, 1f, 0f, time), 1f);
                    }
                }
                case 30 -> {
                    for (int i = 0; i < 26; i++) {
                        // Distinct second arguments to hash give each cube its own start angle,
                        // speed and radius.
                        float a = hash(i, 1) * TAU + time * (0.5f + 0.35f * hash(i, 2));
                        float r = (0.42f + 0.3f * hash(i, 3)) * sz;
                        // Height grows with sin(a + 0.6) in proportion to radius, which puts every
                        // cube on one tilted plane through 0.98; the last term adds per-cube
                        // wobble.
                        float y = 0.98f + 0.16f * AuraEffects.sin(a + 0.6f) * r / 0.6f + 0.04f * AuraEffects.sin(time * 1.3f + i);
                        int c = s.color() == 0
                                ? switch (i % 4) { case 0 -> 0xF4F0FF; case 1 -> 0x8C7BFF; case 2 -> 0xC77DFF; default -> 0x5A8CFF; }
                                : AuraEffects.color(kind, s, hash(i, 4), i / 26f, time);
                        // The hash key changes every 0.5 time units, shifted per cube by hash(i,
                        // 6), so each cube re-rolls between full and 0.35 alpha at its own
                        // moments.
                        float blink = hash(i, 5 + (int) (time * 2f + hash(i, 6) * 8f) % 64) > 0.25f ? 1f : 0.35f;
                        cube(out, r * AuraEffects.cos(a), y, r * AuraEffects.sin(a), (0.012f + 0.012f * hash(i, 7)) * sz,
                                time * 2f + i, time * 1.3f + i, 40, c, blink);
                    }
                    // Three streaks of seven cubes, with the middle streak reversed. w = 0 is a
                    // larger white head, and each tail step narrows by 0.0022·sz and loses 0.11
                    // alpha.
                    for (int rev = 0; rev < 3; rev++) {
                        float dir = rev == 1 ? -1 : 1;
                        for (int w = 0; w < 7; w++) {
                            float a = dir * (time * (1.5f + 0.2f * rev) - w * 0.075f) + rev * 2.1f;
                            float r = (0.5f + 0.06f * rev) * sz;
                            float y = 1.05f + (0.5f + 0.1f * rev) * AuraEffects.sin(a * 0.9f + rev * 2.2f);
                            int c = w == 0 ? 0xFFFFFF
                                    : AuraEffects.mix(AuraEffects.color(kind, s, 0.2f, rev / 3f, time),
                                    AuraEffects.color(kind, s, 1f, rev / 3f, time), w / 6f);
                            cube(out, r * AuraEffects.cos(a), y, r * AuraEffects.sin(a),
                                    (w == 0 ? 0.026f : 0.02f - 0.0022f * w) * sz, a, 0, 40, c,
                                    1f - w * 0.11f);
                        }
                    }
                    // One slower, larger cube at 0.66·sz. Its fixed factor 1.1 equals the plane's
                    // r / 0.6 only when sz is 1.
                    float a = time * 0.45f, r = 0.66f * sz;
                    cube(out, r * AuraEffects.cos(a), 0.98f + 0.16f * AuraEffects.sin(a + 0.6f) * 1.1f, r * AuraEffects.sin(a),
                            0.034f * sz, time * 0.6f, 0.3f, 40,
                            s.color() == 0 ? 0xD8D4EC
                                    : AuraEffects.mix(AuraEffects.color(kind, s, 0.3f, 0.2f, time), 0xFFFFFF, 0.5f), 1f);
                }
                case 29 -> {
                    // Five cards step up 0.17 per index around the ring, each rocking ±0.45 rad,
                    // and the lighting factor dips to about 0.92 at full rock.
                    for (int i = 0; i < 5; i++) {
                        float a = i * TAU / 5f + time * 0.9f;
                        float r = 0.56f * sz;
                        float y = 0.72f + 0.17f * i + 0.06f * AuraEffects.sin(time * 2.2f + i * 1.9f);
                        float flip = 0.45f * AuraEffects.sin(time * 2.6f + i * 2.3f);
                        card(out, r * AuraEffects.cos(a), y, r * AuraEffects.sin(a), 0.2f * sz, a + 1.5707964f, flip,
                                s.color() == 0 ? 42 : 60,
                                AuraEffects.mix(0, wash(s, 0.3f, i / 5f), 0.8f + 0.2f * AuraEffects.cos(flip * 2f)), 1f);
                    }
                }
                case 33 -> {
                    for (int i = 0; i < 5; i++) {
                        float a = i * TAU / 5f + time * 0.7f;
                        float r = 0.6f * sz;
                        float y = 0.5f + 0.26f * i + 0.05f * AuraEffects.sin(time * 1.6f + i * 2.1f);
                        // Each shape turns 90° in the first 35% of every unit of u, eased, then
                        // holds. For example, frac(u) = 0.175 is halfway through a turn.
                        float u = time * 0.55f + i * 0.37f;
                        float turn = ((float) Math.floor(u) + ease(Math.min(1f, frac(u) / 0.35f)))
                                * TAU / 4f;
                        // apart follows sin(v·π) during the first fifth of each 6-unit cycle and
                        // is 0 otherwise. The i / 5 offsets make the shapes burst one after
                        // another, spreading their cells up to 2.2 times the normal step and
                        // tumbling each cell differently.
                        float v = frac(time / 6.0f - i / 5.0f) * 5.0f;
                        float apart = v < 1f ? AuraEffects.sin(v * 3.1415927f) : 0f;
                        int c = s.color() == 0 ? STACK_COLORS[i] : AuraEffects.color(kind, s, i / 4f, i / 5f, time);
                        float step = 0.066f * sz * (1f + 1.2f * apart);
                        for (int k = 0; k < 4; k++) {
                            // STACK holds four (x, y) cell pairs per shape, 8 floats each, so
                            // indices reach 39 for shape 4.
                            float gx = STACK[i * 8 + k * 2], gy = STACK[i * 8 + k * 2 + 1];
                            // Cells rotate by turn in the shape's own plane, then lx is laid along
                            // the ring's tangent so the shape faces outward.
                            float lx = (gx * AuraEffects.cos(turn) - gy * AuraEffects.sin(turn)) * step;
                            float ly = (gx * AuraEffects.sin(turn) + gy * AuraEffects.cos(turn)) * step;
                            cube(out, r * AuraEffects.cos(a) - lx * AuraEffects.sin(a), y + ly, r * AuraEffects.sin(a) + lx * AuraEffects.cos(a),
                                    0.03f * sz, -(a + 1.5707964f) + apart * (1.5f + k),
                                    apart * (k - 1.5f), 40, c, 1f);
                        }
                    }
                }
                case 35 -> {
                    for (int i = 0; i < 24; i++) {
                        float a = i * TAU / 24f;
                        float r = 0.56f * sz;
                        // Each tile lags the previous one by 1/24 of the 4.2-unit cycle, sending a
                        // tip-over wave around the ring. tilt eases to 1.2 rad in the first 5% of
                        // a tile's cycle, holds until halfway, then eases back over the next 8%.
                        float v = frac(time / 4.2f - i / 24f);
                        float tilt = 1.2f * (v < 0.5f
                                ? ease(Math.min(1f, v / 0.05f))
                                : 1f - ease(Math.min(1f, (v - 0.5f) / 0.08f)));
                        float hy = 0.075f * sz;
                        float yaw = -a;
                        // The color parameter climbs from 0 to 1 over tiles 0 to 11 and back down
                        // over 12 to 23, so neighbours 23 and 0 match.
                        int c = AuraEffects.color(kind, s, i < 12 ? i / 11f : (23 - i) / 11f, i / 24f, time);
                        // Shifting the centre by sin(tilt)·hy along the tilt, with height
                        // cos(tilt)·hy, pivots each tile about its base near the ground.
                        float x = r * AuraEffects.cos(a) + AuraEffects.sin(yaw) * AuraEffects.sin(tilt) * hy;
                        float y = 0.01f + AuraEffects.cos(tilt) * hy;
                        float z = r * AuraEffects.sin(a) + AuraEffects.cos(yaw) * AuraEffects.sin(tilt) * hy;
                        cube(out, x, y, z, 0.036f * sz, hy, 0.011f * sz, yaw, tilt, 40, c, 1f);
                        cube(out, x, y, z, 0.037f * sz, 0.006f * sz, 0.013f * sz, yaw, tilt, 40,
                                0xFFFFFF, 1f);                            // bright seam
                    }
                }
                default -> { }
            }
        }

    }

}
