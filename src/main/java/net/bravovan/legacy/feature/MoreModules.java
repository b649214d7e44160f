/*
 * Contributes a batch of HUD, chat, utility, visual and performance modules, each a LegacyModule
 * subclass that registers its settings through add() in field initialisers. HUD modules draw in
 * render() at the given x, y and return {width, height}, or {0, 0} to draw nothing; preview mode
 * substitutes sample values so the layout editor has something to show. Modules that other code
 * calls into keep a static instance set in their constructor and expose static queries that answer
 * false or -1 unless that instance exists and is enabled. Tick-driven modules keep running state
 * in fields between calls, and some restore the values they changed when switched off.
 */
package net.bravovan.legacy.feature;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_24384787;
import net.minecraft.unmapped.C_32232284;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_40996800;
import net.minecraft.unmapped.C_42232651;
import net.minecraft.unmapped.C_69136080;
import net.minecraft.unmapped.C_74425583;
import net.minecraft.unmapped.C_82690114;
import net.minecraft.unmapped.C_85740840;
import net.minecraft.unmapped.C_88708284;
import net.minecraft.unmapped.C_90362304;
import net.minecraft.unmapped.C_93396801;
import net.minecraft.unmapped.C_94584382;
import net.minecraft.unmapped.C_95231345;
import net.minecraft.unmapped.C_96603444;
import net.minecraft.unmapped.C_97147141;
import net.minecraft.unmapped.C_97448347;
import net.bravovan.legacy.ui.Gfx;

import org.lwjgl.opengl.GL11;

/** More HUD elements, chat and utility tools, and visual and performance mods. */
public final class MoreModules {
    /**
     * Pure holder for the nested module classes; it is never instantiated.
     */
    private MoreModules() {}

    // ---- Held item ----
    static final class HeldItem extends LegacyModule {
        /**
         * When on, the shown count is the total of every matching stack found by PvpModules.count
         * instead of just the held stack's size.
         */
        final Setting.Toggle total = add(new Setting.Toggle("Count Whole Inventory", true));
        final Setting.Toggle background = add(new Setting.Toggle("Show Background", true));
        HeldItem() { super("held-item", "Held Item", "HUD",
                "Shows the icon and count of the item in your hand.", true, false, 0.25f, 0.905f); }
        @Override
        public int[] render(Minecraft mc, int x, int y, boolean preview) {
            // Guards against a missing f_28396371 before reaching into it, so this also works
            // outside a world.
            C_88708284 held = mc.f_28396371 == null ? null : mc.f_28396371.f_29439708.m_27760697();
            if (held == null) {
                // Outside preview, an empty hand collapses the element to zero size.
                if (!preview) return new int[]{0, 0};
                // Preview sample of 12 so the editor shows a sized icon with a number.
                held = new C_88708284(C_97448347.f_75193511, 12);
            }
            int n = held.f_60602012;
            // Re-checks for a real held item so the preview sample keeps its fixed count of 12
            // instead of being recounted from the inventory.
            if (total.value && mc.f_28396371 != null && mc.f_28396371.f_29439708.m_27760697() != null) {
                C_88708284 h = held;
                // h is copied because held is reassigned above and a lambda can only capture an
                // effectively final local; a stack matches only when both compared values equal
                // those of the held stack.
                n = PvpModules.count(mc, s -> s.m_23235460() == h.m_23235460() && s.m_21098843() == h.m_21098843());
            }
            return PvpModules.iconCount(mc, held, n, false, x, y, background.value);
        }
    }

    // ---- Server IP ----
    static final class ServerDisplay extends LegacyModule {
        final Setting.Toggle background = add(new Setting.Toggle("Background", true));
        ServerDisplay() { super("server-display", "Server Display", "HUD",
                "Shows the server's IP on the HUD - great for videos and screenshots.", true, false, 0.25f, 0.06f); }
        @Override
        public int[] render(Minecraft mc, int x, int y, boolean preview) {
            // Fallback chain: the f_01631523 value if present, else "Singleplayer" when
            // m_16222516() is true, else a sample address in preview, else null.
            String t = mc.m_73689431() != null && mc.m_73689431().f_01631523 != null
                    ? mc.m_73689431().f_01631523
                    : (mc.m_16222516() ? "Singleplayer" : (preview ? "play.example.net" : null));
            // Null means nothing to show (no server text, not singleplayer, not previewing).
            if (t == null) return new int[]{0, 0};
            int w = LegacyFeatures.line(mc, t, x, y, 0xFFFFFFFF, background.value);
            return new int[]{w, PvpModules.lineHeight(background.value)};
        }
    }

