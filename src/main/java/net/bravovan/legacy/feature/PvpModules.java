/*
 * Groups the client's combat and utility modules as nested LegacyModule subclasses, each
 * registering its settings through add() in field initialisers. A module then draws a HUD element
 * in render, acts in frame or tick, or answers static hooks that other code calls. HUD renders
 * return an {width, height} pair, where {0, 0} means nothing was drawn, and they fall back to
 * sample values when preview is true so the element is visible without live data. Modules with
 * static hooks keep their last constructed object in a static instance field that the hooks read,
 * and null there means the hook does nothing. The shared helpers value, lineHeight, count and
 * iconCount keep the counter widgets consistent.
 */
package net.bravovan.legacy.feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_14999373;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_23527099;
import net.minecraft.unmapped.C_23708450;
import net.minecraft.unmapped.C_26934808;
import net.minecraft.unmapped.C_29058632;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_40996800;
import net.minecraft.unmapped.C_43718703;
import net.minecraft.unmapped.C_70106630;
import net.minecraft.unmapped.C_74425583;
import net.minecraft.unmapped.C_88708284;
import net.minecraft.unmapped.C_92086655;
import net.minecraft.unmapped.C_97448347;
import net.bravovan.legacy.ui.Gfx;

import org.lwjgl.input.Keyboard;

/** All PvP + Utility features in one place. */
public final class PvpModules {
    /**
     * Holds only static helpers and nested module classes, so it is never instantiated.
     */
    private PvpModules() {}
    /** Shared "value label" renderer: big number then a dim word, optional background. Returns width. */
    static int value(Minecraft mc, String number, String unit, int x, int y, boolean background, int color) {
        // An empty unit adds nothing; otherwise a space, the §7 colour code and the unit are
        // appended, so "4" with "Combo" becomes "4 §7Combo". LegacyFeatures.line gets the position
        // and colour and returns the width used.
        String t = number + (unit.isEmpty() ? "" : " §7" + unit);
        return LegacyFeatures.line(mc, t, x, y, color, background);
    }
    static int lineHeight(boolean background) {
        // The taller height applies only when the caller asks for a background and
        // HudKit.hasBackground() also reports one; otherwise the plain text height of 9 is used.
        return background && HudKit.hasBackground() ? 15 : 9;
    }

    // ------------------------------------------------------------ combat HUDs
    static final class ComboCounter extends LegacyModule {
        final Setting.Toggle hideZero = add(new Setting.Toggle("Hide At Zero", false));
        final Setting.Toggle colorByCombo = add(new Setting.Toggle("Color By Combo", true));
        final Setting.Toggle background = add(new Setting.Toggle("Show Background", true));

        ComboCounter() {
            super("combo-counter", "Combo Counter", "PvP",
                    "Counts the hits you land in a row without getting hit back.", true, false, 0.005f, 0.49f);
        }

        @Override
        public int[] render(Minecraft mc, int x, int y, boolean preview) {
            // In preview a zero combo is replaced by 4 so the widget and its colour tier show
            // something; a real non-zero combo is still shown as it is.
            int combo = preview && Combat.combo == 0 ? 4 : Combat.combo;
            // Hiding at zero applies only to live rendering, and {0, 0} tells the caller nothing
            // was drawn.
            if (combo == 0 && hideZero.value && !preview) return new int[]{0, 0};
            int color = 0xFFFFFFFF;
            // Colour tiers are 5 or more, 3 to 4, and 1 to 2, with zero staying white; for
            // example, combo 3 takes the middle tier.
            if (colorByCombo.value) color = combo >= 5 ? 0xFFFF5A5A : combo >= 3 ? 0xFFFFC94A : combo >= 1 ? 0xFF8CF08C : 0xFFFFFFFF;
            int w = PvpModules.value(mc, String.valueOf(combo), "Combo", x, y, background.value, color);
            return new int[]{w, lineHeight(background.value)};
        }
    }

    static final class TargetHud extends LegacyModule {
        final Setting.Toggle armor = add(new Setting.Toggle("Show Armor & Held Item", true));
        final Setting.Toggle distance = add(new Setting.Toggle("Show Distance", true));
        final Setting.Toggle winning = add(new Setting.Toggle("Show Winning / Losing", true));
        final Setting.Toggle lookedAt = add(new Setting.Toggle("Also Show The Player You Look At", false));
        final Setting.Slider hold = add(new Setting.Slider("Keep Showing After Hit (s)", 1.0, 15.0, 1.0, 5.0, "s"));

        TargetHud() {
            super("target-hud", "Target HUD", "PvP",
                    "Shows the player you're fighting: health, armor, distance and who's winning.", true, false, 0.58f, 0.56f);
        }

