/*
 * Plays client-side kill effects. String ids map to a Kind, and static per-kind tables give
 * colours, a sound key, a length, preview framing and highlight strength. Each Burst runs one
 * effect on its own clock. Its update advances time, lets timeline spawn particles when the clock
 * crosses a mark or a rate step, then ages, moves and culls every particle. Its draw renders the
 * kind's template geometry from time and seed alone, then each particle, then the cubes queued
 * that frame, farthest first. All randomness comes from the construction seed, so equal kind,
 * seed, facing and frame times give identical output.
 */
package net.bravovan.velo.client.cosmetics.killfx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.bravovan.velo.client.cosmetics.aura.AuraEffects;

/**
 * Client-side kill effects.
 *
 * <p>An effect is a stateful {@link Burst}: you {@link Burst#update} it with the
 * frame's elapsed seconds and {@link Burst#draw} it each frame. It spawns and
 * moves its own particles over its run.
 *
 * <p>Effects default to facing {@code (0,1)}; {@link Burst#facing} turns the
 * face-relative parts of an effect toward a given direction.
 */
public final class KillFxEffects {
    /**
     * Full turn in radians, used for evenly spaced angles such as i * TAU / 16 and for the random
     * angles of the spawn code.
     */
    private static final float TAU = (float) (Math.PI * 2.0);

    // Particle roles.
    private static final int SHARD_BIT = 1;
    /**
     * Role ids, compared by move for motion and by drawParticle for rendering; the values only
     * need to be distinct.
     */
    private static final int SPARK = 2;
    private static final int SMOKE_PUFF = 3;
    private static final int EMBER = 4;
    private static final int INFALL = 5;
    private static final int FEATHER_BIT = 6;
    private static final int PIXEL_BIT = 7;
    private static final int BINARY = 8;
    private static final int SNOW = 9;
    private static final int WISP = 10;
    private static final int CHAIN = 11;
    private static final int ROCK = 12;
    private static final int SPIRAL = 13;
    private static final int DIRT = 14;
    private static final int FOG = 15;
    private static final int DARK = 16;
    private static final int PETAL_BIT = 17;
    private static final int COIN_BIT = 18;
    private static final int VOXEL = 19;

    /**
     * Holds only static tables and nested types, so it is never instantiated.
     */
    private KillFxEffects() {}

    /**
     * The switch in defaults has no default branch, so a new constant fails to compile there until
     * it is given colours; timeline and draw are switch statements and would silently do nothing
     * for it.
     */
    public enum Kind {
        SHATTER, ORBITAL, BLACKHOLE, PHOENIX, REAPER, GLITCH, SUPERNOVA, FROSTBITE,
        METEOR, TORNADO, GRAVE, THUNDER, SHADOW, KATANA, JACKPOT, VOXELBREAK,
        LINECLEAR, CUBEROCKET, GG, VORTEX
    }

    /** @return the kind for {@code id}, or {@code null} for kill ids with no effect. */
    public static Kind kind(String id) {
        // Exact, case-sensitive match, so an id with other casing or spacing gives null. A null id
        // throws NullPointerException, because a switch on a String dereferences it. Callers must
        // treat a null result as no effect.
        return switch (id) {
            case "shatter" -> Kind.SHATTER;
            case "orbital" -> Kind.ORBITAL;
            case "blackhole" -> Kind.BLACKHOLE;
            case "phoenix" -> Kind.PHOENIX;
            case "reaper" -> Kind.REAPER;
            case "glitch" -> Kind.GLITCH;
            case "supernova" -> Kind.SUPERNOVA;
            case "frostbite" -> Kind.FROSTBITE;
            case "meteor" -> Kind.METEOR;
            case "tornado" -> Kind.TORNADO;
            case "grave" -> Kind.GRAVE;
            case "thunder" -> Kind.THUNDER;
            case "shadow" -> Kind.SHADOW;
            case "katana" -> Kind.KATANA;
            case "jackpot" -> Kind.JACKPOT;
            case "voxelbreak" -> Kind.VOXELBREAK;
            case "lineclear" -> Kind.LINECLEAR;
            case "cuberocket" -> Kind.CUBEROCKET;
            case "gg" -> Kind.GG;
            case "vortex" -> Kind.VORTEX;
            default -> null;
        };
    }

    /** The bundled sound this fires as, keyed to the kind's own name. */
    public static String sound(Kind kind) {
        // Builds the key from the constant's name lower-cased with Locale.ROOT, so it matches the
        // ids accepted by kind and does not change with the user's default locale; VOXELBREAK
        // gives the suffix voxelbreak.
        return "velo-client:killfx." + kind.name().toLowerCase(Locale.ROOT);
    }

    /** Default primary/accent colour (0xRRGGBB) for a kill fx kind. */
    public static int[] defaults(Kind kill) {
        // Returns a fresh two-entry array on every call, so a caller may change it freely; index 0
        // is the primary and index 1 the accent.
        return switch (kill) {
            case SHATTER -> new int[]{0xE6F7FF, 0x5CC8FF};
            case ORBITAL -> new int[]{0xF0FBFF, 0xFF4D3D};
            case BLACKHOLE -> new int[]{0xE2B8FF, 0x7A2BFF};
            case PHOENIX -> new int[]{0xFFE17A, 0xFF4A1C};
            case REAPER -> new int[]{0xC8FFEA, 0x1FCF8A};
            case GLITCH -> new int[]{0x3FF0FF, 0xFF3FD8};
            case SUPERNOVA -> new int[]{0xFFF4D6, 0xFF7A3D};
            case FROSTBITE -> new int[]{0xF0FAFF, 0x5CB8FF};
            case METEOR -> new int[]{0xFFD27A, 0xFF4A1C};
            case TORNADO -> new int[]{0xE4F2FF, 0x8FA8C8};
            case GRAVE -> new int[]{0xD8DCE6, 0x8C7CFF};
            case THUNDER -> new int[]{0xF4F8FF, 0x6F8CFF};
            case SHADOW -> new int[]{0x2A1638, 0xFF2A4A};
            case KATANA -> new int[]{0xFFFFFF, 0xFF7FB3};
            case JACKPOT -> new int[]{0xFFF1A8, 0xFFB52E};
            case VOXELBREAK -> new int[]{0xDFFFF4, 0x25C7A0};
            case LINECLEAR -> new int[]{0x35D6F2, 0xA85CF0};
            case CUBEROCKET -> new int[]{0xFFE86B, 0xFF4FA0};
            case GG -> new int[]{0xFFF27A, 0xFFA21F};
            case VORTEX -> new int[]{0xD7B8FF, 0x6A35E8};
        };
    }

    /**
     * Resolves palette position 0.7 with zero offset and zero time, so the result does not
     * animate, unlike Burst.color, which passes the burst's clock.
     */
    public static int accent(Kind kill, AuraEffects.Settings s) {
        return AuraEffects.color(defaults(kill), s, 0.7F, 0F, 0F);
    }

    /** Seconds the effect plays out for. */
    public static float duration(Kind kill) {
        // Burst.done reads this. An effect counts as finished once its clock passes this length
        // with no particles left, or 0.6 s later regardless. For SHATTER that is 2.2 s once
        // particles are gone, or 2.8 s at the latest.
        return switch (kill) {
            case BLACKHOLE, GG -> 2.4F;
            case PHOENIX, REAPER, SUPERNOVA, TORNADO, GRAVE -> 2.6F;
            case LINECLEAR, VORTEX -> 2.3F;
            case CUBEROCKET -> 2.1F;
            default -> 2.2F;
        };
    }

    /** Camera framing for menu thumbnails: {@code {zoomMultiplier, headroom}}. */
    public static float[] previewFraming(Kind kill) {
        // The first entry scales zoom and the second headroom. PHOENIX, whose bird climbs above 4
        // units, gets the largest zoom; unlisted kinds share {1.6, 1.0}.
        return switch (kill) {
            case PHOENIX -> new float[]{2.7F, 1.55F};
            case SUPERNOVA, TORNADO -> new float[]{1.6F, 1.3F};
            case GRAVE, JACKPOT -> new float[]{1.4F, 1.0F};
            case VOXELBREAK, LINECLEAR, GG, VORTEX -> new float[]{1.2F, 1.0F};
            case CUBEROCKET -> new float[]{1.90F, 1.30F};
            default -> new float[]{1.6F, 1.0F};
        };
    }

    /** Brightness multiplier for the kind's highlights. */
    public static float highlight(Kind kill) {
        // Unlisted kinds return 1.0. Values below 1 dim the highlights, and PHOENIX and GRAVE
        // raise them.
        return switch (kill) {
            case SHATTER, KATANA -> 0.25F;
            case ORBITAL -> 0.55F;
            case PHOENIX -> 1.6F;
            case REAPER -> 0.6F;
            case SUPERNOVA, METEOR -> 0.65F;
            case GRAVE -> 1.2F;
            case THUNDER -> 0.12F;
            case VOXELBREAK -> 0.45F;
            case LINECLEAR -> 0.68F;
            case CUBEROCKET, VORTEX -> 0.95F;
            case GG -> 0.9F;
            default -> 1.0F;
        };
    }

    // --- small helpers shared by the authoring below -----------------------

    private static float sin(float v) { return (float) Math.sin(v); }
    private static float cos(float v) { return (float) Math.cos(v); }
    private static float clamp01(float v) { return Math.max(0.0F, Math.min(1.0F, v)); }
    /**
     * Smoothstep on a clamped input, flat at both ends. For example, t = 0.25 gives 0.0625 * 2.5 =
     * 0.15625, and t = 0.5 gives 0.5.
     */
    private static float ease(float t) { t = clamp01(t); return t * t * (3.0F - 2.0F * t); }
    /**
     * Cubic ease-out: fast start, flat finish. For example, t = 0.5 gives 1 - 0.125 = 0.875.
     * Negative inputs clamp to 0, which many callers rely on to hold still before a start time.
     */
    private static float easeOut(float t) { t = clamp01(t); float i = 1.0F - t; return 1.0F - i * i * i; }

    /** Zero before {@code from}, then falls from 1 to 0 across {@code span} seconds. */
    private static float fadeAfter(float t, float from, float span) {
        // For example, t = 1.0, from = 0.7 and span = 1.2 give 1 - 0.3 / 1.2 = 0.75; from t = 1.9
        // on it stays 0.
        return t < from ? 0F : clamp01(1F - (t - from) / span);
    }

    /**
     * One stateful burst. Build with {@link #Burst(Kind, long)}, then each frame
     * {@code update(dt, settings)} followed by {@code draw(settings, out)}.
     */
    public static final class Burst {
        /**
         * Chooses both the timeline branch and the draw template; it is fixed for the burst's
         * life.
         */
        private final Kind kind;
        /**
         * Kept to reseed the per-frame Random instances in the draw methods, so template patterns
         * repeat identically each frame and never advance the spawn stream.
         */
        private final long seed;
        /**
         * Spawn-time randomness only. Every rnd call and every Particle.seed draws from it, so the
         * particle stream depends on the seed and on which spawn steps each frame crosses.
         */
        private final java.util.Random random;
        /**
         * Live particles, capped at 600 by add; update removes expired ones.
         */
        private final List<Particle> particles = new ArrayList<>();
        /**
         * Seconds since the first update. It only grows, because update ignores non-positive
         * steps.
         */
        private float time;
        /**
         * Clock value at the start of the latest update. at and the rate-step counts compare it
         * with time to find what the last step crossed.
         */
        private float before;
        /**
         * Stays false until the first update's timeline has run, which lets at fire zero marks
         * exactly once.
         */
        private boolean started;

        /** Unit facing direction in the horizontal plane; defaults to {@code +z}. */
        private float faceX = 0F;

        /**
         * Together with faceX this is a unit vector. facing replaces both only when the given
         * direction has length, so they stay normalised.
         */
        private float faceZ = 1F;

        /**
         * The seed fixes both the spawn stream and the draw-time patterns. time starts at zero,
         * and nothing spawns until update is called.
         */
        public Burst(Kind kind, long seed) {
            this.kind = kind;
            this.seed = seed;
            this.random = new java.util.Random(seed);
        }

        public Kind kind() { return kind; }

        /* --------------------------------------------------------------- */

        /** Sets the horizontal direction the face-relative parts of the effect point to. */
        public Burst facing(double dx, double dz) {
            // Normalises the horizontal direction, so (3, 4) becomes (0.6, 0.8). A direction
            // shorter than 1e-4 is ignored and the previous facing kept, so a zero vector never
            // produces NaN. Returns this for chaining after construction.
            double length = Math.sqrt(dx * dx + dz * dz);
            if (length > 1.0E-4D) {
                this.faceX = (float) (dx / length);
                this.faceZ = (float) (dz / length);
            }
            return this;
        }

        /** A textured card about a centre, facing along the facing direction. */
        private void card(AuraEffects.Out out, float x, float y, float z, float width,
                float height, float spin, int cell, int rgb, float alpha) {
            // Same as the full overload with flip false.
            card(out, x, y, z, width, height, spin, cell, rgb, alpha, false);
        }

        /**
         * A textured card about a centre, facing along the facing direction and
         * turned in its own plane by {@code spin}; {@code flip} mirrors it.
         */
        private void card(AuraEffects.Out out, float x, float y, float z, float width,
                float height, float spin, int cell, int rgb, float alpha, boolean flip) {
            // Right axis: horizontal and perpendicular to the facing.
            float rx = faceZ * (flip ? -1F : 1F), rz = -faceX * (flip ? -1F : 1F);
            // The right axis is the facing turned a quarter turn about vertical, so default facing
            // (0, 1) gives right (1, 0). spin turns the width axis u and the height axis v
            // together in the plane of right and up. Spin 0 gives u along right and v straight up;
            // spin π turns the card upside down.
            float front = cos(spin), side = sin(spin);
            float ux = rx * front * width / 2F, uy = side * width / 2F, uz = rz * front * width / 2F;
            float vx = -rx * side * height / 2F, vy = front * height / 2F, vz = -rz * side * height / 2F;
            // Corners run top-left, bottom-left, bottom-right, top-right relative to u and v.
            out.quad(new float[]{
                    x - ux + vx, y - uy + vy, z - uz + vz,
                    x - ux - vx, y - uy - vy, z - uz - vz,
                    x + ux - vx, y + uy - vy, z + uz - vz,
                    x + ux + vx, y + uy + vy, z + uz + vz
            }, cell, rgb, alpha);
        }

        /** Seconds this effect has been running. */
        public float time() { return time; }

        /** True once the effect and every particle it raised have finished. */
        public boolean done() { return time > duration(kind) + 0.6F || (time > duration(kind) && particles.isEmpty()); }

        /**
         * Uniform float in [min, max). Every call advances the shared spawn stream, so adding or
         * removing a call changes all later particles for the same seed.
         */
        private float rnd(float min, float max) {
            return min + random.nextFloat() * (max - min);
        }

        /**
         * True in the frame whose step crossed the mark, i.e. before < mark <= time; marks crossed
         * together in one large step all fire in that frame. A zero mark can never satisfy before
         * < 0, so the second clause fires it in the first update instead: before and time start at
         * 0, and started is still false while timeline runs. For example, a first step of 0.5 s
         * fires marks 0 and 0.38 together.
         */
        private boolean at(float mark) {
            return before < mark && time >= mark
                    // Also fire marks of zero on the first frame.
                    || (mark == 0F && before == 0F && time > 0F && !started);
        }

        /**
         * The seed draw happens before the cap check, so the spawn stream advances the same way
         * when the list is full. Past 600 live particles the new one is returned for the caller to
         * configure but is never stored, so it does not appear.
         */
        private Particle add(float x, float y, float z, float life, float size, int role) {
            Particle p = new Particle();
            p.x = x; p.y = y; p.z = z; p.life = life; p.size = size;
            p.role = role; p.seed = random.nextFloat();
            if (particles.size() < 600) particles.add(p);
            return p;
        }

        /**
         * Palette lookup for this kind with the burst's own clock as the time argument, so colours
         * can animate; p and offset pass through unchanged.
         */
        private int color(AuraEffects.Settings s, float p, float offset) {
            return AuraEffects.color(defaults(kind), s, p, offset, time);
        }

        /* --------------------------------------------------------------- */

        /** Advances the effect by {@code dt} seconds and steps its particles. */
        public void update(float dt, AuraEffects.Settings s) {
            // Zero or negative steps change nothing, which keeps time strictly increasing and
            // stops at from firing a mark twice.
            if (dt <= 0F) return;
            // before must be captured before time advances, and timeline must run after both, so
            // the crossing checks see exactly this frame's step.
            this.before = time;
            this.time += dt;
            timeline(s);
            // Set only after timeline, so the first-frame clause of at still holds during the
            // first call.
            this.started = true;

            // Walks backwards so that removing index i does not skip the next particle. Particles
            // spawned by timeline this frame are aged and moved by the same dt.
            for (int i = particles.size() - 1; i >= 0; i--) {
                Particle p = particles.get(i);
                p.age += dt;
                // Expired particles are dropped before moving. An INFALL particle that reached the
                // core has age set to life and leaves here on the next update.
                if (p.age >= p.life) { particles.remove(i); continue; }
                move(p, dt);
            }
        }

