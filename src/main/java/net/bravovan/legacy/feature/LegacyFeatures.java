/*
 * Defines the built-in features as nested LegacyModule subclasses. Single-line HUD readouts extend
 * TextModule, which turns the string from text() into a drawn line and a width/height pair. Other
 * HUD features draw through HudKit directly and return their own size. Several features override a
 * game option when enabled and keep the earlier value in a field, so that onToggle(false) or a
 * later tick can put it back. Zoom keeps static state, so its static scrolled() and fov() hooks
 * can read it, and they find the live instance through Modules.all().
 */
package net.bravovan.legacy.feature;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_14999373;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_23708450;
import net.minecraft.unmapped.C_24654288;
import net.minecraft.unmapped.C_26934808;
import net.minecraft.unmapped.C_29058632;
import net.minecraft.unmapped.C_30281404;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_38554624;
import net.minecraft.unmapped.C_88708284;
import net.minecraft.unmapped.C_97147141;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/** Built-in client features. */
final class LegacyFeatures {
    /**
     * The class only groups the helper below and the nested modules, so it is never instantiated.
     */
    private LegacyFeatures() {}

    /**
     * Colours in ARGB form, passed as the color argument to HudKit.text.
     */
    static final int TEXT = 0xFFFFFFFF;
    static final int MUTED = 0xFFB4B4C0;
    static final int PANEL = 0x90101014;

    /**
     * Draws one line and returns the width it used. When a background is requested and
     * HudKit.hasBackground() is true, the text is inset 4 px in a panel that is 8 px wider than
     * the text and 15 px tall, and that padding is counted in the result. Otherwise the bare text
     * width is returned. Example: text 40 px wide returns 48 with a background and 40 without.
     */
    static int line(Minecraft mc, String text, int x, int y, int color, boolean background) {
        int w = HudKit.width(mc, text);
        if (background && HudKit.hasBackground()) {
            HudKit.panel(x, y, w + 8, 15f);
            HudKit.text(mc, text, x + 4, y + 4, color);
            return w + 8;
        }
        HudKit.text(mc, text, x, y, color);
        return w;
    }

    /**
     * Subclasses supply only the string. A null string means nothing is drawn and the reported
     * size is 0 by 0.
     */
    abstract static class TextModule extends LegacyModule {
        final Setting.Toggle background = add(new Setting.Toggle("Background", true));
        TextModule(String id, String name, String description, float hx, float hy) {
            super(id, name, "HUD", description, true, false, hx, hy);
        }
        abstract String text(Minecraft mc, boolean preview);
        /**
         * The height repeats the test that line() uses: 15 when the padded panel was drawn,
         * otherwise 9. The two conditions must stay identical, or the reported box would not match
         * what was drawn.
         */
        @Override public int[] render(Minecraft mc, int x, int y, boolean preview) {
            String t = text(mc, preview);
            if (t == null) return new int[] {0, 0};
            int w = line(mc, t, x, y, TEXT, background.value);
            return new int[] {w, background.value && HudKit.hasBackground() ? 15 : 9};
        }
    }

    static final class ToggleSprint extends LegacyModule {
        private final Setting.Toggle showText = add(new Setting.Toggle("Show On HUD", true));
        ToggleSprint() {
            super("toggle-sprint", "Toggle Sprint", "Utility", "Always sprint while you walk forward - no holding Ctrl.",
                    true, true, 0.005f, 0.940f);
        }
        /**
         * The press is reapplied on every tick, so a release made elsewhere lasts at most until
         * the next tick.
         */
        @Override public void tick(Minecraft mc) {
            // Hold the sprint key down every tick while in game with no screen open.
            if (mc.f_28396371 != null && mc.f_70816363 == null) {
                C_23708450.m_57566831(mc.f_58088711.f_50204069.m_31350030(), true);
            }
        }
        /**
         * Disabling releases the key once, which undoes the press that tick() keeps forcing.
         */
        @Override protected void onToggle(boolean on) {
            if (!on) C_23708450.m_57566831(Minecraft.m_20213497().f_58088711.f_50204069.m_31350030(), false);
        }
        /**
         * When hidden it returns 0 by 0, so no HUD space is reserved. Otherwise it draws a fixed
         * label in MUTED with a height of 9.
         */
        @Override public int[] render(Minecraft mc, int x, int y, boolean preview) {
            if (!showText.value) return new int[] {0, 0};
            int w = line(mc, "[Sprinting (Toggled)]", x, y, MUTED, false);
            return new int[] {w, 9};
        }
    }

