/*
 * Procedural aura cosmetics: an Emitter turns its running clock and a Settings object into sprite,
 * beam and quad calls on an Out for a dragon pair, twisting ribbons, a rain cloud with lightning
 * and a koi pond, and spawns short-lived P particles for rain splashes and blade impacts. Nearly
 * every drawn shape is a pure function of the time field and fixed hash seeds, so frames line up
 * without stored geometry. Only the particle paths use the shared Random and the P records that
 * spawn returns. Colours come from color and mix, keyed by kind, the settings and a 0..1 position
 * along each shape.
 */
package net.bravovan.velo.client.cosmetics.aura;
import java.util.Random;

public final class AuraEffects {
  /**
   * One past PALETTE.length, so it lies beyond every palette index; dragonGlow compares s.color()
   * against it to pick the time-shifted colour path.
   */
  public static final int RAINBOW = AuraEffects.PALETTE.length + 1;

  /**
   * Mutable particle record; spawn returns it and callers set velocity afterwards, since spawn
   * takes none.
   */
  private static final class P {
    double x, y, z;
    float vx, vy, vz;
    float age, life;
    float size;
    float seed;
    int shape;
    float rot, spin;
    int tint;
  }

  public static final class Emitter {
    private final Kind kind;
    private final java.util.Random random = new java.util.Random();
    /**
     * Animation clock read by every draw and update method below.
     */
    private float time;
    /**
     * Floor height for the dragon's ground discs; NaN means there is none, and drawDragon skips
     * those sprites.
     */
    private float ground;

    /**
     * Index of the last blade cycle that already spawned impact particles; starting at -1 lets the
     * first cycle fire.
     */
    private int lastStrike = -1;
    private static final int LUCKY_BLOCKS = 3;
    private static final float LUCKY_POP = 2.6f;
    private float luckyLast;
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

    private static int ribbonCount(Settings s) {
      // Clamped to 2..5: density 1 gives 3, 0.5 gives 2, 1.75 rounds 4.5 up to 5.
      return Math.max(2, Math.min(5, Math.round(3f + (s.density() - 1f) * 2f)));
    }

    private float[] ribbonPoint(int i, int n, float f, Settings s) {
      float sz = s.size();
      // Ribbons start 2*pi/n apart, spin with time and twist 5.5 radians from bottom to top;
      // height runs from 0.12 to 2.07 plus a 0.10 wobble.
      float a = i * 6.2831855f / n + time * 1.0f + f * 5.5f;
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
                30, color(kind, s, f, i / (float) n, time), 0.85f * shine);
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

    private void emitRain(float t, Settings s, double px, double py, double pz) {
      float sz = s.size();
      for (int k = count(t, 38.0f * s.density(), 0); k > 0; k--) {
        float a = rnd(0, 6.2831855f);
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
        float a = where.nextFloat() * 6.2831855f;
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
        float a = hash(at, 15) * 6.2831855f;
        float r = (0.30f + 0.70f * hash(at, 16)) * sz;
        float rr = 0.03f + ph * 0.30f * sz;
        out.sprite(r * cos(a), 0.045f, r * sin(a), rr / 0.74f,
            mix(water, 0xFFFFFF, 0.60f), (1 - ph) * 0.6f, 261);
      }
      // Five pads circle slowly at 0.95..1.05*sz; pads 0, 2 and 4 carry a six-petal flower with a
      // centre.
      for (int i = 0; i < 5; i++) {
        float a = i * 6.2831855f / 5 + 0.3f + time * 0.05f;
        float r = (0.95f + 0.10f * hash(i, 17)) * sz;
        float x = r * cos(a), z = r * sin(a);
        out.sprite(x, 0.05f, z, 0.15f * sz,
            s.color() == 0 ? 0x56C26A : color(kind, s, 1, i / 5f, time), 0.85f, 273,
            hash(i, 18) * 6.2831855f + 0.15f * sin(time * 0.4f + i));
        if (i % 2 == 0) {
          int petal = s.color() == 0 ? 0xFF9ECF : color(kind, s, 0, i / 5f, time);
          for (int k = 0; k < 6; k++) {
            float pa = k * 6.2831855f / 6 + i;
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
        float a = time * (0.6f + 0.15f * i) * dir + i * 6.2831855f / n;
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
      float a = i * 6.2831855f / n + tt * 0.5f;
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
        spawn(px + at[0], py + 0.04, pz + at[2], 0.55f, 0.10f * s.size(), 1005);
        for (int k = 0; k < Math.round(10 * s.density()); k++) {
          P p = spawn(px + at[0], py + 0.06, pz + at[2], rnd(0.4f, 0.7f),
              rnd(0.04f, 0.06f) * s.size(), 11);
          float ang = rnd(0, 6.2831855f);
          p.vx = cos(ang) * rnd(0.6f, 1.4f);
          p.vy = rnd(1.0f, 2.2f);
          p.vz = sin(ang) * rnd(0.6f, 1.4f);
        }
      }
    }
  }

}