        @Override
        public int[] render(Minecraft mc, int x, int y, boolean preview) {
            // The hold slider is in seconds and is converted to milliseconds for Combat.target, so
            // 5.0 becomes 5000; a null result falls through to the looked-at check.
            C_40996800 player = Combat.target(mc, (long) (hold.value * 1000));
            // Only when no target came back and the option is on is the entity under f_81460813
            // used, and only if it is a C_40996800; a null f_81460813 skips this.
            if (player == null && lookedAt.value && mc.f_81460813 != null
                    && mc.f_81460813.f_38514196 instanceof C_40996800 looked) player = looked;
            // With no player, live rendering draws nothing; in preview the null player drives the
            // placeholder values below.
            if (player == null && !preview) return new int[]{0, 0};
            // The extra 16 pixels of height hold the item row drawn at y + 34.
            int w = 150, h = armor.value ? 52 : 36;
            HudKit.panel(x, y, w, h);
            // When HudKit supplies no background, a rounded panel is drawn so the card still has a
            // backdrop.
            if (!HudKit.hasBackground()) Gfx.round(x, y, w, h, 6f, 0x90101014);
            String name = player == null ? "Opponent" : player.m_98997855();
            // Preview shows 14 of 20; otherwise the shown health is the sum of m_09697920 and
            // m_25185826.
            float health = player == null ? 14f : player.m_09697920() + player.m_25185826();
            // Max is clamped to at least 1 so the fraction below never divides by zero.
            float max = player == null ? 20f : Math.max(1f, player.m_42484344());
            if (player instanceof C_23527099 cp) {
                // The resource from cp.m_68930603 goes to m_69671809 before the two m_83816474
                // calls. Those calls copy 8x8 regions at source x 8 and 40 of a 64x64 sheet into
                // the same 26x26 square, the second over the first.
                mc.m_65924382().m_69671809(cp.m_68930603());
                C_37925375.m_64365553(1f, 1f, 1f, 1f);
                C_29058632.m_83816474(x + 5, y + 5, 8, 8, 8, 8, 26, 26, 64, 64);
                C_29058632.m_83816474(x + 5, y + 5, 40, 8, 8, 8, 26, 26, 64, 64);
            } else {
                // Other player types and the preview get a plain rounded square in the 26x26 slot.
                Gfx.round(x + 5, y + 5, 26, 26, 4f, 0x40FFFFFF);
            }
            // Text starts right of the 26-pixel square and its 5-pixel margins.
            int tx = x + 36;
            HudKit.text(mc, name, tx, y + 6, 0xFFFFFFFF);
            // The value is halved for the readout, so 14 becomes "7.0 ❤"; Locale.ROOT keeps a dot
            // as the decimal separator on any system locale.
            String hp = String.format(Locale.ROOT, "%.1f ❤", health / 2f);
            // Right-aligned with a 5-pixel margin by subtracting the measured text width.
            HudKit.text(mc, hp, x + w - 5 - HudKit.width(mc, hp), y + 6, 0xFFFF6A6A);
            // Clamped to [0, 1] so health above max never overfills the bar; 14 of 20 gives 0.7,
            // which is the top colour tier because it is above 0.6.
            float frac = Math.max(0f, Math.min(1f, health / max));
            int barColor = frac > 0.6f ? 0xFF5BE37D : frac > 0.3f ? 0xFFFFC94A : 0xFFFF5A5A;
            Gfx.round(tx, y + 19, w - 41, 4f, 2f, 0x30FFFFFF);
            // The filled width is at least 4 so a nearly empty bar still shows a sliver; at 0.7 it
            // is 109 * 0.7 = 76.3.
            Gfx.round(tx, y + 19, Math.max(4, (w - 41) * frac), 4f, 2f, barColor);
            StringBuilder info = new StringBuilder();
            if (distance.value) {
                // The preview uses a fixed 3.2; otherwise the value comes from
                // f_28396371.m_22973163 with the player.
                double d = player == null ? 3.2 : mc.f_28396371.m_22973163(player);
                info.append(String.format(Locale.ROOT, "%.1fm", d));
            }
            if (winning.value) {
                float mine = mc.f_28396371 == null ? 20f : mc.f_28396371.m_09697920() + mc.f_28396371.m_25185826();
                // A margin of 1 either way counts as even: 15 against 14 is Even, but 15.5 against
                // 14 is Winning. The § codes colour each word.
                String state = mine > health + 1 ? "§aWinning" : mine < health - 1 ? "§cLosing" : "§eEven";
                // Two spaces separate distance and state only when both are shown.
                if (info.length() > 0) info.append("  ");
                info.append(state);
            }
            if (info.length() > 0) HudKit.text(mc, info.toString(), tx, y + 27, 0xFFB4B4C0);
            if (armor.value) {
                // Slots 0 to 3 come from m_37372558 with the reversed index 3 - i, and slot 4 is
                // for m_68650840. Null slots leave a gap because ix still advances by 18.
                C_88708284[] items = new C_88708284[5];
                if (player != null) for (int i = 0; i < 4; i++) items[i] = player.m_37372558(3 - i);
                else { items[0] = new C_88708284(C_97448347.f_79843933); items[1] = new C_88708284(C_97448347.f_58688586); items[4] = new C_88708284(C_97448347.f_77207181); }
                // In preview, slot 4 keeps the placeholder set above; otherwise it is replaced
                // with the player's m_68650840.
                items[4] = player == null ? items[4] : player.m_68650840();
                // These two state calls are paired with m_94129982 and m_23590488 after the loop,
                // in reverse order, so the item pass is bracketed.
                C_37925375.m_55305366();
                C_14999373.m_28358909();
                int ix = x + 5;
                for (C_88708284 s : items) {
                    if (s != null) {
                        mc.m_84598725().m_28591838(s, ix, y + 34);
                        mc.m_84598725().m_69117106(mc.f_21497584, s, ix, y + 34, "");
                    }
                    ix += 18;
                }
                C_14999373.m_94129982();
                C_37925375.m_23590488();
            }
            return new int[]{w, h};
        }
    }

