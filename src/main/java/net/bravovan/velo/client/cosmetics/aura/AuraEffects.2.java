/*
 * Runs a per-frame particle simulation for decorative auras drawn around a point, with one Emitter
 * holding all the state for a single aura kind. Each update call first runs the spawner chosen by
 * the kind's ordinal, then ages every particle and lightning arc and drops the expired ones.
 * Surviving particles are moved by the same kind's motion rule. Dying rockets and shape-1007
 * particles are handed to burst or splash once the aging pass is over. The public static
 * particleScale multiplies every spawn count taken through count, so changing it affects all
 * emitters at once.
 */
package net.bravovan.velo.client.cosmetics.aura;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class AuraEffects {

    /** Global particle emission multiplier. */
    public static float particleScale = 1f;


    /**
     * Mutable particle record, created and filled by the spawners and advanced in place by move.
     */
    private static final class P {
        double x, y, z;
        float vx, vy, vz;
        float age, life, size;
        float seed;
        /**
         * Small values pick a shape for each kind. Values of 1000 and up are the ROLE_ codes,
         * which update compares against to decide whether a dying particle bursts.
         */
        int shape;
        float rot;
        float spin;
        int tint;
    }
    /**
     * Lightning arc running between two (angle, height) points on the ring. It is only aged and
     * dropped here, and its seed is a random long fixed at creation.
     */
    private static final class Arc {
        float a1, h1, a2, h2;
        float age, life;
        long seed;
    }

    /**
     * One aura instance. The particle, arc and rain state is per instance, so each emitter must be
     * updated from a single thread.
     */
    public static final class Emitter {

        private final Kind kind;
        private final List<P> particles = new ArrayList<>();
        private final List<Arc> arcs = new ArrayList<>();
        private final Random random = new Random();
        private float time;
        /**
         * Vertical offset from py, used by kind 23 to place particles. NaN turns that kind's
         * emission off entirely.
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
                        float a = rnd(0, 6.2831855f);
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
            if (particles.size() >= 340) {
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
                float a = rnd(0, 6.2831855f), r = (float) Math.sqrt(random.nextFloat()) * 1.15f * s.size();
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
                float a = rnd(0, 6.2831855f), r = 1.7f * s.size();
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
                a.a1 = rnd(0, 6.2831855f); a.h1 = rnd(0.15f, 1.85f);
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
                float a = rnd(0, 6.2831855f), r = rnd(0.40f, 0.62f) * s.size();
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
                float a = rnd(0, 6.2831855f), r = rnd(0.55f, 1.05f) * s.size();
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
                float a = rnd(0, 6.2831855f), r = rnd(0.35f, 0.8f) * s.size();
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
                float a = rnd(0, 6.2831855f), r = 1.15f * s.size();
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
                float a = rnd(0, 6.2831855f), r = rnd(0.35f, 0.95f) * s.size();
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
                float a = rnd(0, 6.2831855f), r = rnd(0.3f, 1.2f) * s.size();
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
         */
        private float[] rainAngle = new float[0];
        private float[] rainHead;
        private float[] rainSpeed;
        private int[] rainLength;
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
                if (rainHead[i] + rainLength[i] * 0.095f < -0.1f) resetColumn(i);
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
                // All other ordinals go to move2, and the shared integration below still runs
                // afterwards.
                default -> move2(p, t, px, pz);
            }
            // Explicit Euler step using whatever velocity the case left behind.
            p.x += p.vx * t; p.y += p.vy * t; p.z += p.vz * t;
        }
    }
}