    // ---- Module list ----
    static final class ModuleList extends LegacyModule {
        final Setting.Choice sort = add(new Setting.Choice("Sort", "Length", "Length", "A-Z"));
        final Setting.Toggle background = add(new Setting.Toggle("Show Background", false));
        final Setting.Toggle accentBar = add(new Setting.Toggle("Accent Bar", true));
        ModuleList() { super("module-list", "Module List", "HUD",
                "Lists the modules you have turned on, right on the HUD.", true, false, 0.8f, 0.25f); }
        @Override
        public int[] render(Minecraft mc, int x, int y, boolean preview) {
            // Every enabled module except this list itself and "hud-style" is listed, by display
            // name.
            List<String> names = new ArrayList<>();
            for (LegacyModule m : Modules.all()) {
                if (m.enabled() && m != this && !m.id.equals("hud-style")) names.add(m.name);
            }
            // "A-Z" sorts ignoring case; otherwise the comparator b-minus-a puts the widest name
            // first, giving the stepped right-aligned look.
            if (sort.is("A-Z")) names.sort(String.CASE_INSENSITIVE_ORDER);
            else names.sort((a, b) -> HudKit.width(mc, b) - HudKit.width(mc, a));
            // The widest name fixes the block width so all rows align on the right edge.
            int maxW = 0;
            for (String n : names) maxW = Math.max(maxW, HudKit.width(mc, n));
            // Rows are 12 px only when the local toggle and HudKit.hasBackground() are both on;
            // otherwise 10 px.
            int rowH = background.value && HudKit.hasBackground() ? 12 : 10;
            // Width adds 8 px of padding for the background and 3 px for the accent bar; for maxW
            // 60 with both on, w is 71.
            int w = maxW + (background.value ? 8 : 0) + (accentBar.value ? 3 : 0);
            for (int i = 0; i < names.size(); i++) {
                String n = names.get(i);
                int tw = HudKit.width(mc, n);
                int ry = y + i * rowH;
                // Right-aligns each name inside w: with w 71 and both extras, a 60 px name lands
                // at x + 4 and a 40 px name at x + 24.
                int rx = x + w - tw - (background.value ? 4 : 0) - (accentBar.value ? 3 : 0);
                if (background.value) Gfx.rect(rx - 4, ry, tw + 8, rowH, 0x90101014);
                // The 2 px bar sits at x + w - 2, the far right of the block, on every row.
                if (accentBar.value) Gfx.rect(x + w - 2, ry, 2.0f, rowH, HudKit.accent());
                // Centres the text vertically, taking 7 as the text height: offset 2.5 for 12 px
                // rows, 1.5 for 10 px rows.
                HudKit.text(mc, n, rx, ry + (rowH - 7) / 2f, 0xFFFFFFFF);
            }
            // Reports at least 20 x 9 so an empty list still has a handle in the editor.
            return new int[]{Math.max(w, 20), Math.max(9, names.size() * rowH)};
        }
    }

    // ---- Custom text ----
    static final class CustomText extends LegacyModule {
        final Setting.Text format = add(new Setting.Text("Text", "{fps} FPS  {ping} ms", 120));
        final Setting.Color color = add(new Setting.Color("Color", 0xFFFFFFFF));
        final Setting.Toggle background = add(new Setting.Toggle("Background", true));
        CustomText() { super("custom-text", "Custom Text", "HUD",
                "Your own text on the HUD with live placeholders: {fps} {ping} {cps} {x} {y} {z} {server} "
                        + "{time} {combo} {name}.", true, false, 0.25f, 0.11f); }
        @Override
        public int[] render(Minecraft mc, int x, int y, boolean preview) {
            // The format is taken raw; each placeholder is swapped with String.replace, so every
            // occurrence is filled.
            String t = format.value;
            // A blank format becomes "Your text" in preview and empty otherwise, which then hides
            // the element.
            if (t.isBlank()) t = preview ? "Your text" : "";
            if (t.isEmpty()) return new int[]{0, 0};
            // Lets users type & colour codes, turning each & into the section sign before drawing.
            t = t.replace('&', '\u00A7');
            t = t.replace("{fps}", String.valueOf(Minecraft.m_10005242()));
            String ping = "0";
            // Ping defaults to "0" when there is no player, no m_55181026() result, or no entry
            // for this player.
            if (mc.f_28396371 != null && mc.m_55181026() != null) {
                C_97147141 info = mc.m_55181026().m_00890679(mc.f_28396371.m_90846921());
                ping = info == null ? "0" : String.valueOf(info.m_77971615());
            }
            t = t.replace("{ping}", ping);
            t = t.replace("{cps}", String.valueOf(LegacyFeatures.CpsDisplay.leftCps()));
            // {x}, {y}, {z} and {name} are filled only with a player present; otherwise they stay
            // as literal text.
            if (mc.f_28396371 != null) {
                // Math.floor before the cast rounds toward minus infinity, so -0.5 shows as -1
                // instead of 0, matching block coordinates.
                t = t.replace("{x}", String.valueOf((int) Math.floor(mc.f_28396371.f_78826675)))
                     .replace("{y}", String.valueOf((int) Math.floor(mc.f_28396371.f_31030949)))
                     .replace("{z}", String.valueOf((int) Math.floor(mc.f_28396371.f_97691941)))
                     .replace("{name}", mc.f_28396371.m_98997855());
            }
            // "Singleplayer" is used whenever m_73689431() is null, which includes having no world
            // at all; a null f_01631523 becomes an empty string.
            String server = mc.m_73689431() != null ? mc.m_73689431().f_01631523 : "Singleplayer";
            t = t.replace("{server}", server == null ? "" : server);
            t = t.replace("{time}", LocalTime.now()
                    .format(DateTimeFormatter.ofPattern("HH:mm")));
            t = t.replace("{combo}", String.valueOf(Combat.combo));
            // Forces full alpha so a colour saved with zero alpha still shows.
            int w = LegacyFeatures.line(mc, t, x, y, (color.value | 0xFF000000), background.value);
            return new int[]{w, PvpModules.lineHeight(background.value)};
        }
    }