    static final class Fullbright extends LegacyModule {
        /**
         * Value saved on enable. -1 means nothing has been saved, and disabling then falls back to
         * 1.
         */
        private float before = -1f;
        Fullbright() {
            super("full-bright", "Full Bright", "Visuals", "Everything as bright as daylight - caves, nights, every corner.",
                    false, false, 0f, 0f);
            was("fullbright");
        }

        /**
         * Example: enabling at 0.6 saves 0.6 and sets 100, and disabling restores 0.6. If the
         * value is already above 1 when enabled, before keeps whatever it held earlier.
         */
        @Override protected void onToggle(boolean on) {
            Minecraft mc = Minecraft.m_20213497();
            if (on) {
                // Remember the real gamma only from the normal 0..1 range - never overwrite
                // the saved value with our own 100.0 override on a re-toggle.
                if (mc.f_58088711.f_38408446 <= 1.0f) before = mc.f_58088711.f_38408446;
                mc.f_58088711.f_38408446 = 100f;
            } else {
                // 1 by default; never re-apply our own huge override even if it was ever saved.
                mc.f_58088711.f_38408446 = before >= 0f ? before : 1f;
            }
        }

        /**
         * The override is rewritten every tick, so any change made elsewhere while this runs is
         * replaced on the next tick.
         */
        @Override public void tick(Minecraft mc) {
            mc.f_58088711.f_38408446 = 100f;
        }
    }

    static final class Zoom extends LegacyModule {
        final Setting.Slider factor = add(new Setting.Slider("Zoom Amount", 2, 10, 0.5, 4.0, "x"));
        final Setting.Toggle smooth = add(new Setting.Toggle("Smooth Camera", true));
        final Setting.Toggle scroll = add(new Setting.Toggle("Scroll To Zoom", true));
        final Setting.Key key = add(new Setting.Key("Zoom Key", Keyboard.KEY_C));
        /**
         * zooming and extra are static so the static hooks can read them. smoothBefore belongs to
         * the instance and holds the smoothing option from the moment the zoom began.
         */
        static boolean zooming;
        static float extra = 1f;
        private boolean smoothBefore;

        Zoom() {
            super("zoom", "Zoom", "Utility", "Hold the zoom key (C) to narrow your view - scroll while zoomed to zoom further.",
                    false, true, 0f, 0f);
        }

        /** While zooming, the wheel scales the extra zoom between 0.5x and 4x; returns true if the scroll was used. */
        public static boolean scrolled(int wheel) {
            // Scrolls are used only while an enabled Zoom has scrolling on and the zoom is held.
            // Each notch multiplies extra by 1.25 (up) or 0.80 (down), clamped to 0.5..4. Example:
            // 1 scrolled up twice gives 1.5625. Because 1.25 × 0.8 = 1, one notch up and one down
            // returns to the same value.
            for (LegacyModule m : Modules.all()) if (m instanceof Zoom z && z.enabled && zooming && z.scroll.value) {
                extra = Math.max(0.5f, Math.min(4f, extra * (wheel > 0 ? 1.25f : 0.80f)));
                return true;
            }
            return false;
        }

