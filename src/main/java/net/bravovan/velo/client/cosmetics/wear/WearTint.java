/*
 * Encodes a wearable tint as one int, either a hue slot or an RGB-flagged colour, converts it to
 * and from hex for the wire, and recolours masked pixels with it. rgb() resolves either form to
 * 0xRRGGBB, encode() builds on it, decode() produces the stored form, and colorize() takes a
 * resolved colour.
 */
package net.bravovan.velo.client.cosmetics.wear;

import java.util.Locale;

/**
 * Tints for wearables, recoloured while preserving the shading: the fabric's own
 * brightness is kept and repainted around the tint.
 *
 * <p>Two forms of one stored value: a <b>hue slot</b> (1 to 360) and an <b>rgb flag</b>
 * ({@link #RGB}) carrying a real 0xRRGGBB. On the wire the latter travels as 6-char hex.
 * 0 is off.
 */
public final class WearTint {

    /** The flag turning a stored value into a real 0xRRGGBB - set bits can't be hue slots. */
    public static final int RGB = 0x1_000_000;

    /** The picker swatches as 0xRRGGBB, named by {@link #PRESET_NAMES}. */
    public static final int[] PRESETS = {
            0x1C1C20, 0xF2F2F2, 0x8C8C94, 0xD62E3A, 0xF07A1F, 0xF4C21A, 0x7FD13B, 0x2E9E4F,
            0x1FB5A8, 0x2F6FE0, 0x8A46D8, 0xF06BB0, 0x7A4A2A, 0xD9A83A
    };
    /** Names of {@link #PRESETS}, in the same order. */
    public static final String[] PRESET_NAMES = {
            "Black", "White", "Grey", "Red", "Orange", "Yellow", "Lime", "Green", "Teal", "Blue", "Purple", "Pink",
            "Brown", "Gold"
    };

    private WearTint() {
    }

    /**
     * Masks to 24 bits and sets the flag, so even black becomes 0x1000000. That is a positive
     * value, which rgb() and encode() don't treat as off.
     */
    public static int ofRgb(int rgb) {
        return RGB | (rgb & 0xFFFFFF);
    }

    /** 0xRRGGBB for a stored value, or -1 for none. Hue slots convert at saturation 0.85
     *  and value 1.0. */
    public static int rgb(int code) {
        if (code <= 0) return -1;
        if ((code & RGB) != 0) return code & 0xFFFFFF;
        // Hue slot 1 is 0 degrees. Slot 121 gives h = 2, which is sector 2 with f = 0, so {p, v,
        // t} = {0.15, 1, 0.15}, giving 0x26FF26. Slots above 360 clamp to 360.
        float h = (Math.min(360, code) - 1) / 60f;
        float s = 0.85f, v = 1f;
        int i = (int) Math.floor(h) % 6;
        float f = h - (float) Math.floor(h);
        float p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
        float[] c = switch (i) {
            case 0 -> new float[]{v, t, p};
            case 1 -> new float[]{q, v, p};
            case 2 -> new float[]{p, v, t};
            case 3 -> new float[]{p, q, v};
            case 4 -> new float[]{t, p, v};
            default -> new float[]{v, p, q};
        };
        return Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
    }

    public static boolean valid(int code) {
        // Accepts 0 to 360, with 0 meaning off, or a value whose top byte is exactly the flag.
        // Negatives and other high bits fail.
        return (code >= 0 && code <= 360) || (code & 0xFF000000) == RGB;
    }

    /** The wire form of a stored value as 6-char hex, or null for none. */
    public static String encode(int code) {
        // Hue slots go out as their converted hex, so after decode they come back as RGB-flagged
        // values rather than slots.
        int rgb = rgb(code);
        return rgb < 0 ? null : String.format(Locale.ROOT, "%06x", rgb);
    }