    // ---- Speed ----
    static final class Speed extends LegacyModule {
        final Setting.Toggle horizontal = add(new Setting.Toggle("Horizontal Only", true));
        final Setting.Toggle background = add(new Setting.Toggle("Show Background", true));
        /**
         * lastX NaN marks "no previous sample", so the first tick after a reset only records the
         * position.
         */
        private double lastX = Double.NaN, lastY, lastZ, speed;
        Speed() { super("speed-hud", "Speed", "Utility",
                "Shows how fast you're moving in blocks per second.", true, false, 0.005f, 0.86f); }
        @Override
        public void tick(Minecraft mc) {
            // Without a player the sample chain is broken, so the next valid tick starts fresh
            // instead of measuring a jump.
            if (mc.f_28396371 == null) { lastX = Double.NaN; return; }
            if (!Double.isNaN(lastX)) {
                double dx = mc.f_28396371.f_78826675 - lastX;
                // With Horizontal Only, vertical movement is ignored by zeroing dy.
                double dy = horizontal.value ? 0 : mc.f_28396371.f_31030949 - lastY;
                double dz = mc.f_28396371.f_97691941 - lastZ;
                // The distance since the last tick, scaled by 20 to give the per-second figure;
                // 0.2 blocks in one tick gives 4.0.
                double current = Math.sqrt(dx * dx + dy * dy + dz * dz) * 20;
                // Moves halfway toward the new reading each tick: from 0 at a steady 4.0 it shows
                // 2.0, 3.0, 3.5.
                speed += (current - speed) * 0.5;
            }
            lastX = mc.f_28396371.f_78826675; lastY = mc.f_28396371.f_31030949; lastZ = mc.f_28396371.f_97691941;
        }
        @Override
        public int[] render(Minecraft mc, int x, int y, boolean preview) {
            // Preview shows 5.61 only while the real speed is near zero.
            double v = preview && speed < 0.01 ? 5.61 : speed;
            int w = PvpModules.value(mc, String.format(Locale.ROOT, "%.2f", v), "m/s",
                    x, y, background.value, 0xFFFFFFFF);
            return new int[]{w, PvpModules.lineHeight(background.value)};
        }
    }

    // ---- Memory / GC ----
    static final class MemoryMonitor extends LegacyModule {
        final Setting.Toggle background = add(new Setting.Toggle("Show Background", true));
        /**
         * lastAt 0 means no sample yet, because System.nanoTime is never read before the first
         * tick.
         */
        private long lastUsed, lastAt;
        private double rate;
        MemoryMonitor() { super("memory-monitor", "Memory & GC Monitor", "Performance",
                "Shows Java heap usage and how fast the game allocates memory.", true, false, 0.25f, 0.008f); }
        @Override
        public void tick(Minecraft mc) {
            Runtime rt = Runtime.getRuntime();
            // Heap in use is allocated heap minus its free part.
            long used = rt.totalMemory() - rt.freeMemory();
            long now = System.nanoTime();
            // Samples where usage fell are skipped, so collections do not pull the rate negative
            // and it tracks allocation only.
            if (lastAt != 0 && used >= lastUsed) {
                // Growth in MB divided by elapsed seconds: 40 MB more over 0.05 s is 800 MB/s.
                double mbPerS = ((used - lastUsed) / (1024.0 * 1024)) / ((now - lastAt) / 1e9);
                // Smooths by one fifth per sample: from 0, a steady 800 MB/s reads 160, then 288.
                rate += (mbPerS - rate) * 0.2;
            }
            lastUsed = used; lastAt = now;
        }
        @Override
        public int[] render(Minecraft mc, int x, int y, boolean preview) {
            Runtime rt = Runtime.getRuntime();
            long used = rt.totalMemory() - rt.freeMemory();
            long max = rt.maxMemory();
            // Shows percent of the maximum heap, then used and max in MB via >> 20; 300 MB of 1024
            // MB gives "29% 300 / 1024 MB", the percent truncated by integer division.
            String t = String.format(Locale.ROOT, "%d%% \u00A77%d / %d MB  %.0f MB/s",
                    used * 100 / max, used >> 20, max >> 20, rate);
            int w = LegacyFeatures.line(mc, t, x, y, 0xFFFFFFFF, background.value);
            return new int[]{w, PvpModules.lineHeight(background.value)};
        }
    }

