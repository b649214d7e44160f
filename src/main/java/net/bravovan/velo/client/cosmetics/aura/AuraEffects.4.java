/*
 * Builds animated aura cosmetics from two kinds of output. Each Emitter keeps one effect kind and
 * an animation clock. Its draw methods compute sprites, beams and panels straight from that clock
 * and the settings' size, density and accent color, and pass them to an Out. Its emit methods
 * spawn particles around the given position instead. They turn per-second rates into whole spawn
 * counts through per-slot carry-over debts, all scaled by the shared particleScale. Storm arcs are
 * re-jittered from their seed and age, and rockets break up through burst into rings or spheres of
 * sparks.
 */
package net.bravovan.velo.client.cosmetics.aura;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class AuraEffects {
	/**
	 * Global multiplier applied inside count to every spawn rate. At 0.5 every particle stream
	 * spawns half as often, and at 0 count adds nothing, so the emitters spawn no new particles.
	 */
	public static float particleScale = 1.0f;

	/**
	 * Mutable state of one spawned particle: position, velocity, age against lifetime, size, shape
	 * code, rotation and spin, a seed that offsets the twinkle phase, and a tint whose meaning
	 * depends on the spawner (a shard or butterfly index in some emitters, a packed color in
	 * burst).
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

	/** One lightning arc: start and end as angle/height pairs, a jitter seed, and its age and lifetime. */
	private static final class Arc {
		float a1, h1, a2, h2;
		float age;
		float life;
		long seed;
	}

	/** Spawns and draws the particles and geometry of one aura effect. */
	public static final class Emitter {
		/**
		 * Passed to every color call, so the same geometry is recolored per effect kind.
		 */
		private final Kind kind;
		/**
		 * Read by drawStorm; each entry is drawn once per call with a jitter pattern derived from
		 * its own seed.
		 */
		private final List<Arc> arcs = new ArrayList<>();
		private final Random random = new Random();
		/**
		 * Phase source for every rotation, ripple, flicker and chase in the draw methods.
		 */
		private float time;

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
				o.panel(x, baseY + height / 2.0f, z, width, height, (float) Math.cos(a), (float) Math.sin(a), 5,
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
				final float a = u * turns * 6.2831855f + this.time * 0.5f;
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
				// differ. It is taken modulo the length of the string literal. floorMod keeps it
				// non-negative, and the texture index passed to panel is 8 plus it.
				final int g = (int) Math.floorMod((long) (this.time * 3.0f) + i * 5L,
					(long) "0123457\uff71\uff76\uff7b\uff80\uff85\uff8a\uff8f\uff97\uff9c".length());
				final float nx = (float) Math.cos(a);
				final float nz = (float) Math.sin(a);
				final float size = big ? 0.12f * s : 0.09f * s;
				o.panel(r * nx, y, r * nz, size, size, nx, nz, 8 + g, color(this.kind, st, 0.2f + 0.6f * ((i % 3) / 2.0f), i / 14.0f, this.time), 0.9f);
				// A second panel with the perpendicular normal (-nz, nx) crosses the first, so the
				// glyph stays visible from any viewing angle.
				o.panel(r * nx, y, r * nz, size, size, -nz, nx, 8 + g, color(this.kind, st, 0.2f, i / 14.0f, this.time), 0.7f);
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
		private final List<P> bursts = new ArrayList<>();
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
				final float a = this.rnd(0.0f, 6.2831855f);
				final float d = this.rnd(0.3f, 1.05f) * s;
				final P p = this.spawn(px + Math.cos(a) * d, py + this.rnd(2.35f, 2.75f), pz + Math.sin(a) * d, this.rnd(5.5f, 7.0f), this.rnd(0.10f, 0.14f) * s, 7);
				p.vy = -this.rnd(0.24f, 0.34f);
				p.spin = this.rnd(1.5f, 2.3f);
			}
			// Slot 1 carries the motes so their remainder is kept apart from the falling
			// particles.
			for (int n = this.count(dt, 9.0f * st.density(), 1); n > 0; --n) {
				final float a = this.rnd(0.0f, 6.2831855f);
				final float d = this.rnd(0.25f, 0.95f) * s;
				final P p = this.spawn(px + Math.cos(a) * d, py + this.rnd(0.10f, 2.20f), pz + Math.sin(a) * d, this.rnd(1.0f, 1.6f), this.rnd(0.045f, 0.075f) * s, 11);
				p.vy = this.rnd(0.12f, 0.30f);
			}
		}

		/** sakura: spinning petals rising from a ring around the feet */
		private void emitSakura(final float dt, final Settings st, final double px, final double py, final double pz) {
			final float s = st.size();
			for (int n = this.count(dt, 24.0f * st.density(), 0); n > 0; --n) {
				final float a = this.rnd(0.0f, 6.2831855f);
				final float d = this.rnd(0.45f, 0.95f) * s;
				final P p = this.spawn(px + Math.cos(a) * d, py + this.rnd(0.0f, 0.5f), pz + Math.sin(a) * d, this.rnd(3.2f, 4.4f), this.rnd(0.055f, 0.085f) * s, 8);
				p.vy = this.rnd(0.40f, 0.65f);
				p.rot = this.rnd(0.0f, 6.2831855f);
				// The spin sign is chosen at random so petals turn both ways.
				p.spin = this.rnd(2.0f, 5.0f) * (this.random.nextBoolean() ? 1 : -1);
			}
		}

		/** galaxy: occasional fast particles swirling down from overhead in either direction, and small
		 * motes rising from a disc on the ground */
		private void emitGalaxy(final float dt, final Settings st, final double px, final double py, final double pz) {
			final float s = st.size();
			for (int n = this.count(dt, 0.70f * st.density(), 0); n > 0; --n) {
				final float a = this.rnd(0.0f, 6.2831855f);
				final float dir = this.random.nextBoolean() ? 1.0f : -1.0f;
				final float d = 1.30f * s;
				final P p = this.spawn(px + Math.cos(a) * d, py + this.rnd(2.3f, 2.9f), pz + Math.sin(a) * d, this.rnd(0.55f, 0.80f), this.rnd(0.06f, 0.08f) * s, 1004);
				// The velocity (-sin a, cos a) is perpendicular to the spawn offset (cos a, sin
				// a), so each particle starts moving tangentially around the center while it
				// falls. dir picks clockwise or counterclockwise.
				p.vx = -sin(a) * 2.20f * dir;
				p.vz = cos(a) * 2.20f * dir;
				p.vy = -this.rnd(1.0f, 1.5f);
			}
			for (int n = this.count(dt, 10.0f * st.density(), 1); n > 0; --n) {
				final float a = this.rnd(0.0f, 6.2831855f);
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
				final float a = this.rnd(0.0f, 6.2831855f);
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
				final float a = this.rnd(0.0f, 6.2831855f);
				final float d = this.rnd(0.55f, 0.9f) * st.size();
				final P p = this.spawn(px + Math.cos(a) * d, py + 0.1, pz + Math.sin(a) * d, this.rnd(0.55f, 0.62f), 0.07f * st.size(), 1000);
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
			final P flash = this.spawn(r.x, r.y, r.z, 0.30f, 0.70f * s, 1003);
			flash.tint = c1;
			// The density factor 0.6 + 0.4 × density is capped at 1.6. At density 1 this gives 30
			// ring or 44 sphere sparks, and at density 3 the cap gives 48 and round(70.4) = 70.
			final int count = Math.round((type == 1 ? 30 : 44) * Math.min(1.6f, 0.6f + 0.4f * st.density()));
			final float speed = (type == 2 ? 1.15f : 1.60f) * s;
			final float tilt = this.rnd(0.3f, 0.9f);
			final float twist = this.rnd(0.0f, 6.2831855f);
			for (int k = 0; k < count; ++k) {
				float dx;
				float dy;
				float dz;
				if (type == 1) {
					// Ring sparks are evenly spaced on a unit circle in the horizontal plane. That
					// circle is tilted about the x axis by tilt, then turned about the vertical
					// axis by twist.
					final float e = k * 6.2831855f / count;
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
					final float e = this.rnd(0.0f, 6.2831855f);
					final float ring = (float) Math.sqrt(1.0f - dy * dy);
					dx = ring * cos(e);
					dz = ring * sin(e);
				}
				final float v = speed * this.rnd(0.85f, 1.05f);
				final P p = this.spawn(r.x, r.y, r.z, (type == 2) ? this.rnd(1.6f, 2.1f) : this.rnd(0.95f, 1.35f), this.rnd(0.065f, 0.085f) * s, (type == 2) ? 1002 : 1001);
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
	}
}