    // ----------------------------------------------------------------- PvP counters
    static boolean healingSplash(C_88708284 stack) {
        // Rejects null and any stack whose item is not f_31382395 before the metadata is read.
        if (stack == null || stack.m_23235460() != C_97448347.f_31382395) return false;
        int meta = stack.m_21098843();
        // Both tests must pass: C_92086655.m_30601251 must accept the metadata, and its low four
        // bits must match.
        return C_92086655.m_30601251(meta) && (meta & 0xF) == 5; // 5 = Healing
    }
    static int count(Minecraft mc, Predicate<C_88708284> what) {
        // With no f_28396371 the count is zero.
        if (mc.f_28396371 == null) return 0;
        int n = 0;
        // Sums the f_60602012 of every matching non-null stack in f_29439708.f_35249023, so two
        // stacks of 3 and 5 give 8 rather than 2.
        for (C_88708284 stack : mc.f_28396371.f_29439708.f_35249023) if (stack != null && what.test(stack)) n += stack.f_60602012;
        return n;
    }

    static final class PotCounter extends LegacyModule {
        final Setting.Choice counting = add(new Setting.Choice("Count", "Healing Splash", "Healing Splash", "All Splash", "All Potions"));
        final Setting.Slider warn = add(new Setting.Slider("Warn Below", 0, 16, 1, 3, ""));
        final Setting.Toggle hideNone = add(new Setting.Toggle("Hide When You Have None", false));
        final Setting.Toggle background = add(new Setting.Toggle("Show Background", true));
        private static final C_88708284 ICON = new C_88708284(C_97448347.f_31382395, 1, 16421);

        PotCounter() {
            super("pot-counter", "Pot Counter", "PvP",
                    "Shows how many healing splash potions you have left.", true, false, 0.70f, 0.905f);
        }

        @Override
        public int[] render(Minecraft mc, int x, int y, boolean preview) {
            // The choice label picks the predicate. All Potions matches the item alone, All Splash
            // also requires m_30601251 on the metadata, and the default uses healingSplash, which
            // adds the low-bits check.
            int n = count(mc, stack -> counting.is("All Potions") ? stack.m_23235460() == C_97448347.f_31382395
                    : counting.is("All Splash") ? (stack.m_23235460() == C_97448347.f_31382395 && C_92086655.m_30601251(stack.m_21098843()))
                    : healingSplash(stack));
            // Preview shows 8 when the inventory holds none.
            if (preview && n == 0) n = 8;
            if (n == 0 && hideNone.value && !preview) return new int[]{0, 0};
            // The warning is strict: with the default 3, counts 0 to 2 are flagged and 3 is not.
            return iconCount(mc, ICON, n, n < warn.value, x, y, background.value);
        }
    }

    static int[] iconCount(Minecraft mc, C_88708284 icon, int n, boolean warn, int x, int y, boolean background) {
        String t = String.valueOf(n);
        int tw = HudKit.width(mc, t);
        // Width is 20 for the icon slot plus the text width, plus 6 of padding with a background;
        // text 12 wide gives 32, or 38 with background.
        int w = 20 + tw + (background && HudKit.hasBackground() ? 6 : 0);
        int h = 18;
        // The panel is drawn first so the icon and text land on top of it.
        if (background && HudKit.hasBackground()) HudKit.panel(x, y, w, h);
        C_37925375.m_55305366();
        C_14999373.m_28358909();
        // The icon goes through the m_84598725 call between the same paired state calls used by
        // TargetHud's item row.
        mc.m_84598725().m_28591838(icon, x + 1, y + 1);
        C_14999373.m_94129982();
        C_37925375.m_23590488();
        // Text at x + 19 sits just right of the icon drawn at x + 1.
        HudKit.text(mc, t, x + 19, y + 5, warn ? 0xFFFF5A5A : 0xFFFFFFFF);
        return new int[]{w, h};
    }