    // ---- Scoreboard ----
    public static final class Scoreboard extends LegacyModule {
        /**
         * Set by the constructor; the static queries read it, and the last instance constructed
         * wins.
         */
        static Scoreboard instance;
        final Setting.Toggle hide = add(new Setting.Toggle("Hide Scoreboard", false));
        final Setting.Toggle numbers = add(new Setting.Toggle("Hide Red Numbers", true));
        final Setting.Slider size = add(new Setting.Slider("Scale", 0.5, 1.5, 0.05, 1.0, "x"));
        final Setting.Slider offsetY = add(new Setting.Slider("Move Up / Down", -100, 100, 1, 0, ""));
        Scoreboard() { super("scoreboard-hud", "Scoreboard", "HUD",
                "Scales, moves or hides the server's scoreboard sidebar, and hides its red numbers.",
                false, false, 0, 0); instance = this; }
        /**
         * Both answer false before construction or while disabled, so callers can query them every
         * frame.
         */
        public static boolean hidden() { return instance != null && instance.enabled() && instance.hide.value; }
        public static boolean hideNumbers() { return instance != null && instance.enabled() && instance.numbers.value; }
        /** Pushes the sidebar transform. Returns true if one was applied (caller must pop). */
        public static boolean push(int screenW, int screenH) {
            // Only disabled or missing modules return false, so a true result always means three
            // transform calls were issued and must be matched by the caller.
            Scoreboard m = instance;
            if (m == null || !m.enabled()) return false;
            float s = (float) m.size.value;
            // Opens the transform the caller closes afterwards.
            C_37925375.m_55305366();
            // The anchor passed here adds offsetY to half the screen height, while the undo below
            // omits it, so the slider shifts the sidebar by that many units.
            C_37925375.m_36201038(screenW, screenH / 2f + (float) m.offsetY.value, 0);
            C_37925375.m_77345436(s, s, 1f);
            // Uses the negated anchor without offsetY, so at scale 1 the net effect is just the
            // vertical shift.
            C_37925375.m_36201038(-screenW, -screenH / 2f, 0);
            return true;
        }
    }

    // ---- Chat ----
    public static final class Chat extends LegacyModule {
        /**
         * Written by the constructor and read by process(); a null or disabled instance makes
         * process() return null.
         */
        static Chat instance;
        final Setting.Toggle stack = add(new Setting.Toggle("Stack Repeated Messages (5x)", true));
        final Setting.Choice timestamps = add(new Setting.Choice("Timestamps", "Off", "Off", "HH:mm", "HH:mm:ss"));
        final Setting.Toggle mentions = add(new Setting.Toggle("Highlight My Name", true));
        final Setting.Text hidden = add(new Setting.Text("Hide Messages With", "", 200));
        /**
         * lastText, lastCount and lastId track the most recent non-hidden message for stacking;
         * nextId starts at the bottom of the private id range.
         */
        private String lastText; private int lastCount; private int nextId = 0x7E000000, lastId;
        Chat() { super("chat-tweaks", "Chat", "Utility",
                "Stacks repeated messages as (5x), timestamps, highlights your name and hides spam words.",
                false, false, 0, 0); instance = this; }

