/*
 * Defines the wing style presets and the record of which wing a player wears with its fit
 * settings. Settings clamps every value in its compact constructor, so any instance, whether built
 * directly, through withColor or decoded from string parts, stays inside its ranges.
 */
package net.bravovan.velo.client.cosmetics.wings;

/**
 * Wing cosmetic types: styles, fit settings and what is worn.
 */
public final class WingsManager {

    /** How a wing style moves. */
    public enum Style {
        FEATHERED(1.0F, 1.0F, 1.0F),
        BAT(1.15F, 1.1F, 0.6F),
        CRYSTAL(0.9F, 1.3F, 0.5F),
        TENTACLE(0.8F, 0.6F, 0.3F);

        /**
         * Per-style factors; FEATHERED holds 1.0 for all three.
         */
        public final float speed, amplitude, flex;

        Style(float speed, float amplitude, float flex) {
            this.speed = speed;
            this.amplitude = amplitude;
            this.flex = flex;
        }
    }

    /** What is worn, and how it was fitted to this player. */
    public record Worn(String id, Settings settings) {}

    /**
     * How one wing was fitted to its player: where it sits, how big, how it flaps, and
     * its colour code. Out-of-range values are clamped.
     */
    public record Settings(float scale, float offsetY, float offsetZ, float spread,
            float flapSpeed, float flapStrength, int color) {
        /**
         * Built through the six-argument constructor, so its colour code is 0; every value already
         * lies inside its range, so clamping leaves them unchanged.
         */
        public static final Settings DEFAULT = new Settings(1.0F, 0.0F, 0.0F, 6.0F, 1.0F, 1.0F);

        /** Without a colour (code 0). */
        public Settings(float scale, float offsetY, float offsetZ, float spread, float flapSpeed,
                float flapStrength) {
            this(scale, offsetY, offsetZ, spread, flapSpeed, flapStrength, 0);
        }

        public Settings {
            // Colour codes outside 0..362 are reset to 0 rather than clamped to the nearest edge.
            color = color >= 0 && color <= 362 ? color : 0;
            // Each value is clamped to its range, but NaN or infinity takes the fallback instead:
            // scale 5 becomes 2.0, scale NaN becomes 1.0.
            scale = clamp(scale, 0.4F, 2.0F, 1.0F);
            offsetY = clamp(offsetY, -0.5F, 0.5F, 0.0F);
            offsetZ = clamp(offsetZ, -0.2F, 0.5F, 0.0F);
            spread = clamp(spread, -30F, 60F, 6.0F);
            flapSpeed = clamp(flapSpeed, 0.25F, 3.0F, 1.0F);
            flapStrength = clamp(flapStrength, 0.0F, 2.0F, 1.0F);
        }

        private static float clamp(float value, float min, float max, float fallback) {
            return Float.isFinite(value) ? Math.max(min, Math.min(max, value)) : fallback;
        }

        /** Spread is kept in degrees; this returns it in radians. */
        public float spreadRadians() {
            return (float) Math.toRadians(spread);
        }

        /** The same fit with another colour code. */
        public Settings withColor(int index) {
            // Goes through the compact constructor, so the new code is range-checked as well.
            return new Settings(scale, offsetY, offsetZ, spread, flapSpeed, flapStrength, index);
        }

        /** Parse a fit from integer parts (hundredths, spread in degrees); DEFAULT if malformed. */
        public static Settings decode(String[] s, int from) {
            // Parts 150, -20, 10, 15, 100, 50 decode to scale 1.5, offsetY -0.2, offsetZ 0.1,
            // spread 15 degrees, flapSpeed 1.0 and flapStrength 0.5, with colour 0 when no seventh
            // part exists. A bad number, a missing part or a null array throws a RuntimeException,
            // which yields DEFAULT.
            try {
                return new Settings(
                        Integer.parseInt(s[from]) / 100F, Integer.parseInt(s[from + 1]) / 100F,
                        Integer.parseInt(s[from + 2]) / 100F, Integer.parseInt(s[from + 3]),
                        Integer.parseInt(s[from + 4]) / 100F, Integer.parseInt(s[from + 5]) / 100F,
                        s.length > from + 6 ? Integer.parseInt(s[from + 6]) : 0);
            } catch (RuntimeException ex) {
                return DEFAULT;
            }
        }
    }
}