        /**
         * The key counts as held only while no screen is open. Releasing it resets extra to 1, so
         * each zoom starts from the base factor. The early return makes the rest edge-triggered:
         * smoothing is saved and forced on only when a zoom starts, and restored only when it
         * ends.
         */
        @Override public void frame(Minecraft mc) {
            boolean down = mc.f_70816363 == null && key.down();
            if (!down) extra = 1f;
            if (down == zooming) return;
            zooming = down;
            if (smooth.value) {
                if (down) {
                    smoothBefore = mc.f_58088711.f_49392766;
                    mc.f_58088711.f_49392766 = true;
                } else {
                    mc.f_58088711.f_49392766 = smoothBefore;
                }
            }
        }

        /**
         * Disabling in the middle of a zoom ends it at once and writes smoothBefore back, whatever
         * smooth is set to.
         */
        @Override protected void onToggle(boolean on) {
            if (!on && zooming) {
                zooming = false;
                Minecraft.m_20213497().f_58088711.f_49392766 = smoothBefore;
            }
        }

        /**
         * While an enabled Zoom is active, the field of view is divided by factor times extra.
         * Otherwise it is returned unchanged. Example: fov 70 with factor 4 and extra 1.25 gives
         * 70 / 5 = 14.
         */
        static float fov(float fov) {
            for (LegacyModule m : Modules.all()) if (m instanceof Zoom z && z.enabled && zooming) return (float) (fov / (z.factor.value * extra));
            return fov;
        }
    }

    static final class FpsDisplay extends TextModule {
        /**
         * Setting enabled directly after super() makes this on by default. The text is the value
         * of Minecraft.m_10005242() followed by " FPS".
         */
        FpsDisplay() { super("fps-counter", "FPS Counter", "Shows current frames per second.", 0.005f, 0.008f); was("fps"); enabled = true; }
        @Override String text(Minecraft mc, boolean preview) { return Minecraft.m_10005242() + " FPS"; }
    }

    static final class CpsDisplay extends TextModule {
        /**
         * Press timestamps in milliseconds. frame() trims each deque to presses within the last
         * 1000 ms, so its size is the per-second count.
         */
        private final ArrayDeque<Long> left = new ArrayDeque<>();
        private final ArrayDeque<Long> right = new ArrayDeque<>();
        private boolean wasLeft, wasRight;
        /**
         * The most recently constructed CpsDisplay, read by the static leftCps(). It returns 0 if
         * none has been constructed.
         */
        static CpsDisplay instance;
        static int leftCps() { return instance == null ? 0 : instance.left.size(); }
        CpsDisplay() { super("cps", "CPS", "Clicks per second (left | right).", 0.005f, 0.072f); instance = this; enabled = true; }
        /**
         * A press counts only on its rising edge (down now, up last frame), so holding a button
         * counts once. Example: presses at 100, 600 and 1200 ms. At 1200 the first one is 1100 ms
         * old and is dropped, leaving 2.
         */
        @Override public void frame(Minecraft mc) {
            long now = System.currentTimeMillis();
            // Ignore clicks while any GUI is open.
            boolean l = Mouse.isButtonDown(0) && mc.f_70816363 == null;
            boolean r = Mouse.isButtonDown(1) && mc.f_70816363 == null;
            if (l && !wasLeft) left.add(now);
            if (r && !wasRight) right.add(now);
            wasLeft = l; wasRight = r;
            while (!left.isEmpty() && now - left.peekFirst() > 1000) left.pollFirst();
            while (!right.isEmpty() && now - right.peekFirst() > 1000) right.pollFirst();
        }
        /**
         * In preview with an empty left deque, 9 is shown for the left count. The right count is
         * always the real one.
         */
        @Override String text(Minecraft mc, boolean preview) { return (preview && left.isEmpty() ? 9 : left.size()) + " | " + right.size() + " CPS"; }
    }

