/*
 * Renders animated aura cosmetics by emitting sprite, beam and quad calls to an Out sink, with the
 * origin at the ground and y pointing up. Each draw method lays out its pieces as pure functions
 * of the emitter's time, an element index and the Settings size and density. Only time and the two
 * bar arrays are carried between calls. Colours come from color(kind, s, ...) and are often
 * blended toward white with mix. Position helpers such as shard, wisp, butterfly and dragonSpine
 * take a time or curve parameter, so callers can sample a path at other moments to build trails
 * and headings.
 */
package net.bravovan.velo.client.cosmetics.aura;

public final class AuraEffects {

    /**
     * Per-particle state for firework drawing: velocity sets trail direction and length, age
     * drives the white-to-tint fade, seed desynchronises blinking, shape picks the look, and size
     * and tint set the base sprite.
     */
    private static final class P {
        double x, y, z;
        float vx, vy, vz, age, life, size, seed;
        int shape;
        float rot, spin;
        int tint;
    }

    public static final class Emitter {
        /**
         * Fixed per emitter and passed to every color call, so all layers of an aura share one
         * palette source.
         */
        private final Kind kind;
        /**
         * Animation clock read by every draw method; every motion, pulse and rotation is derived
         * from it rather than from stored per-element state.
         */
        private float time;

        // base-bass cosmetic state
        private final float[] barLevel = new float[32];
        /**
         * Peak height per bar; drawBass places its marker 0.04 above the same height formula that
         * barLevel uses.
         */
        private final float[] barPeak = new float[32];

        /**
         * f is the fade fraction; the default and 1003 looks reach zero alpha at f = 1.
         */
        private void drawFireworkParticle(P p, Settings s, float x, float y, float z, float f, Out out) {
            float sz = s.size();
            switch (p.shape) {
                // spark with a short trail of embers behind it
                case 1000 -> {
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
                case 1003 -> {
                    // The flash grows from 1x to 2.5x p.size while its alpha drops linearly from
                    // 0.7 to 0.
                    out.sprite(x, y, z, p.size * (1f + f * 1.5f), mix(p.tint, 0xFFFFFF, 0.55f),
                            (1f - f) * 0.7f, 0);
                }
                default -> {
                    boolean willow = p.shape == 1002;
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
                float a = i * 6.2831855f / 6f + time * 0.8f;
                // Cubing the 0..1 wave keeps motes dim most of the time with short bright swells,
                // which drive both size and alpha.
                float tw = (float) Math.pow(0.5 + 0.5 * Math.sin(time * 3.2f + i * 2.1f), 3);
                out.sprite(hr * 0.74f * cos(a), hy, hr * 0.74f * sin(a),
                        (0.04f + 0.06f * tw) * sz,
                        mix(color(kind, s, 0.3f, i / 6f, time), 0xFFFFFF, 0.4f), 0.4f + 0.6f * tw, 11);
            }

            // -- light rays falling from above the halo down to the ground --
            for (int i = 0; i < 9; i++) {
                float a = i * 6.2831855f / 9f + time * 0.15f;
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
                float a = b * 6.2831855f / blossoms + time * 0.25f;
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
                    float pa = spin + k * 6.2831855f / 5f;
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
                float a0 = k * 6.2831855f / 3f + time * 1.4f;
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
            float a = i * 6.2831855f / n + time * 0.35f;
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
                float a = i * 6.2831855f / 12f + time * 0.1f;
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
            float a = tt * (0.9f + 0.15f * i) * dir + i * 6.2831855f / n;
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
                float a = i * 6.2831855f / 18f + time * 0.2f;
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
                    }, 29, c, 0.92f);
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
        private void drawBass(Settings s, Out out) {
            float sz = s.size();
            // env comes from kick() and raises the ground glow alpha above its 0.12 base.
            float env = kick(); // beat envelope

            // ground glow that pulses on every beat
            out.sprite(0, 0.03f, 0, 1.3f * sz, color(kind, s, 0.3f, 0f, time),
                    0.12f + 0.3f * env, 2);

            float r = 0.8f * sz;
            for (int i = 0; i < 32; i++) {
                // Bars are indexed 0..31 to match the 32-entry level and peak arrays; the ring
                // turns slowly at 0.1 radians per time unit.
                float a = i * 6.2831855f / 32f + time * 0.1f;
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
    }
}