        /** Returns {message, chatLineId}, with id -1 for hidden messages, or null when the module is off. */
        public static Object[] process(C_95231345 message) {
            // Order of steps: filter hidden words, highlight the name, stack repeats, then prefix
            // the timestamp, so the timestamp stays outside the (Nx) suffix.
            Chat m = instance;
            if (m == null || !m.enabled()) return null;
            // Removes each section sign with the character after it, so matching and stacking
            // compare text without colour codes.
            String plain = message.m_30058393().replaceAll("\u00A7.", "");
            // Hidden messages return early, leaving stacking state unchanged, so a hidden line
            // never breaks a run of repeats.
            if (!m.hidden.value.isBlank()) {
                String lower = plain.toLowerCase(Locale.ROOT);
                // Comma list, trimmed and case-insensitive: "buy, SELL" hides any message
                // containing "buy" or "sell"; blank entries are skipped so ",," hides nothing.
                for (String word : m.hidden.value.split(",")) {
                    if (!word.isBlank() && lower.contains(word.trim().toLowerCase(Locale.ROOT)))
                        return new Object[]{message, -1};
                }
            }
            // out starts as the original message and each later step wraps or replaces it.
            C_95231345 out = message;
            Minecraft mc = Minecraft.m_20213497();
            // Highlighting needs the player's name, so it is skipped with no player.
            if (m.mentions.value && mc.f_28396371 != null) {
                String name = mc.f_28396371.m_98997855();
                String formatted = message.m_42269114();
                // The name is found in the stripped text, but the replacement below works on the
                // formatted text and replaces every occurrence.
                int at = plain.indexOf(name);
                // Skip messages that carry click or hover events
                boolean clickable = false;
                for (C_95231345 part : message) clickable |= part.m_07293437().m_71913557() != null || part.m_07293437().m_57419225() != null;
                // Messages beginning with "<name>" are skipped so the player's own chat lines are
                // not highlighted.
                if (at >= 0 && !clickable && !plain.startsWith("<" + name + ">")) {
                    out = new C_69136080(
                            formatted.replace(name, "\u00A7e\u00A7l" + name + "\u00A7r"));
                }
            }
            int id;
            // A repeat counts only when stacking is on and the stripped text equals the previous
            // one and is not blank.
            if (m.stack.value && plain.equals(m.lastText) && !plain.isBlank()) {
                m.lastCount++;
                // Reuses the first copy's id, so every repeat comes back with the same line id as
                // the line it follows.
                id = m.lastId;
                out = out.m_92888947().m_17670681(new C_69136080(
                        " \u00A77(" + m.lastCount + "x)"));
            } else {
                // Any different message restarts the count at 1, so the first repeat shows "(2x)".
                m.lastText = plain; m.lastCount = 1;
                // Cycle through a private id range so each new message gets its own line id.
                m.nextId = (m.nextId >= 0x7EFFFFFF) ? 0x7E000000 : m.nextId + 1;
                m.lastId = m.nextId;
                // Each new message gets a fresh id from 0x7E000000 to 0x7EFFFFFF when stacking is
                // on; with stacking off the id is 0.
                id = m.stack.value ? m.lastId : 0;
            }
            // The choice values double as DateTimeFormatter patterns, so "HH:mm:ss" gives a prefix
            // such as "[14:05:09]".
            if (!m.timestamps.is("Off")) {
                String time = LocalTime.now()
                        .format(DateTimeFormatter.ofPattern(m.timestamps.value));
                out = new C_69136080("\u00A78[" + time + "] \u00A7r").m_17670681(out);
            }
            // Always a two-element array with the message first and an Integer id second.
            return new Object[]{out, id};
        }
    }

    // ---- Copy coordinates ----
    static final class CopyCoordinates extends LegacyModule {
        final Setting.Key key = add(new Setting.Key("Copy Key", 0));
        final Setting.Choice format = add(new Setting.Choice("Format", "X Y Z", "X Y Z", "X, Y, Z", "/tp"));
        /**
         * Previous key state, so the copy fires once per press instead of every tick while held.
         */
        private boolean wasDown;
        CopyCoordinates() { super("copy-coordinates", "Copy Coordinates", "Utility",
                "Copies your current X/Y/Z to the clipboard with one keypress (set the key here).",
                false, false, 0, 0); }
        @Override
        public void tick(Minecraft mc) {
            // The key only counts while f_70816363 is null; otherwise down is false, which also
            // resets the edge detection.
            boolean down = mc.f_70816363 == null && key.down();
            // Rising edge: down now, up on the previous tick, and a player to read from.
            if (down && !wasDown && mc.f_28396371 != null) {
                int x = (int) Math.floor(mc.f_28396371.f_78826675), y = (int) Math.floor(mc.f_28396371.f_31030949),
                        z = (int) Math.floor(mc.f_28396371.f_97691941);
                // For block 10, 64, -3 the formats give "10 64 -3", "10, 64, -3" or "/tp 10 64
                // -3"; any other choice falls back to the first.
                String t = format.is("X, Y, Z") ? x + ", " + y + ", " + z
                        : format.is("/tp") ? "/tp " + x + " " + y + " " + z : x + " " + y + " " + z;
                // Puts the text on the clipboard, then echoes it to the player as confirmation.
                C_85740840.m_80874759(t);
                mc.f_28235293.m_20387035().m_01836522(
                        new C_69136080("\u00A77[Velo] Copied \u00A7f" + t));
            }
            // Updated every tick, including when nothing was copied.
            wasDown = down;
        }
    }

