/*
 * Tests AuraEffects in four parts: every emitter Kind simulated and drawn, Settings encoding with
 * round-trips and fallbacks, lookup of a Kind by id, and the colour helpers for dyes, palette
 * entries and mixing. Drawing reaches the test only through the Out callbacks. The recording Sink
 * can therefore check every coordinate and alpha for finiteness, and it sums the x values.
 * Comparing those sums between two draw positions tells geometry that follows the position apart
 * from fixed decoration.
 */
package net.bravovan.velo.client.cosmetics.aura;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EnumSet;

import net.bravovan.velo.client.cosmetics.aura.AuraEffects.Kind;
import net.bravovan.velo.client.cosmetics.aura.AuraEffects.Settings;
import org.junit.jupiter.api.Test;

class AuraEffectsTest {

    /** Counts calls, sums every x, and fails on any value that is not finite. */
    private static final class Sink implements AuraEffects.Out {
        int calls;
        double sumX;

        /**
         * Every callback funnels here. Only x is summed, which is enough to see whether drawn
         * geometry moved with the x position.
         */
        private void take(float x, float... rest) {
            calls++;
            sumX += x;
            assertTrue(Float.isFinite(x));
            for (float v : rest) assertTrue(Float.isFinite(v));
        }

        public void sprite(float x, float y, float z, float size, int rgb, float alpha, int shape) { take(x, y, z, size, alpha); }
        public void beam(float x1, float y1, float z1, float x2, float y2, float z2, float width, int rgb, float alpha) { take(x1, y1, z1, x2, y2, z2, width, alpha); }
        public void panel(float cx, float cy, float cz, float w, float h, float nx, float nz, int cell, int rgb, float alpha) { take(cx, cy, cz, w, h, nx, nz, alpha); }
        public void quad(float[] c, int shape, int rgb, float alpha) { take(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], alpha); }
    }

    @Test
    void everyKindUpdatesAndDrawsFiniteGeometryWithItsParticles() {
        // kinds that keep no particles: only their decoration is drawn
        EnumSet<Kind> still = EnumSet.of(Kind.MATRIX, Kind.BASS, Kind.COSMOS, Kind.STACKER, Kind.SATELLITE, Kind.DOMINOES);
        for (Kind kind : Kind.values()) {
            AuraEffects.Emitter emitter = new AuraEffects.Emitter(kind);
            emitter.ground(0);
            // 120 updates of 1/60 s simulate two seconds at the origin before drawing.
            for (int i = 0; i < 120; i++) emitter.update(1 / 60f, Settings.DEFAULT, 0, 0, 0);
            Sink here = new Sink(), away = new Sink();
            emitter.draw(Settings.DEFAULT, 0, 0, 0, here);
            // Drawing at x 5 instead of 0 changes the x sum only when position-relative particles
            // are drawn, which the assertion below expects exactly for kinds outside still.
            emitter.draw(Settings.DEFAULT, 5, 0, 0, away);
            assertTrue(here.calls > 0, kind.name());
            // particles are drawn relative to the given position, the decoration is not
            assertEquals(!still.contains(kind), here.sumX != away.sumX, kind.name());
        }
    }

    @Test
    void settingsEncodeDecodeClampAndFallBack() {
        // Worked example: 1.25 and 3 encode as 125 and 250, a NaN becomes 100, and the custom dye
        // encodes as CUSTOM | 0xABCDEF.
        Settings s = new Settings(1.25f, 3f, Float.NaN, AuraEffects.custom(0xABCDEF));
        assertEquals("125;250;100;" + (AuraEffects.CUSTOM | 0xABCDEF), s.encode());
        // decode takes a start index, so a leading tag such as "aura" can precede the fields.
        assertEquals(s, Settings.decode(("aura;" + s.encode()).split(";"), 1));
        // A colour one past RAINBOW reads back as 0.
        assertEquals(0, new Settings(1f, 1f, 1f, AuraEffects.RAINBOW + 1).color());
        // A field that is not a number, or too few fields, gives the shared DEFAULT instance
        // itself.
        assertSame(Settings.DEFAULT, Settings.decode("100;x;100;0".split(";"), 0));
        assertSame(Settings.DEFAULT, Settings.decode("100;100".split(";"), 0));
    }

    @Test
    void kindResolvesEveryIdAndRejectsUnknownOnes() {
        assertEquals(Kind.HEART, AuraEffects.kind("heartbeat"));
        assertEquals(Kind.RAIN, AuraEffects.kind("raincloud"));
        for (Kind k : Kind.values()) {
            if (k != Kind.HEART && k != Kind.RAIN) assertEquals(k, AuraEffects.kind(k.name().toLowerCase()));
        }
        assertNull(AuraEffects.kind("heart"));
    }

    @Test
    void coloursFromDyesPaletteAndMixing() {
        int dye = AuraEffects.custom(0xFF112233);
        // custom drops the alpha and sets a flag above the 24 colour bits: 0xFF112233 becomes
        // 0x1112233.
        assertEquals(0x1112233, dye);
        assertEquals(0x112233, AuraEffects.rgbOf(dye));
        assertEquals(AuraEffects.PALETTE[0], AuraEffects.rgbOf(1));
        // 0 and RAINBOW have no fixed rgb and give -1, while 1 gives the first palette entry.
        assertEquals(-1, AuraEffects.rgbOf(0));
        assertEquals(-1, AuraEffects.rgbOf(AuraEffects.RAINBOW));
        // Halfway between 0xFF0000 and 0x0000FF, red and blue are each 0x80. A factor of 3 gives
        // just the second colour.
        assertEquals(0x800080, AuraEffects.mix(0xFF0000, 0x0000FF, 0.5f));
        assertEquals(0x0000FF, AuraEffects.mix(0xFF0000, 0x0000FF, 3f));
        // A dye in the settings wins over the given palette.
        assertEquals(0x112233, AuraEffects.color(new int[] {0, 0}, new Settings(1f, 1f, 1f, dye), 1f, 0f, 0f));
        assertEquals(0x800080, AuraEffects.color(new int[] {0xFF0000, 0x0000FF}, Settings.DEFAULT, 0.5f, 0f, 0f));
    }
}