    static final class Keystrokes extends LegacyModule {
        Keystrokes() {
            super("keystrokes", "Keystrokes", "HUD", "Shows W A S D, mouse buttons and space - pressed keys light up.",
                    true, true, 0.005f, 0.205f);
        }
        /**
         * Draws one cap with its label centred, taking 7 px as the text height. Pressed caps get
         * dark text with no shadow. Released caps get TEXT, with a shadow when HudKit.shadow() is
         * on.
         */
        private static void key(Minecraft mc, String label, int x, int y, int w, int h, boolean down) {
            HudKit.cap(x, y, w, h, down);
            int tw = HudKit.width(mc, label);
            HudKit.text(mc, label, x + (w - tw) / 2f, y + (h - 7) / 2f, down ? 0xFF101014 : TEXT, !down && HudKit.shadow());
        }
        /**
         * Keys are 22 px with 2 px gaps, giving a 70 px grid (3×22 + 2×2). W sits over S in the
         * middle column, and A, S, D fill the second row. LMB and RMB split the third row and are
         * 18 px tall: half = (70 − 2) / 2 = 34, so RMB is 70 − 34 − 2 = 34 px wide at x + 36. A 10
         * px bar follows at y + 68.
         */
        @Override public int[] render(Minecraft mc, int x, int y, boolean preview) {
            int size = 22, gap = 2;
            key(mc, "W", x + size + gap, y, size, size, mc.f_58088711.f_15607202.m_70603120());
            key(mc, "A", x, y + size + gap, size, size, mc.f_58088711.f_20678369.m_70603120());
            key(mc, "S", x + size + gap, y + size + gap, size, size, mc.f_58088711.f_46759128.m_70603120());
            key(mc, "D", x + 2 * (size + gap), y + size + gap, size, size, mc.f_58088711.f_25268871.m_70603120());
            int half = (3 * size + 2 * gap - gap) / 2;
            key(mc, "LMB", x, y + 2 * (size + gap), half, size - 4, mc.f_58088711.f_16700522.m_70603120());
            key(mc, "RMB", x + half + gap, y + 2 * (size + gap), 3 * size + 2 * gap - half - gap, size - 4, mc.f_58088711.f_49149367.m_70603120());
            HudKit.cap(x, y + 3 * (size + gap) - 4, 3 * size + 2 * gap, 10f, mc.f_58088711.f_94470987.m_70603120());
            // Reports 70 by 78 (3 × 24 + 6), the bottom of the space bar.
            return new int[] {3 * size + 2 * gap, 3 * (size + gap) + 6};
        }
    }

    static final class Coordinates extends TextModule {
        private final Setting.Toggle facing = add(new Setting.Toggle("Show Direction", true));
        Coordinates() { super("coordinates", "Coordinates", "Where you are (X Y Z) and which way you face.", 0.005f, 0.800f); }
        @Override String text(Minecraft mc, boolean preview) {
            // With no player, preview shows a fixed sample and live rendering draws nothing.
            if (mc.f_28396371 == null) return preview ? "XYZ 120 64 -340  N" : null;
            // Math.floor comes before the int cast so negative positions round down: −0.5 becomes
            // −1, not 0.
            String coords = "XYZ " + (int) Math.floor(mc.f_28396371.f_78826675) + " " + (int) Math.floor(mc.f_28396371.f_31030949) + " " + (int) Math.floor(mc.f_28396371.f_97691941);
            if (facing.value) {
                // The double modulo maps any yaw, even a negative one, into 0..360: −90 becomes
                // 270. Dividing by 45 and rounding picks the nearest of eight sectors, and % 8
                // folds a result of 8 (near 360) back to index 0. Example: 270 / 45 = 6, which
                // gives "E".
                float yaw = ((mc.f_28396371.f_80130373 % 360) + 360) % 360;
                String[] names = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
                coords += "  " + names[Math.round(yaw / 45f) % 8];
            }
            return coords;
        }
    }