    // ---- Block outline ----
    public static final class BlockOutline extends LegacyModule {
        static BlockOutline instance;
        final Setting.Color color = add(new Setting.Color("Outline Color", 0xFFFFFFFF));
        final Setting.Slider opacity = add(new Setting.Slider("Outline Opacity", 10, 100, 5, 80, "%"));
        final Setting.Slider width = add(new Setting.Slider("Line Width", 0.5, 5, 0.5, 2.5, "px"));
        final Setting.Toggle fill = add(new Setting.Toggle("Fill Faces", false));
        final Setting.Slider fillOpacity = add(new Setting.Slider("Fill Opacity", 5, 60, 5, 15, "%"));
        /**
         * Fill Opacity is shown in the settings only while Fill Faces is on.
         */
        BlockOutline() { super("block-outline", "Block Outline", "Visuals",
                "Replaces the selected-block outline with your own colour, thickness and an optional fill.",
                false, false, 0, 0); instance = this; fillOpacity.visible = () -> fill.value; }

        public static boolean active() { return instance != null && instance.enabled(); }
        /** Draws the replacement outline around {@code box}, plus the face fill if enabled. */
        public static void draw(C_82690114 box) {
            // Reads instance without a null check, so callers must check active() first.
            BlockOutline m = instance;
            int c = m.color.value;
            // Takes only RGB from the colour; alpha comes from the opacity sliders, so 0xFF3366CC
            // at 80% draws r 0.2, g 0.4, b 0.8, a 0.8.
            float r = ((c >> 16) & 0xFF) / 255f, g = ((c >> 8) & 0xFF) / 255f, b = (c & 0xFF) / 255f;
            C_37925375.m_94088189();
            C_37925375.m_55656894(770, 771, 1, 0);
            C_37925375.m_52015173();
            C_37925375.m_94091499(false);
            // The fill is drawn before the outline so the lines end up on top of the translucent
            // faces.
            if (m.fill.value) {
                C_37925375.m_64365553(r, g, b, (float) m.fillOpacity.value / 100f);
                C_37925375.m_96682108();
                fillBox(box);
                C_37925375.m_15324905();
            }
            // Uses the slider width only for this box and resets to 2 afterwards so later line
            // drawing is unaffected.
            GL11.glLineWidth((float) m.width.value);
            C_37925375.m_64365553(r, g, b, (float) m.opacity.value / 100f);
            C_24384787.m_15065293(box);
            // The calls after this mirror the ones made before drawing, and the colour is reset to
            // opaque white for whatever draws next.
            GL11.glLineWidth(2f);
            C_37925375.m_94091499(true);
            C_37925375.m_33736929();
            C_37925375.m_72824863();
            C_37925375.m_64365553(1, 1, 1, 1);
        }

        /**
         * Emits six faces of four corners each, 24 vertices in all, into one buffer and submits
         * them in a single call.
         */
        private static void fillBox(C_82690114 b) {
            C_96603444 t = C_96603444.m_23865043();
            C_93396801 buf = t.m_74061400();
            buf.m_90389466(7, C_90362304.f_63729920);
            // Each row lists the four corners of one face as x, y, z triples, 12 values per face.
            double[][] f = {
                {b.f_87518512, b.f_80314167, b.f_85940458, b.f_89130367, b.f_80314167, b.f_85940458, b.f_89130367, b.f_80314167, b.f_24562106, b.f_87518512, b.f_80314167, b.f_24562106}, // bottom
                {b.f_87518512, b.f_98553650, b.f_85940458, b.f_87518512, b.f_98553650, b.f_24562106, b.f_89130367, b.f_98553650, b.f_24562106, b.f_89130367, b.f_98553650, b.f_85940458}, // top
                {b.f_87518512, b.f_80314167, b.f_85940458, b.f_87518512, b.f_98553650, b.f_85940458, b.f_89130367, b.f_98553650, b.f_85940458, b.f_89130367, b.f_80314167, b.f_85940458}, // N
                {b.f_87518512, b.f_80314167, b.f_24562106, b.f_89130367, b.f_80314167, b.f_24562106, b.f_89130367, b.f_98553650, b.f_24562106, b.f_87518512, b.f_98553650, b.f_24562106}, // S
                {b.f_87518512, b.f_80314167, b.f_85940458, b.f_87518512, b.f_80314167, b.f_24562106, b.f_87518512, b.f_98553650, b.f_24562106, b.f_87518512, b.f_98553650, b.f_85940458}, // W
                {b.f_89130367, b.f_80314167, b.f_85940458, b.f_89130367, b.f_98553650, b.f_85940458, b.f_89130367, b.f_98553650, b.f_24562106, b.f_89130367, b.f_80314167, b.f_24562106}  // E
            };
            // Steps by 3 through each row so every triple becomes one vertex.
            for (double[] q : f) for (int i = 0; i < 12; i += 3)
                buf.m_07150154(q[i], q[i + 1], q[i + 2]).m_27858740();
            t.m_70070273();
        }
    }

