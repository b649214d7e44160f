/*
 * Procedural aura effects: an Emitter of one kind spawns P particles around a world position and
 * draws animated geometry as sprites, beams and quads sent to an Out. Each emit method asks count,
 * with t, a density-scaled rate and a layer index, how many particles to create in each layer,
 * then sets velocity, spin and rotation on the P that spawn returns. Draw methods work in
 * coordinates relative to the aura origin and animate from the shared time field. emitLucky and
 * drawLucky share luckyPos and luckyCycle, so coin bursts start where the orbiting objects are
 * drawn. The cube and card helpers build quads from half-extent vectors.
 */
package net.bravovan.velo.client.cosmetics.aura;

import java.util.Random;

public final class AuraEffects {

    /**
     * Particle state: position is in double world coordinates, everything else is float. Emit
     * methods set vx, vy, vz, spin and rot on the instance spawn returns, and any field they leave
     * alone keeps the value spawn gave it.
     */
    private static final class P {
        double x;
        double y;
        double z;
        float vx;
        float vy;
        float vz;
        float age;
        float life;
        float size;
        float seed;
        int shape;
        float rot;
        float spin;
        int tint;
    }

    public static final class Emitter {

        /**
         * Passed to every color call, so one drawing routine takes on different palettes depending
         * on the kind.
         */
        private final Kind kind;