    static final class PingDisplay extends TextModule {
        PingDisplay() { super("ping-display", "Ping Display", "Shows your connection latency to the server.", 0.005f, 0.136f); was("ping"); }
        @Override String text(Minecraft mc, boolean preview) {
            // Preview shows a sample when there is no player or m_55181026() is null. Live, the
            // entry is looked up by the player's m_90846921(), and a missing entry draws nothing.
            if (mc.f_28396371 == null || mc.m_55181026() == null) return preview ? "42 ms" : null;
            C_97147141 info = mc.m_55181026().m_00890679(mc.f_28396371.m_90846921());
            return info == null ? null : info.m_77971615() + " ms";
        }
    }

    static final class Clock extends TextModule {
        /**
         * Hours in 24-hour form and minutes from the system clock, read fresh on every render.
         */
        private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("HH:mm");
        Clock() { super("clock", "Clock", "Displays the current real-world time.", 0.940f, 0.940f); }
        @Override String text(Minecraft mc, boolean preview) {
            return LocalTime.now().format(FORMAT);
        }
    }

    static final class ReachDisplay extends TextModule {
        /**
         * last is the value recorded at the most recent qualifying press, or −1 before any. at is
         * when that happened, in milliseconds.
         */
        private double last = -1;
        private long at;
        private boolean wasDown;
        ReachDisplay() { super("reach-display", "Reach Display", "How far away your last hit landed (blocks).", 0.005f, 0.555f); category = "PvP"; }
        /**
         * Only the rising edge of a left press with no screen open counts. It must also have a
         * player, and f_81460813 must have the f_19478796 kind and a non-null f_94083482. Then it
         * stores m_74339345 from the player's m_53162711(1f) to that f_94083482.
         */
        @Override public void frame(Minecraft mc) {
            boolean down = Mouse.isButtonDown(0) && mc.f_70816363 == null;
            if (down && !wasDown && mc.f_28396371 != null && mc.f_81460813 != null
                    && mc.f_81460813.f_92820457 == C_24654288.C_25850426.f_19478796
                    && mc.f_81460813.f_94083482 != null) {
                last = mc.f_28396371.m_53162711(1f).m_74339345(mc.f_81460813.f_94083482);
                at = System.currentTimeMillis();
            }
            wasDown = down;
        }
        @Override String text(Minecraft mc, boolean preview) {
            // The reading hides itself before any hit and 4000 ms after the last one; preview then
            // shows a sample. Locale.ROOT keeps a dot as the decimal separator in every locale, so
            // 2.8749 prints as "2.87".
            if (last < 0 || System.currentTimeMillis() - at > 4000) return preview ? "2.87 blocks" : null;
            return String.format(Locale.ROOT, "%.2f blocks", last);
        }
    }