    /** The store form of a wire tint: 6-char hex, legacy hue integer, or 0 for none.
     *  Anything unreadable is none, not an error. */
    public static int decode(String text) {
        if (text == null) return 0;
        try {
            // Any 6-char text is read as hex first, so a six-digit number is a colour, not a hue.
            // Other lengths fall through to the legacy hue, and values outside 1 to 360 give 0.
            if (text.length() == 6) return ofRgb(Integer.parseInt(text, 16));
            int hue = Integer.parseInt(text);
            return hue >= 1 && hue <= 360 ? hue : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Re-tints the masked pixels to {@code rgb}, preserving the shading. Each pixel's
     * luminance relative to the masked area's median luminance becomes the brightness of
     * the tint: darker pixels scale the tint toward black, brighter ones lift it toward
     * white (at most 60%). The mask value blends between the original and the tinted pixel;
     * mask values of 5 or less are left alone.
     */
    public static void colorize(int[] argb, int[] mask, int rgb) {
        // mask is indexed in step with argb, so it must be at least as long. The first pass builds
        // a luminance histogram over the masked pixels, each weighted by its mask value.
        double[] bins = new double[256];
        double total = 0;
        for (int p = 0; p < argb.length; p++) {
            if (mask[p] <= 5) continue;
            double w = mask[p] / 255.0;
            bins[Math.min(255, (int) (lum(argb[p]) * 255))] += w;
            total += w;
        }
        if (total <= 0) return; // nothing to anchor against: keep the fabric as baked
        double seen = 0;
        int median = 0;
        for (int b = 0; b < 256; b++) {
            // The median is the first bin where the running weight reaches half the total.
            if ((seen += bins[b]) >= total / 2) {
                median = b;
                break;
            }
        }
        // Converts the median bin's centre to a luminance. The 0.006 floor keeps a near-black
        // fabric from dividing by almost zero below.
        float base = (float) Math.max(0.006, (median + 0.5) / 255.0);

        float tr = (rgb >> 16 & 0xFF) / 255f, tg = (rgb >> 8 & 0xFF) / 255f, tb = (rgb & 0xFF) / 255f;

        for (int p = 0; p < argb.length; p++) {
            if (mask[p] <= 5) continue;
            int src = argb[p];
            float lum = lum(src) / base;
            float nr, ng, nb;
            // Example with median 127, so base is 0.5: a pixel of luminance 0.25 gets ratio 0.5
            // and half the tint, while one of 0.75 gets ratio 1.5 and k = 0.225, which is 22.5%
            // toward white. k reaches its 0.60 cap at a ratio of 1 + 0.6 / 0.45, about 2.33.
            if (lum <= 1f) {
                nr = tr * lum;
                ng = tg * lum;
                nb = tb * lum;
            } else {
                float k = Math.min(0.60f, (lum - 1f) * 0.45f);
                nr = tr + (1f - tr) * k;
                ng = tg + (1f - tg) * k;
                nb = tb + (1f - tb) * k;
            }
            // Mask 255 takes the tint fully, and lower values mix proportionally with the source
            // colour; the source alpha is kept.
            float a = mask[p] / 255f;
            float or = (src >> 16 & 0xFF) / 255f, og = (src >> 8 & 0xFF) / 255f, ob = (src & 0xFF) / 255f;
            nr = or + (nr - or) * a;
            ng = og + (ng - og) * a;
            nb = ob + (nb - ob) * a;
            argb[p] = (src & 0xFF000000) | channel(nr) << 16 | channel(ng) << 8 | channel(nb);
        }
    }

    private static float lum(int argb) {
        // The weights sum to 1, so the result is 0 to 1 and the histogram index stays within 0 to
        // 255.
        return (0.30f * (argb >> 16 & 0xFF) + 0.59f * (argb >> 8 & 0xFF) + 0.11f * (argb & 0xFF)) / 255f;
    }

    private static int channel(float v) {
        return Math.max(0, Math.min(255, Math.round(v * 255)));
    }
}
