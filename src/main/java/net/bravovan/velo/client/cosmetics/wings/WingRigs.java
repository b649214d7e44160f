/*
 * What a wing carries beyond its mesh, looked up by wing id: an effect (tissue motion, glow,
 * particles, billow), a shine (ripple), a clockwork rig of gears and whether it takes a colour
 * tint. Also the per-vertex math WingModel bakes at load and WingAnimator runs every frame: arms
 * and their writhe, gear meshes, glow mask and key, ripple, billow and the tint colour.
 */
package net.bravovan.velo.client.cosmetics.wings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.bravovan.velo.client.cosmetics.wear.WearTint;

/**
 * Per-wing rigging: the id tables and the deformations they switch on.
 */
public final class WingRigs {

    /** How a wing's tissue moves on its own. */
    public enum Motion { WRITHE }

    /** Where an effect's particles start: glowing vertices, the outer tips, or anywhere. */
    public enum Source { GLOW, TIPS, ANY }

    /** The shape along which a glow travels. */
    public enum Pattern { RADIAL }

    public record Glow(Pattern pattern) {}

    /** motion and glow may be null; billow > 0 makes the membrane billow. */
    public record Effect(Motion motion, Glow glow, String[] particles, Source source, float billow) {}

    /** Marks a wing whose surface ripples. */
    public record Shine() {}

    /**
     * One gear seat: pivot in file units relative to the hinge, written for the +X side, and its
     * spin as a multiple of the pose's gear angle (a multiple of 1/84 turns smoothly through the
     * angle's wrap).
     */
    public record Gear(float x, float y, float z, float ratio) {}

    /** A rig's gears; a gear of ratio 1 has this radius and tooth count, faster ones are smaller. */
    public record Rig(Gear[] gears, float radius, int teeth) {}

    /** A gear in model orientation, centred on its axis: 6 floats and 2 UVs per vertex. */
    public record GearMesh(float[] geometry, float[] uv, int[] triangles) {}

    /** The wing texture's 0xAARRGGBB colour at (u, v). */
    @FunctionalInterface
    public interface Sampler {
        int argb(float u, float v);
    }

    /**
     * A half split into its connected arms. Holds only what the mesh decides, so one model serves
     * every wearer; the moving values come in through pose.
     */
    public static final class Arms {
        private final int[] arm;       // arm index per vertex
        private final float[] root;    // x, y of each arm's root
        private final float[] reach;   // per vertex: 0 at the arm's root, 1 at its far end

        private Arms(int[] arm, float[] root, float[] reach) {
            this.arm = arm;
            this.root = root;
            this.reach = reach;
        }
    }

    private record Traits(Effect effect, Shine shine, Rig rig, boolean recolorable) {}

    private static final Traits NONE = new Traits(null, null, null, false);

    /** Keyed by wing id (the keys of WingAnimator's profiles); any other id carries nothing. */
    private static final Map<String, Traits> TRAITS = Map.of(
        "umbra", new Traits(new Effect(Motion.WRITHE, null, new String[]{"smoke"}, Source.TIPS, 0f),
            null, null, false),
        "pale_dragon", new Traits(new Effect(null, null, new String[0], Source.ANY, 0.05f), null, null, false),
        "firebird", new Traits(new Effect(null, new Glow(Pattern.RADIAL), new String[]{"flame"}, Source.GLOW, 0f),
            null, null, false),
        "azure", new Traits(null, new Shine(), null, false),
        "solar", new Traits(null, null, new Rig(new Gear[]{
            new Gear(0.30f, 0.10f, -0.02f, 1f), new Gear(0.42f, 0.10f, -0.02f, -2f)}, 0.08f, 12), false),
        "seraph", new Traits(null, null, null, true));

    /** Colour codes past the 360 hue slots: a hue cycle and a brightness pulse. */
    private static final int RAINBOW = 361;
    private static final int PULSE = 362;

    /** Half the thickness of a gear, in file units. */
    private static final float GEAR_DEPTH = 0.005f;

    private WingRigs() {
    }

    private static Traits traits(String id) {
        // Immutable maps throw on a null key.
        return id == null ? NONE : TRAITS.getOrDefault(id, NONE);
    }