    static final class ArmorStatus extends LegacyModule {
        private final Setting.Toggle showDurability = add(new Setting.Toggle("Show Durability", true));
        ArmorStatus() {
            super("armor-durability", "Armor & Durability", "HUD",
                    "Shows each equipped armor piece's durability, and your held item.", true, true, 0.925f, 0.020f);
            was("armor-status");
        }
        @Override public int[] render(Minecraft mc, int x, int y, boolean preview) {
            // With no player it draws nothing but still reports a fixed 60 by 68 box.
            if (mc.f_28396371 == null) return new int[] {60, 68};
            List<C_88708284> items = new ArrayList<>();
            // Slots are walked from index 3 down to 0, so the last array slot is listed first.
            // Null slots are skipped, so rows stay packed, and the held item comes last.
            for (int i = 3; i >= 0; i--) {
                C_88708284 s = mc.f_28396371.f_29439708.f_52412003[i];
                if (s != null) items.add(s);
            }
            C_88708284 held = mc.f_28396371.f_29439708.m_27760697();
            if (held != null) items.add(held);

            int w = 18;
            // All items are drawn in one pass between these paired calls. Labels are drawn in a
            // separate pass after the closing calls.
            C_37925375.m_55305366();
            C_14999373.m_28358909();
            for (int i = 0; i < items.size(); i++) {
                C_88708284 s = items.get(i);
                // Each row is 17 px, so row i sits at y + 17i in both passes.
                int itemY = y + i * 17;
                mc.m_84598725().m_28591838(s, x, itemY);
                mc.m_84598725().m_69117106(mc.f_21497584, s, x, itemY, null);
            }
            C_14999373.m_94129982();
            C_37925375.m_23590488();

            for (int i = 0; i < items.size(); i++) {
                C_88708284 s = items.get(i);
                // A label appears only when m_47232453() is true and m_74550539() is positive,
                // which also keeps the ratio from dividing by zero. Remaining = m_74550539() −
                // m_30227787(). A ratio above 0.5 takes the first colour, above 0.2 the second,
                // and otherwise the third. Example: 240 with 200 used leaves 40, ratio about 0.17,
                // so the third colour.
                if (showDurability.value && s.m_47232453() && s.m_74550539() > 0) {
                    int left = s.m_74550539() - s.m_30227787();
                    float ratio = left / (float) s.m_74550539();
                    int color = ratio > 0.5f ? 0xFF6FE39A : ratio > 0.2f ? 0xFFFFD56A : 0xFFFF6A6A;
                    String label = String.valueOf(left);
                    // The width grows to 20 plus the label width that HudKit.text returns, and
                    // never falls below the 18 set for the icon column.
                    w = Math.max(w, 20 + HudKit.text(mc, label, x + 19, y + i * 17 + 5, color));
                }
            }
            // Height is 17 per row, with at least 17 so an empty list still has a box.
            return new int[] {w, Math.max(17, items.size() * 17)};
        }
    }

    static final class PotionStatus extends LegacyModule {
        PotionStatus() {
            super("potion-timers", "Potion Effect Timers", "HUD", "Shows active potion effects with icon and remaining duration.",
                    true, true, 0.005f, 0.625f);
            was("potion-status");
        }
        /**
         * Declared after the constructor, but Java runs field initializers before the constructor
         * body, so it is added like any other setting.
         */
        private final Setting.Toggle icons = add(new Setting.Toggle("Show Icons", true));
        private static final C_22168528 INVENTORY = new C_22168528("textures/gui/container/inventory.png");

        @Override public int[] render(Minecraft mc, int x, int y, boolean preview) {
            List<String> lines = new ArrayList<>();
            List<Integer> iconIdx = new ArrayList<>();
            if (mc.f_28396371 != null) {
                // Each effect's type is looked up by its id, and unknown ids are skipped. An
                // m_93377630() above 0 appends that value plus one: 1 shows " 2". A formatting
                // code precedes the duration. Types with no icon store −1.
                for (C_30281404 e : mc.f_28396371.m_90679760()) {
                    C_26934808 type = C_26934808.f_21633586[e.m_18765928()];
                    if (type == null) continue;
                    String name = C_38554624.m_54126296(type.m_14916878(), new Object[0]);
                    if (e.m_93377630() > 0) name += " " + (e.m_93377630() + 1);
                    lines.add(name + "  \u00A77" + C_26934808.m_87033912(e));
                    iconIdx.add(type.m_01022196() ? type.m_23607442() : -1);
                }
            }
            // Preview with no active effects gets two sample rows.
            if (lines.isEmpty() && preview) {
                lines.add("Speed 2  \u00A771:30"); iconIdx.add(0);
                lines.add("Strength  \u00A770:45"); iconIdx.add(4);
            }
            // With icons, rows are 20 px and text is shifted 21 px right and 5 px down. Without
            // icons, rows are 11 px and there is no shift.
            int rowH = icons.value ? 20 : 11;
            int tx = icons.value ? 21 : 0;
            int w = 0;
            for (int i = 0; i < lines.size(); i++) {
                int rowY = y + i * rowH;
                if (icons.value && iconIdx.get(i) >= 0) {
                    int idx = iconIdx.get(i);
                    C_37925375.m_94088189();
                    C_37925375.m_64365553(1f, 1f, 1f, 1f);
                    mc.m_65924382().m_69671809(INVENTORY);
                    // The icon comes from a grid eight cells wide, with 18 px cells starting at v
                    // = 198 in a 256 × 256 texture. Index 4 gives u 72, v 198; index 9 gives u 18,
                    // v 216.
                    C_29058632.m_38144770(x, rowY, (idx % 8) * 18, 198 + (idx / 8) * 18, 18, 18, 256f, 256f);
                }
                w = Math.max(w, tx + line(mc, lines.get(i), x + tx, rowY + (icons.value ? 5 : 0), TEXT, false));
            }
            // The reported size is never below 10 by 9.
            return new int[] {Math.max(w, 10), Math.max(9, lines.size() * rowH)};
        }
    }