    // ---- Time / weather / fog (client-side look) ----
    public static final class TimeWeather extends LegacyModule {
        static TimeWeather instance;
        /**
         * "Server" maps to no override in time(); the other names pick a fixed value.
         */
        final Setting.Choice time = add(new Setting.Choice("Time", "Day", "Server", "Day", "Noon", "Sunset", "Night", "Midnight"));
        final Setting.Choice weather = add(new Setting.Choice("Weather", "Clear", "Server", "Clear"));
        TimeWeather() { super("time-weather-fog", "Time, Weather & Fog", "Visuals",
                "Locks the time of day and the weather you see to a fixed state - only on your screen.",
                false, false, 0, 0); instance = this; }

        /** Time to render, or -1 to keep the server's. */
        public static long time() {
            TimeWeather m = instance;
            if (m == null || !m.enabled()) return -1;
            // "Day" 1000, "Noon" 6000, "Sunset" 12500, "Night" 14000, "Midnight" 18000; "Server"
            // and anything else fall to -1.
            return switch (m.time.value) {
                case "Day" -> 1000; case "Noon" -> 6000; case "Sunset" -> 12500;
                case "Night" -> 14000; case "Midnight" -> 18000; default -> -1;
            };
        }
        /**
         * Weather has only "Server" and "Clear", so this is true only for "Clear" on an enabled
         * module.
         */
        public static boolean clear() { return instance != null && instance.enabled() && instance.weather.is("Clear"); }
    }

    // ---- No particles ----
    public static final class NoBreakParticles extends LegacyModule {
        static NoBreakParticles instance;
        final Setting.Toggle breaking = add(new Setting.Toggle("When A Block Breaks", true));
        final Setting.Toggle mining = add(new Setting.Toggle("While Mining", true));
        NoBreakParticles() { super("no-break-particles", "No Break Particles", "Visuals",
                "Removes the particles when a block breaks and while you mine it - cleaner fights.",
                false, false, 0, 0); instance = this; }
        public static boolean noBreak() { return instance != null && instance.enabled() && instance.breaking.value; }
        public static boolean noMining() { return instance != null && instance.enabled() && instance.mining.value; }
    }

    // ---- Particle limiter ----
    static final class ParticleLimiter extends LegacyModule {
        final Setting.Choice level = add(new Setting.Choice("Particles", "Decreased", "Decreased", "Minimal"));
        /**
         * -1 means no saved value; the first tick after enabling records the original so it can be
         * put back.
         */
        private int before = -1;
        ParticleLimiter() { super("particle-limiter", "Particle Limiter", "Performance",
                "Caps how many particles the game draws to cut lag from particle-heavy fights.",
                false, false, 0, 0); }
        @Override
        public void tick(Minecraft mc) {
            // Captured only once per enable, before the first overwrite, so the saved value is the
            // one the player had.
            if (before < 0) before = mc.f_58088711.f_02308280;
            // Reapplied every tick: "Decreased" writes 1 and "Minimal" writes 2, undoing any
            // change made elsewhere meanwhile.
            mc.f_58088711.f_02308280 = level.is("Minimal") ? 2 : 1;
        }
        @Override
        protected void onToggle(boolean on) {
            // Restores and clears the saved value on disable; if no tick ran while enabled,
            // nothing was changed, so nothing is restored.
            if (!on && before >= 0) {
                Minecraft.m_20213497().f_58088711.f_02308280 = before;
                before = -1;
            }
        }
    }