    public static Effect effect(String id) {
        return traits(id).effect();
    }

    public static Shine shine(String id) {
        return traits(id).shine();
    }

    public static Rig rig(String id) {
        return traits(id).rig();
    }

    public static boolean recolorable(String id) {
        return traits(id).recolorable();
    }

    /** 0xRRGGBB for a colour code, or -1 for none: 0 is none, 1 to 360 are hue slots. */
    public static int tint(int color, float seconds) {
        if (color == RAINBOW) {
            // 0.08 cycles a second, through the hue slots.
            float h = seconds * 0.08f;
            return WearTint.rgb(1 + (int) ((h - (float) Math.floor(h)) * 360));
        }
        if (color == PULSE) {
            // Breathes between full and 60% brightness every two seconds.
            int g = Math.round(255 * (0.8f + 0.2f * (float) Math.cos(seconds * Math.PI)));
            return g << 16 | g << 8 | g;
        }
        return color > 0 && color <= 360 ? WearTint.rgb(color) : -1;
    }

    /** A toothed disc in the XY plane, two-faced, scaled and mirrored for {@code side}. */
    public static GearMesh gearMesh(Gear gear, Rig rig, int side, float scale) {
        float ratio = Math.max(0.25f, Math.abs(gear.ratio()));
        float radius = rig.radius() / ratio * scale;
        // Four rim points per tooth: root, tip, tip, root.
        int rim = Math.max(4, Math.round(rig.teeth() / ratio)) * 4;
        int per = rim + 1;
        float[] geometry = new float[per * 2 * 6];
        float[] uv = new float[per * 2 * 2];
        int[] triangles = new int[rim * 2 * 3];
        for (int f = 0; f < 2; f++) {
            float face = f == 0 ? 1f : -1f;
            for (int i = 0; i < per; i++) {
                // Vertex 0 of each face is the centre.
                double a = Math.PI * 2.0 * (i - 1) / rim;
                float r = i == 0 ? 0f : (i - 1) % 4 == 1 || (i - 1) % 4 == 2 ? 1f : 0.8f;
                float cx = r * (float) Math.cos(a);
                float cy = r * (float) Math.sin(a);
                int o = (f * per + i) * 6;
                geometry[o] = side * cx * radius;
                geometry[o + 1] = -cy * radius;
                geometry[o + 2] = face * GEAR_DEPTH * scale;
                geometry[o + 5] = face;
                uv[(f * per + i) * 2] = 0.5f + 0.5f * cx;
                uv[(f * per + i) * 2 + 1] = 0.5f + 0.5f * cy;
            }
            for (int i = 0; i < rim; i++) {
                int t = (f * rim + i) * 3;
                int next = 1 + (i + 1) % rim;
                // The two faces wind opposite ways.
                triangles[t] = f * per;
                triangles[t + 1] = f * per + (f == 0 ? 1 + i : next);
                triangles[t + 2] = f * per + (f == 0 ? next : 1 + i);
            }
        }
        return new GearMesh(geometry, uv, triangles);
    }

    /**
     * Splits a half into arms: vertices joined by a triangle or sharing a position belong to one
     * arm, rooted at its vertex nearest the hinge.
     */
    public static Arms arms(float[] geometry, int stride, int[] triangles, Motion motion) {
        int n = geometry.length / stride;
        int[] link = new int[n];
        Map<Long, Integer> seen = new HashMap<>();
        for (int v = 0; v < n; v++) {
            link[v] = v;
            Integer twin = seen.putIfAbsent(key(geometry, v * stride), v);
            if (twin != null) join(link, v, twin);
        }
        for (int i = 0; i + 2 < triangles.length; i += 3) {
            join(link, triangles[i], triangles[i + 1]);
            join(link, triangles[i], triangles[i + 2]);
        }
        int[] arm = new int[n];
        int[] number = new int[n];
        Arrays.fill(number, -1);
        int count = 0;
        for (int v = 0; v < n; v++) {
            int r = find(link, v);
            if (number[r] < 0) number[r] = count++;
            arm[v] = number[r];
        }
        float[] root = new float[count * 2];
        float[] near = new float[count];
        Arrays.fill(near, Float.MAX_VALUE);
        for (int v = 0; v < n; v++) {
            float x = geometry[v * stride];
            float y = geometry[v * stride + 1];
            if (x * x + y * y < near[arm[v]]) {
                near[arm[v]] = x * x + y * y;
                root[arm[v] * 2] = x;
                root[arm[v] * 2 + 1] = y;
            }
        }
        float[] reach = new float[n];
        float[] far = new float[count];
        for (int v = 0; v < n; v++) {
            reach[v] = (float) Math.hypot(geometry[v * stride] - root[arm[v] * 2],
                geometry[v * stride + 1] - root[arm[v] * 2 + 1]);
            far[arm[v]] = Math.max(far[arm[v]], reach[v]);
        }
        for (int v = 0; v < n; v++) {
            reach[v] /= Math.max(0.0001f, far[arm[v]]);
        }
        return new Arms(arm, root, reach);
    }