        private void move(Particle p, float dt) {
            // VOXEL particles use their own integrator and return early, so drag, bounce and the
            // shared rotation step never touch them.
            if (p.role == VOXEL) {
                // Held still until its hold time, then in free fall until it lands.
                if (p.age < p.hold) return;
                p.vy -= p.gravity * dt;
                p.x += p.vx * dt; p.y += p.vy * dt; p.z += p.vz * dt;
                // The floor height is p.size, the same value drawParticle passes as the cube's hx,
                // hy and hz. Only downward motion is caught, so a cube moving upward from below
                // that height keeps rising.
                if (p.y <= p.size && p.vy < 0F) {
                    p.y = p.size; // sit on the floor
                    // Impacts slower than 1.4 units/s settle and faster ones rebound. For example,
                    // landing at vy = -3 rebounds at 1.26 with slide and spin halved, and a later
                    // landing at -1 stops.
                    if (p.vy > -1.4F) {
                        // Soft enough to settle: kill the slide and turn the tumble
                        // toward the nearest quarter turn.
                        p.vy = 0F;
                        // Frame-rate-dependent damping factor 1 - 9·dt, floored at 0. At 60 fps
                        // each resting frame keeps 85% of the slide and spin.
                        float drop = Math.max(0F, 1F - 9F * dt);
                        p.vx *= drop; p.vz *= drop; p.spin *= drop;
                        // Pulls the tilt toward the nearest multiple of π/2 so settled cubes lie
                        // flat. For example, tilt 1.2 rad rounds 0.764 to 1, giving target 1.5708,
                        // and each frame closes min(1, 14·dt) of the gap.
                        float face = Math.round(p.tilt / 1.5707964F) * 1.5707964F;
                        p.tilt += (face - p.tilt) * Math.min(1F, 14F * dt);
                    } else {
                        p.vy = -p.vy * 0.42F; p.vx *= 0.5F; p.vz *= 0.5F; p.spin *= 0.5F;
                    }
                } else {
                    // Tumble advances only in the air; on the floor the settle branch owns tilt.
                    p.tilt += p.spin * 0.8F * dt;
                }
                // Yaw keeps turning at the current, possibly damped, spin rate whether the cube is
                // airborne or resting.
                p.rot += p.spin * dt;
                return;
            } else if (p.role == INFALL) {
                // Infall: pull inward toward the centre, with a little swirl.
                float tx = -p.x, ty = 1F - p.y, tz = -p.z;
                // Vector to the core at (0, 1, 0). The distance is floored at 0.05 so the
                // divisions below stay finite.
                float d = Math.max(0.05F, (float) Math.sqrt(tx * tx + ty * ty + tz * tz));
                // Within 0.12 of the core the particle is marked spent, and update removes it on
                // its next pass.
                if (d < 0.12F) { p.age = p.life; return; }
                float gravity = kind == Kind.SUPERNOVA ? 9F : 5F;
                // The pull rises as the particle nears: 5 / (0.3 + d) for most kinds, 9 / (0.3 +
                // d) for SUPERNOVA. For example, d = 2 gives 5 / 2.3 ≈ 2.17 units/s² toward the
                // core.
                float pull = gravity / (0.3F + d);
                // The second terms add a fixed 2.5 units/s² along the horizontal tangent (-tz, tx)
                // / d, so particles curve round the core as they fall in.
                p.vx += (tx / d * pull - tz / d * 2.5F) * dt;
                p.vy += (ty / d * pull) * dt;
                p.vz += (tz / d * pull + tx / d * 2.5F) * dt;
                // Damps velocity by 1.2 per second. INFALL then falls through to the shared
                // integrator, where its unset gravity and drag are zero, so only position
                // integration follows.
                p.vx *= 1F - 1.2F * dt; p.vy *= 1F - 1.2F * dt; p.vz *= 1F - 1.2F * dt;
            }
            // Rotates the position about the vertical axis by 2.2 rad per second, then falls
            // through. The wisp's upward vy still lifts it, and its gravity stays zero.
            if (p.role == WISP) {
                // Wisps orbit the figure.
                float a = 2.2F * dt;
                float nx = p.x * cos(a) - p.z * sin(a), nz = p.x * sin(a) + p.z * cos(a);
                p.x = nx; p.z = nz;
            }
            if (p.role == SPIRAL) {
                // Orbiting debris path, then streaks off outward at the end.
                float r = (float) Math.sqrt(p.x * p.x + p.z * p.z);
                float a = (float) Math.atan2(p.z, p.x) + 7F * dt;
                // The target radius widens with height: 0.25 at the ground and 0.65 at y = 1.
                // After 1.9 s the target grows by 4 per second, so debris flings outward as the
                // funnel opens.
                float want = 0.25F + 0.4F * p.y;
                if (time > 1.9F) want += (time - 1.9F) * 4F;
                // Closes min(1, 3·dt) of the radial gap each frame while the angle advances 7
                // rad/s, so debris spirals instead of jumping to the target.
                r += (want - r) * Math.min(1F, 3F * dt);
                p.x = r * cos(a); p.z = r * sin(a);
                p.y += p.vy * dt;
                p.rot += p.spin * dt;
                // Skips gravity, drag and bounce, so only the constant vy lifts the debris.
                return;
            }
            // Flutter adds small sinusoidal horizontal accelerations, phased by seed so petals do
            // not move in step. The first 0.6 s keep the burst's launch motion untouched.
            if (p.role == PETAL_BIT && p.age > 0.6F) {
                // Petals flutter once they are falling.
                p.vx += sin(p.age * 2.3F + p.seed * 20F) * 0.6F * dt;
                p.vz += cos(p.age * 1.9F + p.seed * 13F) * 0.6F * dt;
            }
            // Assigns rather than adds horizontal velocity, so sway is a bounded ±0.25 units/s
            // oscillation and any launch speed on x and z is discarded. vy still integrates
            // normally.
            if (p.role == SNOW || p.role == FEATHER_BIT) {
                // Snow and feathers sway.
                p.vx = sin(p.age * 2.1F + p.seed * 20F) * 0.25F;
                p.vz = cos(p.age * 1.7F + p.seed * 13F) * 0.25F;
            }
            // For pixel bits, spin holds the hang delay set in timeline, so nothing below runs
            // until the age passes it.
            if (p.role == PIXEL_BIT && p.age < p.spin) return; // hangs, then drops

            // Shared integrator: gravity on vy, then linear drag, then position. A particle that
            // never sets gravity keeps its vertical speed.
            p.vy -= p.gravity * dt;
            // For example, drag 1.4 at dt = 0.05 keeps 93% of the velocity per frame. The floor at
            // zero stops a long frame from reversing motion.
            if (p.drag > 0F) { float k = Math.max(0F, 1F - p.drag * dt); p.vx *= k; p.vy *= k; p.vz *= k; }
            p.x += p.vx * dt; p.y += p.vy * dt; p.z += p.vz * dt;
            // The ground sits at y = 0.02 and applies only while falling. It bounces with
            // restitution 0.35, keeps 60% of horizontal speed and halves spin. For example, an
            // impact at -4 bounces up at 1.4.
            if (p.bounce && p.y < 0.02F && p.vy < 0F) {
                p.y = 0.02F; p.vy = -p.vy * 0.35F; p.vx *= 0.6F; p.vz *= 0.6F; p.spin *= 0.5F;
            }
            // Only these roles store a rotation. Airborne rocks add 6 rad/s of tumble on top of
            // their spin.
            if (p.role == SHARD_BIT || p.role == FEATHER_BIT || p.role == ROCK || p.role == PETAL_BIT) {
                p.rot += p.spin * dt + (p.role == ROCK && p.y > 0.05F ? 6F * dt : 0F);
            }
        }

        /**
         * Phoenix beats. The column and rebirth burst peak at PHOENIX_RISE, and the bird breaks
         * apart at PHOENIX_GONE. timeline and drawPhoenix share these so spawns line up with the
         * drawing.
         */
        private static final float PHOENIX_RISE = 0.45F, PHOENIX_GONE = 2.25F;
        /**
         * Impact time shared by meteorAt, the METEOR timeline and drawMeteor.
         */
        private static final float METEOR_HIT = 0.5F;

        /**
         * Bird centre at time t: a small x and z wobble, and a height that holds at 1.3 until
         * PHOENIX_RISE (easeOut clamps negative input to 0), then climbs 3.4 over 1.8 s. For
         * example, t = 1.35 gives easeOut(0.5) = 0.875 and a height of about 4.28.
         */
        private static float[] phoenixAt(float t) {
            float rise = easeOut((t - PHOENIX_RISE) / 1.8F);
            return new float[] { 0.12F * sin(t * 2.5F), 1.3F + rise * 3.4F, 0.12F * cos(t * 2.1F) };
        }

        /** One wing of the bird: a quad from the root along {@code w}, spanning {@code h}. */
        private void phoenixWing(AuraEffects.Out out, float[] root, float[] w, float[] h,
                float span, float len, int rgb, float alpha) {
            // Wing-tip offset. The far edge is the root edge moved 2·span along the wing direction
            // w.
            float tx = w[0] * span * 2F, ty = w[1] * span * 2F, tz = w[2] * span * 2F;

            // The root edge runs from 0.65·len above the root to 1.35·len below it along h, so
            // most of the wing hangs below its spar.
            float ax = root[0] + h[0] * 0.65F * len, ay = root[1] + h[1] * 0.65F * len, az = root[2] + h[2] * 0.65F * len;
            float bx = root[0] - h[0] * 1.35F * len, by = root[1] - h[1] * 1.35F * len, bz = root[2] - h[2] * 1.35F * len;
            out.quad(new float[]{
                    ax, ay, az, bx, by, bz, bx + tx, by + ty, bz + tz, ax + tx, ay + ty, az + tz
            }, AuraEffects.cell(26), rgb, alpha);
        }

        /**
         * Draws layers purely from time. Ground fire and the rising column come first; from
         * PHOENIX_RISE on, the bird's wings, tail, body and head are drawn round phoenixAt(time).
         */
        private void drawPhoenix(AuraEffects.Settings s, AuraEffects.Out out) {
            int hot = AuraEffects.mix(color(s, 0F, 0F), 0xFFFFFF, 0.35F);

            // --- the fire on the ground and the rising column ---------------
            ring(out, 0.05F, 0F, 0.6F, 0.2F, 2.6F, color(s, 0.6F, 0F), 0.9F);
            float ground = time < 0.15F ? time / 0.15F : time < 0.7F ? 1F : fadeAfter(time, 0.7F, 1.2F);
            for (int i = 0; i < 16; i++) {
                float a = i * TAU / 16F;
                // Each of the 16 ground flames flickers at 14 rad/s on its own phase i·2, scaled
                // by the ground envelope.
                float flick = (0.2F + 0.09F * sin(time * 14F + i * 2)) * ground;
                out.sprite(0.75F * cos(a), flick * 0.8F, 0.75F * sin(a), flick,
                        color(s, 0.3F + 0.4F * (i % 3 / 2F), i / 16F), 0.9F * ground, 522);
            }
            out.sprite(0, 0.03F, 0, 1.8F, color(s, 0.8F, 0F), 0.45F * ground, 2);

            // The column envelope eases in to 1 at PHOENIX_RISE, then fades over 0.35 s. Its
            // height follows the same ease while growing and stays 2.8 afterwards.
            float column = time < PHOENIX_RISE
                    ? easeOut(time / PHOENIX_RISE)
                    : fadeAfter(time, PHOENIX_RISE, 0.35F);
            if (column > 0F) {
                float height = 2.8F * (time < PHOENIX_RISE ? column : 1F);
                for (int i = 0; i < 34; i++) {
                    // Sprites climb a helix with 11 radians of twist over the height, spinning at
                    // 9 rad/s. The radius narrows from 0.5 at the base to 0.275 at the top.
                    float f = i / 34F, a = f * 11F + time * 9F, r = 0.5F * (1F - f * 0.45F);
                    float flick = 0.85F + 0.15F * sin(time * 25F + i * 3);
                    out.sprite(r * cos(a), f * height, r * sin(a), 0.32F * (1F - f * 0.4F) * flick,
                            color(s, 0.2F + 0.6F * f, f), 0.9F * column, 522);
                }
                out.beam(0, 0, 0, 0, height, 0, 1.4F, color(s, 0.5F, 0F), 0.35F * column);
                out.beam(0, 0, 0, 0, height * 0.9F, 0, 0.45F, hot, 0.8F * column);
            }
            // The flash peaks exactly when the column reaches full height.
            flash(out, 1.4F, PHOENIX_RISE, 0.35F, 3F, hot, 1F);

            // --- the bird -------------------------------------------------
            if (time < PHOENIX_RISE) return;
            // Bird alpha ramps in over 1/8 s after PHOENIX_RISE and drops to zero within 0.12 s
            // after PHOENIX_GONE, where timeline throws the break-apart sparks.
            float alpha = time < PHOENIX_GONE ? clamp01((time - PHOENIX_RISE) * 8F) : fadeAfter(time, PHOENIX_GONE, 0.12F);
            if (alpha <= 0F) return;
            float[] b = phoenixAt(time);

            // The bird yaws slowly at 0.9 rad/s. (nx, nz) is the horizontal axis both wings extend
            // along and the tail strands spread along.
            float yaw = time * 0.9F, nx = cos(yaw), nz = sin(yaw);
            out.sprite(b[0], b[1], b[2], 2.4F, color(s, 0.7F, 0F), 0.3F * alpha, 0);

            // The wings beat, the downstroke reaching further than the upstroke.
            float beat = time * 8.5F;
            // Wing elevation in radians: sin(beat) is scaled by 0.8 on the upstroke and 1.1 on the
            // downstroke, so dip ranges from about -0.41 to 0.73 around 0.25. It never reaches
            // ±π/2, so the wing direction is never vertical.
            float dip = 0.25F + 0.6F * sin(beat) * (sin(beat) > 0F ? 0.8F : 1.1F);

            float span = 1.25F, wing = 0.75F;
            float[] breast = {b[0], b[1] + 0.15F, b[2]};
            for (int side = -1; side <= 1; side += 2) {
                // Unit vector along the wing for this side; (nx, nz) is unit, so the length is
                // cos² + sin² = 1.
                float[] w = {nx * side * cos(dip), sin(dip), nz * side * cos(dip)};
                // Unit vector perpendicular to the wing, leaning up.
                float dot = w[1];
                // Gram-Schmidt: world up minus its component along w gives a vector perpendicular
                // to the wing. Because dip stays well short of vertical, hl is never zero.
                float[] h = {-w[0] * dot, 1F - w[1] * dot, -w[2] * dot};
                float hl = (float) Math.sqrt(h[0] * h[0] + h[1] * h[1] + h[2] * h[2]);
                h[0] /= hl; h[1] /= hl; h[2] /= hl;

                // Three passes of the same quad: a larger faint halo, the main wing, then a
                // smaller bright core.
                phoenixWing(out, breast, w, h, span * 1.08F, wing * 1.12F, color(s, 0.85F, 0F), 0.35F * alpha);
                phoenixWing(out, breast, w, h, span, wing, color(s, 0.4F, 0F), 0.95F * alpha);
                phoenixWing(out, breast, w, h, span * 0.9F, wing * 0.85F, hot, 0.35F * alpha);

                // Flickering flames along the wing.
                for (int k = 2; k <= 7; k++) {
                    // Flames sit at 2/7 to 7/7 of the way along the wing (scaled by 0.92) and are
                    // lifted 0.18·wing along h.
                    float f = k / 7F;
                    float px = breast[0] + w[0] * span * 2F * f * 0.92F + h[0] * 0.18F * wing;
                    float py = breast[1] + w[1] * span * 2F * f * 0.92F + h[1] * 0.18F * wing;
                    float pz = breast[2] + w[2] * span * 2F * f * 0.92F + h[2] * 0.18F * wing;
                    float flick = 0.8F + 0.2F * sin(time * 22F + k * 3 + side);
                    out.sprite(px, py + 0.06F, pz, (0.14F - 0.05F * f) * flick,
                            color(s, 0.15F + 0.4F * f, 0F), 0.75F * alpha, 522);
                }
            }

            // --- the tail fans out behind --------------------------------
            for (int strand = -1; strand <= 1; strand++) {
                // Three strands (left, centre, right) start 0.35 below the bird and drop 0.16 per
                // step. Each fans sideways by 0.07 per step times its strand index and sways on
                // its own phase.
                float[] prev = {b[0], b[1] - 0.35F, b[2]};
                for (int k = 1; k <= 10; k++) {
                    float f = k / 10F;
                    float spread = strand * 0.07F * k;
                    float sway = 0.05F * k * sin(time * 4F + k * 0.45F + strand * 1.3F);
                    float[] nxt = {b[0] + nx * (spread + sway), b[1] - 0.35F - k * 0.16F, b[2] + nz * (spread + sway)};
                    out.beam(prev[0], prev[1], prev[2], nxt[0], nxt[1], nxt[2],
                            0.55F * (1F - f * 0.5F), color(s, 0.55F + 0.35F * f, 0F), 0.22F * alpha);
                    out.beam(prev[0], prev[1], prev[2], nxt[0], nxt[1], nxt[2],
                            0.20F * (1F - f * 0.55F), AuraEffects.mix(color(s, 0.25F + 0.5F * f, 0F), 0xFFFFFF, 0.25F), 0.8F * alpha);
                    // Every third joint gets a flame sprite.
                    if (k % 3 == 0) {
                        out.sprite(nxt[0], nxt[1], nxt[2], 0.14F, color(s, 0.3F + 0.4F * f, 0F), 0.7F * alpha, 522);
                    }
                    prev = nxt;
                }
                // A plume at the end of each strand.
                card(out, prev[0], prev[1] - 0.22F, prev[2], 0.26F, 0.5F, 3.1415927F + strand * 0.25F,
                        AuraEffects.cell(7), color(s, 0.5F, 0F), 0.95F * alpha);
                out.sprite(prev[0], prev[1] - 0.32F, prev[2], 0.1F, hot, 0.9F * alpha, 0);
            }

            // --- the body ---------------------------------------------------
            for (int k = 0; k < 5; k++) {
                // Five overlapping sprites run from 0.30 above to 0.45 below the centre, shrinking
                // from 0.5 to 0.3.
                float f = k / 4F;
                out.sprite(b[0], b[1] + 0.30F - f * 0.75F, b[2], 0.5F - 0.2F * f,
                        color(s, 0.2F + 0.3F * f, 0F), 0.75F * alpha, 0);
            }
            out.beam(b[0], b[1] - 0.45F, b[2], b[0], b[1] + 0.35F, b[2], 0.3F, color(s, 0.25F, 0F), 0.8F * alpha);
            out.beam(b[0], b[1] - 0.4F, b[2], b[0], b[1] + 0.32F, b[2], 0.14F, hot, alpha);

            // Head with beak and eyes.
            float hy = b[1] + 0.62F;
            // The head sits 0.62 above the body centre. Its card uses spin 0, so it always stands
            // upright.
            out.sprite(b[0], hy, b[2], 0.45F, color(s, 0.3F, 0F), 0.45F * alpha, 0);
            card(out, b[0], hy + 0.05F, b[2], 0.32F, 0.42F, 0, AuraEffects.cell(10),
                    AuraEffects.mix(color(s, 0.1F, 0F), 0xFFFFFF, 0.3F), alpha);
            for (int side = -1; side <= 1; side += 2) {
                // The eyes sit 0.12 ahead along the facing and 0.06 to each side along the right
                // axis (faceZ, -faceX).
                out.sprite(b[0] + faceZ * side * 0.06F + faceX * 0.12F,
                        hy, b[2] - faceX * side * 0.06F + faceZ * 0.12F, 0.035F,
                        0xFFFFFF, alpha, 11);
            }

            // Three crest plumes trailing back from the head.
            for (int k = 0; k < 3; k++) {
                // Plumes trail back against the facing, each higher and longer than the last, and
                // wave sideways along the right axis.
                float lift = 0.18F + 0.1F * k, trail = 0.3F + 0.08F * k;
                float wave = 0.05F * sin(time * 9F + k);
                float[] tip = {b[0] - faceX * trail + wave * faceZ, hy + lift, b[2] - faceZ * trail - wave * faceX};
                out.beam(b[0], hy + 0.1F, b[2], tip[0], tip[1], tip[2],
                        0.07F - 0.015F * k, color(s, 0.3F + 0.2F * k, 0F), 0.85F * alpha);
                out.sprite(tip[0], tip[1], tip[2], 0.08F, color(s, 0.4F + 0.2F * k, 0F), 0.8F * alpha, 522);
            }
        }

