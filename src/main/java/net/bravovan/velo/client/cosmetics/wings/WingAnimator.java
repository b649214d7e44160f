/*
 * Turns each player's movement into a smoothed wing pose once per frame, then uses that pose to
 * rebuild the wing mesh vertices in attachment space. pose keeps one State per player id in a
 * shared map and eases its flap parameters toward motion-based targets. It advances that player's
 * phase and clocks and samples the profile's Wave to get sweep, lift and bend. deform then takes a
 * Pose and a WingModel and runs each half through optional writhe rigging and an optional
 * skeleton, then gear spin, ripple, billow, lift, sweep and the shoulder offset. Vertex arrays
 * interleave six floats per vertex: position xyz, then normal xyz.
 */
package net.bravovan.velo.client.cosmetics.wings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Computes per-player wing flap poses and deforms the wing geometry on the CPU.
 *
 * <p>Each player's flap parameters are eased toward targets derived from their motion
 * (swimming, gliding, sneaking, flying, airborne or walking) and shaped by a per-cosmetic
 * {@link Profile}. {@link #deform} then applies writhe, skeleton, gear, lift and sweep
 * transforms to every wing half and places it at the shoulder attachment point.
 */
public final class WingAnimator {
    /** Attachment point on the wearer's back (player local space). */
    private static final float ATTACH_Y = 0.30f;
    private static final float ATTACH_Z = 0.17f;
    /** Sideways hinge offset per side, so the pair doesn't overlap. */
    private static final float SHOULDER_X = 0.05f;

    /** Smoothed per-player flap state, reused frame to frame. */
    private static final class State {
        double phase;   // flap cycle position [0, 2π)
        /**
         * These starting values are what a new player shows at first: the first call has dt 0, so
         * the easing factor is 0 and nothing moves until the next frame.
         */
        float sweep = 0.35f;
        float amplitude = 0.10f, frequency = 0.5f, lift = 0.08f;  // smoothed flap params
        float writhe;           // smoothed writhe strength
        float writheSpeed = 0.5f;
        double writheTime;      // wing-tissue simulation time
        double gearAngle;       // accumulated clockwork angle
        /**
         * Wall-clock seconds of animation, wrapped at 3400 in pose; drives bobs, DRIFT wobble,
         * ripples and bone oscillation.
         */
        double seconds;
        /**
         * last is the nanoTime of the previous pose call, with 0 meaning never called; lastSeen is
         * read by cleanUp to drop idle players.
         */
        long last, lastSeen;
    }
    /**
     * Keyed by player id; an entry is created on the first pose call and kept across frames, and
     * only cleanUp removes it.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();

    /**
     * The shape of one flap cycle: maps a cycle position in [0, 1) to a flap value,
     * 0 being the lowest and 1 the highest point of the stroke.
     */
    enum Wave {
        SMOOTH,    // plain cosine stroke
        POWER,     // long eased rise, short return
        DOUBLE,    // two strokes, the second lower, then a rest
        SNAP,      // rest, quick rise, held peak, quick settle
        FLARE,     // eased rise, small flutter at the top, eased return
        DRIFT      // cosine stroke with a slow irregular wobble
    }

    /**
     * Per-cosmetic flap tuning: the wave shape, multipliers for speed, amplitude and
     * bend, offsets for sweep and lift, a slow vertical bob and a figure-eight term.
     */
    record Profile(Wave wave, float speed, float amplitude, float flex, float sweep, float lift,
                   float bob, float bobHz, float eight) {}

    /**
     * Multipliers of 1 and offsets of 0, so the motion targets pass through unchanged, with no bob
     * and no figure-eight.
     */
    private static final Profile DEFAULT = new Profile(Wave.SMOOTH, 1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f);

    /**
     * Keyed by wing id; any id not listed falls back to DEFAULT. Map.ofEntries throws at class
     * initialisation if a key is repeated.
     */
    private static final Map<String, Profile> PROFILES = Map.ofEntries(
        Map.entry("obsidian_dragon", new Profile(Wave.POWER, 0.72f, 1.45f, 1.90f, 0.02f, 0.02f, 0.015f, 0.21f, 0.05f)),
        Map.entry("pale_dragon", new Profile(Wave.DOUBLE, 0.60f, 1.10f, 1.40f, -0.04f, 0.05f, 0.06f, 0.17f, 0.02f)),
        Map.entry("azure", new Profile(Wave.SMOOTH, 1.75f, 0.55f, 0.70f, 0.04f, 0.04f, 0.010f, 0.60f, 0.08f)),
        Map.entry("verdant", new Profile(Wave.DRIFT, 0.85f, 0.90f, 1.30f, 0.00f, 0.00f, 0.045f, 0.33f, 0.12f)),
        Map.entry("blossom", new Profile(Wave.DOUBLE, 1.10f, 0.75f, 1.10f, -0.02f, 0.07f, 0.050f, 0.42f, 0.03f)),
        Map.entry("amethyst", new Profile(Wave.SNAP, 0.80f, 1.15f, 0.15f, 0.03f, 0.03f, 0f, 0f, 0f)),
        Map.entry("crimson", new Profile(Wave.POWER, 1.30f, 1.05f, 1.20f, 0.05f, -0.02f, 0f, 0f, 0.06f)),
        Map.entry("hellblade", new Profile(Wave.SMOOTH, 0.70f, 1.15f, 0.60f, -0.04f, 0.05f, 0.015f, 0.20f, 0f)),
        Map.entry("voidcleaver", new Profile(Wave.SMOOTH, 0.60f, 1.25f, 0.70f, -0.02f, 0.04f, 0.020f, 0.17f, 0f)),
        Map.entry("emerald_reaper", new Profile(Wave.SMOOTH, 0.78f, 1f, 0.90f, 0f, 0.06f, 0.02f, 0.23f, 0.03f)),
        Map.entry("eclipse", new Profile(Wave.SMOOTH, 0.55f, 1.10f, 0.50f, 0.06f, -0.02f, 0.012f, 0.15f, 0f)),
        Map.entry("frostblade", new Profile(Wave.SMOOTH, 0.72f, 1.20f, 0.60f, -0.06f, 0.07f, 0.015f, 0.21f, 0f)),
        Map.entry("umbra", new Profile(Wave.SMOOTH, 0.55f, 0.80f, 1.50f, 0.18f, -0.08f, 0.020f, 0.14f, 0.22f)),
        Map.entry("solar", new Profile(Wave.SMOOTH, 0.45f, 0.70f, 0.80f, -0.12f, 0.10f, 0.030f, 0.20f, 0f)),
        Map.entry("shade", new Profile(Wave.POWER, 0.90f, 1.25f, 1.00f, 0f, 0.02f, 0.012f, 0.20f, 0.05f)),
        Map.entry("seraph", new Profile(Wave.SMOOTH, 0.80f, 1.10f, 1.00f, -0.02f, 0.05f, 0.020f, 0.22f, 0.04f)),
        Map.entry("fallen", new Profile(Wave.SMOOTH, 0.60f, 0.80f, 1.00f, 0.12f, -0.05f, 0.020f, 0.15f, 0.10f)),
        Map.entry("skeletal", new Profile(Wave.DOUBLE, 0.80f, 1.00f, 1.00f, 0.02f, 0.02f, 0.030f, 0.25f, 0.03f)),
        Map.entry("wyvern", new Profile(Wave.POWER, 0.75f, 1.35f, 1.00f, 0f, 0.03f, 0.012f, 0.20f, 0.05f)),
        Map.entry("falcon", new Profile(Wave.SMOOTH, 0.85f, 1.10f, 1f, -0.02f, 0.05f, 0.02f, 0.22f, 0.04f)),
        Map.entry("firebird", new Profile(Wave.SMOOTH, 0.90f, 1.15f, 1f, -0.03f, 0.06f, 0.02f, 0.30f, 0.05f)));

    /** Chord discretisation for chordwise (bend) deformation. */
    private static final int BEND_STEPS = 64;

    static Profile profile(String wingId) {
        // The explicit null check is needed because immutable maps throw on a null key lookup
        // rather than returning the default.
        return wingId == null ? DEFAULT : PROFILES.getOrDefault(wingId, DEFAULT);
    }

    static float wave(Wave wave, float u, double seconds) {
        // Wraps u into [0, 1), so -0.01 becomes 0.99 and 1.01 becomes 0.01; this lets callers
        // sample just past either end of the cycle.
        u -= (float) Math.floor(u);
        return switch (wave) {
            // Rise takes 70% of the cycle, return 30%: u = 0.35 gives ease(0.5) = 0.5 and u = 0.85
            // gives 1 - ease(0.5) = 0.5.
            case POWER -> u < 0.7f ? ease(u / 0.7f) : 1.0f - ease((u - 0.7f) / 0.3f);
            case DOUBLE -> {
                if (u < 0.25f) {
                    // First stroke rises from 0 to 1 and back within the first quarter of the
                    // cycle, peaking at u = 0.125.
                    yield (float) (0.5 - 0.5 * Math.cos(u / 0.25f * Math.PI * 2.0));
                }
                if (u < 0.5f) {
                    // Second stroke peaks at 0.7 when u = 0.375, and the second half of the cycle
                    // is flat at 0.
                    yield 0.7f * (float) (0.5 - 0.5 * Math.cos((u - 0.25f) / 0.25f * Math.PI * 2.0));
                }
                yield 0.0f;
            }
            case SNAP -> {
                if (u < 0.4f) yield 0.0f;
                // Easing twice sharpens the rise into 10% of the cycle; the held peak then lasts
                // from u = 0.5 to 0.88.
                if (u < 0.5f) yield ease(ease((u - 0.4f) / 0.1f));
                if (u < 0.88f) yield 1.0f;
                yield 1.0f - ease(ease((u - 0.88f) / 0.12f));
            }
            case FLARE -> {
                if (u < 0.45f) yield ease(u / 0.45f);
                // The flutter dips at most 0.035 below the top, and it starts from 1 at u = 0.45,
                // where the sine is 0.
                if (u < 0.80f) yield 1.0f - 0.035f * (float) Math.sin((u - 0.45f) * 40.0f);
                yield 1.0f - ease(ease((u - 0.80f) / 0.20f));
            }
            case DRIFT -> {
                float w = (float) (0.5 - 0.5 * Math.cos(u * Math.PI * 2.0));
                // The wobble depends on seconds as well as u, so DRIFT does not repeat exactly
                // from cycle to cycle; it stays within ±0.18 before the clamp.
                float wobble = 0.18f * (float) Math.sin(u * Math.PI * 4.0 + seconds * 0.7)
                    * (float) Math.sin(seconds * 0.31);
                yield Math.max(0f, Math.min(1f, w + wobble));
            }
            // SMOOTH and any other value: 0 at u = 0 and 1 at u = 0.5.
            default -> (float) (0.5 - 0.5 * Math.cos(u * Math.PI * 2.0));
        };
    }

    private static float ease(float x) {
        // Smoothstep on input clamped to [0, 1]; for example ease(0.25) = 0.0625 × 2.5 = 0.15625.
        x = Math.max(0f, Math.min(1f, x));
        return x * x * (3f - 2f * x);
    }

    private WingAnimator() {
    }

    /**
     * One frame's wing pose: the rigid sweep and lift, the tip bend, the tissue writhe
     * strength, and the synchronized writhe, gear and wall-clock times.
     */
    public record Pose(float sweep, float lift, float bend, float writhe, float writheTime,
                       float gearAngle, float seconds) {}

    /** Copy of {@code pose} with the writhe removed. */
    public static Pose plain(Pose pose) {
        // Only the writhe is zeroed; the clocks are kept, so a plain pose stays in step with its
        // writhing counterpart, and deform skips the writhe rig because 0 is below its 0.001
        // threshold.
        return new Pose(pose.sweep(), pose.lift(), pose.bend(), 0f,
            pose.writheTime(), pose.gearAngle(), pose.seconds());
    }

    /** Computes the pose for player {@code id} with the default profile. */
    public static Pose pose(int id, Motion motion, WingsManager.Style style,
                            WingsManager.Settings settings) {
        // A null wing id makes profile return DEFAULT.
        return pose(id, motion, style, settings, null);
    }

    /** Profile-aware overload: the {@code wingId} shapes amplitude / speed / bend / sway. */
    public static Pose pose(int id, Motion motion, WingsManager.Style style,
                            WingsManager.Settings settings, String wingId) {
        Profile profile = profile(wingId);
        long now = System.nanoTime();
        State s = STATES.computeIfAbsent(id, k -> new State());
        // dt is in seconds and is 0 on a player's first call. It is capped at 0.1, so a 2 s stall
        // advances the animation by only 0.1 s instead of jumping.
        float dt = s.last == 0 ? 0f : Math.min(0.1f, (now - s.last) / 1_000_000_000f);
        s.last = now;
        // lastSeen is stamped before cleanUp runs, so the player being posed is never the one
        // removed.
        s.lastSeen = now;
        // Pruning only starts once more than 64 players are tracked, and then removes only those
        // unseen for over 10 s.
        if (STATES.size() > 64) cleanUp(now);

        // ---- target flap params ----
        // Horizontal speed normalized to 0..1.
        double speed = Math.min(1.0, motion.horizontalSpeed() / 0.28);
        float sweep;
        float amplitude;
        float frequency;
        float lift;
        // Branches are tested in order, so swimming overrides gliding, which overrides sneaking,
        // then flying, then airborne, then walking.
        if (motion.swimming()) {
            sweep = 1.00f;                                  // streamlined across the back
            amplitude = 0.20f;                              // slow side-to-side undulation
            frequency = 0.55f;
            lift = -0.12f;
        } else if (motion.gliding()) {
            sweep = -0.08f;                                  // flared level with the shoulders
            amplitude = 0.07f;                              // gentle updraft wobble
            // Uses the raw horizontal speed capped at 1, not the 0.28-normalised speed.
            frequency = 0.70f + (float) Math.min(1.0, motion.horizontalSpeed());
            lift = 0.06f;
        } else if (motion.sneaking()) {
            sweep = 0.95f;                                  // close the wings behind you
            amplitude = 0.08f;
            frequency = 0.30f;
            lift = -0.20f;
        } else if (motion.flying()) {
            sweep = 0.10f;
            amplitude = (float) (0.50 + 0.20 * speed);
            frequency = (float) (0.65 + 0.45 * speed);
            lift = 0.10f;
        } else if (!motion.onGround()) {                     // jump rise / fall
            // Falling fast spreads the wings and switches to small, quick beats.
            boolean fallingFast = motion.verticalSpeed() < -0.5;
            sweep = fallingFast ? -0.05f : 0.10f;
            amplitude = fallingFast ? 0.12f : 0.60f;
            frequency = fallingFast ? 1.40f : 1.05f;
            lift = fallingFast ? 0.30f : 0.12f;
        } else {
            // Example: horizontal speed 0.14 normalises to 0.5, giving sweep 0.375, amplitude 0.36
            // and frequency 0.53.
            sweep = (float) (0.45 - 0.15 * speed);          // drop more while walking
            amplitude = (float) (0.24 + 0.24 * speed);      // flap harder from walk to sprint
            frequency = (float) (0.28 + 0.50 * speed);      // and beat much faster
            lift = 0.05f;
        }
        float writhe;
        float writheSpeed;
        // Same priority order as above, except that flying and airborne share one writhe target.
        if (motion.swimming()) {
            writhe = 0.65f;
            writheSpeed = 1.20f;
        } else if (motion.gliding()) {
            writhe = 0.25f;
            writheSpeed = 1.40f;
        } else if (motion.sneaking()) {
            writhe = 0.20f;
            writheSpeed = 0.40f;
        } else if (motion.flying() || !motion.onGround()) {
            writhe = 0.60f;
            writheSpeed = (float) (1.00 + 0.40 * speed);
        } else {
            // On the ground the writhe grows with walking speed.
            writhe = (float) (0.42 + 0.14 * speed);
            writheSpeed = (float) (0.55 + 0.55 * speed);
        }
        // Writhe is scaled by the settings only; style and profile do not affect it.
        writhe *= settings.flapStrength();
        writheSpeed *= settings.flapSpeed();
        amplitude *= style.amplitude * profile.amplitude() * settings.flapStrength();
        frequency *= style.speed * profile.speed() * settings.flapSpeed();
        // Sweep and lift offsets are added rather than multiplied, so a profile can shift a zero
        // target.
        sweep += settings.spreadRadians() + profile.sweep();
        lift += profile.lift();

        // ---- smooth toward targets so transitions ease over ~0.35s ----
        float k = 1f - (float) Math.exp(-dt / 0.35f);
        // Exponential easing that is independent of frame rate: at dt = 1/60, k ≈ 0.0465, so each
        // parameter closes about 4.65% of its gap per frame.
        s.sweep += (sweep - s.sweep) * k;
        s.amplitude += (amplitude - s.amplitude) * k;
        s.frequency += (frequency - s.frequency) * k;
        s.lift += (lift - s.lift) * k;
        s.writhe += (writhe - s.writhe) * k;
        s.writheSpeed += (writheSpeed - s.writheSpeed) * k;
        // The clocks wrap so that they never grow large enough to lose float precision when cast
        // in the Pose.
        s.writheTime = (s.writheTime + dt * s.writheSpeed) % 1000.0;
        s.seconds = (s.seconds + dt) % 3400.0;
        // The gear turns at least 0.6 radians per second (times flapSpeed), and faster when the
        // flapping is both stronger and quicker.
        s.gearAngle = (s.gearAngle
            + dt * (0.6 + 4.0 * s.amplitude * s.frequency) * settings.flapSpeed())
            % 527.7875658030853;

        // ---- advance the flap phase at the smoothed frequency ----
        s.phase = (s.phase + dt * s.frequency * (Math.PI * 2.0)) % (Math.PI * 2.0);
        // u is the phase as a cycle fraction in [0, 1).
        float u = (float) (s.phase / (Math.PI * 2.0));
        float flap = wave(profile.wave(), u, s.seconds);
        float e = 1.0f / 100.0f;  // derivative step, as a fraction of a cycle
        // Central difference over ±1% of a cycle; wave wraps u ± e past the ends. Dividing by π
        // normalises SMOOTH, whose peak slope is π per cycle, to a velocity range of -1 to 1.
        float velocity = (wave(profile.wave(), u + e, s.seconds) - wave(profile.wave(), u - e, s.seconds))
            / (2.0f * e) / (float) Math.PI;
        // Steep shapes are bounded here: the SNAP rise reaches about 2.25 / 0.1 / π ≈ 7.2 and is
        // clamped to 2.5.
        velocity = Math.max(-2.5f, Math.min(2.5f, velocity));

        // The stroke is offset so that flap = 0.35 gives the smoothed sweep; the swing runs from
        // -0.35 to +0.65 times the amplitude.
        float flapSweep = s.sweep + s.amplitude * (flap - 0.35f);
        // Lift dips while the wing moves up (positive velocity). The figure-eight term runs at
        // twice the flap rate, and the bob follows its own frequency independent of the flap.
        float flapLift = s.lift - s.amplitude * 0.12f * velocity
            + profile.eight() * s.amplitude * (float) Math.cos(s.phase * 2.0)
            + profile.bob() * (float) Math.sin(s.seconds * profile.bobHz() * Math.PI * 2.0);
        // The tip bends against the flap velocity, so it lags behind the stroke.
        float bend = -s.amplitude * 0.25f * style.flex * profile.flex() * velocity;

        return new Pose(flapSweep, flapLift, bend, s.writhe,
            (float) s.writheTime, (float) s.gearAngle, (float) s.seconds);
    }

    private static void cleanUp(long now) {
        // Removes entries through the iterator, which is required to delete from the map while
        // iterating over it.
        Iterator<State> it = STATES.values().iterator();
        while (it.hasNext()) {
            // 10_000_000_000 ns is 10 seconds.
            if ((now - it.next().lastSeen) > 10_000_000_000L) {
                it.remove();
            }
        }
    }

    /**
     * Input to pose; several flags may be true at once, and pose decides between them by its fixed
     * test order.
     */
    public record Motion(double horizontalSpeed, double verticalSpeed, boolean onGround,
                         boolean gliding, boolean flying, boolean sneaking,
                         boolean swimming) {}

    /**
     * Poses one half's skeleton into {@code half.bones.posed}: each bone rotates about its
     * pivot on a single axis, transforms are composed down the parent chain, and every
     * vertex and normal follows its one bone. {@code src} is that half's geometry (plain
     * or writhe-posed).
     */
    private static void bones(WingModel.Half half, float[] src, Pose pose) {
        WingModel.Bones b = half.bones;
        // 12 floats per bone: a row-major 3×4 matrix, rotation columns followed by translation in
        // each row.
        float[] m = b.matrix;
        int s = half.side;
        // A child reads its parent's slot in m during the same pass, so each parent index must be
        // lower than its child's index.
        for (int i = 0; i < b.count; i++) {
            // Per-bone oscillation: bend plus a writhe-scaled sinusoid.
            double turn = (b.hz[i] * pose.seconds() + b.phase[i]) * Math.PI * 2.0;
            float breathe = (float) Math.sin(turn);
            // Even at writhe 0 the oscillation keeps half its amplitude: with amp 0.1 and writhe
            // 0.5, the swing is 0.1 × 1.0 × sin(turn).
            float a = pose.bend() * b.bend[i] + b.amp[i] * (0.5f + pose.writhe()) * breathe;
            float r00 = 1f;
            float r01 = 0f;
            float r02 = 0f;
            float r10 = 0f;
            float r11 = 1f;
            float r12 = 0f;
            float r20 = 0f;
            float r21 = 0f;
            float r22 = 1f;
            // axis 1 is Y, 2 is Z, and anything else is X; only the X rotation leaves the angle
            // unmultiplied by side.
            if (b.axis[i] == 1) {
                // Rotation about Y, mirrored per side.
                float c = (float) Math.cos(-s * a);
                float sn = (float) Math.sin(-s * a);
                r00 = c;
                r02 = sn;
                r20 = -sn;
                r22 = c;
            } else if (b.axis[i] == 2) {
                // Rotation about Z, mirrored per side.
                float c = (float) Math.cos(-s * a);
                float sn = (float) Math.sin(-s * a);
                r00 = c;
                r01 = -sn;
                r10 = sn;
                r11 = c;
            } else {
                float c = (float) Math.cos(a);
                float sn = (float) Math.sin(a);
                r11 = c;
                r12 = -sn;
                r21 = sn;
                r22 = c;
            }
            float px = b.pivot[i * 3];
            float py = b.pivot[i * 3 + 1];
            float pz = b.pivot[i * 3 + 2];
            // World translation = pivot − R·pivot: each rotation turns about its own pivot (no sliding).
            float tx = px - (r00 * px + r01 * py + r02 * pz);
            // Plus a vertical bob a quarter cycle out of phase with the rotation.
            float ty = py - (r10 * px + r11 * py + r12 * pz) - b.bob[i] * (float) Math.cos(turn);
            float tz = pz - (r20 * px + r21 * py + r22 * pz);
            int o = i * 12;
            int parent = b.parent[i];
            // A root bone (negative parent) stores its local pivot rotation as its full transform.
            if (parent < 0) {
                m[o] = r00;
                m[o + 1] = r01;
                m[o + 2] = r02;
                m[o + 3] = tx;
                m[o + 4] = r10;
                m[o + 5] = r11;
                m[o + 6] = r12;
                m[o + 7] = ty;
                m[o + 8] = r20;
                m[o + 9] = r21;
                m[o + 10] = r22;
                m[o + 11] = tz;
            } else {
                // Composes parent × local: the rotation is Rp·R and the translation is Rp·t plus
                // the parent's translation.
                int q = parent * 12;
                for (int r = 0; r < 3; r++) {
                    float p0 = m[q + r * 4];
                    float p1 = m[q + r * 4 + 1];
                    float p2 = m[q + r * 4 + 2];
                    m[o + r * 4] = p0 * r00 + p1 * r10 + p2 * r20;
                    m[o + r * 4 + 1] = p0 * r01 + p1 * r11 + p2 * r21;
                    m[o + r * 4 + 2] = p0 * r02 + p1 * r12 + p2 * r22;
                    m[o + r * 4 + 3] = p0 * tx + p1 * ty + p2 * tz + m[q + r * 4 + 3];
                }
            }
        }
        float[] dst = b.posed;
        int n = half.vertexCount();
        for (int v = 0; v < n; v++) {
            // Masking reads the bone index as unsigned, so up to 256 bones can be addressed.
            int o = (b.vertex[v] & 0xFF) * 12;
            int i = v * 6;
            float x = src[i];
            float y = src[i + 1];
            float z = src[i + 2];
            dst[i] = m[o] * x + m[o + 1] * y + m[o + 2] * z + m[o + 3];
            dst[i + 1] = m[o + 4] * x + m[o + 5] * y + m[o + 6] * z + m[o + 7];
            dst[i + 2] = m[o + 8] * x + m[o + 9] * y + m[o + 10] * z + m[o + 11];
            x = src[i + 3];
            y = src[i + 4];
            z = src[i + 5];
            // Normals take only the rotation part. Because the transforms are pure rotations and
            // translations, the normals keep their length.
            dst[i + 3] = m[o] * x + m[o + 1] * y + m[o + 2] * z;
            dst[i + 4] = m[o + 4] * x + m[o + 5] * y + m[o + 6] * z;
            dst[i + 5] = m[o + 8] * x + m[o + 9] * y + m[o + 10] * z;
        }
    }

    /**
     * Rig-deforms the mesh into an attachment-space copy for {@code pose}.
     *
     * @param out optional per-half output buffers, reallocated when the number of halves
     *            or a half's vertex array length changes.
     */
    public static float[][] deform(WingModel model, Pose pose, WingsManager.Settings settings,
                                   float[][] out) {
        return deform(model, pose, settings, 0f, out);
    }

    /**
     * As {@link #deform(WingModel, Pose, WingsManager.Settings, float[][])}, with an extra
     * vertical offset {@code baseOffsetY} added to the attachment point.
     */
    public static float[][] deform(WingModel model, Pose pose, WingsManager.Settings settings,
                                   float baseOffsetY, float[][] out) {
        float scale = settings.scale();
        // baseOffsetY and the settings offset both shift the attachment point, and they are not
        // scaled.
        float attachY = ATTACH_Y + baseOffsetY + settings.offsetY();
        float attachZ = ATTACH_Z + settings.offsetZ();
        // Reallocating only on a count mismatch lets a caller reuse the same buffers every frame.
        if (out == null || out.length != model.halves.length) {
            out = new float[model.halves.length][];
        }

        for (int h = 0; h < model.halves.length; h++) {
            WingModel.Half half = model.halves[h];
            // Writhe and skeleton posing come first, then the rigid lift and sweep.
            float[] src = half.geometry;
            // Writhe below 0.001 skips the rig, which also leaves half.posed untouched.
            if (half.arms != null && pose.writhe() > 0.001f) {
                WingRigs.pose(half.arms, pose.writhe(), pose.writheTime(), src, 6, half.posed, half.side);
                src = half.posed;
            }
            boolean boned = half.bones != null;
            if (boned) {
                bones(half, src, pose);
                // From here on src may be half.geometry, half.posed or the bone output; it is only
                // read, never written.
                src = half.bones.posed;
            }
            float billow = model.effect != null ? model.effect.billow() : 0f;
            float[] dst = out[h];
            // Each half's buffer is replaced only when its length no longer matches src.
            if (dst == null || dst.length != src.length) {
                dst = new float[src.length];
                out[h] = dst;
            }
            int s = half.side;
            // The lift angle is negated per side, so the two halves lift symmetrically.
            float lift = -s * pose.lift();
            float cosL = (float) Math.cos(lift);
            float sinL = (float) Math.sin(lift);
            float hingeX = s * SHOULDER_X;
            int n = half.vertexCount();
            // Precompute cos/sin of the sweep at each chord step so the bend is one lerp
            // per vertex instead of a transcendental call.
            float[] cosY = new float[BEND_STEPS + 2];
            float[] sinY = new float[BEND_STEPS + 2];
            // The tables hold BEND_STEPS + 2 entries, so the slot at band + 1 still exists when
            // band reaches BEND_STEPS. They are rebuilt for each half on every call.
            for (int b = 0; b < cosY.length; b++) {
                float w = b / (float) BEND_STEPS;
                // Boned halves already carry the bend through the skeleton.
                float yaw = -s * (pose.sweep() + (boned ? 0f : pose.bend() * w * w));
                cosY[b] = (float) Math.cos(yaw);
                sinY[b] = (float) Math.sin(yaw);
            }
            // Gear-mapped vertices spin about their gear pivot, mirrored per side.
            int[] gear = half.gear;
            float[] gearCos = null;
            float[] gearSin = null;
            if (gear != null) {
                gearCos = new float[half.gearRatio.length];
                gearSin = new float[half.gearRatio.length];
                for (int g = 0; g < gearCos.length; g++) {
                    // Each gear has its own ratio of the shared gear angle, and the side sign
                    // mirrors the spin direction.
                    float a = s * pose.gearAngle() * half.gearRatio[g];
                    gearCos[g] = (float) Math.cos(a);
                    gearSin[g] = (float) Math.sin(a);
                }
            }
            for (int v = 0; v < n; v++) {
                int i = v * 6;
                // Example: weight 0.3 gives at = 19.2, band 19, frac 0.2, blending 80% of step 19
                // with 20% of step 20. Weights are expected to lie in 0 to 1.
                float at = half.weight[v] * BEND_STEPS;
                int band = Math.min(BEND_STEPS, (int) at);
                float frac = at - band;
                float cy = cosY[band] + (cosY[band + 1] - cosY[band]) * frac;
                float sy = sinY[band] + (sinY[band + 1] - sinY[band]) * frac;
                // Positions are scaled; normals are not.
                float px = src[i] * scale;
                float py = src[i + 1] * scale;
                float pz = src[i + 2] * scale;

                float qx = src[i + 3];
                float qy = src[i + 4];
                float qz = src[i + 5];
                if (model.shine != null) {
                    // The ripple is sampled from the unscaled source x and y, so its pattern does
                    // not stretch with scale.
                    pz += WingRigs.ripple(src[i], src[i + 1], half.weight[v], pose.seconds())
                        * scale;
                }
                // Billow offsets Z and inherits the same scale.
                if (billow > 0f) {
                    pz += WingRigs.billow(billow, pose.writhe(), half.weight[v], pose.writheTime())
                        * scale;
                }
                // Gear rotation about Z is applied before the lift and sweep.
                if (gear != null && gear[v] >= 0) {
                    int g = gear[v];
                    // gearPivot stores two floats per gear (x, y) in model space, scaled like the
                    // positions it is compared against.
                    float gx = half.gearPivot[g * 2] * scale;
                    float gy = half.gearPivot[g * 2 + 1] * scale;
                    float c = gearCos[g];
                    float sn = gearSin[g];
                    float dx = px - gx;
                    float dy = py - gy;
                    px = gx + dx * c - dy * sn;
                    py = gy + dx * sn + dy * c;
                    // A temporary is needed because the new qy must still use the unrotated qx.
                    float nextQx = qx * c - qy * sn;
                    qy = qx * sn + qy * c;
                    qx = nextQx;
                }

                // Lift: rotation about Z, mixing X and Y.
                float x = px * cosL - py * sinL;
                float y = px * sinL + py * cosL;
                float z = pz;
                float nx = qx * cosL - qy * sinL;
                float ny = qx * sinL + qy * cosL;
                float nz = qz;

                // Sweep: yaw about Y, then move to the shoulder attachment point.
                dst[i] = x * cy + z * sy + hingeX;
                dst[i + 1] = y + attachY;
                dst[i + 2] = -x * sy + z * cy + attachZ;
                dst[i + 3] = nx * cy + nz * sy;
                dst[i + 4] = ny;
                dst[i + 5] = -nx * sy + nz * cy;
            }
        }
        // Returns out, which may be a new array, so the caller must keep the returned reference in
        // order to reuse it next frame.
        return out;
    }
}