    static final class ArrowCounter extends LegacyModule {
        final Setting.Toggle onlyBow = add(new Setting.Toggle("Only With A Bow", false));
        final Setting.Toggle background = add(new Setting.Toggle("Show Background", true));
        private static final C_88708284 ICON = new C_88708284(C_97448347.f_33874951);

        ArrowCounter() {
            super("arrow-counter", "Arrow Counter", "PvP",
                    "Shows how many arrows you have left.", true, false, 0.78f, 0.905f);
        }

        @Override
        public int[] render(Minecraft mc, int x, int y, boolean preview) {
            // With onlyBow on, live rendering hides the counter unless at least one f_09748618
            // stack is in the inventory; preview ignores this check.
            if (onlyBow.value && !preview && count(mc, s -> s.m_23235460() == C_97448347.f_09748618) == 0) return new int[]{0, 0};
            int n = count(mc, s -> s.m_23235460() == C_97448347.f_33874951);
            // Preview substitutes 64 when empty, and the warning threshold is fixed at below 8.
            if (preview && n == 0) n = 64;
            return iconCount(mc, ICON, n, n < 8, x, y, background.value);
        }
    }

    // ------------------------------------------------------------------- direction
    static final class Direction extends LegacyModule {
        final Setting.Toggle degrees = add(new Setting.Toggle("Show Degrees", false));
        final Setting.Color accent = add(new Setting.Color("North / Marker Color", 0xFFE5373E));
        final Setting.Toggle background = add(new Setting.Toggle("Show Background", true));
        /**
         * Indexed by heading / 45, so d = 180 gives index 4, "N", and d = 0 gives "S".
         */
        private static final String[] NAMES = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};

        Direction() {
            super("direction-hud", "Direction", "PvP",
                    "A compass strip showing which way you're facing.", true, false, 0.42f, 0.01f);
        }