        /** A point along chain {@code chain}, from its ground anchor ({@code f = 0}) to the soul ({@code f = 1}). */
        private static float[] chainPoint(int chain, float f, float t) {
            // The anchors lie 1.1 from the axis on opposite sides, at angles 0.6 and 0.6 + π. For
            // example, chain 0 anchors at about (0.91, 0.02, 0.62).
            float a = chain == 0 ? 0.6F : 3.741593F;
            float[] soul = soulAt(t);
            float gx = 1.1F * cos(a), gz = 1.1F * sin(a);
            float mx = gx + (soul[0] - gx) * f;
            // A straight line from anchor to soul, sagging by up to 0.25 at the midpoint through
            // sin(π·f); the ends have no sag.
            float my = 0.02F + (soul[1] - 0.02F) * f - 0.25F * sin(3.1415927F * f);
            return new float[] { mx, my, gz + (soul[2] - gz) * f };
        }

        /**
         * The soul holds at height 1 until 0.25 s, eases up 0.5 by 0.95 s, then rises a further
         * 2.6 over 1.5 s. Both pieces give height 1.5 at 0.95 s, so nothing jumps when the chains
         * break. x sways by 0.12 at 5 rad/s, and z stays 0.
         */
        private static float[] soulAt(float t) {
            float rising = t < 0.95F ? ease((t - 0.25F) / 0.7F) * 0.5F
                    : 0.5F + easeOut((t - 0.95F) / 1.5F) * 2.6F;
            return new float[] { 0.12F * sin(t * 5F), 1F + Math.max(0F, rising), 0F };
        }

        private void drawReaper(AuraEffects.Settings s, AuraEffects.Out out) {
            // dark and pale are palette positions 0 and 1; the sweeps and soul are built from
            // them.
            int dark = color(s, 0F, 0F);
            int pale = color(s, 1F, 0F);

            // --- the scythe sweeps ----------------------------------------
            for (int dir = 0; dir < 2; dir++) {
                // Two sweeps, the second starting 0.13 s later and swinging the other way. Each
                // lasts 0.3 s, eases its angle across 2.6 rad and fades linearly.
                float start = dir * 0.13F;
                float f = (time - start) / 0.30F;
                if (f < 0F || f > 1F) continue;
                float sweep = dir == 0 ? -1.4F + 2.6F * easeOut(f) : 1.4F - 2.6F * easeOut(f);
                // Two arcs, the second slightly larger and dimmer.
                out.sprite(0, 1F, 0, 1.75F, AuraEffects.mix(dark, 0xFFFFFF, 0.4F), (1F - f) * 1.0F,
                        532, sweep);
                out.sprite(0, 1F, 0, 1.95F, pale, (1F - f) * 0.6F, 532, sweep - 0.1F);
            }
            flash(out, 1F, 0.05F, 0.3F, 1.6F, pale, 0.8F);

            // --- the pool it rises from ----------------------------------
            float wake = clamp01(time * 4F) * (time > 1.6F ? fadeAfter(time, 1.6F, 1F) : 1F);
            out.sprite(0, 0.04F, 0, 1.6216216F, pale, 0.8F * wake, 261);
            out.sprite(0, 0.045F, 0, 1.0135134F, dark, 0.6F * wake, 261);
            out.sprite(0, 0.035F, 0, 1.4F, AuraEffects.mix(pale, 0x0A1A12, 0.4F), 0.7F * wake,
                    279, time * 0.3F);
            out.sprite(0, 0.03F, 0, 1.6F, pale, 0.3F * wake, 2);

            // Before 0.25 s only the sweeps and pool draw; the soul and chains start here.
            if (time < 0.25F) return;
            float[] soul = soulAt(time);
            // Soul alpha ramps in over 0.25 s and fades over 0.5 s after 2.1 s.
            float rise = time < 2.1F ? clamp01((time - 0.25F) * 4F) : fadeAfter(time, 2.1F, 0.5F);

            // --- the chains, from the ground to the soul -----------------
            if (time < 0.95F) {
                // Chains are drawn only until 0.95 s. At that moment timeline replaces them with
                // falling CHAIN particles.
                for (int chain = 0; chain < 2; chain++) {
                    for (int link = 0; link < 7; link++) {
                        // Links are drawn at link centres, (link + 0.5) / 7. The dropped particles
                        // start at link / 7, half a link nearer the anchor.
                        float[] p = chainPoint(chain, (link + 0.5F) / 7F, time);
                        out.sprite(p[0], p[1], p[2], 0.06F, AuraEffects.mix(pale, 0xFFFFFF, 0.2F), 0.9F,
                                517, chain * 0.5F + link * 0.4F);
                    }
                }
            }

            // --- the soul and its fading trail ---------------------------
            for (int k = 1; k <= 6; k++) {
                // Six echoes are sampled 0.05 s apart along the soul's past path, fading and
                // growing with age.
                float[] p = soulAt(time - k * 0.05F);
                float f = 1F - k / 7F;
                out.sprite(p[0], p[1] - 0.15F, p[2], 0.25F + k * 0.04F, pale, 0.25F * rise * f,
                        6, k + time);
            }
            out.sprite(soul[0], soul[1], soul[2], 0.85F, pale, 0.35F * rise, 0);
            out.sprite(soul[0], soul[1], soul[2], 0.55F, AuraEffects.mix(dark, 0xFFFFFF, 0.3F), 0.95F * rise,
                    533, 0.15F * sin(time * 4F));
        }

        /**
         * Line-clear timing: piece p lands at LINE_LAND + p·LINE_GAP, and row r clears at
         * LINE_CLEAR + r·LINE_STEP (0.94, 1.20 and 1.46 s).
         */
        private static final float LINE_GAP = 0.20F, LINE_CLEAR = 0.94F, LINE_STEP = 0.26F;

        /**
         * Glitch template only; the pixel body and the binary rain are particles spawned by
         * timeline.
         */
        private void drawGlitch(AuraEffects.Settings s, AuraEffects.Out out) {
            int cyan = color(s, 0F, 0F);
            int magenta = color(s, 1F, 0F);

            // --- impact: one hard white frame ----------------------------
            flash(out, 1F, 0F, 0.12F, 1.4F, 0xFFFFFF, 0.8F);

            // --- tear bars -------------------------------------------------
            // Horizontal tear-bars, re-seeded sixteen times a second so they
            // jump around like a tearing signal rather than moving smoothly.
            java.util.Random bars = new java.util.Random(seed * 31L + (long) (time * 16F));
            // Bars stay full until 1.2 s, then fade over 0.6 s. The bar Random is keyed to the
            // seed and the current sixteenth of a second, so draws within the same slot repeat the
            // same bars.
            float life = time < 1.2F ? 1F : fadeAfter(time, 1.2F, 0.6F);
            for (int k = 0; k < 6; k++) {
                float y = bars.nextFloat() * 2.2F;
                float angle = bars.nextFloat() * (float) Math.PI * 2F;
                float width = 0.4F + bars.nextFloat() * 0.9F;
                // Each bar is a chord at distance 0.6 from the axis, perpendicular to its angle,
                // with half-length width.
                float cx = cos(angle) * 0.6F, cz = sin(angle) * 0.6F;
                out.beam(cx - sin(angle) * width, y, cz + cos(angle) * width,
                        cx + sin(angle) * width, y, cz - cos(angle) * width,
                        0.05F, k % 2 == 0 ? cyan : magenta, 0.8F * life);
            }
            // Two offset rings sliding up through the body.
            for (int k = 0; k < 2; k++) {
                // The modulo wraps each ring back to the ground every 1/1.4 s, the two half a
                // cycle apart. Alpha follows sin(π·f), which is zero at both ends, so the wrap is
                // invisible.
                float f = (time * 1.4F + k * 0.5F) % 1F;
                out.sprite(0, f * 2.2F, 0, 0.9459459F, k == 0 ? cyan : magenta,
                        (float) Math.sin(Math.PI * f) * 0.8F * life, 261);
            }
            out.sprite(0, 0.03F, 0, 1.4F, cyan, 0.25F * life, 2);
        }

        /**
         * Two phases split at swell = 0.45 s, the same moment timeline stops the infall and spawns
         * the blast.
         */
        private void drawSupernova(AuraEffects.Settings s, AuraEffects.Out out) {
            // --- the body swelling and blooming ---------------------------
            float swell = 0.45F;
            // During the swell the bright core shrinks from 0.7 to 0.25 while whitening. Returning
            // here keeps every later layer hidden.
            if (time < swell) {
                float f = time / swell;
                float flicker = 0.85F + 0.15F * sin(time * 50F);
                out.sprite(0, 1F, 0, (0.7F - 0.45F * f) * flicker,
                        AuraEffects.mix(color(s, 0.2F, 0F), 0xFFFFFF, 0.3F + 0.6F * f),
                        1F, 0);
                out.sprite(0, 1F, 0, 1.4F * (1F - 0.5F * f), color(s, 0.6F, 0F), 0.4F, 0);
                out.sprite(0, 1F, 0, 0.5F + 0.3F * f, 0xFFFFFF, 0.6F * f, 11, time * 3F);
                return;
            }
            // Every later layer is timed from the blast, not from the start.
            float t = time - swell;

            // --- the flash ------------------------------------------------
            flash(out, 1F, swell, 0.5F, 4.5F, 0xFFFFFF, 1F);
            // The cloud grows to full size in 0.4 s while fading over 1 s.
            float cloudLife = fadeAfter(t, 0F, 1F);
            if (cloudLife > 0F) {
                float grow = easeOut(t / 0.4F);
                out.sprite(0, 1F, 0, 3.6F * grow, AuraEffects.mix(color(s, 0.1F, 0F), 0xFFFFFF, 0.4F),
                        cloudLife, 22, t * 0.6F);
            }

            // --- the rays, hard and short-lived ---------------------------
            java.util.Random rays = new java.util.Random(seed);
            // Reseeding with the same seed each frame yields the same 36 directions and reach
            // factors, so only raySpan and rayLife change and the rays lengthen instead of
            // flickering. Rays reach 4.5 at full length and start fading after 0.15 s over 0.9 s.
            float raySpan = easeOut(t / 0.7F) * 4.5F;
            float rayLife = t < 0.15F ? 1F : fadeAfter(t, 0.15F, 0.9F);
            for (int k = 0; k < 36 && rayLife > 0F; k++) {
                // u uniform in [-1, 1] with angle a gives (ring·cos a, u, ring·sin a), a unit
                // direction spread evenly over the sphere.
                float u = rays.nextFloat() * 2F - 1F, a = rays.nextFloat() * TAU;
                float ring = (float) Math.sqrt(1F - u * u);
                float reach = raySpan * (0.6F + 0.4F * rays.nextFloat());
                float dx = ring * cos(a), dz = ring * sin(a);
                // Each ray starts at 30% of its reach, leaving a gap round the centre.
                out.beam(dx * reach * 0.3F, 1F + u * reach * 0.3F, dz * reach * 0.3F,
                        dx * reach, 1F + u * reach, dz * reach,
                        0.08F, color(s, rays.nextFloat(), k), 0.8F * rayLife);
            }

            // --- the shockwave, ground and sky ----------------------------
            ring(out, 1F, swell, 0.8F, 0.3F, 4.5F, color(s, 0.3F, 0F), 1F);
            // Two shockwaves: one at body height at the blast, and a wider one along the ground
            // 0.1 s later.
            ring(out, 0.05F, swell + 0.1F, 0.9F, 0.3F, 5F, color(s, 0.7F, 0F), 0.8F);

            // --- after: a bright remnant going out -------------------------
            if (t < 0.7F) {
                float f = t / 0.7F;
                // Expanding remnant over 0.7 s. Its size grows from 0.3 to 3.8 before the same
                // 0.74 division the ring helper uses.
                out.sprite(0, 1F, 0, (0.3F + 3.5F * easeOut(f)) / 0.74F,
                        color(s, 0.5F, 0F), 0.7F * (1F - f), 517, t);
            }
            // The core holds for 0.3 s after the blast, then fades over 1.8 s.
            float core = t < 0.3F ? 1F : fadeAfter(t, 0.3F, 1.8F);
            out.sprite(0, 1F, 0, 0.8F, color(s, 0.9F, 0F), 0.6F * core, 0);
            out.sprite(0, 0.03F, 0, 3F, color(s, 0.8F, 0F), 0.35F * core, 2);
        }

        /* --------------------------------------------------------------- */

        private void flash(AuraEffects.Out out, float y, float start, float span, float size, int rgb, float alpha) {
            // Nothing draws before start or after start + span. As life falls the sprite grows
            // from 0.6·size to full size while fading; halfway through it is 0.8·size at half
            // alpha.
            float life = fadeAfter(time, start, span);
            if (life > 0F) out.sprite(0, y, 0, size * (0.6F + 0.4F * (1F - life)), rgb, alpha * life, 0);
        }

        /** A horizontal ring growing from {@code r0} to {@code r1} and fading over {@code span} seconds. */
        private void ring(AuraEffects.Out out, float y, float delay, float span, float r0, float r1, int rgb, float alpha) {
            // Drawn only within [delay, delay + span]. The radius eases out from r0 to r1 while
            // alpha falls as (1 - f)^1.3. For example, f = 0.5 gives r0 + 0.875·(r1 - r0) at about
            // 0.41·alpha.
            if (time < delay || time > delay + span) return;
            float f = (time - delay) / span;
            float r = r0 + (r1 - r0) * easeOut(f);
            out.sprite(0, y, 0, r / 0.74F, rgb, alpha * (float) Math.pow(1F - f, 1.3), 261);
        }

        /* --------------------------------------------------------------- */
        /* Per-kind timelines: when particles spawn and how they are shaped.
         * Spawn counts come from the whole steps crossed between the previous
         * and the current time, so spawning follows the frame clock. */