    private static long key(float[] g, int i) {
        // Positions to 1/4096 of a unit, 21 bits per axis.
        return (Math.round(g[i] * 4096) & 0x1FFFFFL) << 42
            | (Math.round(g[i + 1] * 4096) & 0x1FFFFFL) << 21
            | (Math.round(g[i + 2] * 4096) & 0x1FFFFFL);
    }

    private static int find(int[] link, int v) {
        while (link[v] != v) {
            v = link[v] = link[link[v]];
        }
        return v;
    }

    private static void join(int[] link, int a, int b) {
        link[find(link, a)] = find(link, b);
    }

    /**
     * Writhes every arm into {@code dst}: each vertex turns about its arm's root in the XY plane,
     * more toward the tip, as a wave runs down the arm. Every value of dst is written; at zero
     * writhe dst is a copy of src.
     */
    public static void pose(Arms arms, float writhe, float time, float[] src, int stride, float[] dst,
                            int side) {
        System.arraycopy(src, 0, dst, 0, src.length);
        for (int v = 0; v < arms.arm.length; v++) {
            int a = arms.arm[v];
            float t = arms.reach[v];
            // 0.5 waves per unit of time repeat a whole number of times before the clock wraps at
            // 1000; each arm is offset by the golden angle.
            float turn = -side * writhe * 0.5f * t * t
                * (float) Math.sin(Math.PI * 2.0 * (0.5 * time - t) + a * 2.4);
            if (turn == 0f) continue;
            float c = (float) Math.cos(turn) - 1f;
            float s = (float) Math.sin(turn);
            int i = v * stride;
            float dx = src[i] - arms.root[a * 2];
            float dy = src[i + 1] - arms.root[a * 2 + 1];
            dst[i] += dx * c - dy * s;
            dst[i + 1] += dx * s + dy * c;
            float nx = src[i + 3];
            float ny = src[i + 4];
            dst[i + 3] += nx * c - ny * s;
            dst[i + 4] += nx * s + ny * c;
        }
    }

    /** How much a texel glows, 0 to 1: bright, opaque texels glow. */
    public static float mask(Glow glow, int argb) {
        float bright = Math.max(argb >> 16 & 0xFF, Math.max(argb >> 8 & 0xFF, argb & 0xFF)) / 255f;
        float k = Math.max(0f, Math.min(1f, (bright - 0.55f) / 0.30f));
        return (argb >>> 24) / 255f * k * k * (3f - 2f * k);
    }

    /** Where along the glow's path a vertex lies: for RADIAL, its share of the span from the hinge. */
    public static float glowKey(Pattern pattern, float x, float y, float z, int side, float e) {
        return e;
    }

    /** Z offset of a rippling surface: rings running out from the hinge at 0.5 Hz, none at the hinge. */
    public static float ripple(float x, float y, float weight, float seconds) {
        return 0.015f * weight * (float) Math.sin(Math.PI * seconds - 6.0 * Math.sqrt(x * x + y * y));
    }

    /** Z offset of a billowing membrane: a swell running out to the tip, half as strong at rest. */
    public static float billow(float strength, float writhe, float weight, float time) {
        return strength * weight * weight * (0.5f + writhe)
            * (float) Math.sin(Math.PI * 2.0 * (0.5 * time - weight));
    }
}