    static final class DynamicFps extends LegacyModule {
        private final Setting.Slider unfocused = add(new Setting.Slider("FPS When Tabbed Out", 5, 60, 5, 15, " fps"));
        /**
         * The limit saved when the cap was applied. −1 means no cap is active.
         */
        private int before = -1;
        DynamicFps() {
            super("dynamic-fps", "Dynamic FPS", "Performance",
                    "Caps the frame rate while the game is in the background - cooler PC, more FPS for other apps.",
                    false, true, 0f, 0f);
        }
        /**
         * When f_92501186 is false, the current limit is saved once and replaced by the slider
         * value. When it turns true again, the saved limit is written back. The before guard makes
         * each transition run only once. Example: limit 120 and slider 15 give 15 while in the
         * background and 120 on return.
         */
        @Override public void tick(Minecraft mc) {
            boolean background = !mc.f_92501186;
            if (background && before < 0) {
                before = mc.f_58088711.f_35709851;
                mc.f_58088711.f_35709851 = (int) unfocused.value;
            } else if (!background && before >= 0) {
                // Only restore if our limit is still in place - the user may have changed FPS
                // in the options since, and clobbering that would feel broken.
                if (mc.f_58088711.f_35709851 == (int) unfocused.value) mc.f_58088711.f_35709851 = before;
                before = -1;
            }
        }
        /**
         * Disabling while the cap is active undoes it the same way a return to focus does, then
         * clears before.
         */
        @Override protected void onToggle(boolean on) {
            if (!on && before >= 0) {
                Minecraft mc = Minecraft.m_20213497();
                if (mc.f_58088711.f_35709851 == (int) unfocused.value) mc.f_58088711.f_35709851 = before;
                before = -1;
            }
        }
    }

    static final class FpsBoost extends LegacyModule {
        FpsBoost() {
            super("performance-boost", "Performance Boost", "Performance", "Turns on the video settings that cost the most FPS in PvP: fast graphics, no clouds, no entity shadows, VBOs on, smooth lighting low.",
                    false, false, 0f, 0f);
            was("fps-boost");
        }
        /**
         * Only enabling changes anything, and disabling leaves these options as they are.
         * m_18664673() runs after the assignments and before the renderer reload.
         */
        @Override protected void onToggle(boolean on) {
            Minecraft mc = Minecraft.m_20213497();
            if (on) {
                mc.f_58088711.f_76039125 = false;                 // fast graphics
                mc.f_58088711.f_03019041 = 0;             // clouds off
                mc.f_58088711.f_53941007 = false;                 // no entity shadows
                mc.f_58088711.f_95039331 = true;                // VBOs on
                mc.f_58088711.f_27112824 = 1;       // smooth lighting low
                mc.f_58088711.m_18664673();
                // Reload the world renderer so the new settings take effect.
                if (mc.f_48619021 != null) mc.f_48619021.m_12518137();
            }
        }
    }
}
