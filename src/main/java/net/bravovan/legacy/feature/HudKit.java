/*
 * Holds the shared HUD style: one enabled HudStyle module picks the font, panel background, accent
 * colour, shadow and corner rounding, and static helpers read it on every call. When the module is
 * off or not yet constructed, every helper falls back to the vanilla font, a flat translucent
 * rectangle, the default red and shadowed text. Text helpers use a VFont scaled so its cap height
 * matches the 7px vanilla font. They fall back to the vanilla renderer whenever the chosen font
 * cannot cover the string.
 */
package net.bravovan.legacy.feature;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.bravovan.legacy.ui.Gfx;
import net.bravovan.legacy.ui.VFont;

/** 
 * HUD Style cluster (multi-setting): one font family - Inter, Sora, Space Grotesk, IBM Plex and
 * the classic Minecraft face - plus background treatment and the accent colour, shared by the
 * HUD elements through the text and panel helpers here.
 */
public final class HudKit {
    /**
     * FONTS and FILES are matched by index; "Minecraft" maps to the null file, which keeps the
     * vanilla font.
     */
    public static final String[] FONTS = {
        "Inter",
        "Sora",
        "Space Grotesk",
        "Poppins",
        "IBM Plex Sans",
        "JetBrains Mono",
        "Audiowide",
        "Minecraft"
    };
    private static final String[] FILES = {
        "inter_medium",
        "sora_semibold",
        "space_grotesk_bold",
        "poppins_regular",
        "ibm_plex_sans_semibold",
        "jetbrains_mono_medium",
        "audiowide",
        null
    };

    /**
     * Cap-height ratio per font file, measured once on first use and cached for later calls.
     */
    private static final Map<String, Float> CAP_RATIO = new HashMap<>();

    /** panel fills for the Solid and Glass backgrounds */
    public static final int SOLID = 0xE0101013;

    public static final int GLASS = 0x8C141417;

    private HudKit() {}

    public static final class HudStyle extends LegacyModule {
        /**
         * Set by the constructor; style() returns it only while the module is enabled.
         */
        static HudStyle instance;
        final Setting.Choice font = add(new Setting.Choice("Font", "Inter", FONTS));
        final Setting.Choice background =
                add(new Setting.Choice("Background", "Glass", "None", "Glass", "Solid"));
        final Setting.Color accent = add(new Setting.Color("Accent", 0xFFE0262E));
        final Setting.Toggle shadow = add(new Setting.Toggle("Text Shadow", true));
        final Setting.Toggle rounded = add(new Setting.Toggle("Rounded Corners", true));

        HudStyle() {
            super(
                    "hud-style",
                    "HUD Style",
                    "HUD",
                    "One font, background and accent colour for every HUD element - Inter, Sora, Space Grotesk, Poppins and more, on glass, solid or nothing.",
                    false,
                    true,
                    0,
                    0);
            instance = this;
        }
    }

    private static HudStyle style() {
        HudStyle s = HudStyle.instance;
        return s != null && s.enabled() ? s : null;
    }

    /** current font file, or null to keep the vanilla HUD font */
    private static String file() {
        HudStyle s = style();
        if (s == null) {
            return null;
        }
        for (int i = 0; i < FONTS.length; i++) {
            if (FONTS[i].equals(s.font.value)) {
                return FILES[i];
            }
        }
        // A font value not found in FONTS falls back to the first file.
        return FILES[0];
    }

    /** current accent colour (alpha forced full) - the default red when HUD Style is off */
    public static int accent() {
        HudStyle s = style();
        // The alpha byte is always forced full: a stored 0x00112233 is returned as 0xFF112233.
        return s == null ? 0xFFE0262E : s.accent.value | 0xFF000000;
    }

    public static boolean shadow() {
        HudStyle s = style();
        return s == null || s.shadow.value;
    }