        private void timeline(AuraEffects.Settings s) {
            // Called once per update after the clock advances. Marks use at, so one-shot bursts
            // fire once. Rate spawns count (int)(time·rate) - (int)(before·rate): rate 20 with
            // before = 0.5 and time = 0.6 gives 12 - 10 = 2 particles, so the count follows
            // elapsed time, not frame count.
            switch (kind) {
                case SHATTER -> {
                    // Everything for this kind spawns in the first update.
                    if (at(0)) {
                        for (int i = 0; i < 60; i++) { // wide lateral shrapnel
                            float a = rnd(0F, TAU), r = rnd(0F, 0.3F);
                            // Shards start within 0.3 of the axis and fly out along the same angle
                            // a, so each one leaves radially.
                            Particle p = add(r * cos(a), rnd(0.1F, 1.8F), r * sin(a), rnd(1.6F, 2.3F), rnd(0.10F, 0.22F), SHARD_BIT);
                            float v = rnd(1.6F, 3.8F);
                            p.vx = cos(a) * v; p.vz = sin(a) * v; p.vy = rnd(1.0F, 3.8F);
                            p.gravity = 9.8F; p.bounce = true; p.drag = 0.4F;
                            p.spin = rnd(-14F, 14F); p.rot = rnd(0F, TAU);
                        }
                        // Sparks from chest height, up to 3.5 units/s, living up to 0.9 s.
                        sparks(30, 0.9F, 3.5F, 0.9F);
                    }
                }
                case ORBITAL -> {
                    // 0.38 matches the strike constant in drawOrbital, where the beam lands.
                    if (at(0.38F)) { // strike impact
                        sparks(50, 0.1F, 6F, 1.3F);
                        for (int i = 0; i < 18; i++) { // ground scatter
                            float a = rnd(0F, TAU), r = rnd(0.2F, 1.4F);
                            Particle p = add(r * cos(a), 0.15F, r * sin(a), rnd(1.4F, 2.2F), rnd(0.35F, 0.6F), SMOKE_PUFF);
                            p.vy = rnd(0.3F, 0.8F); p.vx = cos(a) * rnd(0.3F, 0.8F); p.vz = sin(a) * rnd(0.3F, 0.8F);
                            p.drag = 1.2F; p.rot = rnd(0F, TAU);
                        }
                    }
                    // Embers rise at 30 per second across a radius of 1.2 until 1.4 s.
                    if (time > 0.38F && time < 1.4F) embers(s, 30, 1.2F);
                }
                case BLACKHOLE -> {
                    // About 120 infall specks per second for 1.6 s, roughly 192 in all, each
                    // living 2 s.
                    if (time < 1.6F) for (int i = 0; i < (int) (time * 120) - (int) (before * 120); i++) {
                        float u = rnd(-1F, 1F), a = rnd(0F, TAU);
                        float r = (float) Math.sqrt(1 - u * u), d = rnd(2.2F, 3.4F);
                        Particle p = add(r * cos(a) * d, 1F + u * d * 0.6F, r * sin(a) * d, 2F, rnd(0.04F, 0.08F), INFALL);
                        // The initial velocity is tangent to the horizontal circle through the
                        // spawn point, so specks start orbiting before the pull takes over.
                        p.vx = -r * sin(a) * 1.2F; p.vz = r * cos(a) * 1.2F;
                    }
                    // 1.75 matches the rebound flash and rings in drawBlackHole.
                    if (at(1.75F)) sparks(40, 1F, 5F, 1.2F); // collapse pop
                }
                case PHOENIX -> {
                    if (at(0)) {
                        for (int i = 0; i < 30; i++) { // embers thrown outward
                            float a = rnd(0F, TAU);
                            Particle p = add(rnd(-0.2F, 0.2F), rnd(0.1F, 0.6F), rnd(-0.2F, 0.2F), rnd(0.6F, 1.1F), rnd(0.1F, 0.2F), EMBER);
                            float v = rnd(1F, 2.5F);
                            p.vx = cos(a) * v; p.vz = sin(a) * v; p.vy = rnd(0.5F, 2F); p.drag = 2F;
                        }
                    }
                    // PHOENIX_RISE matches the column peak and flash in drawPhoenix.
                    if (at(PHOENIX_RISE)) sparks(60, 1.3F, 6F, 1.1F); // the rebirth burst
                    if (time > PHOENIX_RISE && time < PHOENIX_GONE) {
                        // Embers shed around the rising bird.
                        float[] b = phoenixAt(time);
                        // Embers are shed at 70 per second around phoenixAt(time), sinking slowly.
                        int tongues = (int) (time * 70F) - (int) (before * 70F);
                        for (int i = 0; i < tongues; i++) {
                            Particle p = add(b[0] + rnd(-0.9F, 0.9F), b[1] + rnd(-0.6F, 0.3F),
                                    b[2] + rnd(-0.9F, 0.9F), rnd(0.6F, 1.2F), rnd(0.05F, 0.11F), EMBER);
                            p.vy = -rnd(0.2F, 0.9F); p.drag = 1F;
                        }
                        // Spawns at most one feather per frame whenever a seventh-of-a-second
                        // boundary is crossed, unlike the counted rate spawns.
                        if ((int) (time * 7F) != (int) (before * 7F)) { // feathers sinking off
                            Particle p = add(b[0] + rnd(-0.8F, 0.8F), b[1], b[2] + rnd(-0.8F, 0.8F),
                                    rnd(1.6F, 2.2F), rnd(0.14F, 0.20F), FEATHER_BIT);
                            p.vy = -0.7F; p.spin = rnd(-3F, 3F);
                        }
                    }
                    if (at(PHOENIX_GONE)) { // the bird breaks apart
                        // Sparks burst from the bird's final position across the full sphere of
                        // directions, using the same u and ring construction as sparks.
                        float[] b = phoenixAt(PHOENIX_GONE);
                        for (int i = 0; i < 70; i++) {
                            float u = rnd(-1F, 1F), a = rnd(0F, TAU);
                            float r = (float) Math.sqrt(1 - u * u);
                            Particle p = add(b[0], b[1], b[2], rnd(0.7F, 1.3F), rnd(0.05F, 0.09F), SPARK);
                            float v = rnd(2F, 5F);
                            p.vx = r * cos(a) * v; p.vy = u * v; p.vz = r * sin(a) * v;
                            p.gravity = 3F; p.drag = 1.4F;
                        }
                    }
                }
                case REAPER -> {
                    // Wisps rising around the body.
                    if (time > 0.3F && time < 2.2F) {
                        // Wisps spawn at 18 per second between 0.3 and 2.2 s on a ring 0.5 to 1.1
                        // from the axis.
                        int wisps = (int) (time * 18F) - (int) (before * 18F);
                        for (int i = 0; i < wisps; i++) {
                            float a = rnd(0F, TAU), r = rnd(0.5F, 1.1F);
                            Particle p = add(r * cos(a), rnd(0F, 0.4F), r * sin(a), rnd(1.4F, 2.0F), rnd(0.05F, 0.09F), WISP);
                            p.vy = rnd(0.8F, 1.4F);
                        }
                    }

                    // When the chains break, their links drop where they were.
                    if (at(0.95F)) {
                        // Fires when the drawn chains stop at 0.95 s; each of the 14 links becomes
                        // a bouncing particle.
                        for (int chain = 0; chain < 2; chain++) {
                            for (int link = 0; link < 7; link++) {
                                // Positions are sampled at time 0.95 to match the last chain shape
                                // drawn.
                                float[] p = chainPoint(chain, link / 7F, 0.95F);
                                Particle c = add(p[0], p[1], p[2], rnd(0.8F, 1.2F), 0.06F, CHAIN);
                                c.vx = rnd(-0.8F, 0.8F); c.vy = rnd(0.5F, 1.5F); c.vz = rnd(-0.8F, 0.8F);
                                c.gravity = 9F; c.bounce = true; c.rot = chain * 0.5F + link * 0.4F;
                            }
                        }
                    }
                }
                case GLITCH -> {
                    if (at(0)) {
                        // The body as boxes (legs, torso, arms, head), filled with pixel bits.
                        float[][] boxes = {{-0.25F, 0.0F, -0.12F, 0.25F, 0.75F, 0.12F},
                                {-0.25F, 0.75F, -0.12F, 0.25F, 1.5F, 0.12F},
                                {-0.5F, 0.75F, -0.12F, -0.25F, 1.5F, 0.12F},
                                {0.25F, 0.75F, -0.12F, 0.5F, 1.5F, 0.12F},
                                {-0.25F, 1.5F, -0.25F, 0.25F, 2.0F, 0.25F}};
                        // Each box is filled on a 0.125 grid starting half a cell inside its
                        // corner. For example, the first leg box holds 4 × 6 × 2 = 48 cells, of
                        // which about 55% pass the random test below.
                        for (float[] b : boxes) {
                            for (float x = b[0] + 0.0625F; x < b[3]; x += 0.125F) {
                                for (float y = b[1] + 0.0625F; y < b[4]; y += 0.125F) {
                                    for (float z = b[2] + 0.0625F; z < b[5]; z += 0.125F) {
                                        // Keeps a cell when the draw is at most 0.55.
                                        if (!(random.nextFloat() > 0.55F)) {
                                            Particle p = add(x, y, z, rnd(1.4F, 2.1F), 0.06F, PIXEL_BIT);
                                            // For pixel bits, spin is the hang delay; higher bits go first.
                                            p.spin = (2.1F - y) * 0.35F + rnd(0F, 0.15F);
                                            p.vx = rnd(-0.5F, 0.5F);
                                            p.vy = rnd(0.6F, 1.6F);
                                            p.vz = rnd(-0.5F, 0.5F);
                                            // Life is extended by the hang delay so the time in
                                            // flight stays 1.4 to 2.1 s. For example, a bit at y =
                                            // 1.9375 hangs about 0.06 to 0.21 s, and one at y =
                                            // 0.0625 about 0.71 to 0.86 s.
                                            p.life += p.spin;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (time < 1.6F) { // binary rain
                        // Digits spawn at 26 per second, 1.8 to 2.6 high, until 1.6 s. rot stores
                        // the spawn angle, which drawParticle uses to orient the two crossed
                        // panels.
                        int n = (int) (time * 26F) - (int) (before * 26F);
                        for (int i = 0; i < n; i++) {
                            float a = rnd(0F, TAU), r = rnd(0.5F, 1.1F);
                            Particle p = add(r * cos(a), rnd(1.8F, 2.6F), r * sin(a), rnd(0.8F, 1.2F), 0.1F, BINARY);
                            p.vy = -rnd(1.5F, 2.5F); p.rot = a;
                        }
                    }
                }
                case SUPERNOVA -> {
                    if (time < 0.45F) { // matter falling in before the blast
                        // About 220 per second during the 0.45 s swell, roughly 99 specks, each
                        // living 0.5 s.
                        int n = (int) (time * 220F) - (int) (before * 220F);
                        for (int i = 0; i < n; i++) {
                            float u = rnd(-1F, 1F), a = rnd(0F, TAU);
                            float r = (float) Math.sqrt(1 - u * u), d = rnd(1.4F, 2.2F);
                            // No initial velocity: the pull in move, stronger for SUPERNOVA, does
                            // all the work.
                            add(r * cos(a) * d, 1F + u * d * 0.7F, r * sin(a) * d, 0.5F, rnd(0.04F, 0.07F), INFALL);
                        }
                    }
                    if (at(0.45F)) { // the blast
                        sparks(70, 1F, 7F, 1.6F);
                        for (int i = 0; i < 14; i++) {
                            float u = rnd(-0.6F, 0.6F), a = rnd(0F, TAU);
                            Particle p = add(0F, 1F, 0F, rnd(1.6F, 2.2F), rnd(0.5F, 0.9F), SMOKE_PUFF);
                            float v = rnd(1.2F, 2.4F);
                            p.vx = cos(a) * v; p.vy = u * v; p.vz = sin(a) * v;
                            p.drag = 2F; p.rot = rnd(0F, TAU);
                        }
                    }
                }
                case FROSTBITE -> {
                    // 1.3 matches the shatter mark in drawFrostbite, where the spikes and ice
                    // block stop drawing.
                    if (at(1.3F)) { // shatter: ice shards, frost clouds and sparks
                        for (int i = 0; i < 34; i++) {
                            float a = rnd(0F, TAU), r = rnd(0.1F, 1.2F);
                            Particle p = add(r * cos(a), rnd(0.1F, 1.8F), r * sin(a), rnd(1.2F, 1.8F), rnd(0.06F, 0.14F), SHARD_BIT);
                            float v = rnd(1.5F, 4F);
                            p.vx = cos(a) * v; p.vz = sin(a) * v; p.vy = rnd(1F, 3F);
                            p.gravity = 9.8F; p.bounce = true; p.drag = 0.5F;
                            p.spin = rnd(-12F, 12F); p.rot = rnd(0F, TAU);
                        }
                        for (int ff = 0; ff < 10; ff++) {
                            float a = rnd(0F, TAU);
                            Particle f = add(rnd(-0.4F, 0.4F), rnd(0.2F, 1.6F), rnd(-0.4F, 0.4F), rnd(1.4F, 2.0F), rnd(0.4F, 0.7F), SMOKE_PUFF);
                            f.vx = cos(a) * rnd(0.4F, 1F); f.vz = sin(a) * rnd(0.4F, 1F);
                            f.vy = 0.2F; f.drag = 1.5F; f.rot = rnd(0F, TAU);
                        }
                        sparks(30, 1F, 3F, 0.8F);
                    }
                    // Snow falls at 20 per second until 2.4 s, spawned 2 to 2.6 high within 1.4 of
                    // the axis.
                    if (time < 2.4F) for (int i = 0; i < (int) (time * 20) - (int) (before * 20); i++) { // snow over the whole sequence
                        float a = rnd(0F, TAU), r = rnd(0F, 1.4F);
                        Particle p = add(r * cos(a), rnd(2F, 2.6F), r * sin(a), rnd(1.8F, 2.6F), rnd(0.03F, 0.05F), SNOW);
                        p.vy = -rnd(0.4F, 0.7F);
                    }
                }
                case METEOR -> {
                    if (time < METEOR_HIT) { // embers and smoke trailing the falling meteor
                        // Fire trails the meteor at 90 per second around its current position.
                        float[] m = meteorAt(time);
                        int fire = (int) (time * 90F) - (int) (before * 90F);
                        for (int i = 0; i < fire; i++) {
                            Particle t = add(m[0] + rnd(-0.15F, 0.15F), m[1] + rnd(-0.15F, 0.15F), m[2] + rnd(-0.15F, 0.15F),
                                    rnd(0.4F, 0.9F), rnd(0.08F, 0.16F), EMBER);
                            t.vy = rnd(-0.3F, 0.3F); t.drag = 1F;
                        }
                        // One smoke puff per crossed thirtieth of a second.
                        if ((int) (time * 30F) != (int) (before * 30F)) { // smoke behind the rock
                            Particle smoke = add(m[0], m[1], m[2], rnd(0.9F, 1.4F), rnd(0.3F, 0.5F), DARK);
                            smoke.vy = 0.2F;
                            smoke.rot = rnd(0F, TAU);
                        }
                    }
                    if (at(METEOR_HIT)) { // impact: rocks, sparks and dark smoke
                        for (int i = 0; i < 34; i++) {
                            float a = rnd(0F, TAU);
                            // Rocks spring from near the ground with heavy gravity and bounce;
                            // drawParticle cools their colour over time.
                            Particle p = add(rnd(-0.3F, 0.3F), 0.3F, rnd(-0.3F, 0.3F), rnd(1.4F, 2.1F), rnd(0.06F, 0.13F), ROCK);
                            float v = rnd(2F, 5F);
                            p.vx = cos(a) * v; p.vz = sin(a) * v; p.vy = rnd(2.5F, 6F);
                            p.gravity = 11F; p.bounce = true; p.rot = rnd(0F, TAU);
                        }
                        sparks(50, 0.3F, 6F, 1.2F);
                        for (int i = 0; i < 18; i++) {
                            float a = rnd(0F, TAU);
                            Particle p = add(rnd(-0.4F, 0.4F), rnd(0.2F, 0.8F), rnd(-0.4F, 0.4F), rnd(1.5F, 2.2F), rnd(0.45F, 0.8F), DARK);
                            p.vx = cos(a) * rnd(0.6F, 1.6F); p.vz = sin(a) * rnd(0.6F, 1.6F);
                            p.vy = rnd(0.5F, 1.4F); p.drag = 1.6F; p.rot = rnd(0F, TAU);
                        }
                    }
                }
                case TORNADO -> {
                    // Debris enters the funnel at 45 per second and dust puffs at 14 per second
                    // until 2 s, just after drawTornado starts spreading the funnel at 1.9 s.
                    if (time < 2F) {
                        // Debris drawn up into the funnel.
                        for (int i = 0; i < (int) (time * 45F) - (int) (before * 45F); i++) {
                            float a = rnd(0F, TAU), r = rnd(0.3F, 1.1F);
                            Particle p = add(r * cos(a), 0.05F, r * sin(a), rnd(1.3F, 2F), rnd(0.04F, 0.09F), SPIRAL);
                            p.vy = rnd(1.2F, 2.2F); p.rot = rnd(0F, TAU); p.spin = rnd(-8F, 8F);
                        }
                        // Dust thrown off at the base.
                        if ((int) (time * 14F) != (int) (before * 14F)) {
                            float a = rnd(0F, TAU);
                            Particle f = add(0.6F * cos(a), 0.1F, 0.6F * sin(a), rnd(1F, 1.5F), rnd(0.35F, 0.55F), FOG);
                            f.vx = cos(a) * 0.8F; f.vz = sin(a) * 0.8F; f.drag = 1.2F;
                            f.rot = rnd(0F, TAU);
                        }
                    }
                }
                case GRAVE -> {
                    // Dirt is thrown up once at the start.
                    if (at(0)) { // earth thrown up
                        for (int i = 0; i < 30; i++) {
                            float a = rnd(0F, TAU);
                            Particle p = add(rnd(-0.3F, 0.3F), 0.05F, rnd(-0.3F, 0.3F), rnd(0.8F, 1.3F), rnd(0.04F, 0.08F), DIRT);
                            float v = rnd(0.5F, 1.8F);
                            p.vx = cos(a) * v; p.vz = sin(a) * v; p.vy = rnd(1.5F, 3.5F);
                            p.gravity = 9.8F; p.bounce = true;
                        }
                    }
                    // One fog puff per crossed eighth of a second until 2.2 s.
                    if (time < 2.2F && (int) (time * 8F) != (int) (before * 8F)) { // low fog
                        float a = rnd(0F, TAU), r = rnd(0.3F, 1.2F);
                        Particle p = add(r * cos(a), 0.1F, r * sin(a), rnd(1.6F, 2.2F), rnd(0.4F, 0.7F), FOG);
                        p.vx = rnd(-0.2F, 0.2F); p.vz = rnd(-0.2F, 0.2F); p.rot = rnd(0F, TAU);
                    }
                }
                case THUNDER -> {
                    // Sparks where each strike lands.
                    for (int i = 0; i < 3; i++) {
                        // STRIKES[0] is 0, so the first strike's sparks rely on the first-frame
                        // rule in at. strikeAt returns the same ground points that drawThunder
                        // uses.
                        if (at(STRIKES[i])) {
                            float[] g = strikeAt(i);
                            sparksAt(g[0], g[1], 26, 4.5F, 0.9F);
                        }
                    }
                }
                case SHADOW -> {
                    // Smoke spawns at 16 per second until 1.7 s.
                    if (time < 1.7F) { // dark smoke seeping up
                        int n = (int) (time * 16F) - (int) (before * 16F);
                        for (int i = 0; i < n; i++) {
                            float a = rnd(0F, TAU), r = rnd(0F, 0.8F);
                            Particle p = add(r * cos(a), rnd(0F, 0.5F), r * sin(a), rnd(1.2F, 1.8F), rnd(0.45F, 0.8F), DARK);
                            p.vy = rnd(0.3F, 0.8F); p.vx = cos(a) * 0.3F; p.vz = sin(a) * 0.3F;
                            p.drag = 0.8F; p.rot = rnd(0F, TAU);
                        }
                    }
                }
                case KATANA -> {
                    // 0.34 is near the end of the first slash in drawKatana, which runs from 0 to
                    // 0.35 s. The petals' low gravity and high drag keep them hanging.
                    if (at(0.34F)) { // petals scattered by the cuts
                        for (int i = 0; i < 75; i++) {
                            float a = rnd(0F, TAU);
                            Particle p = add(rnd(-0.25F, 0.25F), rnd(0.2F, 1.8F), rnd(-0.25F, 0.25F), rnd(1.9F, 2.5F), rnd(0.06F, 0.1F), PETAL_BIT);
                            float v = rnd(1F, 3.2F);
                            p.vx = cos(a) * v; p.vz = sin(a) * v; p.vy = rnd(0.5F, 2.5F);
                            p.gravity = 1.2F; p.drag = 1.8F;
                            p.rot = rnd(0F, TAU); p.spin = rnd(-6F, 6F);
                        }
                    }
                }
                case JACKPOT -> {
                    // Coins spawn at 60 per second from 1.2 high between 0.3 and 1.3 s.
                    if (time > 0.3F && time < 1.3F) { // a fountain of coins
                        int n = (int) (time * 60F) - (int) (before * 60F);
                        for (int i = 0; i < n; i++) {
                            float a = rnd(0F, TAU);
                            Particle p = add(rnd(-0.15F, 0.15F), 1.2F, rnd(-0.15F, 0.15F), rnd(1.4F, 2F), rnd(0.09F, 0.13F), COIN_BIT);
                            float v = rnd(0.4F, 1.8F);
                            p.vx = cos(a) * v; p.vz = sin(a) * v; p.vy = rnd(3.5F, 5.5F);
                            // spin is reused by drawParticle as the coin's flip rate.
                            p.gravity = 9.8F; p.bounce = true; p.spin = rnd(8F, 16F);
                        }
                    }
                    if (at(0.3F)) sparks(40, 1.2F, 4F, 1F);
                }
                case VOXELBREAK -> {
                    // The body breaks once. VOXELBREAK has no template, so its cubes come only
                    // from these particles.
                    if (at(0)) breakBody();
                }
                // Runs every update; the method's own at checks keep its spawns one-shot.
                case LINECLEAR -> lineClearCrumbs();
                // These kinds spawn nothing; their whole show is the voxel template drawn each
                // frame.
                case CUBEROCKET, GG, VORTEX -> {}
            }
        }

        private void sparks(int count, float y, float speed, float life) {
            for (int i = 0; i < count; i++) {
                // u in [-0.4, 1] puts most sparks above the horizontal. (r·cos a, u, r·sin a) is
                // unit length because r² = 1 - u².
                float u = rnd(-0.4F, 1F), a = rnd(0F, TAU), r = (float) Math.sqrt(1 - u * u);
                Particle p = add(0, y, 0, rnd(life * 0.6F, life), rnd(0.04F, 0.08F), SPARK);
                float v = rnd(speed * 0.4F, speed);
                p.vx = r * cos(a) * v; p.vy = u * v; p.vz = r * sin(a) * v;
                p.gravity = 4F; p.drag = 1.4F;
            }
        }

        private void embers(AuraEffects.Settings s, int rate, float radius) {
            // Uses the same rate-step count as timeline; embers start within the given radius and
            // rise.
            for (int i = 0; i < (int) (time * rate) - (int) (before * rate); i++) {
                float a = rnd(0F, TAU), r = rnd(0F, radius);
                Particle p = add(r * cos(a), rnd(0F, 0.3F), r * sin(a), rnd(0.8F, 1.4F), rnd(0.03F, 0.06F), EMBER);
                p.vy = rnd(0.8F, 1.8F);
            }
        }

        /* --------------------------------------------------------------- */
        /* Rendering                                                        */

        public void draw(AuraEffects.Settings s, AuraEffects.Out out) {
            // Draws template geometry first, then particles, then the voxel queue. drawVoxels must
            // come last because both templates and VOXEL particles queue cubes into it.
            switch (kind) {
                case SHATTER -> drawShatter(s, out);
                case ORBITAL -> drawOrbital(s, out);
                case BLACKHOLE -> drawBlackHole(s, out);
                case PHOENIX -> drawPhoenix(s, out);
                case REAPER -> drawReaper(s, out);
                case GLITCH -> drawGlitch(s, out);
                case SUPERNOVA -> drawSupernova(s, out);
                case FROSTBITE -> drawFrostbite(s, out);
                case METEOR -> drawMeteor(s, out);
                case TORNADO -> drawTornado(s, out);
                case GRAVE -> drawGrave(s, out);
                case THUNDER -> drawThunder(s, out);
                case SHADOW -> drawShadow(s, out);
                case KATANA -> drawKatana(s, out);
                case JACKPOT -> drawJackpot(s, out);
                case VOXELBREAK -> {}
                case LINECLEAR -> drawLineClear(s, out);
                case CUBEROCKET -> drawCubeRocket(s, out);
                case GG -> drawGg(s, out);
                case VORTEX -> drawVortex(s, out);
            }
            for (Particle p : particles) drawParticle(p, s, out);
            drawVoxels(out);
        }

        private void drawParticle(Particle p, AuraEffects.Settings s, AuraEffects.Out out) {
            // t is the particle's life fraction, in [0, 1), because update removes particles whose
            // age reaches life.
            float t = p.age / p.life;
            // Fades in over the first 1/8 s and out over the last 0.4 s. For example, with life 2,
            // age 0.05 gives 0.4 and age 1.8 gives 0.5.
            float fade = clamp01(Math.min(p.age * 8F, (p.life - p.age) * 2.5F));
            switch (p.role) {
                case SHARD_BIT -> {
                    int rgb = color(s, p.seed * 0.8F, p.seed);
                    out.sprite(p.x, p.y, p.z, p.size * 1.8F, rgb, fade * 0.18F, 0);
                    out.sprite(p.x, p.y, p.z, p.size, AuraEffects.mix(rgb, 0xFFFFFF, 0.2F), fade, 521, p.rot);
                }
                case SPARK -> {
                    // The blend weight min(1, 4·age) saturates after 0.25 s. The streak trails
                    // 0.05 s of motion behind the spark.
                    int rgb = AuraEffects.mix(0xFFFFFF, color(s, 0.4F + 0.6F * t, p.seed), Math.min(1F, p.age * 4F));
                    out.beam(p.x, p.y, p.z, p.x - p.vx * 0.05F, p.y - p.vy * 0.05F, p.z - p.vz * 0.05F,
                            p.size * 0.7F, rgb, (1F - t) * 0.6F); // streak trailing the motion
                    out.sprite(p.x, p.y, p.z, p.size * (1F - 0.5F * t), rgb, 1F - t, 11);
                }
                case SMOKE_PUFF -> {
                    // ORBITAL and FROSTBITE use fixed blends; other kinds walk the palette from
                    // 0.4 to 1.0 over the puff's life.
                    int rgb = kind == Kind.ORBITAL ? AuraEffects.mix(color(s, 0.6F, p.seed), 0x1A1A1E, 0.8F)
                            : kind == Kind.FROSTBITE ? AuraEffects.mix(color(s, 0F, p.seed), 0xFFFFFF, 0.5F)
                            : color(s, 0.4F + 0.6F * t, p.seed);
                    float a = kind == Kind.ORBITAL ? 0.55F : 0.3F;
                    out.sprite(p.x, p.y, p.z, p.size * (0.6F + 0.8F * t), rgb,
                            fade * a * (1F - t),
                            6, p.rot + p.age * 0.5F);
                }
                case EMBER -> {
                    int rgb = color(s, Math.min(1F, t * 1.3F), p.seed);
                    // Embers flicker.
                    float flicker = 0.7F + 0.3F * sin(p.age * 30F + p.seed * 40F);
                    out.sprite(p.x, p.y, p.z, p.size * (1F - 0.5F * t), rgb, (float) Math.pow(1F - t, 1.2D) * flicker, 0);
                }
                case INFALL -> {
                    int rgb = color(s, 0.3F + 0.5F * p.seed, p.seed);
                    // Ramps in over 0.2 s and never fades out.
                    float ramp = clamp01(p.age * 5F);
                    out.beam(p.x, p.y, p.z, p.x - p.vx * 0.06F, p.y - p.vy * 0.06F, p.z - p.vz * 0.06F,
                            p.size * 0.8F, rgb, ramp * 0.55F);
                    out.sprite(p.x, p.y, p.z, p.size, AuraEffects.mix(rgb, 0xFFFFFF, 0.3F), ramp, 0);
                }
                case FEATHER_BIT -> card(out, p.x, p.y, p.z, p.size, p.size * 2F,
                        p.rot, AuraEffects.cell(7), color(s, 0.3F, p.seed), fade);
                case PIXEL_BIT -> {
                    // Holds until its delay (spin) passes, then splits into two
                    // colour-offset copies with a jitter as it falls.
                    boolean flying = p.age >= p.spin;
                    // f is the fraction of flight time elapsed after the hang delay.
                    float f = flying ? (p.age - p.spin) / (p.life - p.spin) : 0F;
                    // Shifts x by 0.04 in roughly one of every three twentieth-second slots,
                    // phased by seed.
                    float jitter = flying && (int) (p.age * 20F + p.seed * 7F) % 3 == 0 ? 0.04F : 0F;
                    float alpha = flying ? 1F - f : 1F;
                    float split = 0.025F + 0.04F * f;
                    int left = color(s, 0F, p.seed), right = color(s, 1F, p.seed);
                    out.sprite(p.x + jitter - split, p.y, p.z, p.size, left, alpha * 0.7F, 19);
                    out.sprite(p.x + jitter + split, p.y, p.z, p.size, right, alpha * 0.7F, 19);
                    out.sprite(p.x + jitter, p.y, p.z, p.size * 0.8F, 0xFFFFFF,
                            alpha * (flying ? 0.5F : 0.85F), 19);
                }
                case BINARY -> {
                    // Two crossed panels showing a digit that switches as it falls.
                    int glyph = (int) (p.seed * 2F + p.age * 8F) % 2;
                    // The two panels are crossed at right angles, with normals (nx, nz) and (-nz,
                    // nx). The glyph switches between cells 8 and 9 eight times per second.
                    float nx = cos(p.rot), nz = sin(p.rot);
                    out.panel(p.x, p.y, p.z, 0.14F, 0.14F, nx, nz, AuraEffects.CELL_GLYPH + glyph, color(s, p.seed, p.seed), fade * 0.9F);
                    out.panel(p.x, p.y, p.z, 0.14F, 0.14F, -nz, nx, AuraEffects.CELL_GLYPH + glyph, color(s, p.seed, p.seed), fade * 0.7F);
                }
                case WISP -> out.sprite(p.x, p.y, p.z, p.size * (1F - 0.4F * t),
                        color(s, 0.3F + 0.6F * t, p.seed),
                        fade * (0.6F + 0.4F * sin(p.age * 12F + p.seed * 30F)),
                        0);
                case SNOW -> out.sprite(p.x, p.y, p.z, p.size,
                        color(s, 0.1F, p.seed), fade * 0.9F,
                        p.seed < 0.4F ? 1 : 0);
                case CHAIN -> out.sprite(p.x, p.y, p.z, p.size, color(s, 0.6F, 0F), fade * 0.9F, 517, p.rot);
                // The first blend weight, clamp01(1.4·age), reaches 1 after about 0.71 s, and the
                // extra glow sprite shrinks away within the first 0.5 s.
                case ROCK -> {
                    // Hot at first, cooling to dark rock.
                    int rgb = AuraEffects.mix(AuraEffects.mix(color(s, 0.5F, p.seed), 0xFFFFFF, 0.2F), 0x2A2420,
                            clamp01(p.age * 1.4F));
                    out.sprite(p.x, p.y, p.z, p.size, rgb, fade, 19, p.rot);
                    if (p.age < 0.5F) out.sprite(p.x, p.y, p.z, p.size * 2.5F,
                            color(s, 0.8F, p.seed), 0.4F * (1F - p.age * 2F), 0);
                }
                case SPIRAL -> out.sprite(p.x, p.y, p.z, p.size, AuraEffects.mix(color(s, 0.6F, p.seed), 0x5A5048, 0.4F),
                        fade, 19, p.rot);
                case DIRT -> out.sprite(p.x, p.y, p.z, p.size, 0x4A3826, fade, 19, p.rot);
                case FOG -> out.sprite(p.x, p.y, p.z, p.size * (0.7F + 0.6F * t),
                        AuraEffects.mix(color(s, 0F, p.seed), 0xFFFFFF, 0.3F),
                        fade * 0.22F * (1F - t), 6, p.rot + p.age * 0.3F);
                case DARK -> out.sprite(p.x, p.y, p.z, p.size * (0.6F + 0.7F * t),
                        AuraEffects.mix(color(s, 0F, p.seed), 0x000000, kind == Kind.METEOR ? 0.75F : 0.3F),
                        fade * 0.65F * (1F - t * 0.7F), 6, p.rot + p.age * 0.4F);
                case PETAL_BIT -> out.sprite(p.x, p.y, p.z, p.size, color(s, 0.3F + 0.7F * p.seed, p.seed), fade, 520, p.rot);
                case COIN_BIT -> {
                    // Width follows |cos(age·spin)| so the coin appears to spin, floored at 0.12
                    // so it never collapses edge-on. The colour blend follows the same value.
                    float flip = Math.abs(cos(p.age * p.spin));
                    int rgb = AuraEffects.mix(color(s, 1F, p.seed), color(s, 0F, p.seed), flip * 0.5F);
                    card(out, p.x, p.y, p.z, p.size * 2F * Math.max(0.12F, flip), p.size * 2F, 0F,
                            AuraEffects.cell(25), rgb, fade);
                }
                case VOXEL -> {
                    // Disappears at the end of life, blinking through the last 0.3 s via shows.
                    if (!shows(p.age, p.life, 0.3F)) break; // blinks out over its last 0.3 seconds
                    // During the hold, the drawn position is pulled toward (0, 0.9, 0) by up to
                    // 14% along a smoothstep. After the hold, lift is 0 and the cube draws at its
                    // true position.
                    float lift = p.age < p.hold ? ease(p.age / p.hold) * 0.14F : 0F;
                    int rgb = kind == Kind.LINECLEAR
                            ? pieceColor(s, p.pick) : color(s, p.tone, p.seed);
                    // Flashes white around the moment its hold ends.
                    float blazed = p.hold > 0F ? clamp01(1F - Math.abs(p.age - p.hold) * 7F) * 0.85F : 0F;
                    // blazed peaks at 0.85 when age equals hold and reaches zero 1/7 s either
                    // side. Crumbs have hold 0, so they never flash.
                    rgb = AuraEffects.mix(rgb, 0xFFFFFF, blazed);
                    // Slightly smaller over its last 0.3 seconds.
                    float size = p.size * (p.age > p.life - 0.3F ? 0.8F : 1F);
                    voxel(out, p.x * (1F - lift), 0.9F + (p.y - 0.9F) * (1F - lift),
                            p.z * (1F - lift), size, size, size, p.rot, p.tilt, rgb);
                }
                default -> {}
            }
        }

        /* --------------------------------------------------------------- */
        /* Per-kind templates                                               */

        private void drawShatter(AuraEffects.Settings s, AuraEffects.Out out) {
            // A flash and a growing star burst.
            flash(out, 0.9F, 0F, 0.35F, 2.4F, AuraEffects.mix(color(s, 0.2F, 0F), 0xFFFFFF, 0.5F), 1F);
            // The star sprite grows from 0.44 to 2.64 while fading over 0.45 s.
            float star = fadeAfter(time, 0F, 0.45F);
            if (star > 0F) out.sprite(0, 0.9F, 0, 2.2F * (1.2F - star), AuraEffects.mix(color(s, 0F, 0F), 0xFFFFFF, 0.5F), star, 22, time * 2F);
            // Shockwave rings at the ground and at chest height.
            ring(out, 0.05F, 0F, 0.5F, 0.2F, 3.2F, color(s, 0.4F, 0F), 0.95F);
            ring(out, 0.9F, 0.02F, 0.4F, 0.2F, 2.4F, color(s, 0F, 0F), 0.7F);
            // Ground glow under the body.
            float glow = fadeAfter(time, 0F, 1.4F);
            // The ground glow fades over 1.4 s from the start.
            out.sprite(0, 0.03F, 0, 1.6F, color(s, 0.8F, 0F), 0.35F * glow, 2);
        }

        /**
         * Two phases around strike = 0.38 s, the same time timeline spawns the impact sparks.
         */
        private void drawOrbital(AuraEffects.Settings s, AuraEffects.Out out) {
            int dark = color(s, 0F, 0F), light = color(s, 1F, 0F);
            float strike = 0.38F;
            // Pre-strike: the locator ring tightens around the player, telegraphing the drop point.
            if (time < strike) {
                float f = time / strike;
                // The locator radius shrinks from 1.6 to 0.5 along a smoothstep. The 0.74 division
                // matches the other ring sprites.
                float r = 1.6F - 1.1F * ease(f);
                // Toggles between full and half alpha every sixteenth of a second.
                float blink = ((int) (time * 16F) % 2 == 0) ? 1F : 0.5F; // tightening locator blink
                out.sprite(0, 0.05F, 0, r / 0.74F, light, 0.9F * blink, 261);
                float spin = time * 4F;
                for (int i = 0; i < 4; i++) { // rotating reticle ticks
                    float a = spin + i * TAU / 4F;
                    out.beam((r + 0.1F) * cos(a), 0.05F, (r + 0.1F) * sin(a), (r + 0.45F) * cos(a), 0.05F, (r + 0.45F) * sin(a), 0.06F, light, 0.9F * blink);
                }
                // A thin sky beam from height 40 that widens and brightens as f approaches 1.
                out.beam(0, 40F, 0, 0, 0.05F, 0, 0.05F + 0.10F * f, light, 0.25F + 0.5F * f); // locator beam locking on
                return;
            }
            float t = time - strike;
            // The strike beam: a wide outer glow, a mixed middle layer and a white core.
            float beam = fadeAfter(t, 0F, 0.9F);
            // Three stacked beams from height 48 to the ground fade over 0.9 s after impact; the
            // outer two quaver in width at 60 rad/s.
            if (beam > 0F) {
                float jitter = 1F + 0.08F * sin(t * 60F); // beam quaver
                out.beam(0, 48F, 0, 0, 0F, 0, 2.2F * beam * jitter, light, 0.45F * beam);
                out.beam(0, 48F, 0, 0, 0F, 0, 0.9F * beam * jitter, AuraEffects.mix(light, dark, 0.5F), 0.8F * beam);
                out.beam(0, 48F, 0, 0, 0F, 0, 0.35F * beam, 0xFFFFFF, beam);
            }
            // Impact flash.
            flash(out, 0.3F, strike, 0.35F, 3.2F, AuraEffects.mix(light, 0xFFFFFF, 0.5F), 1F);
            // Rapid bright low shockwaves.
            ring(out, 0.05F, strike, 0.6F, 0.3F, 4.2F, AuraEffects.mix(light, 0xFFFFFF, 0.3F), 1F);
            ring(out, 0.06F, strike + 0.12F, 0.7F, 0.2F, 3F, light, 0.7F);
            // A scorch mark that lingers on the ground after the beam is gone.
            float burn = t < 0.1F ? t / 0.1F : t < 0.6F ? 1F : fadeAfter(t, 0.6F, 1.4F);
            out.sprite(0, 0.035F, 0, 1.7F, AuraEffects.mix(light, 0xFFB060, 0.3F), burn, 279, 0.7F);
            out.sprite(0, 0.03F, 0, 1.5F, light, 0.4F * burn, 2);
        }

        private void drawBlackHole(AuraEffects.Settings s, AuraEffects.Out out) {
            // A dark sphere fading in, swallowing light. Radius grows, holds, then snaps shut.
            float grow = ease(time / 0.3F), collapse = time < 1.6F ? 1F : 1F - ease((time - 1.6F) / 0.15F);
            // grow reaches 1 at 0.3 s. collapse is 1 until 1.6 s, then smoothsteps to 0 by 1.75 s,
            // the mark where timeline fires the collapse sparks.
            float r = 0.55F * grow * collapse; // zero once collapsed
            int glow = color(s, 0.5F, 0F);

            // Below 0.01 the hole itself is skipped, both before it grows and after it snaps shut.
            if (r > 0.01F) {
                // Lensing halo, glow ring, dark shell, black core, and photon streaks
                // orbiting the rim.
                out.sprite(0, 1F, 0, r * 3.2F, color(s, 1F, 0F), 0.5F, 0); // lensing halo
                out.sprite(0, 1F, 0, r * 1.4F / 0.74F, AuraEffects.mix(glow, 0xFFFFFF, 0.3F), 0.9F, 517, time * 0.5F);
                out.sprite(0, 1F, 0, r * 1.25F, 0x050208, 0.97F, 0); // dark shell
                out.sprite(0, 1F, 0, r * 1F, 0x000000, 1F, 0); // event horizon core
                // Photon streaks bent around the rim (short tangent beams at orbiting angles).
                int streaks = 48;
                for (int i = 0; i < streaks; i++) {
                    // Angular speed is 6, 7 or 8 rad/s from i mod 3, and the radius is 1.8 to 2.3
                    // times r from (i·7) mod 5. For example, i = 4 gives speed 7 and radius 1.8 +
                    // 0.5·3/4 = 2.175·r.
                    float a = i * TAU / streaks + time * (6 + (i % 3)), rad = r * (1.8F + 0.5F * (i * 7 % 5) / 4F);
                    // Height is offset by -0.35·z, so the streak orbit lies on a tilted plane.
                    // Each streak runs back 0.25 rad along its orbit.
                    float x = rad * cos(a), z = rad * sin(a), y = 1F - z * 0.35F, tiny = 0.05F;
                    float x2 = rad * cos(a - 0.25F), z2 = rad * sin(a - 0.25F), y2 = 1F - z2 * 0.35F;
                    int rgb = color(s, (i * 3 % 7) / 6F, i / (float) streaks);
                    out.beam(x, y, z * 0.94F, x2, y2, z2 * 0.94F, tiny, rgb, 0.85F);
                }
            }
            // Ground glow under the hole.
            out.sprite(0, 0.03F, 0, 2.2F, color(s, 1F, 0F), 0.3F * grow * collapse, 2);
            // The rebound burst from the collapse.
            flash(out, 1F, 1.75F, 0.35F, 2.6F, AuraEffects.mix(glow, 0xFFFFFF, 0.6F), 1F);
            // The rebound cloud grows from 0.54 to 2.34 while fading over 0.5 s from 1.75 s.
            float cloud = fadeAfter(time, 1.75F, 0.5F);
            if (cloud > 0F) out.sprite(0, 1F, 0, 1.8F * (1.3F - cloud), AuraEffects.mix(glow, 0xFFFFFF, 0.4F), cloud, 22, time);
            ring(out, 1F, 1.75F, 0.5F, 0.2F, 3F, glow, 0.9F);
            ring(out, 0.05F, 1.78F, 0.6F, 0.2F, 3.5F, glow, 0.7F);
        }

        private void drawFrostbite(AuraEffects.Settings s, AuraEffects.Out out) {
            int c0 = color(s, 0F, 0F), c1 = color(s, 1F, 0F);
            float shatter = 1.3F;
            // Frost spreading on the ground.
            float frost = time < 1.6F ? easeOut(time / 0.4F) : fadeAfter(time, 1.6F, 0.8F);
            // Frost spreads to full size over 0.4 s, holds until 1.6 s, then fades over 0.8 s.
            out.sprite(0, 0.035F, 0, 1.9F * frost, AuraEffects.mix(c0, c1, 0.3F), 0.85F * frost, 279, 1.3F);
            out.sprite(0, 0.03F, 0, 2.2F * frost, c1, 0.35F * frost, 2);
            if (time < shatter) {
                // Ice spikes shooting up around the body, with a slight overshoot.
                Random spikes = new Random(seed);
                // Random(seed) is rebuilt each frame, so the spike angles, radii, delays and full
                // heights are the same every frame while the heights animate.
                for (int k = 0; k < 14; k++) {
                    float a = spikes.nextFloat() * TAU;
                    float r = 0.45F + spikes.nextFloat() * 0.85F;
                    float delay = spikes.nextFloat() * 0.15F;
                    float full = 0.45F + spikes.nextFloat() * 0.45F;
                    float g = clamp01((time - delay) / 0.18F);
                    // The height rises to 1.15·full over 0.18 s after each spike's delay, then
                    // settles back to full as the 0.15 overshoot decays at rate 12. Both branches
                    // give 1.15 at g = 1, so there is no jump.
                    float h = full * (g < 1F ? easeOut(g) * 1.15F
                            : 1F + 0.15F * (float) Math.exp(-(time - delay - 0.18F) * 12F));
                    // Drawn whether or not the spike shows, so later spikes keep their values.
                    float tone = spikes.nextFloat(), tilt = (spikes.nextFloat() - 0.5F) * 0.5F;
                    if (h > 0.01F) {
                        out.sprite(r * cos(a), h * 0.95F, r * sin(a), h,
                                AuraEffects.mix(c0, c1, tone), 0.95F, 521, tilt);
                    }
                }
                // The ice block around the body.
                float tomb = clamp01((time - 0.15F) * 5F);
                // The block fades in from 0.15 s over 0.2 s and vanishes at the shatter mark
                // together with the spikes.
                if (tomb > 0F) {
                    out.sprite(0, 1F, 0, 1.3F * (0.8F + 0.2F * tomb), AuraEffects.mix(c0, c1, 0.4F), 0.5F * tomb, 521);
                    out.sprite(0, 1F, 0, 1.6F, c1, 0.2F * tomb, 0);
                }
            }
            // These burst layers at the shatter mark are timed with the shards, frost clouds and
            // sparks from timeline.
            flash(out, 1F, shatter, 0.3F, 2.4F, AuraEffects.mix(c0, 0xFFFFFF, 0.5F), 1F);
            ring(out, 0.05F, shatter, 0.5F, 0.3F, 3F, c1, 0.9F);
            ring(out, 1F, shatter, 0.45F, 0.2F, 2.2F, c0, 0.7F);
        }

        /**
         * Strike times in seconds, indexed together with strikeAt by both timeline and
         * drawThunder.
         */
        private static final float[] STRIKES = {0F, 0.22F, 0.5F};
        /**
         * Edge of one body cube; bodyCube lays the figure out in multiples of it.
         */
        private static final float BODY_CUBE = 0.225F;
        /**
         * Spacing of the line-clear board's cells, horizontally and vertically.
         */
        private static final float LINE_CELL = 0.3F;

        private static float[] meteorAt(float t) {
            // Ease in so it looks like it's already falling fast when we first see it.
            float f = (float) Math.pow(clamp01(t / METEOR_HIT), 1.4D);
            // Travels from (-5, 10, -2.5) to (0, 0.2, 0), speeding up because of the 1.4 exponent.
            // For example, t = 0.25 gives f = 0.5^1.4 ≈ 0.38 and a height of about 6.3.
            return new float[] {-5F + 5F * f, 10F - 9.8F * f, -2.5F + 2.5F * f};
        }

        /** Ground position {@code {x, z}} of strike {@code i}; the first lands on the body. */
        private float[] strikeAt(int i) {
            // The first strike lands on the body. The others use a Random keyed to the seed and
            // index, so every call returns the same point.
            if (i == 0) return new float[] {0F, 0F};
            Random r = new Random(seed * 13L + i);
            float a = r.nextFloat() * TAU;
            // Distance 0.9 to 1.5 from the body.
            float d = 0.9F + r.nextFloat() * 0.6F;
            return new float[] {d * cos(a), d * sin(a)};
        }

        private void sparksAt(float x, float z, int count, float speed, float life) {
            for (int i = 0; i < count; i++) {
                float a = rnd(0F, TAU);
                Particle p = add(x, 0.1F, z, rnd(life * 0.6F, life), rnd(0.04F, 0.07F), SPARK);
                float v = rnd(speed * 0.4F, speed);
                // Ground sparks: horizontal speed is scaled by 0.7, and the vertical component is
                // upward only.
                p.vx = cos(a) * v * 0.7F; p.vy = rnd(0.4F, 1F) * v; p.vz = sin(a) * v * 0.7F;
                p.gravity = 6F; p.drag = 1.2F;
            }
        }

        private void drawMeteor(AuraEffects.Settings s, AuraEffects.Out out) {
            int c0 = color(s, 0F, 0F), c1 = color(s, 1F, 0F);
            if (time < METEOR_HIT) {
                // The falling meteor with its fiery tail.
                float[] m = meteorAt(time);
                // The travel direction comes from the position 0.12 s earlier. At time 0 both
                // samples match, and the 0.0001 floor on l avoids dividing by zero.
                float[] back = meteorAt(Math.max(0F, time - 0.12F));
                float dx = m[0] - back[0], dy = m[1] - back[1], dz = m[2] - back[2];
                float l = Math.max(0.0001F, (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
                // The outer tail reaches 2.6 behind along the reversed travel direction, the inner
                // one 1.4.
                float tx = m[0] - dx / l * 2.6F, ty = m[1] - dy / l * 2.6F, tz = m[2] - dz / l * 2.6F;
                out.beam(m[0], m[1], m[2], tx, ty, tz, 0.9F, c1, 0.45F);
                out.beam(m[0], m[1], m[2], m[0] - dx / l * 1.4F, m[1] - dy / l * 1.4F, m[2] - dz / l * 1.4F, 0.4F, c0, 0.8F);
                out.sprite(m[0], m[1], m[2], 1.1F, c1, 0.55F, 0);
                out.sprite(m[0], m[1], m[2], 0.45F, AuraEffects.mix(c0, 0xFFFFFF, 0.5F), 1F, 0);
                out.sprite(m[0], m[1], m[2], 0.28F, 0x2A1E18, 0.9F, 19, time * 9F);
                // Glow growing on the ground under it.
                float f = time / METEOR_HIT;
                // The ground glow grows in size linearly and in alpha quadratically until impact.
                out.sprite(0, 0.04F, 0, 0.6F + 1.4F * f, c1, 0.5F * f * f, 2);
                return;
            }
            // Post-impact layers are timed from the impact.
            float t = time - METEOR_HIT;
            flash(out, 0.6F, METEOR_HIT, 0.4F, 4F, AuraEffects.mix(c0, 0xFFFFFF, 0.5F), 1F);
            float fire = fadeAfter(t, 0F, 0.8F);
            if (fire > 0F) {
                // Fireballs billowing out of the impact.
                for (int k = 0; k < 5; k++) {
                    float a = k * TAU / 5F + 0.4F;
                    // Five fireballs at fixed angles 72° apart, offset by 0.4 rad, spread to
                    // radius 0.5 in 0.3 s while rising and swelling.
                    float r = 0.5F * easeOut(t / 0.3F);
                    out.sprite(r * cos(a), 0.4F + 0.5F * easeOut(t / 0.4F), r * sin(a), 0.7F + 0.9F * easeOut(t / 0.5F),
                            color(s, 0.3F + 0.15F * k, k), 0.7F * fire, 0);
                }
                out.sprite(0, 0.6F, 0, 2.4F * (1.2F - fire), AuraEffects.mix(c0, 0xFFFFFF, 0.3F), fire, 22, t);
            }
            ring(out, 0.05F, METEOR_HIT, 0.55F, 0.3F, 4F, c1, 1F);
            ring(out, 0.06F, 0.6F, 0.6F, 0.2F, 2.8F, c0, 0.7F);
            // The crater cooling from hot to dark.
            float cool = clamp01(t / 1.6F);
            float a = t < 0.05F ? t / 0.05F : t < 1.1F ? 1F : fadeAfter(t, 1.1F, 0.9F);
            // The crater blend weight cool goes from 0 to 1 over 1.6 s, and the glow underneath
            // dims as it rises.
            out.sprite(0, 0.035F, 0, 1.9F, AuraEffects.mix(AuraEffects.mix(c1, 0xFFE0A0, 0.3F), 0x3A1A10, cool), a, 279, 0.4F);
            out.sprite(0, 0.03F, 0, 1.4F, c1, 0.5F * a * (1F - cool), 2);
        }

        private void drawTornado(AuraEffects.Settings s, AuraEffects.Out out) {
            // Funnel height and radius ease in over 0.35 s.
            float grow = easeOut(time / 0.35F);
            float end = 1.9F;
            // At the end the funnel widens out and fades.
            float spread = time > end ? 1F + (time - end) * 3F : 1F;
            // After 1.9 s the radius scale grows by 3 per second while the funnel fades over 0.7
            // s.
            float alpha = time > end ? fadeAfter(time, end, 0.7F) : 1F;
            // Eleven rings 0.3 apart reach up to 3.0. The radius grows 0.13 per ring from 0.22,
            // and each ring's centre wanders 0.15 on its own phase, so the funnel snakes.
            for (int k = 0; k < 11; k++) {
                float y = k * 0.3F * grow;
                float r = (0.22F + 0.13F * k) * grow * spread;
                float cx = 0.15F * sin(time * 3F + k * 0.5F);
                float cz = 0.15F * cos(time * 2.6F + k * 0.4F);
                // Lower rings spin faster, from 9 rad/s at the base to 5 at the top, each with a
                // fixed offset.
                float spin = time * (9F - k * 0.4F) + k * 1.3F;
                int c = color(s, k / 10F, k);
                for (int arc = 0; arc < 3; arc++) {
                    float a0 = spin + arc * TAU / 3F;
                    for (int j = 0; j < 4; j++) {
                        // Each of the three arcs is four 0.28-rad segments climbing 0.05 per
                        // segment, thinning and fading toward its tail.
                        float a1 = a0 + j * 0.28F, a2 = a1 + 0.28F;
                        float w = 0.05F + 0.03F * (3 - j);
                        out.beam(cx + r * cos(a1), y + 0.05F * j, cz + r * sin(a1),
                                cx + r * cos(a2), y + 0.05F * (j + 1), cz + r * sin(a2), w,
                                c, 0.55F * alpha * (1F - j / 4F));
                    }
                }
                if (k % 3 == 0) out.sprite(cx, y, cz, r * 1.3F, c, 0.1F * alpha, 6, spin * 0.3F);
            }
            out.sprite(0, 0.03F, 0, 1.8F * grow * spread, color(s, 0.8F, 0F), 0.3F * alpha, 2);
            ring(out, 0.05F, 0F, 0.6F, 0.2F, 2.4F, color(s, 0.3F, 0F), 0.8F);
        }

        private void drawGrave(AuraEffects.Settings s, AuraEffects.Out out) {
            int stone = color(s, 0F, 0F), accent = color(s, 1F, 0F);
            // The earth patch appears over 1/6 s and fades over 0.5 s after 2.1 s.
            float earth = clamp01(time * 6F) * (time > 2.1F ? fadeAfter(time, 2.1F, 0.5F) : 1F);
            out.sprite(0, 0.035F, 0, 1.3F, 0x2A2018, 0.85F * earth, 279, 0.9F);
            out.sprite(0, 0.03F, 0, 1.6F, accent, 0.25F * earth, 2);
            // The headstone rises out of the ground, wobbles as it settles, then sinks back.
            float rise = easeOut((time - 0.1F) / 0.5F);
            // sink smoothsteps from 0 to 1 between 2.1 and 2.6 s. It lowers the stone one full
            // height and fades the stone, candles and flowers through (1 - sink).
            float sink = time > 2.1F ? ease((time - 2.1F) / 0.5F) : 0F;
            float h = 1.25F;
            // Card centre height. It starts at -h/2, fully below ground, and rises 0.98·h, so it
            // settles with its centre at 0.6.
            float y = -h / 2F + h * 0.98F * rise - h * sink;
            // The wobble starts at 0.55 s, oscillates at 30 rad/s and decays from 0.6 s at rate 5;
            // it is passed to the card as spin.
            float wobble = 0.08F * (float) Math.exp(-Math.max(0F, time - 0.6F) * 5F)
                    * sin(time * 30F) * (time > 0.55F ? 1 : 0);
            if (rise > 0F) {
                // Alpha ramps in as the card's top edge, y + h/2, rises its first 0.15 above the
                // ground.
                float a = clamp01((y + h / 2F) / 0.15F) * (1F - sink);
                card(out, 0, y, 0, 1F, h, wobble, AuraEffects.cell(24), stone, 0.95F * a, false);
                card(out, 0, y, 0, 1.4F, h * 1.2F, wobble, AuraEffects.cell(24), accent, 0.18F * a, false);
            }
            // Candles on either side and flowers in front.
            float lit = clamp01((time - 0.55F) * 4F) * (1F - sink);
            if (lit > 0F) {
                // Right axis of the facing. Candles sit 0.6 to each side and 0.15 forward; flowers
                // sit 0.4 forward.
                float rx = faceZ, rz = -faceX;
                for (int side = -1; side <= 1; side += 2) {
                    float x = rx * side * 0.6F + faceX * 0.15F;
                    float z = rz * side * 0.6F + faceZ * 0.15F;
                    float flick = 0.85F + 0.15F * sin(time * 17F + side * 4);
                    out.beam(x, 0F, z, x, 0.18F, z, 0.07F, 0xEDE4D0, 0.9F * lit);
                    out.sprite(x, 0.25F, z, 0.07F * flick, 0xFFD27A, lit, 522);
                    out.sprite(x, 0.25F, z, 0.3F, 0xFFB347, 0.35F * lit * flick, 0);
                }
                for (int f = 0; f < 3; f++) {
                    float off = (f - 1) * 0.22F;
                    float x = rx * off + faceX * 0.4F;
                    float z = rz * off + faceZ * 0.4F;
                    // The three flowers bloom 0.08 s apart from 0.65 s, each over 0.2 s.
                    float bloom = clamp01((time - 0.65F - f * 0.08F) * 5F) * (1F - sink);
                    for (int k = 0; k < 5; k++) {
                        float pa = k * TAU / 5F + f;
                        out.sprite(x + 0.04F * cos(pa), 0.08F, z + 0.04F * sin(pa),
                                0.045F * bloom, accent, 0.9F * bloom, 264, -pa - 1.5707964F);
                    }
                    out.sprite(x, 0.09F, z, 0.025F * bloom, 0xFFF4A0, bloom, 267);
                }
            }
        }

        /** A jagged bolt from the sky down to {@code (x, 0, z)}, with the occasional branch. */
        private void bolt(AuraEffects.Out out, float x, float z, long boltSeed, float alpha, int glow) {
            // Seeded per bolt, so the same seed redraws the same shape.
            Random r = new Random(boltSeed);
            // The bolt starts at height 14, offset up to 1.5 horizontally from its target.
            float px = x + (r.nextFloat() - 0.5F) * 3F;
            float py = 14F;
            float pz = z + (r.nextFloat() - 0.5F) * 3F;
            int segs = 14;
            for (int k = 1; k <= segs; k++) {
                float f = (float) k / segs;
                // Each step covers 1 / (steps left) of the remaining horizontal gap, plus jitter.
                // The last step has no jitter and divides by 1, so the bolt ends exactly at (x, 0,
                // z). For example, the first of 14 steps covers 1/14 of the gap.
                float nx = px + (x - px) / (segs - k + 1) + (k == segs ? 0F : (r.nextFloat() - 0.5F) * 0.6F);
                float ny = 14F * (1F - f);
                float nz = pz + (z - pz) / (segs - k + 1) + (k == segs ? 0F : (r.nextFloat() - 0.5F) * 0.6F);
                out.beam(px, py, pz, nx, ny, nz, 0.45F, glow, 0.5F * alpha);
                out.beam(px, py, pz, nx, ny, nz, 0.09F, 0xFFFFFF, alpha);
                // Segments 4 to 10 each branch with a 30% chance. A branch is four short steps
                // dropping 0.6 each and fading along.
                if (k > 3 && k < 11 && r.nextFloat() < 0.3F) {
                    float bx = nx, by = ny, bz = nz;
                    float dirx = (r.nextFloat() - 0.5F) * 1.2F;
                    float dirz = (r.nextFloat() - 0.5F) * 1.2F;
                    for (int j = 0; j < 4; j++) {
                        float qx = bx + dirx * 0.5F + (r.nextFloat() - 0.5F) * 0.3F;
                        float qy = by - 0.6F;
                        float qz = bz + dirz * 0.5F + (r.nextFloat() - 0.5F) * 0.3F;
                        out.beam(bx, by, bz, qx, qy, qz, 0.2F, glow, 0.35F * alpha * (1F - j / 4F));
                        out.beam(bx, by, bz, qx, qy, qz, 0.04F, 0xFFFFFF, 0.8F * alpha * (1F - j / 4F));
                        bx = qx; by = qy; bz = qz;
                    }
                }
                px = nx; py = ny; pz = nz;
            }
        }

        /** Three bolts staggered so each lands and scorches on its own beat. */
        private void drawThunder(AuraEffects.Settings s, AuraEffects.Out out) {
            int c0 = color(s, 0F, 0F), c1 = color(s, 1F, 0F);
            for (int i = 0; i < 3; i++) {
                // t is the time since this strike; strikes not yet due are skipped.
                float t = time - STRIKES[i];
                if (t < 0F) continue;
                float[] g = strikeAt(i);
                if (t < 0.2F) {
                    // The bolt's shape changes twelve times a second through the (long)(t·12) term
                    // in its seed. It dims to 0.35 in one of every three fortieth-second slots and
                    // shows for 0.2 s, with alpha falling as 1 - t/0.25.
                    float flick = (int) (time * 40F + i) % 3 == 0 ? 0.35F : 1F;
                    bolt(out, g[0], g[1], seed * 7L + i * 101 + (long) (t * 12F), flick * (1F - t / 0.25F), c1);
                }
                float flash = fadeAfter(t, 0F, 0.3F);
                if (flash > 0F) {
                    out.sprite(g[0], 0.4F, g[1], 2.6F * (1.2F - flash), AuraEffects.mix(c1, 0xFFFFFF, 0.5F), flash, 0);
                }
                if (t < 0.5F) {
                    float f = t / 0.5F;
                    out.sprite(g[0], 0.05F, g[1], (0.3F + 2.6F * easeOut(f)) / 0.74F, c1, (1F - f) * 0.9F, 261);
                }
                float scorch = t < 0.05F ? t / 0.05F : t < 0.8F ? 1F : fadeAfter(t, 0.8F, 1.2F);
                out.sprite(g[0], 0.035F + i * 0.002F, g[1], 0.9F + 0.3F * (i == 0 ? 1 : 0),
                        AuraEffects.mix(c1, c0, 0.4F), scorch, 279, i * 2.1F);
            }
            // Small arcs crawling over the ground, re-rolled 24 times a second.
            float crawl = time < 1.3F ? 1F : fadeAfter(time, 1.3F, 0.5F);
            // Reseeded from the seed and the current twenty-fourth of a second, so the crawling
            // arcs jump rather than move smoothly. Each arc is four random steps starting within
            // 1.4 of the axis.
            Random r = new Random(seed * 3L + (long) (time * 24F));
            for (int k = 0; k < 5 && crawl > 0F; k++) {
                float a = r.nextFloat() * TAU;
                float d0 = r.nextFloat() * 1.4F;
                float px = d0 * cos(a), pz = d0 * sin(a);
                for (int j = 0; j < 4; j++) {
                    float qx = px + (r.nextFloat() - 0.5F) * 0.5F;
                    float qz = pz + (r.nextFloat() - 0.5F) * 0.5F;
                    float y0 = 0.05F + r.nextFloat() * 0.15F;
                    out.beam(px, y0, pz, qx, 0.05F + r.nextFloat() * 0.15F, qz, 0.12F, c1, 0.4F * crawl);
                    out.beam(px, y0, pz, qx, 0.05F, qz, 0.03F, 0xFFFFFF, 0.9F * crawl);
                    px = qx; pz = qz;
                }
            }
            out.sprite(0, 0.03F, 0, 2.4F, c1, 0.25F * crawl, 2);
        }

        private void drawShadow(AuraEffects.Settings s, AuraEffects.Out out) {
            int dark = color(s, 0F, 0F), glow = color(s, 1F, 0F);
            // reach eases the tendrils up over 0.45 s and smoothsteps them back down between 1.5
            // and 2 s.
            float rise = easeOut(time / 0.45F);
            float back = time > 1.5F ? ease((time - 1.5F) / 0.5F) : 0F;
            float reach = rise * (1F - back);
            // The dark pool on the ground.
            float pool = clamp01(time * 5F) * (time > 1.9F ? fadeAfter(time, 1.9F, 0.6F) : 1F);
            // The pool appears over 0.2 s and, after 1.9 s, fades over 0.6 s.
            out.sprite(0, 0.03F, 0, 1.9F, glow, 0.25F * pool, 2);
            out.sprite(0, 0.035F, 0, 1.4F, AuraEffects.mix(dark, 0x000000, 0.5F), 0.9F * pool, 256);
            out.sprite(0, 0.04F, 0, 1.6891892F, glow, 0.6F * pool, 261);
            // Tendrils rising from the pool's rim and curling inward.
            if (reach > 0.01F) {
                // The same Random(seed) each frame keeps tendril angles and lengths fixed.
                Random r = new Random(seed);
                for (int i = 0; i < 8; i++) {
                    float a = i * TAU / 8F + r.nextFloat() * 0.5F;
                    float length = (1.6F + r.nextFloat() * 0.7F) * reach;
                    float bx = 0.95F * cos(a), bz = 0.95F * sin(a);
                    float[] prev = {bx, 0.02F, bz};
                    for (int k = 1; k <= 10; k++) {
                        float u = k / 10F;
                        float inward = 1F - u * 0.85F;
                        float wave = 0.12F * sin(time * 6F + i * 1.7F + u * 5F) * u;
                        // Each point moves inward from the rim to 15% of its radius as u goes from
                        // 0 to 1. A sideways wave along the tangent (-bz, bx) grows with u.
                        float[] q = {bx * inward + -bz * wave, u * length * 0.9F, bz * inward + bx * wave};
                        float w = 0.24F * (1F - u * 0.8F);
                        out.beam(prev[0], prev[1], prev[2], q[0], q[1], q[2], w * 2.4F, glow, 0.22F);
                        out.beam(prev[0], prev[1], prev[2], q[0], q[1], q[2], w, dark, 0.95F);
                        prev = q;
                    }
                }
            }
            // A pair of blinking eyes in front of the body.
            float eyes = clamp01((time - 0.4F) * 4F) * (time > 1.6F ? fadeAfter(time, 1.6F, 0.3F) : 1F);
            // The eyes dim to 0.2 for one third of a second in every four.
            float blink = (int) (time * 3F) % 4 == 3 ? 0.2F : 1F;
            if (eyes > 0F) {
                float rx = faceZ, rz = -faceX;
                for (int side = -1; side <= 1; side += 2) {
                    float x = faceX * 0.45F + rx * side * 0.12F;
                    float z = faceZ * 0.45F + rz * side * 0.12F;
                    out.sprite(x, 1.35F, z, 0.25F, glow, 0.5F * eyes * blink, 0);
                    out.sprite(x, 1.35F, z, 0.08F, AuraEffects.mix(glow, 0xFFFFFF, 0.4F), eyes * blink, 11);
                }
            }
        }

        private void drawKatana(AuraEffects.Settings s, AuraEffects.Out out) {
            int c0 = color(s, 0F, 0F), c1 = color(s, 1F, 0F);
            // Three slashes across the front of the body, a tenth of a second apart.
            float[] angles = {0.55F, -0.6F, 1.45F};
            // Right axis of the facing. Each slash crosses a point 0.4 ahead of the body at height
            // 1, tilted by its angle in the plane of right and up.
            float rx = faceZ, rz = -faceX;
            for (int k = 0; k < 3; k++) {
                float t = time - k * 0.1F;
                if (t < 0F || t > 0.35F) continue;
                float f = t / 0.35F;
                float len = 1.6F + 0.4F * easeOut(f);
                // Unit slash direction: the horizontal part runs along the right axis scaled by
                // cos, and the vertical part is sin.
                float dx = rx * cos(angles[k]), dy = sin(angles[k]), dz = rz * cos(angles[k]);
                float cx = faceX * 0.4F, cz = faceZ * 0.4F;
                out.beam(cx - dx * len, 1F - dy * len, cz - dz * len, cx + dx * len, 1F + dy * len,
                        cz + dz * len, 0.35F * (1F - f), c1, 0.6F * (1F - f));
                out.beam(cx - dx * len, 1F - dy * len, cz - dz * len, cx + dx * len, 1F + dy * len,
                        cz + dz * len, 0.06F * (1F - f), c0, 1F - f);
            }
            flash(out, 1F, 0.2F, 0.25F, 1.4F, AuraEffects.mix(c1, 0xFFFFFF, 0.5F), 0.9F);
            // A glint after the last cut.
            float ting = fadeAfter(time, 0.6F, 0.4F);
            // The glint starts at 0.6 s and fades over 0.4 s while growing.
            if (ting > 0F) out.sprite(faceX * 0.4F, 1.1F, faceZ * 0.4F, 0.5F * (1.3F - ting), 0xFFFFFF, ting, 11, time * 4F);
            ring(out, 0.05F, 0.34F, 0.6F, 0.2F, 2.6F, c1, 0.8F);
        }

        private void drawJackpot(AuraEffects.Settings s, AuraEffects.Out out) {
            int gold = color(s, 1F, 0F), light = color(s, 0F, 0F);
            flash(out, 1.2F, 0.28F, 0.35F, 2.2F, AuraEffects.mix(light, 0xFFFFFF, 0.4F), 0.9F);
            ring(out, 0.05F, 0.3F, 0.6F, 0.2F, 2.8F, gold, 0.9F);
            float rx = faceZ, rz = -faceX;
            // leave smoothsteps from 0 to 1 between 1.6 and 2.1 s, lifting the symbols 0.6 and
            // fading them out.
            float leave = time > 1.6F ? ease((time - 1.6F) / 0.5F) : 0F;
            // Three slot symbols popping in over the head, one after another.
            for (int k = 0; k < 3; k++) {
                float t = time - 0.05F - k * 0.1F;
                if (t <= 0F) continue;
                // The pop overshoots to 1.25 at 0.15 s, then rings down toward 1. Both branches
                // give 1.25 there, so there is no jump.
                float pop = t < 0.15F ? easeOut(t / 0.15F) * 1.25F
                        : 1F + 0.25F * (float) Math.exp(-(t - 0.15F) * 10F) * cos((t - 0.15F) * 30F);
                float off = (k - 1) * 0.55F;
                // Symbols are spread 0.55 apart along the right axis and 0.3 ahead of the body;
                // their cards are mirrored.
                float x = rx * off + faceX * 0.3F;
                float z = rz * off + faceZ * 0.3F;
                float y = 2.45F + 0.06F * sin(time * 5F + k) + leave * 0.6F;
                float a = 1F - leave;
                card(out, x, y, z, 0.62F * pop, 0.62F * pop, 0F, 14, gold, 0.35F * a, true);
                card(out, x, y, z, 0.5F * pop, 0.5F * pop, 0F, 14, AuraEffects.mix(light, 0xFFFFFF, 0.3F), a, true);
                out.sprite(x, y, z, 0.5F * pop, gold, 0.25F * a, 0);
            }
            out.sprite(0, 0.03F, 0, 1.8F, gold, 0.3F * clamp01(time * 3F) * (1F - leave), 2);
        }

        /* --------------------------------------------------------------- */
        /* Voxel kinds                                                      */

        private static final int[] LINE_PIECE = {0, 0, 0, 1, 0, 2, 1, 1, 2, 2, 2, 1};
        /**
         * LINE_PIECE gives a piece index from 0 to 2 for each of the 12 board cells, four per row.
         * When s.color() returns 0, pieceColor indexes these colours with that piece.
         */
        private static final int[] LINE_COLORS = {0x35D6F2, 0xF7D038, 0xA85CF0};
        /**
         * The first piece lands 0.26 s in; drawLineClear starts drawing a cell 0.26 s before its
         * piece lands.
         */
        private static final float LINE_LAND = 0.26F;
        /**
         * The rocket bursts 0.6 s in, at height ROCKET_TOP.
         */
        private static final float ROCKET_BURST = 0.6F;
        private static final float ROCKET_TOP = 2.7F;
        /**
         * Voxel spacing of the GG letters before pop scaling.
         */
        private static final float GG_PIXEL = 0.1F;
        private static final int[] GG_ROWS = {15, 16, 23, 17, 14};
        /**
         * Time at which the vortex core pops into eight cubes.
         */
        private static final float VORTEX_POP = 1.58F;
        /**
         * Capacity of the per-frame cube queue; cubes beyond it are dropped for that frame.
         */
        private static final int VOXELS = 128;
        /**
         * Eight floats per queued cube: position, three extents, yaw and tilt.
         */
        private final float[] voxels = new float[VOXELS * 8];
        private final int[] voxelColors = new int[VOXELS];
        /**
         * voxelFar and voxelOrder are scratch arrays for drawVoxels' sort, holding squared
         * distance and queue index, farthest first.
         */
        private final float[] voxelFar = new float[VOXELS];
        private final int[] voxelOrder = new int[VOXELS];
        /**
         * Number of cubes queued this frame; drawVoxels resets it to 0.
         */
        private int voxelCount;
        private float viewX;
        private float viewY;
        private float viewZ;
        /**
         * Stays false until viewer is called. Until then, drawVoxels measures from a point 6 units
         * along the facing at height 1.7.
         */
        private boolean viewed;

        /** Sets the viewer position, used to draw voxels back to front. */
        public void viewer(double x, double y, double z) {
            // The position stays in effect until viewer is called again; it is not reset per
            // frame.
            viewX = (float) x;
            viewY = (float) y;
            viewZ = (float) z;
            viewed = true;
        }

        /** Queues a cube for this frame; drawn sorted in {@link #drawVoxels}. */
        private void voxel(AuraEffects.Out out, float x, float y, float z, float hx, float hy, float hz, float yaw,
                float tilt, int rgb) {
            // Cubes with hx or hy of at most 0.002 are skipped, as are any beyond the 128
            // capacity.
            if (voxelCount < VOXELS && !(hx <= 0.002F) && !(hy <= 0.002F)) {
                int o = voxelCount * 8;
                voxels[o] = x;
                voxels[o + 1] = y;
                voxels[o + 2] = z;
                voxels[o + 3] = hx;
                voxels[o + 4] = hy;
                voxels[o + 5] = hz;
                voxels[o + 6] = yaw;
                voxels[o + 7] = tilt;
                voxelColors[voxelCount] = rgb;
                voxelCount++;
            }
        }

        /** Draws the queued cubes farthest first, then clears the queue. */
        private void drawVoxels(AuraEffects.Out out) {
            // Insertion sort by squared distance to the viewer, descending.
            for (int i = 0; i < voxelCount; i++) {
                // Distance is measured to the viewer, or to the default point along the facing
                // when viewer was never called.
                float dx = voxels[i * 8] - (viewed ? viewX : faceX * 6F);
                float dy = voxels[i * 8 + 1] - (viewed ? viewY : 1.7F);
                float dz = voxels[i * 8 + 2] - (viewed ? viewZ : faceZ * 6F);
                float far = dx * dx + dy * dy + dz * dz;
                int k;
                // Insertion step: shifts nearer entries right until this distance's slot is found,
                // keeping descending order, and equal distances keep queue order. For example,
                // distances 4, 9, 1 end as 9, 4, 1.
                for (k = i; k > 0 && voxelFar[k - 1] < far; k--) {
                    voxelFar[k] = voxelFar[k - 1];
                    voxelOrder[k] = voxelOrder[k - 1];
                }
                voxelFar[k] = far;
                voxelOrder[k] = i;
            }
            for (int i = 0; i < voxelCount; i++) {
                int o = voxelOrder[i] * 8;
                // The farthest cube is emitted first, so nearer cubes draw over it.
                AuraEffects.Emitter.cube(out, voxels[o], voxels[o + 1], voxels[o + 2], voxels[o + 3], voxels[o + 4],
                        voxels[o + 5], voxels[o + 6], voxels[o + 7], 40, voxelColors[voxelOrder[i]], 1F);
            }
            // Clears the queue so each frame starts empty.
            voxelCount = 0;
        }

        /** Visible before {@code end}, blinking through its last {@code length} seconds. */
        private static boolean shows(float t, float end, float length) {
            // Solid until end - length. After that it shows only in odd 1/24-second slots counted
            // back from end, and it is hidden from end on. For example, with end 2.0 and length
            // 0.3, t = 1.75 gives slot 6 (hidden) and t = 1.78 gives slot 5 (shown).
            return t < end && (t < end - length || (int) ((end - t) * 24F) % 2 == 1);
        }

        private float faceYaw() {
            // Yaw measured from +z toward +x, so the default facing (0, 1) gives 0.
            return (float) Math.atan2(faceX, faceZ);
        }

        /**
         * Cube {@code i} of the blocky body: {@code {right, up, forward, tone}} in
         * body space. 0-5 legs, 6-11 torso, 12-17 arms, 18-25 head.
         */
        private static float[] bodyCube(int i) {
            // For example, i = 20 gives j = 2: right = -0.5u, up = 6.5u, forward = +0.5u, tone 0.
            float u = BODY_CUBE;
            // Legs: two columns by three rows, tone 2.
            if (i < 6) return new float[] {(i % 2 - 0.5F) * u, (i / 2 + 0.5F) * u, 0F, 2F};
            if (i < 12) return new float[] {((i - 6) % 2 - 0.5F) * u, ((i - 6) / 2 + 3.5F) * u, 0F, 1F};
            // Arms: x at ±1.5u, beside the torso, on the torso's rows.
            if (i < 18) return new float[] {((i - 12) % 2 * 3 - 1.5F) * u, ((i - 12) / 2 + 3.5F) * u, 0F, 1F};
            int j = i - 18;
            // Head: a 2 × 2 × 2 block on rows 6.5 and 7.5, the only part with depth.
            return new float[] {(j % 2 - 0.5F) * u, (j / 4 + 6.5F) * u, (j / 2 % 2 - 0.5F) * u, 0F};
        }

        /** Breaks the blocky body into falling cubes plus a few small chips. */
        private void breakBody() {
            // Each body cube is turned from body space into world space by the facing; default
            // facing (0, 1) leaves right on x and forward on z.
            float yaw = faceYaw();
            for (int i = 0; i < 26; i++) {
                float[] b = bodyCube(i);
                Particle p = add(faceZ * b[0] + faceX * b[2], b[1], -faceX * b[0] + faceZ * b[2], rnd(1.5F, 2.1F), 0.1125F, VOXEL);
                p.hold = 0.16F;
                // Tone 2, 1 and 0 become palette positions 1, 0.5 and 0.
                p.tone = b[3] * 0.5F;
                p.rot = yaw;
                // Outward direction from the axis; the 0.12 floor keeps cubes near the centre from
                // dividing by almost zero.
                float d = Math.max(0.12F, (float) Math.sqrt(p.x * p.x + p.z * p.z));
                float v = rnd(0.4F, 1F);
                float a = rnd(0F, TAU);
                float w = rnd(0.2F, 0.7F);
                p.vx = p.x / d * v + cos(a) * w;
                p.vz = p.z / d * v + sin(a) * w;
                // Higher cubes launch faster. The top head cubes at y ≈ 1.69 gain about 1.02, and
                // the lowest leg cubes at 0.11 lose about the same.
                p.vy = rnd(2.2F, 4F) + (p.y - 0.9F) * 1.3F;
                p.gravity = 15F;
                p.spin = rnd(-9F, 9F);
            }
            // Twelve small chips with random tone, which also hover for the hold time.
            for (int k = 0; k < 12; k++) {
                float a = rnd(0F, TAU);
                Particle p = add(rnd(-0.2F, 0.2F), rnd(0.3F, 1.6F), rnd(-0.2F, 0.2F), rnd(0.9F, 1.5F), 0.04F, VOXEL);
                p.hold = 0.16F;
                p.tone = rnd(0F, 1F);
                float v = rnd(0.9F, 2.1F);
                p.vx = cos(a) * v;
                p.vz = sin(a) * v;
                p.vy = rnd(2.5F, 5F);
                p.gravity = 15F;
                p.spin = rnd(-12F, 12F);
                p.rot = rnd(0F, TAU);
            }
        }

        private int pieceColor(AuraEffects.Settings s, int piece) {
            // Uses the fixed piece colours when s.color() returns 0; otherwise palette positions
            // 0, 0.5 and 1 by piece.
            return s.color() == 0 ? LINE_COLORS[piece] : color(s, piece * 0.5F, piece * 0.31F);
        }

        /** Crumbs thrown off as each piece lands and as each row clears. */
        private void lineClearCrumbs() {
            // Right axis of the facing, matching drawLineClear's board orientation.
            float rx = faceZ, rz = -faceX;
            for (int k = 0; k < 3; k++) {
                // Land marks fall at 0.26, 0.46 and 0.66 s. Each throws two crumbs from each side,
                // just outside the outer columns, coloured by piece k.
                if (at(LINE_LAND + k * LINE_GAP)) {
                    for (int side = -1; side <= 1; side += 2) {
                        for (int n = 0; n < 2; n++) {
                            // Crumbs have hold 0, so they fall at once and never flash.
                            Particle p = add(rx * side * 0.62F, 0.05F, rz * side * 0.62F, rnd(0.4F, 0.55F), 0.03F, VOXEL);
                            float v = side * rnd(0.8F, 2F);
                            p.vx = rx * v + faceX * rnd(-0.5F, 0.5F);
                            p.vz = rz * v + faceZ * rnd(-0.5F, 0.5F);
                            p.vy = rnd(1F, 2.2F);
                            p.gravity = 12F;
                            p.pick = k;
                            p.spin = rnd(-8F, 8F);
                        }
                    }
                }
                // Clear marks match the rows' clear times. Each of the row's four columns throws
                // one crumb outward, faster the further the column is from centre.
                if (at(LINE_CLEAR + k * LINE_STEP)) {
                    for (int col = 0; col < 4; col++) {
                        float x = (col - 1.5F) * LINE_CELL;
                        Particle p = add(rx * x, 0.15F, rz * x, rnd(0.55F, 0.8F), 0.045F, VOXEL);
                        float v = (col - 1.5F) * rnd(0.6F, 1.1F);
                        p.vx = rx * v + faceX * rnd(-0.6F, 0.6F);
                        p.vz = rz * v + faceZ * rnd(-0.6F, 0.6F);
                        p.vy = rnd(2.2F, 3.6F);
                        p.gravity = 13F;
                        // Takes the colour of the cell it came from in row k.
                        p.pick = LINE_PIECE[k * 4 + col];
                        p.spin = rnd(-10F, 10F);
                    }
                }
            }
        }

        /** A 4x3 board: pieces drop in, the board flashes, then the rows clear bottom up. */
        private void drawLineClear(AuraEffects.Settings s, AuraEffects.Out out) {
            // Right axis and yaw turn the board to face the same way as its crumbs.
            float rx = faceZ, rz = -faceX;
            float yaw = faceYaw();
            for (int i = 0; i < 12; i++) {
                int col = i % 4;
                int row = i / 4;
                int piece = LINE_PIECE[i];
                // A cell appears with its piece and leaves with its row: land comes from
                // LINE_PIECE, and clear from row = i / 4.
                float land = LINE_LAND + piece * LINE_GAP;
                float clear = LINE_CLEAR + row * LINE_STEP;
                // Edge columns (0 and 3) linger 0.06 s longer than the middle two.
                float gone = clear + (col != 0 && col != 3 ? 0F : 0.06F);
                // A cell is drawn from 0.26 s before landing until 0.08 s after it is gone.
                if (time < land - 0.26F || time >= gone + 0.08F) continue;
                // A falling cell is this many cells above its slot, moving one cell per 0.028 s.
                // For example, 0.1 s before landing gives 3 + 1 = 4 cells; on landing it becomes
                // 0.
                int above = time < land ? (int) ((land - time) / 0.028F) + 1 : 0;
                int below = 0;
                // Counts the rows beneath that have finished clearing (0.15 s after their clear
                // time), so the cell drops one row for each.
                for (int c = 0; c < row; c++) {
                    if (time >= LINE_CLEAR + c * LINE_STEP + 0.15F) below++;
                }
                // Shrinks width and height to zero over 0.08 s after gone; depth stays full.
                float squash = time > gone ? 1F - (time - gone) / 0.08F : 1F;
                // White while the board blinks between 0.7 and 0.88 s (every other 1/22 s slot),
                // and solid white from 0.09 s before its row clears.
                boolean white = time >= 0.7F && time < 0.88F && (int) ((time - 0.7F) * 22F) % 2 == 0
                        || time >= clear - 0.09F;
                float h = 0.141F;
                float x = (col - 1.5F) * LINE_CELL;
                // The height is (row - below + above + 0.5) cells, so a resting cell in row 0
                // centres at 0.15.
                voxel(out, rx * x, (row - below + above + 0.5F) * LINE_CELL, rz * x, h * squash, h * squash, h, yaw,
                        0F, white ? 0xFFFFFF : pieceColor(s, piece));
            }
        }

        /** A cube squats, launches, and bursts into a square firework overhead. */
        private void drawCubeRocket(AuraEffects.Settings s, AuraEffects.Out out) {
            float rx = faceZ, rz = -faceX;
            float yaw = faceYaw();
            int c0 = color(s, 0F, 0F), c1 = color(s, 1F, 0.5F);
            float launch = 0.18F;
            // The rocket cube draws until 0.65 s: squatting, then climbing, then 0.05 s in white
            // at the top after the burst starts.
            if (time < 0.65000004F) {
                float y = ROCKET_TOP;
                float hx = 0.22F;
                float hy = 0.22F;
                float spin = 0F;
                // The squat keeps y - hy at 0.45 while hy shrinks to 0.0825 and hx widens to
                // 0.195.
                if (time < launch) { // squat before the launch
                    float k = ease(time / launch);
                    hy = 0.15F * (1F - 0.45F * k);
                    hx = 0.15F * (1F + 0.3F * k);
                    y = 0.45F + hy;
                } else if (time < ROCKET_BURST) { // stretched while it climbs
                    float u = (time - launch) / (ROCKET_BURST - launch);
                    // Climbs from 0.6 to ROCKET_TOP (0.6 + 2.1) by the burst, stretched tall at
                    // first and turning half a revolution.
                    y = 0.6F + 2.1F * easeOut(u);
                    hy = 0.15F * (1F + 0.7F * (1F - u));
                    hx = 0.15F * (1F - 0.3F * (1F - u));
                    spin = 3.1415927F * easeOut(u);
                }
                voxel(out, 0F, y, 0F, hx, hy, hx, yaw + spin, 0F, time >= ROCKET_BURST ? 0xFFFFFF : c0);
            }
            // Trail cubes left behind as the rocket passes each height.
            for (int i = 0; i < 7; i++) {
                float yi = 0.8F + i * 0.27F;
                // Inverts the climb's easeOut: ui is the climb fraction at which the rocket
                // reached yi. For example, yi = 0.8 gives 1 - 0.905^(1/3) ≈ 0.033, so the rocket
                // passes at about 0.194 s and the trail cube appears 0.03 s later.
                float ui = 1F - (float) Math.pow(1F - (yi - 0.6F) / 2.1F, 0.3333333333333333);
                float age = time - (launch + (ROCKET_BURST - launch) * ui) - 0.03F;
                // Each trail cube shrinks to nothing over 0.4 s.
                if (age > 0F && age < 0.4F) {
                    float h = 0.05F * (1F - age / 0.4F);
                    voxel(out, 0F, yi, 0F, h, h, h, yaw + i * 0.6F, 0F, c1);
                }
            }
            // The burst: an outer square of 16 cubes and an inner one of 8.
            for (int i = 0; i < 24; i++) {
                // Cubes 0 to 15 form the outer square, four per side; cubes 16 to 23 form the
                // inner square, two per side.
                boolean inner = i >= 16;
                int n = inner ? 2 : 4;
                int j = inner ? i - 16 : i;
                int side = j / n;
                float along = -1F + j % n * 2F / n;
                // a and b walk the square's perimeter: side 0 is the top edge (b = 1), side 1 the
                // right edge (a = 1), then the bottom and left edges. For example, outer j = 5
                // gives side 1 and along -0.5, so a = 1 and b = 0.5.
                float a = side == 0 ? along : side == 1 ? 1F : side == 2 ? -along : -1F;
                float b = side == 0 ? 1F : side == 1 ? -along : side == 2 ? -1F : along;
                float from = ROCKET_BURST + (inner ? 0.13F : 0.04F);
                // End times are staggered by (i·7 mod 16)/16·0.3; for example, outer cube 3 ends
                // at 1.7 + 0.094.
                float end = (inner ? 1.45F : 1.7F) + i * 7 % 16 / 16F * 0.3F;
                if (time < from || !shows(time, end, 0.25F)) continue;
                // The squares expand over 0.38 s to half-widths of 0.85 and 0.4.
                float r = (inner ? 0.4F : 0.85F) * easeOut((time - from) / 0.38F);
                // After 1.05 s the burst sags with a quadratic drop.
                float sag = time > 1.05F ? (time - 1.05F) * (time - 1.05F) * 0.7F : 0F;
                float h = inner ? 0.055F : 0.075F;
                // The blend weight toward 0xFFFFFF falls from 1 to 0 within 1/9 s of each cube
                // appearing.
                int c = AuraEffects.mix(inner ? c0 : c1, 0xFFFFFF, clamp01(1F - (time - from) * 9F));
                voxel(out, rx * a * r, ROCKET_TOP + b * r - sag, rz * a * r, h, h, h, yaw + time * 2F, 0F, c);
            }
        }

        /** "GG" in voxel letters that pops in, swings round to face, then floats apart. */
        private void drawGg(AuraEffects.Settings s, AuraEffects.Out out) {
            // Overshoots to 1.18 at 0.16 s, then rings down to 1; both branches give 1.18 there.
            float pop = time < 0.16F ? easeOut(time / 0.16F) * 1.18F
                    : 1F + 0.18F * (float) Math.exp(-(time - 0.16F) * 9F) * cos((time - 0.16F) * 24F);
            // The letters' centre height rises from 0.35 to 1.6 over 0.28 s.
            float middle = 0.35F + 1.25F * easeOut(time / 0.28F);
            // Starts 1.5 rad off the facing and swings in with a damped oscillation. For example,
            // at 0.5 s the offset is 1.5·e^-1.7·cos 5.25 ≈ 0.14 rad.
            float yaw = faceYaw() + 1.5F * (float) Math.exp(-time * 3.4F) * cos(time * 10.5F);
            float cy = cos(yaw), sy = sin(yaw);
            for (int i = 0; i < 50; i++) {
                // 50 slots: i / 25 picks the letter, r the row and i mod 5 the column within it.
                // The second letter is shifted 6 columns, leaving one blank column, and both
                // letters read the same GG_ROWS masks.
                int r = i / 5 % 5;
                int col = i / 25 * 6 + i % 5;
                // Each GG_ROWS entry is a 5-bit row of the letter glyph.
                if (((GG_ROWS[r] >> (4 - i % 5)) & 1) == 0) continue;
                // Each pixel leaves from 1.3 s, later for columns further right, with up to 0.075
                // s of jitter. For example, column 10 of row 1 starts at 1.3 + 0.4 + 3·0.025 =
                // 1.775 s.
                float gone = time - 1.3F - col * 0.04F - (col * 3 + r * 5) % 4 * 0.025F;
                // Pixels vanish 0.42 s after leaving, blinking through the last 0.2 s.
                if (gone > 0F && !shows(gone, 0.42F, 0.2F)) continue;
                // A leaving pixel rises with growing speed and shrinks to 30%.
                float lift = gone > 0F ? 0.35F * gone + 1.6F * gone * gone : 0F;
                float h = 0.05F * pop * (gone > 0F ? 1F - 0.7F * gone / 0.42F : 1F);
                // Columns are centred on column 5 and placed along the yawed horizontal axis (cos
                // yaw, -sin yaw).
                float lx = (col - 5) * GG_PIXEL * pop;
                int c = AuraEffects.mix(color(s, r / 4F, col * 0.1F), 0xFFFFFF, clamp01(1F - time * 4.5F));
                // Depth is capped at 0.045, so it is thinner than the width once pop exceeds 0.9.
                voxel(out, cy * lx, middle + (2 - r) * GG_PIXEL * pop + lift, -sy * lx, h, h,
                        Math.min(h, 0.044999998F), yaw, 0F, c);
            }
        }

        /** The blocky body is sucked into a growing core, which pops into eight cubes. */
        private void drawVortex(AuraEffects.Settings s, AuraEffects.Out out) {
            // eaten counts the cubes that have reached the core this frame, and it sets the core's
            // size.
            float yaw = faceYaw();
            int eaten = 0;
            for (int i = 0; i < 26; i++) {
                float[] b = bodyCube(i);
                // Start times are staggered by (i·7 mod 26)/26·0.5; since 7 and 26 share no
                // factor, every cube gets a distinct slot. Each cube spends 0.7 s being drawn in.
                float u = (time - 0.12F - i * 7 % 26 / 26F * 0.5F) / 0.7F;
                // From 93% of the way the cube is gone. The last one (slot 25) goes at about 1.25
                // s, before the core starts shrinking at 1.36 s.
                if (u >= 0.93F) {
                    eaten++;
                    continue;
                }
                u = clamp01(u);
                float k = u * u;
                float ox = faceZ * b[0] + faceX * b[2];
                float oz = -faceX * b[0] + faceZ * b[2];
                // The radius shrinks with k = u² while a sin(π·u) bulge swings each cube out by up
                // to about 0.44 before it falls in; the angle meanwhile winds through 6.5·k.
                float r = (float) Math.sqrt(ox * ox + oz * oz) * (1F - k)
                        + 0.55F * sin(3.1415927F * u) * (1F - 0.4F * u);
                float a = (float) Math.atan2(oz, ox) + 6.5F * k;
                float h = 0.1125F * (1F - 0.6F * k);
                voxel(out, r * cos(a), 1F + (b[1] - 1F) * (1F - k), r * sin(a), h,
                        h, h, yaw + 5F * k, 3F * k, color(s, b[3] * 0.4F, i * 0.07F));
            }
            // The core, growing with every cube it takes in.
            if (time > 0.3F && time < VORTEX_POP) {
                // Core size after a 0.15 s ramp is 0.07 plus 0.15 times the eaten fraction. For
                // example, 13 of 26 eaten gives 0.145.
                float h = clamp01((time - 0.3F) / 0.15F) * (0.07F + 0.15F * eaten / 26F);
                boolean white = time > 1.5200001F;
                // The core shrinks by up to 45% between 1.36 and 1.52 s, then turns white at 0.75
                // size until the pop.
                h *= white ? 0.75F : time > 1.36F ? 1F - 0.45F * ease((time - 1.36F) / 0.16F) : 1F;
                voxel(out, 0F, 1F, 0F, h, h, h, time * 4F, time * 2.6F,
                        white ? 0xFFFFFF : AuraEffects.mix(color(s, 1F, 0F), 0x000000, 0.35F));
            }
            // The pop: eight cubes flying apart from the corners of the core.
            if (time >= VORTEX_POP) {
                float f = time - VORTEX_POP;
                // The corner offset grows from about 0.10 to 0.45 over 0.32 s.
                float d = (0.18F + 0.6F * easeOut(f / 0.32F)) * 0.58F;
                float c = cos(yaw + 0.6F), sn = sin(yaw + 0.6F);
                for (int i = 0; i < 8; i++) {
                    // Each cube blinks out by 2 s plus up to 0.175 s, staggered by (i·3 mod 8).
                    if (!shows(time, 2F + i * 3 % 8 / 8F * 0.2F, 0.25F)) continue;
                    // The bits of i pick the corner: bit 0 sets x, bit 1 z and bit 2 y. The x, z
                    // pair is turned by yaw + 0.6, and the cubes fall as 0.5·f².
                    float x = (i % 2 * 2 - 1) * d;
                    float z = (i / 2 % 2 * 2 - 1) * d;
                    float y = (i / 4 * 2 - 1) * d;
                    int rgb = AuraEffects.mix(color(s, i % 2 * 0.7F + 0.15F, i * 0.1F), 0xFFFFFF,
                            clamp01(1F - f * 8F));
                    voxel(out, x * c + z * sn, 1F + y - 0.5F * f * f, -x * sn + z * c, 0.08F, 0.08F, 0.08F,
                            yaw + f * 3F, f * 2F, rgb);
                }
            }
        }
    }

    /* ------------------------------------------------------------------ */
    /* A live particle                                                      */

    private static final class Particle {
        /**
         * Per-particle state. Unset gravity and drag stay zero, meaning no fall and no damping.
         * spin also serves as the hang delay for pixel bits and the flip rate for coins. seed is a
         * per-particle random in [0, 1) used for phases and colours.
         */
        float x, y, z, vx, vy, vz, age, life, size, rot, spin, seed;
        /**
         * One of the role constants; add sets it and it never changes.
         */
        int role;
        float gravity, drag;
        boolean bounce;
        /**
         * VOXEL-only: tilt is the tumble angle, hold the hover time before falling, and tone the
         * palette position.
         */
        float tilt, hold, tone;
        /**
         * Piece index for line-clear crumbs, read by pieceColor.
         */
        int pick;
    }
}