        @Override
        public int[] render(Minecraft mc, int x, int y, boolean preview) {
            // Yaw is wrapped into [0, 360) even when negative: -90 % 360 is -90, adding 360 gives
            // 270, and % 360 keeps 270. Without f_28396371 it falls back to 180, which lands on N.
            float yaw = mc.f_28396371 == null ? 180f : ((mc.f_28396371.f_80130373 % 360f) + 360f) % 360f;
            int w = 140, h = degrees.value ? 24 : 16;
            if (background.value && HudKit.hasBackground()) HudKit.panel(x, y, w, h);
            // At 1.1 pixels per degree over a half-width of 62 pixels, about 56 degrees either
            // side of the centre are visible.
            float pxPerDeg = 1.1f, cx = x + w / 2f, half = w / 2f - 8;
            // A mark every 15 degrees; multiples of 45 become letters and the rest become small
            // ticks.
            for (int d = 0; d < 360; d += 15) {
                // Normalised to [-180, 180] so a mark across the wrap point lands on the near
                // side: yaw 350 and d 0 give -350, then +360 = 10.
                float rel = d - yaw;
                while (rel < -180) rel += 360;
                while (rel > 180) rel -= 360;
                float off = rel * pxPerDeg;
                if (Math.abs(off) > half) continue;
                // Opacity ramps from 0 at the strip edge to full 18 pixels inside it, so a mark 9
                // pixels from the edge gets 0.5.
                float fade = Math.max(0f, Math.min(1f, (half - Math.abs(off)) / 18f));
                // Nearly invisible marks are skipped entirely.
                if (fade < 0.05f) continue;
                float px = cx + off;
                if (d % 45 == 0) {
                    String n = NAMES[(d / 45) % 8];
                    // N uses the accent colour with alpha forced opaque; single letters and
                    // two-letter names get separate colours.
                    int col = n.equals("N") ? (accent.value | 0xFF000000) : (n.length() == 1 ? 0xFFFFFFFF : 0xFFB4B4C0);
                    HudKit.text(mc, n, px - HudKit.width(mc, n) / 2f, y + 4, Gfx.alpha(col, fade));
                } else {
                    Gfx.rect(px, y + 6, 1, 4, Gfx.alpha(0x80FFFFFF, fade));
                }
            }
            // The centre marker at the bottom edge always uses the opaque accent colour, wherever
            // the strip has scrolled.
            Gfx.rect(cx - 0.5f, y + h - 3, 1, 3, accent.value | 0xFF000000);
            if (degrees.value) {
                // Rounded to a whole degree, so 269.6 shows as 270°.
                String t = (Math.round(yaw)) + "°";
                HudKit.text(mc, t, cx - HudKit.width(mc, t) / 2f, y + 14, 0xFFB4B4C0);
            }
            return new int[]{w, h};
        }
    }

    // --------------------------------------------------------------- crosshair / warnings
    /**
     * Custom Crosshair - replaces the vanilla crosshair with a designed one
     * drawn through the GUI pipeline. While its module is on, the vanilla
     * crosshair is suppressed and this is drawn instead.
     */
    public static final class CustomCrosshair extends LegacyModule {
        /**
         * Set by the constructor and read by the static hooks; null means the module was never
         * built, and both hooks then do nothing.
         */
        static CustomCrosshair instance;

        final Setting.Choice style = add(new Setting.Choice("Style", "Cross",
                "Cross", "Dot", "Circle", "Cross + Dot"));
        final Setting.Slider size = add(new Setting.Slider("Size", 2, 15, 1, 5, "px"));
        final Setting.Slider gap = add(new Setting.Slider("Gap", 0, 8, 1, 2, "px"));
        final Setting.Slider thickness = add(new Setting.Slider("Thickness", 0.5, 4, 0.5, 1, "px"));
        final Setting.Color color = add(new Setting.Color("Color", -1));
        final Setting.Toggle outline = add(new Setting.Toggle("Outline", true));
        final Setting.Toggle targetColor = add(new Setting.Toggle("Red On Players", false));
        final Setting.Toggle thirdPerson = add(new Setting.Toggle("Show In Third Person", false));

        CustomCrosshair() {
            super("custom-crosshair", "Custom Crosshair", "PvP",
                    "Replaces the vanilla crosshair with your own: style, size, gap, thickness, colour and outline.",
                    false, false, 0, 0);
            instance = this;
        }

        /** True while the vanilla crosshair should be replaced. */
        public static boolean replaces() {
            // Both the constructed object and its enabled state are required.
            return instance != null && instance.enabled();
        }

        public static void draw(Minecraft mc) {
            CustomCrosshair h = instance;
            // Skipped when the module is off, when f_58088711.f_06955029 is set, or when there is
            // no f_28396371.
            if (h == null || !h.enabled() || mc.f_58088711.f_06955029 || mc.f_28396371 == null) return;
            // A non-zero f_33865429 hides the crosshair unless thirdPerson is on.
            if (mc.f_58088711.f_33865429 != 0 && !h.thirdPerson.value) return;
            if (mc.f_58088711.f_63869242) return;
            C_43718703 res = new C_43718703(mc);
            float s = res.m_51467571();
            C_37925375.m_55305366();
            // Scaling by 1 / s cancels the factor reported by m_51467571, which is why the centre
            // below uses halves of f_31800787 and f_74192110 directly.
            C_37925375.m_77345436(1f / s, 1f / s, 1f);
            // Gfx.dev is forced to 1 for this pass; the finally block restores it and closes the
            // m_55305366 pairing even if drawing throws.
            float saved = Gfx.dev;
            Gfx.dev = 1f;
            try {
                float cx = mc.f_31800787 / 2, cy = mc.f_74192110 / 2;
                int col = h.color.value | 0xFF000000;
                if (h.targetColor.value && mc.f_81460813 != null && mc.f_81460813.f_38514196 instanceof C_40996800) col = 0xFFFF4040;
                // Sizes scale with half the factor but never below 1; at factor 4, size 5 becomes
                // 10.
                float k = Math.max(1f, s / 2f);
                float size = (float) h.size.value * k;
                float gap = (float) h.gap.value * k;
                // Thickness is at least 1 after scaling.
                float th = Math.max(1f, (float) h.thickness.value * k);
                // The outline pass runs first with o = 1, so every rect is 1 larger on each side.
                // The coloured pass then draws on top with o = 0.
                if (h.outline.value) draw(h, cx, cy, size, gap, th, 0xC0000000, 1f);
                draw(h, cx, cy, size, gap, th, col, 0f);
            } finally {
                Gfx.dev = saved;
                C_37925375.m_23590488();
            }
        }

        /** Draws the chosen style; {@code o} grows every rect for the outline pass. */
        private static void draw(CustomCrosshair h, float cx, float cy, float size, float gap, float th, int col, float o) {
            // Rects are centred on the axis by shifting back half the thickness.
            float t2 = th / 2f;
            if (h.style.is("Cross") || h.style.is("Cross + Dot")) {
                // Each arm starts gap away from the centre and extends size further, and o widens
                // it on both ends.
                Gfx.rect(cx - t2 - o, cy - gap - size - o, th + o * 2, size + o * 2, col);   // up
                Gfx.rect(cx - t2 - o, cy + gap - o, th + o * 2, size + o * 2, col);           // down
                Gfx.rect(cx - gap - size - o, cy - t2 - o, size + o * 2, th + o * 2, col);    // left
                Gfx.rect(cx + gap - o, cy - t2 - o, size + o * 2, th + o * 2, col);           // right
            }
            if (h.style.is("Dot") || h.style.is("Cross + Dot")) {
                // The dot radius follows the thickness but is at least 1.
                float r = Math.max(1f, th);
                Gfx.circle(cx, cy, r + o, col);
            }
            if (h.style.is("Circle")) {
                // The ring radius reaches where the cross arms would end, for example a scaled gap
                // 4 plus size 10 gives 14.
                float r = gap + size;
                Gfx.stroke(cx - r - o, cy - r - o, (r + o) * 2, (r + o) * 2, r + o, th + o * 2, col);
            }
        }
    }

    static final class LowHealthWarning extends LegacyModule {
        final Setting.Slider threshold = add(new Setting.Slider("Warn At Or Below", 1, 16, 1, 6, " hp"));
        final Setting.Slider intensity = add(new Setting.Slider("Intensity", 0.1, 1.0, 0.05, 0.6, ""));
        final Setting.Color color = add(new Setting.Color("Color", 0xFFE5373E));
        final Setting.Toggle heartbeat = add(new Setting.Toggle("Heartbeat Sound", false));
        /**
         * Time in milliseconds before which no heartbeat plays; it starts at 0, so the first
         * qualifying frame can play one.
         */
        private long nextBeat;

        LowHealthWarning() {
            super("low-health-warning", "Low Health Warning", "PvP",
                    "Red glow around the screen (and a heartbeat) when your health is low.", false, false, 0, 0);
        }

        @Override
        public void frame(Minecraft mc) {
            // Acts only while m_09697920 is above 0 and at or below the threshold.
            if (mc.f_28396371 == null || mc.f_28396371.m_09697920() <= 0 || mc.f_28396371.m_09697920() > threshold.value) return;
            float hp = mc.f_28396371.m_09697920();
            // The pulse swings between 0.5 and 1.0. sin(t * pi * k) cycles at k / 2 per second, so
            // 1.5 times per second at or below half the threshold and once per second otherwise.
            float pulse = 0.75f + 0.25f * (float) Math.sin(System.currentTimeMillis() / 1000.0 * Math.PI * (hp <= threshold.value / 2.0 ? 3 : 2));
            // Strength grows as hp falls. With threshold 6 and intensity 0.6, hp 1 gives 0.6 * 1 *
            // pulse, and hp 6 gives 0.6 * (1 - 5/6) = 0.1 times the pulse.
            float strength = (float) (intensity.value * (1f - (hp - 1f) / Math.max(1f, (float) threshold.value)) * pulse);
            // Clamped to at most 1 and at least 15% of intensity, so the glow never vanishes while
            // active; 0.05 at intensity 0.6 is raised to 0.09.
            strength = Math.max(0.15f * (float) intensity.value, Math.min(1f, strength));
            C_43718703 res = new C_43718703(mc);
            int sw = res.m_39119333(), sh = res.m_16103615();
            // Alpha 200 * strength replaces the colour's own alpha, so full strength gives 200.
            int edge = (color.value & 0x00FFFFFF) | (Math.round(200 * strength) << 24);
            int clear = color.value & 0x00FFFFFF;
            // Bands take 22% of the shorter screen side, and each gradient runs from the edge
            // colour at the border to fully transparent inward.
            float band = Math.min(sw, sh) * 0.22f;
            Gfx.gradient(0, 0, sw, band, edge, clear);
            Gfx.gradient(0, sh - band, sw, band, clear, edge);
            Gfx.hgradient(0, 0, band, sh, edge, clear);
            Gfx.hgradient(sw - band, 0, band, sh, clear, edge);
            if (heartbeat.value && System.currentTimeMillis() >= nextBeat) {
                // The next beat is scheduled from now: 600 ms at or below half the threshold, 1000
                // ms otherwise, so beats keep that spacing at any frame rate.
                nextBeat = System.currentTimeMillis() + (hp <= threshold.value / 2.0 ? 600 : 1000);
                mc.m_08508000().m_76360080(new C_70106630(new C_22168528("note.bd"), 0.6f, 0.6f,
                        (float) mc.f_28396371.f_78826675, (float) mc.f_28396371.f_31030949, (float) mc.f_28396371.f_97691941));
            }
        }
    }

    // ----------------------------------------------------- automation, sounds
    /** Sends "gg" when a minigame ends (Hypixel-style end screen), matched from
     *  the chat stream. */
    public static final class AutoGg extends LegacyModule {
        static AutoGg instance;
        private static final String[] TRIGGERS = {
                "1st killer", "winner:", "winners:", "winning team", "you won", "victory!",
                "game over", "won the game", "reward summary", "1st place", "won the duel", "match complete"};
        final Setting.Text message = add(new Setting.Text("Message", "gg", 100));
        final Setting.Slider delay = add(new Setting.Slider("Delay", 0, 5, 0.5, 0.5, "s"));
        final Setting.Text extra = add(new Setting.Text("Extra Triggers (comma separated)", "", 200));
        /**
         * sendAt of -1 means nothing is pending. cooldownUntil blocks new matches for 15 seconds
         * after one, so several end-of-game lines send only once.
         */
        private long sendAt = -1, cooldownUntil;

        AutoGg() {
            super("auto-gg", "Auto GG", "PvP",
                    "Sends \"gg\" in chat when a minigame ends (Hypixel, Bed Wars, SkyWars, Duels...).", false, false, 0, 0);
            instance = this;
        }

        public static void onChat(String text) {
            AutoGg g = instance;
            if (g == null || !g.enabled() || System.currentTimeMillis() < g.cooldownUntil) return;
            // Strips each § with its following character, then lowercases with Locale.ROOT so
            // matching ignores case and locale.
            String lower = text.replaceAll("§.", "").toLowerCase(Locale.ROOT).trim();
            // never react to your own or other players' chat lines
            if (lower.contains(": ") && lower.indexOf(": ") < 20 && !lower.startsWith("winner")) return;
            // Rebuilt for every line, so edits to the extra triggers apply at once; blank pieces,
            // such as after a trailing comma, are dropped.
            List<String> triggers = new ArrayList<>(Arrays.asList(TRIGGERS));
            for (String part : g.extra.value.split(",")) if (!part.isBlank()) triggers.add(part.trim().toLowerCase(Locale.ROOT));
            // The first match starts the cooldown and schedules the send after the delay, so 0.5
            // gives 500 ms; tick does the sending.
            for (String trigger : triggers) if (lower.contains(trigger)) {
                g.cooldownUntil = System.currentTimeMillis() + 15_000;
                g.sendAt = System.currentTimeMillis() + Math.round(g.delay.value * 1000);
                return;
            }
        }

        @Override
        public void tick(Minecraft mc) {
            // sendAt is cleared before sending, so each match sends at most once even if the
            // message is blank or f_28396371 is null.
            if (sendAt > 0 && System.currentTimeMillis() >= sendAt) {
                sendAt = -1;
                if (mc.f_28396371 != null && !message.value.isBlank())
                    mc.f_28396371.m_83442988(message.value.trim());
            }
        }
    }

    /** Plays a sound only YOU hear when your hits land - different for crits. */
    public static final class HitSounds extends LegacyModule {
        static HitSounds instance;
        /**
         * NAMES and IDS are parallel arrays: a name's index selects its sound id.
         */
        private static final String[] NAMES = {"Ding", "Click", "Pop", "Pling", "Hat", "Bass", "Orb"};
        private static final String[] IDS = {"random.successful_hit", "random.click", "random.pop", "note.pling", "note.hat", "note.bassattack", "random.orb"};
        final Setting.Choice hit = add(new Setting.Choice("Hit Sound", "Ding", NAMES));
        final Setting.Choice crit = add(new Setting.Choice("Crit Sound", "Pling", NAMES));
        final Setting.Slider volume = add(new Setting.Slider("Volume", 0.1, 1.0, 0.05, 0.6, ""));
        final Setting.Slider pitch = add(new Setting.Slider("Pitch", 0.5, 2.0, 0.05, 1.0, "x"));
        final Setting.Toggle comboPitch = add(new Setting.Toggle("Higher Pitch With Combo", true));
        final Setting.Toggle mobs = add(new Setting.Toggle("Also On Mobs", false));

        HitSounds() {
            super("hit-sounds", "Hit Sounds", "PvP",
                    "Plays a sound only you hear when your hits land - another one for crits.", false, false, 0, 0);
            instance = this;
        }

        static void play(Minecraft mc, C_74425583 target, boolean isCrit) {
            HitSounds h = instance;
            if (h == null || !h.enabled() || mc.f_28396371 == null) return;
            // Targets that are not C_40996800 produce a sound only with mobs enabled.
            if (!(target instanceof C_40996800) && !h.mobs.value) return;
            String name = isCrit ? h.crit.value : h.hit.value;
            // A choice not found in NAMES gives -1, which is clamped to 0 below so the first id is
            // used.
            int i = Arrays.asList(NAMES).indexOf(name);
            float p = (float) h.pitch.value;
            // Pitch rises 6% per combo hit after the first, capped at 8 steps: combo 3 gives
            // x1.12, and combo 9 or more gives x1.48.
            if (h.comboPitch.value) p *= 1f + Math.min(8, Math.max(0, Combat.combo - 1)) * 0.06f;
            // The sound is built at f_28396371's coordinates with the chosen volume and pitch and
            // handed to m_76360080.
            mc.m_08508000().m_76360080(new C_70106630(new C_22168528(IDS[Math.max(0, i)]), (float) h.volume.value, p,
                    (float) mc.f_28396371.f_78826675, (float) mc.f_28396371.f_31030949, (float) mc.f_28396371.f_97691941));
        }
    }

    // ---------------------------------------------- misc tweaks
    /** Low Fire - drags the fire overlay down off your screen; hides it
     *  entirely if you're fire resistant. */
    public static final class LowFire extends LegacyModule {
        static LowFire instance;
        final Setting.Slider lower = add(new Setting.Slider("Lower By", 0.0, 0.6, 0.05, 0.3, ""));
        final Setting.Toggle hideFireRes = add(new Setting.Toggle("Hide Fire Completely With Fire Resistance", true));

        LowFire() {
            super("low-fire", "Low Fire", "PvP",
                    "Lowers the fire overlay while you burn - or hides it with Fire Resistance.", false, false, 0, 0);
            instance = this;
        }

        /** How far to lower the fire overlay; -1 hides it. */
        public static float offset(Minecraft mc) {
            LowFire l = instance;
            // A missing or disabled module reports 0, which leaves the overlay where it is.
            if (l == null || !l.enabled()) return 0f;
            // -1 is the hide signal, and it takes precedence over the lower slider whenever
            // m_27258118 reports C_26934808.f_74852733.
            if (l.hideFireRes.value && mc.f_28396371 != null && mc.f_28396371.m_27258118(C_26934808.f_74852733)) return -1f;
            return (float) l.lower.value;
        }
    }

    /** FOV slider + a separate Movement FOV (how much sprinting/speed/bows widen
     *  the FOV). On disable, the FOV you had when you turned the module on is
     *  restored. */
    public static final class Fov extends LegacyModule {
        static Fov instance;
        final Setting.Slider fov = add(new Setting.Slider("Field of View", 30, 110, 1, 70, "°"));
        final Setting.Slider movement = add(new Setting.Slider("Movement FOV (sprint/speed/bow)", 0, 100, 5, 100, "%"));
        /**
         * Holds the value captured on enable; -1 means none was captured, so disabling then leaves
         * the setting alone.
         */
        private float before = -1;

        Fov() {
            super("fov", "FOV", "PvP", "Your field of view plus a slider for the movement FOV kick (sprint, speed, bow).",
                    false, false, 0, 0);
            instance = this;
        }

        @Override
        protected void onToggle(boolean on) {
            Minecraft mc = Minecraft.m_20213497();
            // Captured before tick starts overwriting f_24379561, so disabling can put the earlier
            // value back.
            if (on) before = mc.f_58088711.f_24379561;
            else if (before > 0) mc.f_58088711.f_24379561 = before;
        }

        @Override
        public void tick(Minecraft mc) {
            // Reapplied every tick, so changes made elsewhere are overwritten while the module is
            // enabled.
            mc.f_58088711.f_24379561 = (float) fov.value;
        }

        /** Scales the vanilla movement-FOV modifier. */
        public static float modifier(float vanilla) {
            Fov f = instance;
            if (f == null || !f.enabled()) return vanilla;
            // Scales only the deviation from 1: vanilla 1.15 at 50% gives 1.075, at 0% gives
            // exactly 1, and at 100% is unchanged.
            return 1f + (vanilla - 1f) * (float) (f.movement.value / 100.0);
        }
    }

    /** Toggle Sneak - shift becomes a latch instead of a hold. */
    static final class ToggleSneak extends LegacyModule {
        final Setting.Toggle showText = add(new Setting.Toggle("Show On HUD", true));
        /**
         * sneaking is the latched state, and keyWas keeps the previous tick's key state for edge
         * detection.
         */
        private boolean sneaking, keyWas;

        ToggleSneak() {
            super("toggle-sneak", "Toggle Sneak", "Utility",
                    "Press sneak once to toggle it on/off instead of holding it.", true, false, 0.005f, 0.90f);
        }

        @Override
        public void tick(Minecraft mc) {
            int code = mc.f_58088711.f_89071996.m_31350030();
            // The key counts as down only while f_70816363 is null and the code is positive; the
            // raw Keyboard state is read directly.
            boolean down = mc.f_70816363 == null && code > 0 && Keyboard.isKeyDown(code);
            // Only the press edge flips the latch, so holding the key toggles once.
            if (down && !keyWas) sneaking = !sneaking;
            keyWas = down;
            // Hold the sneak key's state at the toggled value.
            if (mc.f_28396371 != null && mc.f_70816363 == null) {
                // Sets the binding to the latched value every tick while there is an
                // f_70816363-free screen and an f_28396371.
                C_23708450.m_57566831(code, sneaking);
            }
        }

        @Override
        protected void onToggle(boolean on) {
            // Disabling clears the latch and sets the binding to not held through the same call
            // tick uses.
            if (!on) {
                sneaking = false;
                Minecraft mc = Minecraft.m_20213497();
                C_23708450.m_57566831(mc.f_58088711.f_89071996.m_31350030(), false);
            }
        }

        @Override
        public int[] render(Minecraft mc, int x, int y, boolean preview) {
            // Shown only while latched, or always in preview.
            if (!showText.value || !(sneaking || preview)) return new int[]{0, 0};
            int w = LegacyFeatures.line(mc, "[Sneaking (Toggled)]", x, y, 0xFFB4B4C0, false);
            // The fixed height of 9 matches the line height without a background.
            return new int[]{w, 9};
        }
    }
}