        private final Random random = new Random();
        /**
         * Shared animation clock read by every draw method and by luckyPos and luckyCycle.
         */
        private float time;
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
                float a = rnd(0, 6.2831855f);
                float r = rnd(0.45f, 1.10f) * sz;
                P p = spawn(px + Math.cos(a) * r, py + rnd(0.2f, 1.2f), pz + Math.sin(a) * r, rnd(6f, 8f), rnd(0.12f, 0.16f) * sz, 15);
                p.vy = rnd(0.30f, 0.45f); p.spin = rnd(0.8f, 1.4f);
            }
            // огоньки поднимаются от кольца фонарей
            for (int k = count(t, 5.0f * s.density(), 1); k > 0; k--) {
                float a = rnd(0, 6.2831855f);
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
                float a = rnd(0, 6.2831855f);
                P p = spawn(px + Math.cos(a) * 0.30 * sz, py + 1.7, pz + Math.sin(a) * 0.30 * sz, rnd(2f, 2.5f), rnd(0.06f, 0.085f) * sz, 28);
                p.vy = rnd(0.16f, 0.22f); p.spin = rnd(1.6f, 2.2f);
            }
            for (int k = count(t, 4.0f * s.density(), 1); k > 0; k--) {
                float a = rnd(0, 6.2831855f);
                float r = rnd(0.6f, 1.2f) * sz;
                P p = spawn(px + Math.cos(a) * r, py + rnd(0.3f, 2.1f), pz + Math.sin(a) * r, rnd(1.2f, 2f), rnd(0.05f, 0.08f) * sz, 1);
                p.vy = rnd(-0.03f, 0.03f);
            }
            for (int k = count(t, 1.5f * s.density(), 2); k > 0; k--) {
                float a = rnd(0, 6.2831855f);
                float r = rnd(0.5f, 0.9f) * sz;
                // The returned particle is not touched, so its velocity stays as spawn set it.
                spawn(px + Math.cos(a) * r, py + rnd(0.05f, 0.25f), pz + Math.sin(a) * r, rnd(3f, 4f), rnd(0.25f, 0.35f) * sz, 6);
            }
        }

        // позиция i-го из трёх объектов на орбите в момент at
        private float[] luckyPos(int i, float at, float sz) {
            // The three objects sit 2π/3 apart on radius 0.82·size and advance 0.55 radians per
            // time unit. Their height bobs between 0.99 and 1.25.
            float a = at * 0.55f + i * 6.2831855f / 3f;
            float r = 0.82f * sz;
            return new float[] {r * cos(a), 1.12f + 0.13f * sin(at * 1.5f + i * 2.1f), r * sin(a)};
        }

        private float luckyCycle(int i, float at) {
            // Fractional part of at/2.6 plus i/3, so each object repeats every 2.6 time units and
            // the three are staggered by a third of a cycle. For at=2.5 and i=1:
            // 0.9615+0.3333=1.2949, giving 0.2949.
            float c = at / 2.6f + i / 3f;
            return c - (float) Math.floor(c);
        }

        private void emitLucky(float t, Settings s, double px, double py, double pz) {
            float sz = s.size();
            // выброс монет, когда фаза объекта с прошлого кадра перешла через 0
            float before = luckyLast;
            luckyLast = time;
            for (int i = 0; i < 3; i++) {
                // A burst fires only when the cycle value went down since the last call, meaning
                // it wrapped past 1. For i=0, before=2.55 gives 0.981 and time=2.65 gives 0.019,
                // so a burst fires.
                if (before <= 0f || luckyCycle(i, time) >= luckyCycle(i, before)) continue;
                float[] b = luckyPos(i, time, sz);
                // At least three coins. Density 1 gives 7, and density 0.2 gives round(1.4)=1,
                // which is raised to 3.
                int coins = Math.max(3, Math.round(7f * s.density()));
                for (int k = 0; k < coins; k++) { // вверх и в стороны
                    float a = rnd(0, 6.2831855f);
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
                    p.rot = rnd(0f, 6.2831855f);
                }
                for (int k = 0; k < 6; k++) { // искры
                    P p = spawn(px + b[0] + rnd(-0.2f, 0.2f) * sz, py + b[1] + rnd(-0.15f, 0.25f) * sz,
                            pz + b[2] + rnd(-0.2f, 0.2f) * sz, rnd(0.5f, 0.8f), rnd(0.04f, 0.07f) * sz, 11);
                    p.vy = rnd(0.30f, 0.70f);
                }
            }
            // фоновые искры у кольца
            for (int k = count(t, 3.5f * s.density(), 0); k > 0; k--) {
                float a = rnd(0, 6.2831855f);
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
            float a = i * 6.2831855f / 10f + time * 0.35f;
            float r = 0.70f * sz;
            out.sprite(r * cos(a), 0.060f, r * sin(a), 0.07f * sz, mix(gold, 0xFFFFFF, 0.2f),
                    0.80f, 281, -a - 1.5707964f);
        }
        // три объекта на орбитах: раздуваются в начале цикла, дрожат в конце
        for (int i = 0; i < 3; i++) {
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
            float a = i * 6.2831855f / 10f + time * 0.25f;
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
            float a = i * 6.2831855f / 12f + 0.2f;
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
                float[] q = gyro(k, j * 6.2831855f / 40f, s);
                out.beam(prev[0], prev[1], prev[2], q[0], q[1], q[2], 0.02f * sz, c, 0.7f);
                prev = q;
            }
            for (int j = 0; j < 12; j++) {
                // Twelve beads slide along each ring in the opposite direction to its index. Every
                // third bead is drawn larger.
                float[] q = gyro(k, j * 6.2831855f / 12f + time * 1.2f * (k == 0 ? 1 : -1), s);
                out.sprite(q[0], q[1], q[2], (j % 3 == 0 ? 0.06f : 0.035f) * sz,
                           mix(c, 0xFFFFFF, 0.4f), 0.9f, 11);
            }
        }
        for (int g = 0; g < 3; g++) {
            float a = g * 6.2831855f / 3f + time * 0.15f;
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
                float a = rnd(0, 6.2831855f);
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
        private static final int[] STACK_COLORS = {0x35D6F2, 0xF7D038, 0xA85CF0, 0xF58A2C, 0x5BD65B};

        private float voxelLast;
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
        }, cell | 0x10000, mix(0x000000, rgb, light), alpha);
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
    }
}
