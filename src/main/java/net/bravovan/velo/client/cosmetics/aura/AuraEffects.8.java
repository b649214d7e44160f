/*
 * Spawns, moves and draws voxel-style aura effects, with every step branching on the Emitter's
 * Kind ordinal. emitVoxel creates particles, moveVoxel sets their velocity, drawVoxelParticle
 * draws each live particle, and drawVoxel draws the persistent geometry around the origin. The
 * same case numbers recur in all four methods, so a kind's spawns, motion and look must be changed
 * together. slime and isle are pure functions of index, time and size, so emitVoxel and drawVoxel
 * recompute identical positions instead of sharing stored ones. The only state carried between
 * emitVoxel calls is voxelLast; every method reads time.
 */
package net.bravovan.velo.client.cosmetics.aura;

import java.util.Random;

public final class AuraEffects {
    // particle
    private static final class P {
        double x, y, z;
        float vx, vy, vz;
        float age, life, size, seed;
        int shape;
        float rot, spin;
        int tint;
    }

    public static final class Emitter {
        /**
         * The switches branch on kind.ordinal(), so the case numbers follow Kind's declaration
         * order; reordering or inserting constants there reroutes these effects.
         */
        private final Kind kind;
        private final Random random = new Random();
        private float time;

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
            float u = at / 0.95f + i / 3f;
            float f = frac(u);
            float g = Math.min(1f, f / 0.7f);
            // The orbit angle advances 0.8 rad per hop, eased during flight and fixed after
            // landing, plus a base offset of a third of a turn per blob.
            float a = ((float) Math.floor(u) + ease(g)) * 0.8f + i * 6.2831855f / 3f;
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
            float a = i * 6.2831855f / 5f + 0.25f * at;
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
                            P puddle = spawn(px + at[0], py + 0.04, pz + at[2], 1.5f, 0.13f * sz, 1012);
                            puddle.rot = rnd(0f, 6.2831855f);
                            // Emits at least two droplets, otherwise 3·density rounded (density
                            // 0.4 still gives 2). Shape 1011 makes moveVoxel pull their upward,
                            // outward start velocity down.
                            for (int k = Math.max(2, Math.round(3f * s.density())); k > 0; k--) {
                                P p = spawn(px + at[0], py + 0.06, pz + at[2], rnd(0.3f, 0.45f),
                                        rnd(0.012f, 0.02f) * sz, 1011);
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
                        float a = rnd(0, 6.2831855f);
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
                        p.rot = rnd(0, 6.2831855f);
                    }
                }
                case 29 -> {
                    for (int k = count(t, 3.2f * s.density()); k > 0; k--) {
                        float a = rnd(0, 6.2831855f);
                        float r = (0.3f + 0.34f * random.nextFloat()) * sz;
                        // Cards start 2.15 to 2.4 above the origin and sink at 0.6 to 0.75 per
                        // time unit, spinning either way at 2.6 to 4.6 rad per time unit.
                        P p = spawn(px + Math.cos(a) * r, py + 2.15 + rnd(0, 0.25f), pz + Math.sin(a) * r,
                                rnd(2.9f, 3.3f), 0.2f * sz, 42);
                        p.vy = -rnd(0.6f, 0.75f);
                        p.rot = rnd(0, 6.2831855f);
                        p.spin = rnd(2.6f, 4.6f) * (random.nextBoolean() ? 1 : -1);
                    }
                }
                default -> { }
            }
        }

        private void moveVoxel(P p, float t, double px, double pz) {
            // Spray droplets take only gravity, whatever the kind, and skip the kind switch.
            if (p.shape == 1011) {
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
                    float axis = p.seed * 6.2831855f;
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
                    card(out, x, y, z, p.size, p.seed * 6.2831855f + p.age * 0.7f, p.rot,
                            s.color() == 0 ? 42 : 60,
                            AuraEffects.mix(0, wash(s, 0.4f, p.seed), lit), fade(p, 5f, 2.5f));
                }
                case 32 -> {
                    int green = AuraEffects.color(kind, s, 0.1f + 0.5f * p.seed, p.seed, time);
                    if (p.shape == 1012) {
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
                        float a = i * 6.2831855f / 8f - time * 0.22f;
                        float r = 0.62f * sz;
                        float wave = Math.max(0f, AuraEffects.sin(time * 2.4f - i * 6.2831855f / 8f));
                        out.sprite(r * AuraEffects.cos(a), 0.05f, r * AuraEffects.sin(a), 0.085f * sz,
                                AuraEffects.mix(AuraEffects.color(kind, s, 1f - wave, i / 8f, time), 0xFFFFFF, 0.5f * wave),
                                0.5f + 0.5f * wave * wave, 47 + (i % 6) | 256, -a - 1.5707964f);
                    }
                    // Four markers orbit at 0.58·sz around height 1.1, the same height emitVoxel
                    // stores as the particles' target.
                    for (int i = 0; i < 4; i++) {
                        float a = time * 0.8f + i * 6.2831855f / 4f;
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
                            cube(out, at[0] - h * 0.35f * AuraEffects.cos(yaw), at[1] + 0.012f * sz, at[2] + h * 0.3f * AuraEffects.sin(yaw),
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
                        float a = hash(i, 1) * 6.2831855f + time * (0.5f + 0.35f * hash(i, 2));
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
                        float a = i * 6.2831855f / 5f + time * 0.9f;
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
                        float a = i * 6.2831855f / 5f + time * 0.7f;
                        float r = 0.6f * sz;
                        float y = 0.5f + 0.26f * i + 0.05f * AuraEffects.sin(time * 1.6f + i * 2.1f);
                        // Each shape turns 90° in the first 35% of every unit of u, eased, then
                        // holds. For example, frac(u) = 0.175 is halfway through a turn.
                        float u = time * 0.55f + i * 0.37f;
                        float turn = ((float) Math.floor(u) + ease(Math.min(1f, frac(u) / 0.35f)))
                                * 6.2831855f / 4f;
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
                        float a = i * 6.2831855f / 24f;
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
