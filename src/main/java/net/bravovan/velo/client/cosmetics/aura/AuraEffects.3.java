/*
 * Renders aura cosmetics around a player: an Emitter holds one Kind, a running time, a ground
 * height and a list of world-space particles, and draw sends everything as sprites, beams and
 * panels to an Out sink. Each call first draws the kind's fixed decoration as closed-form
 * functions of time, in coordinates relative to the player. It then draws every particle after
 * subtracting the player position it was given. The shown drawing code only reads time, ground and
 * particle state, so whatever advances them must run before draw.
 */
package net.bravovan.velo.client.cosmetics.aura;

import java.util.ArrayList;
import java.util.List;

public final class AuraEffects {

    /**
     * Per-particle state: a world-space position kept in doubles, a velocity, an age counted up
     * towards life, and per-particle randomness (seed, shape, tint) that the renderers use to vary
     * colour, flicker phase and sprite style.
     */
    private static final class P {
        double x, y, z;
        float vx, vy, vz;
        float age, life;
        float size;
        float seed;
        int shape;
        float rot;
        float spin;
        int tint;
    }

    /**
     * One aura instance; its kind selects both the fixed decoration and how particles are drawn.
     */
    public static final class Emitter {

        private final Kind kind;
        private final List<P> particles = new ArrayList<>();
        private float time;
        /**
         * Ground height used by the koi aura; NaN means it is not yet known and that aura draws
         * nothing.
         */
        private float ground;

        /**
         * Parallel arrays with one entry per rain column, all indexed by the same i; the other
         * three must hold at least rainAngle.length entries. The empty default makes drawRain draw
         * only its ground glow until they are filled.
         */
        private float[] rainAngle = new float[0];
        /**
         * Column cells stack upward from this value in steps of 0.095.
         */
        private float[] rainHead;  // bottom-tip y
        private int[] rainLength; // trail cells
        private long[] rainSeed;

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
                    float y = rainHead[i] + k * 0.095f;
                    // Only cells within 0 to 2.7 of height are drawn; the negated tests also skip
                    // a NaN height.
                    if (!(y < 0f) && !(y > 2.7f)) {
                        float fade = 1f - (float) k / rainLength[i];
                        // the head changes glyph every tick, trail cells more slowly
                        long h = rainSeed[i] * 31L + k * 977 + (k == 0 ? tick : tick / (3 + k % 4));
                        // floorMod keeps the index in range even when the mixed hash is negative;
                        // the string's length sets how many glyphs there are.
                        int g = (int) Math.floorMod(h ^ h >>> 17,
                                (long) "0123457\uff71\uff76\uff7b\uff80\uff85\uff8a\uff8f\uff97\uff9c".length());
                        int c = k == 0 ? (s.color == 0 ? 0xE8FFEE : 0xFFFFFF)
                                : color(kind, s, 0.4f + 0.6f * (1f - fade), (float) i / rainAngle.length, time);
                        // Fades cells near both ends of the band; for example y = 0.1 gives 0.3
                        // and y = 2.6 gives 0.25.
                        float edge = Math.min(1f, Math.min(y * 3f, (2.7f - y) * 2.5f));
                        float alpha = (k == 0 ? 1f : 0.95f * fade * fade) * edge;
                        // Two panels at right angles, one facing outward along the column's radius
                        // and one along its tangent, keep the glyph visible from every side; the
                        // second panel is slightly dimmer.
                        out.panel(r * nx, y, r * nz, glyph, glyph, nx, nz, 8 + g, c, alpha);
                        out.panel(r * nx, y, r * nz, glyph, glyph, -nz, nx, 8 + g, c, alpha * 0.8f);
                        if (k == 0) {
                            out.sprite(r * nx, y, r * nz, glyph * 2.4f, color(kind, s, 1f, 0, time),
                                    0.35f * edge, 0);
                        }
                    }
                }
                // The column beam is clipped to the visible band and skipped when nothing is left;
                // for example a head at -1 with 5 cells tops out at -0.525, below the floor.
                float top = Math.min(2.7f, rainHead[i] + rainLength[i] * 0.095f);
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
    }
}