    // ---- Hitbox visualizer ----
    public static final class HitboxVisualizer extends LegacyModule {
        static HitboxVisualizer instance;
        final Setting.Color color = add(new Setting.Color("Box Color", 0xFFFFFFFF));
        final Setting.Toggle players = add(new Setting.Toggle("Show Players", true));
        final Setting.Toggle mobs = add(new Setting.Toggle("Show Mobs", true));
        final Setting.Toggle items = add(new Setting.Toggle("Show Items & Others", false));
        final Setting.Toggle eyes = add(new Setting.Toggle("Eye Height Line", true));
        final Setting.Toggle look = add(new Setting.Toggle("Look Direction", true));
        final Setting.Slider width = add(new Setting.Slider("Line Width", 0.5, 4, 0.5, 1.5, "px"));
        private boolean before;
        HitboxVisualizer() { super("hitbox-visualizer", "Hitbox Visualizer", "Advanced",
                "Shows entity hitboxes (F3+B) in your own colour, for players, mobs or everything.",
                false, false, 0, 0); instance = this; }
        @Override
        protected void onToggle(boolean on) {
            // Without a m_64046137() result there is nothing to save or set.
            C_32232284 d = Minecraft.m_20213497().m_64046137();
            if (d == null) return;
            // Remembers the prior flag value when enabling and writes it back when disabling.
            if (on) { before = d.m_06540705(); d.m_72442377(true); }
            else d.m_72442377(before);
        }
        /**
         * Forces the flag on every tick so it stays on while the module is enabled.
         */
        @Override
        public void tick(Minecraft mc) { mc.m_64046137().m_72442377(true); }
        public static boolean active() { return instance != null && instance.enabled(); }
        /**
         * Draws the custom hitbox. Returns true when the entity was drawn, false when its
         * type is switched off in the settings.
         */
        public static boolean draw(C_42232651 entity, double dx, double dy, double dz, float tickDelta) {
            // Like BlockOutline.draw, this reads instance unchecked, so callers must check
            // active() first.
            HitboxVisualizer m = instance;
            // Player is tested first so a player is never counted as a mob; everything else falls
            // under the items setting.
            boolean isPlayer = entity instanceof C_40996800;
            boolean isMob = !isPlayer && entity instanceof C_74425583;
            // A disabled category returns false before any state calls, so the caller can tell
            // nothing was drawn.
            if (isPlayer ? !m.players.value : isMob ? !m.mobs.value : !m.items.value) return false;
            C_37925375.m_94091499(false);
            C_37925375.m_52015173();
            C_37925375.m_04437956();
            C_37925375.m_96682108();
            C_37925375.m_94088189();
            GL11.glLineWidth((float) m.width.value);
            int c = m.color.value;
            // The box is shifted by subtracting the entity position and adding dx, dy, dz, so it
            // is drawn relative to the offset the caller passes.
            C_82690114 box = entity.m_41837471();
            C_82690114 rel = new C_82690114(
                    box.f_87518512 - entity.f_78826675 + dx, box.f_80314167 - entity.f_31030949 + dy, box.f_85940458 - entity.f_97691941 + dz,
                    box.f_89130367 - entity.f_78826675 + dx, box.f_98553650 - entity.f_31030949 + dy, box.f_24562106 - entity.f_97691941 + dz);
            // Colour channels go in as 0-255 with alpha forced to 255, so the setting's alpha is
            // ignored.
            C_24384787.m_23609953(rel, (c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, 0xFF);
            if (entity instanceof C_74425583) {
                // Half of f_89295741, so the eye slab spans that full width centred on dx, dz.
                float f = entity.f_89295741 / 2f;
                // A slab 0.02 tall at dy plus m_75246573(), drawn in fixed red.
                if (m.eyes.value)
                    C_24384787.m_23609953(new C_82690114(
                            dx - f, dy + entity.m_75246573() - 0.01, dz - f, dx + f, dy + entity.m_75246573() + 0.01, dz + f), 255, 0, 0, 255);
                // A blue line from the eye point out to twice the m_95361306(tickDelta) vector,
                // using tickDelta so it follows the interpolated frame.
                if (m.look.value) {
                    C_94584382 v = entity.m_95361306(tickDelta);
                    C_96603444 t = C_96603444.m_23865043();
                    C_93396801 b = t.m_74061400();
                    b.m_90389466(3, C_90362304.f_58409821);
                    b.m_07150154(dx, dy + entity.m_75246573(), dz).m_78017585(0, 0, 255, 255).m_27858740();
                    b.m_07150154(dx + v.f_96140729 * 2, dy + entity.m_75246573() + v.f_95060918 * 2, dz + v.f_88390642 * 2).m_78017585(0, 0, 255, 255).m_27858740();
                    t.m_70070273();
                }
            }
            // Resets the line width to 1 and undoes the earlier state calls so the next renderer
            // starts from the defaults.
            GL11.glLineWidth(1f);
            C_37925375.m_33736929();
            C_37925375.m_58735801();
            C_37925375.m_15324905();
            C_37925375.m_72824863();
            C_37925375.m_94091499(true);
            return true;
        }
    }
}