    /** the styled font sized so its cap height matches the 7px vanilla font */
    private static VFont font(String file) {
        float ratio =
                CAP_RATIO.computeIfAbsent(
                        file,
                        f -> {
                            float before = Gfx.dev;
                            // The measurement runs with Gfx.dev set to 1, and the finally block
                            // puts the old value back even if loading throws.
                            Gfx.dev = 1; // measure at scale 1
                            try {
                                return VFont.of(f, 100f).capHeight() / 100f;
                            } finally {
                                Gfx.dev = before;
                            }
                        });
        // A ratio of 0.7 gives 7 / 0.7 = 10; any ratio under 0.30 is clamped, so a ratio of 0.2
        // gives about 23.3 rather than 35.
        return VFont.of(file, 7f / Math.max(0.30f, ratio));
    }

    public static int width(Minecraft mc, String s) {
        String file = file();
        if (file != null) {
            VFont f = font(file);
            // Text the styled font cannot cover is measured with the vanilla renderer, so width
            // always agrees with what text draws.
            if (f.covers(s)) {
                return (int) Math.ceil(f.width(s));
            }
        }
        return mc.f_21497584.m_09235706(s);
    }

    /** draw with the active font + shadow setting; returns the drawn width */
    public static int text(Minecraft mc, String s, float x, float y, int color) {
        return text(mc, s, x, y, color, shadow());
    }

    public static int text(Minecraft mc, String s, float x, float y, int color, boolean shadow) {
        String file = file();
        if (file != null) {
            VFont f = font(file);
            if (f.covers(s)) {
                float w = shadow ? f.drawShadow(s, x, y, color) : f.draw(s, x, y, color);
                return (int) Math.ceil(w);
            }
        }
        if (shadow) {
            mc.f_21497584.m_27673420(s, x, y, color);
        } else {
            // The unshadowed vanilla path truncates x and y to int; the styled path keeps
            // fractional positions.
            mc.f_21497584.m_72964882(s, (int) x, (int) y, color);
        }
        return mc.f_21497584.m_09235706(s);
    }

    /** whether HUD panels draw a background */
    public static boolean hasBackground() {
        HudStyle s = style();
        // True when the module is off, matching panel's default rectangle.
        return s == null || !s.background.is("None");
    }

    /** HUD panel: solid or glass, picked by HUD Style. */
    public static void panel(float x, float y, float w, float h) {
        HudStyle s = style();
        if (s == null) {
            Gfx.rect(x, y, w, h, 0x90101014);
            return;
        }
        if (s.background.is("None")) {
            return;
        }
        // When rounded, the radius is half the height up to 6: h=10 gives 5, h=20 gives 6;
        // otherwise it is 1.5.
        float r = s.rounded.value ? Math.min(h / 2f, 6f) : 1.5f;
        if (s.background.is("Solid")) {
            Gfx.round(x, y, w, h, r, SOLID);
            Gfx.stroke(x, y, w, h, r, 1f / Gfx.dev, 0x1CFFFFFF);
            return;
        }
        // Any background other than None or Solid draws as Glass.
        Gfx.round(x, y, w, h, r, GLASS);
        Gfx.stroke(x, y, w, h, r, 1f / Gfx.dev, 0x24FFFFFF);
    }

    /** HUD cap: white fill when pressed, the panel fill otherwise */
    public static void cap(float x, float y, float w, float h, boolean down) {
        HudStyle s = style();
        // The radius is 0 when the module is off, 4 when rounded and 1.5 otherwise; a pressed cap
        // always gets the white fill.
        float r = s == null ? 0 : s.rounded.value ? 4f : 1.5f;
        if (down) {
            Gfx.round(x, y, w, h, r, 0xD8FFFFFF);
        } else if (s == null) {
            Gfx.rect(x, y, w, h, 0x90101014);
        } else {
            Gfx.round(x, y, w, h, r, s.background.is("Solid") ? SOLID : GLASS);
            // Both Solid and Glass caps use the Glass stroke alpha, unlike panel.
            Gfx.stroke(x, y, w, h, r, 1f / Gfx.dev, 0x24FFFFFF);
        }
    }
}
