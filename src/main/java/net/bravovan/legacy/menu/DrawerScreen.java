/*
 * Lets the user lay out the live HUD widgets and browse, toggle and configure modules in a glass
 * drawer on the right that can unfold into a centered menu. Each frame, m_93956703 advances the
 * animations from the wall clock and draws every enabled HUD widget in HUD units. It then switches
 * to guide units (window height / 540) to draw the drawer, its edge handle and any drag ghost,
 * rebuilding the hits list as it goes. The mouse handlers test that list back to front and fall
 * through to the HUD widgets when nothing is hit. Keys go to key capture, then text editing, then
 * navigation and search. Navigation is a stack of Page records whose bottom entry is always HOME.
 */
package net.bravovan.legacy.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.DoubleConsumer;

import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_43718703;
import net.minecraft.unmapped.C_85740840;
import net.bravovan.legacy.feature.LegacyModule;
import net.bravovan.legacy.feature.Modules;
import net.bravovan.legacy.feature.Setting;
import net.bravovan.legacy.ui.Gfx;
import net.bravovan.legacy.ui.Icons;
import net.bravovan.legacy.ui.VFont;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Holds all of its state in instance fields, with no static mutable state, so each new
 * DrawerScreen starts on the home page with fresh scroll and animation values.
 */
public final class DrawerScreen extends C_85740840 {
    // ---------- layout ----------
    private static final float REF_H = 540f;
    /**
     * Used by panelRect, the panel header buttons, the body clip, nearDrawer and drawerDodge, so
     * all of them track one drawer width.
     */
    private static final float DW = 300f;  // panel width
    private static final float M = 10f;  // panel margin from the right edge
    private static final float HEADER = 44f;   // header height
    private static final float PAD = 12f;   // inner padding
    /**
     * moduleRow and the home category rows both advance by exactly ROW, even when a row is skipped
     * as off-screen, so the reported content height stays exact.
     */
    private static final float ROW = 26f;   // list row height

    // ---------- palette (ARGB) — neutral glass, white accent ----------
    private static final int GLASS = 0xE2141417;      // panel fill, ~89% opaque dark
    /**
     * The shared glass shape blends its fill from GLASS to GLASS_FULL as the expand animation
     * runs, so the panel darkens slightly while it grows into the centered menu.
     */
    private static final int GLASS_FULL = 0xEC141418; // the big centered panel
    private static final int WHITE = 0xFFFFFFFF;      // the one accent: “on”, focus, CTA
    private static final int TEXT_1 = 0xEBFFFFFF;
    private static final int TEXT_2 = 0xB8FFFFFF;
    private static final int TEXT_3 = 0x80FFFFFF;
    private static final int HOVER = 0x14FFFFFF; // faint white wash behind every hover
    private static final int CARD = 0x10FFFFFF;
    /**
     * The toggle track blends from a faint white toward ACC as its knob animation runs from 0 to
     * 1.
     */
    private static final int ACC = 0xFFFFFFFF; // white accent
    private static final int ON_ACC = 0xFF141416; // dark text sitting on the white accent
    private static final int RED = 0xFFE5373E;  // red accent

    /**
     * Preset colour swatches for the colour setting editor (ARGB, opaque). The first is white.
     **/
    private static final int[] SWATCHES = {
            0xFFFFFFFF, 0xFFE5373E, 0xFFFF9F0A, 0xFFFFD60A, 0xFF32D74B,
            0xFF64D2FF, 0xFF5E5CE6, 0xFFBF5AF2, ON_ACC
    };

    // ---------- catalogue ----------
    private record Cat(String name, String icon) {
    }

    /**
     * Array order sets the order of the home category rows, the grid groups and the centered
     * menu's tabs, where tab i shows CATS[i - 1]. catOf matches a module's category by exact name
     * and falls back to CATS[3].
     */
    private static final Cat[] CATS = {
            new Cat("HUD", "d_layout"),
            new Cat("PvP", "d_swords"),
            new Cat("Visuals", "d_sparkles"),
            new Cat("Utility", "d_wrench"),
            new Cat("Performance", "d_zap"),
            new Cat("Advanced", "d_cpu")
    };

    /**
     * HOME is the root list, CATEGORY lists one category's modules and MODULE is a module's
     * settings page.
     */
    private enum Kind {HOME, CATEGORY, MODULE}

    /**
     * Records compare by value, so two Page instances with the same kind, category and module
     * share one entry in the scroll and scrollMax maps.
     */
    private record Page(Kind kind, Cat cat, LegacyModule module) {
    }

    /**
     * One clickable rectangle in guide units, rebuilt every frame. It is a plain button when only
     * click is set, a slider track when slide is set, and a palette grip when grip is set; the
     * press handler checks grip first, then slide, then click.
     */
    private static final class Hit {
        final float x, y, w, h;
        final Runnable click;
        /**
         * Receives the pointer's fraction along the track, (pointer - trackX) / trackW, which can
         * fall outside 0..1 when the drag leaves the track, so the consumer clamps it.
         */
        DoubleConsumer slide;      // non-null makes this a slider track
        float trackX, trackW;
        LegacyModule grip;         // non-null makes this a HUD drag grip

        Hit(float x, float y, float w, float h, Runnable click) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.click = click;
        }

        /**
         * Half-open on the right and bottom, so two boxes that touch edge to edge never both claim
         * one point.
         */
        boolean contains(float mx, float my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    // ---------- state ----------
    private final List<Page> stack = new ArrayList<>();
    /**
     * The page drawn as the outgoing half of a transition. go, back, home and showTab set it just
     * before they change the stack.
     */
    private Page fromPage;
    private float trans = 1f;       // 0 -> 1 page transition progress
    private int transDir = 1;     // +1 forward, -1 back

    /**
     * Kept in range lazily: renderAnyPage clamps each entry against the scrollMax measured on the
     * previous frame before it draws.
     */
    private final Map<Page, Float> scroll = new HashMap<>(); // wheel scroll per page
    private final Map<Page, Float> scrollMax = new HashMap<>();
    /**
     * Keyed by strings such as "row:" + id, "card:" + id or "pillX". The first lookup seeds the
     * value with its target, so controls appear already settled instead of animating in from zero.
     */
    private final Map<Object, Float> anim = new HashMap<>(); // generic animators

    /**
     * Order is paint order: later entries sit on top, and the press handler scans from the end so
     * the last-drawn control under the pointer wins.
     */
    private final List<Hit> hits = new ArrayList<>(); // rebuilt every frame for the live pages
    private final StringBuilder search = new StringBuilder();
    private boolean open = true;     // the RIGHT-SIDE panel (summoned by the handle)
    private float openAnim = 0f;   // panel slide 0..1
    /**
     * The expanded state is restored from MenuPrefs, and expandAnim starts at its end value, so
     * the screen opens straight into the saved layout without an unfold animation.
     */
    private boolean expanded = MenuPrefs.full();   // the CENTERED full menu
    private float expandAnim = expanded ? 1f : 0f;
    /**
     * Once set, the next frames slide the panel out and leave the screen when openAnim reaches 0.
     * Nothing resets it.
     */
    private boolean closing = false;
    /**
     * A negative value marks the first frame, so the first dt is 0 rather than the time since some
     * earlier clock reading.
     */
    private long lastNanos = -1L;
    /**
     * Seconds since the previous frame, capped at 0.1 so a stall makes animations jump at most a
     * tenth of a second.
     */
    private float dt;

    // device px per guide unit, and the pointer in guide units
    private float unitPx, mu, mv;
    private float bodyTop, bodyBottom;   // the current scroll viewport's vertical bounds (guide px)

    // interaction state
    private Hit sliding; // slider being dragged
    /**
     * listening and editing exclude each other: clicking a keycap clears editing, and clicking a
     * text field clears listening.
     */
    private Setting.Key listening; // key bind capturing a keypress
    private Setting.Text editing; // text field being typed into
    private Setting.Choice dropdown; // choice menu that is open
    private Setting.Choice openAtPress; // the one open when the current press began, which closes it
    /**
     * Taken from the button's position on the frame it was clicked; renderDropdown right-aligns
     * the popover to x and opens it downward from y.
     */
    private float[] dropdownAt; // its anchor (right edge, top)
    /**
     * Set when a palette grip is pressed; the release handler either places the module on the HUD
     * or drops the drag when the pointer is still over the drawer.
     */
    private LegacyModule dragOut;  // palette entry dragged out onto the HUD
    private int ddStart = -1; // index of the first dropdown hit, so its option rows outrank the field behind them
    /**
     * Rebuilt in renderHud each frame from the widgets drawn. Values are {x, y, w, h} in HUD units
     * after the drawer-dodge shift, with the minimum grab size applied. hudPress, hudDrag and
     * nearDrawer all read from it.
     */
    private final Map<LegacyModule, int[]> rects = new HashMap<>();
    private LegacyModule selected; // the HUD module selected for moving/resizing
    private LegacyModule moving;   // the HUD module being dragged right now
    private boolean scaling;   // dragging the corner grip resizes instead of moving
    /**
     * For a move this is the pointer's offset inside the widget. For a resize it is the widget's
     * top-left corner, which hudDrag measures the pointer against.
     */
    private int grabX, grabY;
    private float scaleStart;
    // press origin, to tell a click (no drag) from a drag
    private int pressX, pressY;
    /**
     * Stays false until the pointer travels more than 2 units from the press point; hudRelease
     * reads it to treat the gesture as a click.
     */
    private boolean moved;
    /**
     * 0 is All and i > 0 is CATS[i - 1]. showTab changes it, and setExpanded takes it from the
     * drawer's page; the pill highlight shows 0 whenever the search has text.
     */
    private int tab;     // the centered menu's category tab (0 = All)

    public DrawerScreen() {
        // The HOME page at index 0 is never removed: back and home keep it, and showTab clears
        // only from index 1 upward.
        stack.add(new Page(Kind.HOME, null, null));
    }

    public boolean m_94022149() {
        return false;
    }

    // =====================================================================
    //  navigation
    // =====================================================================
    private Page page() {
        // Always valid, because the stack never drops below its single HOME entry.
        return stack.get(stack.size() - 1);
    }

    /**
     * Clears the open dropdown, the text focus and key capture so none carries over to the new
     * page, and starts the new page at the top. The transition runs forward from the page being left.
     */
    private void go(Page next) {
        fromPage = page();
        stack.add(next);
        trans = 0;
        transDir = 1;
        dropdown = null;
        editing = null;
        listening = null;
        scroll.put(next, 0f);
    }

    /**
     * At the root it does nothing. It does not reset scroll, so the page it returns to keeps the
     * scroll it had.
     */
    private void back() {
        if (stack.size() > 1) {
            fromPage = page();
            stack.remove(stack.size() - 1);
            trans = 0;
            transDir = -1;
            dropdown = null;
            editing = null;
            listening = null;
        }
    }

    /**
     * Cuts the stack back to its HOME entry and plays a backward transition from the page that was
     * showing; already at home, it does nothing.
     */
    private void home() {
        if (stack.size() > 1) {
            fromPage = page();
            stack.subList(1, stack.size()).clear();
            trans = 0;
            transDir = -1;
        }
    }

    /**
     * Linear scan over six entries per call; a module whose category string matches no entry is
     * filed under CATS[3].
     */
    private static Cat catOf(LegacyModule m) {
        for (Cat c : CATS)
            if (c.name().equals(m.category)) return c;
        return CATS[3];
    }

    /**
     * Builds a new list on every call, in Modules.all() order; the home page calls it per category
     * each frame just to count.
     */
    private static List<LegacyModule> modules(Cat c) {
        List<LegacyModule> out = new ArrayList<>();
        for (LegacyModule m : Modules.all())
            if (catOf(m) == c) out.add(m);
        return out;
    }

    // =====================================================================
    //  animation maths
    // =====================================================================
    private float animTo(Object key, float target, float speed) {
        // Exponential approach: each frame covers a fraction dt * speed of the remaining gap,
        // capped at the whole gap. With dt = 1/60 and speed 14 the step is about 0.233, so 0
        // toward 1 reads about 0.233, then 0.412, then 0.549. Within 0.002 of the target it snaps
        // to it so the value stops changing.
        float cur = anim.getOrDefault(key, target);
        float step = Math.min(1f, dt * speed);
        cur += (target - cur) * step;
        if (Math.abs(cur - target) < 0.002f) cur = target;
        anim.put(key, cur);
        return cur;
    }

    /**
     * Linear approach that never overshoots; openAnim is moved by dt / 0.30 per frame, so a full
     * slide takes 0.30 s however fast frames come.
     */
    private static float approach(float cur, float target, float step) {
        return cur < target ? Math.min(target, cur + step) : Math.max(target, cur - step);
    }

    /**
     * Ease-out curve clamped to 0..1, for example ease(0.5) = 1 - 0.5^3.2, about 0.891, so most of
     * the motion happens early.
     */
    private static float ease(float t) {
        t = Math.max(0, Math.min(1, t));
        return 1 - (float) Math.pow(1 - t, 3.2);
    }

    /**
     * Cubic ease-in-out, clamped to 0..1: easeInOut(0.25) = 4 * 0.25^3 = 0.0625, and
     * easeInOut(0.75) = 1 - 0.5^3 / 2 = 0.9375.
     */
    private static float easeInOut(float t) {
        t = Math.max(0, Math.min(1, t));
        return t < 0.5f ? 4 * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
    }

    /**
     * Tests the pointer in guide units (mu, mv), which m_93956703 sets at the start of each frame;
     * mouse handlers reuse the values from the latest frame.
     */
    private boolean inside(float x, float y, float w, float h) {
        return mu >= x && mu < x + w && mv >= y && mv < y + h;
    }

    // guide-space extents of the screen
    private float W() {
        // Guide-space width: the f_78495264 extent divided by unitPx, so it reads correctly only
        // once a frame has set unitPx.
        return f_78495264.f_31800787 / unitPx;
    }

    private float H() {
        return f_78495264.f_74192110 / unitPx;
    }

    // =====================================================================
    //  fonts
    // =====================================================================
    private static VFont R() {
        return VFont.of("geist_medium", 10.5f);
    }

    private static VFont S() {
        return VFont.of("geist_medium", 9.5f);
    }

    private static VFont B() {
        return VFont.of("geist_semibold", 10.5f);
    }

    private static VFont T() {
        return VFont.of("geist_semibold", 13f);
    }

    private static VFont Mo() {
        return VFont.of("geist_mono_medium", 8.5f);
    }

    /**
     * Vertically centres a string on a row's midline by offsetting with the font's cap height,
     * and returns what the font's draw returns.
     */
    private static float text(VFont f, String s, float x, float cy, int color, float a) {
        // Callers use the returned value as the drawn width, for example to put the blinking caret
        // after the text.
        return f.draw(s, x, cy - f.capHeight() / 2f, Gfx.alpha(color, a));
    }

    // a hit box clipped to the visible viewport; only registered when part of it is visible
    private Hit hit(float top, float height, float x, float y, float w, float h, Runnable click) {
        // Example: viewport top 100, height 200, a row at y 90 with h 26 gives y0 100 and y1 116,
        // a 16-unit hit. A row entirely above the viewport is still returned but never added, so
        // callers can set fields on it without effect.
        float y0 = Math.max(y, top);
        float y1 = Math.min(y + h, top + height);
        Hit hit = new Hit(x, y0, w, Math.max(0, y1 - y0), click);
        if (y1 > y0) hits.add(hit);
        return hit;
    }

    // =====================================================================
    //  main loop
    // =====================================================================
    public void m_93956703(int mouseX, int mouseY, float tickDelta) {
        // Frame time comes from System.nanoTime, so animation speed does not depend on tickDelta
        // or the frame rate.
        long now = System.nanoTime();
        dt = lastNanos < 0 ? 0 : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;

        // gs converts between the mouse coordinates passed in and device pixels, both here and in
        // the drag handler.
        int gs = new C_43718703(f_78495264).m_51467571();
        // Guide units make the window REF_H (540) units tall: 1080 px tall gives unitPx 2, 720 px
        // gives about 1.333. Windows under 540 px clamp to 1, so the guide space gets taller than
        // 540 units instead of shrinking the menu.
        unitPx = Math.max(1f, f_78495264.f_74192110 / REF_H);
        // Mouse coordinates times gs give device pixels, and dividing by unitPx gives guide units;
        // with gs 2, mouseX 400 and unitPx 2, mu is 400.
        mu = mouseX * gs / unitPx;
        mv = mouseY * gs / unitPx;

        // shared open/close + expand animations
        boolean hidden = !open || closing || (moving != null && nearDrawer());
        openAnim = approach(openAnim, hidden ? 0f : 1f, dt / 0.30f);
        expandAnim = approach(expandAnim, expanded ? 1f : 0f, dt / 0.36f);
        // Each animation has its own fixed duration: 0.30 s to slide, 0.36 s to expand and 0.32 s
        // for a page transition.
        trans = Math.min(1f, trans + dt / 0.32f);

        // The screen is left only after the slide-out has finished, so closing always animates.
        if (closing && openAnim <= 0f) {
            f_78495264.m_52715402(null);
            return;
        }

        float hudAlpha = 1f - easeInOut(expandAnim); // the live HUD fades as the centered menu rises
        Gfx.dev = gs; // HUD drawing uses the GUI scale
        // The HUD pass registers no hits; its hit-testing goes through rects and hudPress instead.
        renderHud(mouseX, mouseY, hudAlpha);

        // The drawer/full menu below draws in guide units, scaled up from the GUI scale.
        C_37925375.m_10221654(256);
        // Hits are cleared only here, just before the drawer draws, so the list holds exactly this
        // frame's menu controls when the next mouse event arrives.
        hits.clear();
        C_37925375.m_55305366();
        // k scales guide units to the GUI-scaled space the HUD used, for example unitPx 2 and gs 3
        // give 0.667; Gfx.dev then becomes unitPx so hairlines of 1 / Gfx.dev stay one device
        // pixel.
        float k = unitPx / gs;
        C_37925375.m_77345436(k, k, 1.0F);
        Gfx.dev = unitPx;
        // The finally block restores the matrix, clears the scissor and puts Gfx.dev back to gs
        // even when a page throws mid-draw, so the next frame's HUD pass starts clean.
        try {
            // Draw order sets hit priority: the handle's hit follows the drawer's, and the drag
            // ghost is painted last so it stays above everything.
            renderDrawer();
            renderHandle();
            if (dragOut != null) renderGhost();
        } finally {
            C_37925375.m_23590488();
            Gfx.noScissor();
            Gfx.dev = gs;
        }
    }

    private boolean nearDrawer() {
        // Has no rect for a widget that failed to draw, and then reports false.
        int[] r = rects.get(moving);
        if (r == null) return false;
        // Converts the widget's right edge from HUD units to guide units with gs / unitPx. With
        // W() 960, the drawer's left edge is 650, so any right edge past 620 counts as near.
        float right = (r[0] + r[2]) * new C_43718703(f_78495264).m_51467571() / unitPx;
        return right > W() - M - DW - 30;
    }

    // =====================================================================
    //  the live HUD + its edit overlay
    //
    //  Every enabled HUD module is drawn at its saved place with a faint frame and a corner
    //  grip. Widgets draw and hit-test in GUI-scaled screen units; the drawer draws in guide units.
    // =====================================================================
    private void renderHud(int mouseX, int mouseY, float a) {
        // Cleared even when the HUD is skipped, so while the centered menu covers it no widget can
        // be grabbed.
        rects.clear();
        if (a <= 0.02f) return;

        // crosshair guides while something is being dragged
        if (moving != null) {
            // Centre guide lines one device pixel thick (1 / Gfx.dev) that mark the axes hudDrag
            // snaps to.
            Gfx.rect(f_05230747 / 2f, 0, 1f / Gfx.dev, f_07021018, 0x50FFFFFF);
            Gfx.rect(0, f_07021018 / 2f, f_05230747, 1f / Gfx.dev, 0x50FFFFFF);
        }

        // Each widget is drawn twice: a measuring pass with writes switched off, then the real pass
        // shifted clear of the drawer.
        LegacyModule hover = null;
        for (LegacyModule m : Modules.all()) {
            // Only HUD modules that are switched on get a box and can be grabbed or resized.
            if (!m.hud || !m.enabled()) continue;
            int[] r;
            try {
                // measuring pass: writes off, so it can't paint
                C_37925375.m_61633217(false, false, false, false);
                C_37925375.m_94091499(false);
                try {
                    // Both calls to drawAt pass the same arguments; the first is only needed for
                    // the {x, y, w, h} rectangle it returns, which sets the dodge shift before
                    // anything is painted.
                    r = Modules.drawAt(f_78495264, m, f_05230747, f_07021018, true);
                } finally {
                    C_37925375.m_61633217(true, true, true, true);
                    C_37925375.m_94091499(true);
                }
                // the widget being dragged keeps its real place; the others move clear of the drawer
                int dx = (m == moving) ? 0 : drawerDodge(r);
                C_37925375.m_55305366();
                C_37925375.m_36201038(dx, 0, 0);
                try {
                    Modules.drawAt(f_78495264, m, f_05230747, f_07021018, true);
                } finally {
                    C_37925375.m_23590488();
                }
                // hit-test/border box follows the same shift
                r = new int[]{r[0] + dx, r[1], r[2], r[3]};
            } catch (RuntimeException e) {
                continue;
            } // skip a widget that fails to draw
            // Skipped only when both sides are empty; a widget with just one zero side still gets
            // the minimum box below.
            if (r[2] <= 0 && r[3] <= 0) continue;
            // minimum box size so tiny widgets stay grabbable
            int w = Math.max(r[2], 10), h = Math.max(r[3], 9);
            rects.put(m, new int[]{r[0], r[1], w, h});
            // Hover uses a 1-unit margin around the box; if boxes overlap, the last one the loop
            // reaches wins.
            if (mouseX >= r[0] - 1 && mouseX < r[0] + w + 1 && mouseY >= r[1] - 1 && mouseY < r[1] + h + 1)
                hover = m;
        }

        // frame + corner grip per placed widget
        Gfx.dev = new C_43718703(f_78495264).m_51467571(); // box/outline draw in the same units as the HUD
        for (Map.Entry<LegacyModule, int[]> e : rects.entrySet()) {
            LegacyModule m = e.getKey();
            int[] r = e.getValue();
            boolean sel = (m == selected || m == moving), hov = (m == hover);
            // Selected or being dragged draws the strongest frame, hovered a lighter one, and
            // every other placed widget a faint one, so all editable widgets stay visible.
            int c = sel ? 0xE6FFFFFF : hov ? 0x8CFFFFFF : 0x30FFFFFF;
            // The frame sits 2 units outside the widget on every side, so it never covers the
            // widget's own pixels.
            Gfx.stroke(r[0] - 2, r[1] - 2, r[2] + 4, r[3] + 4, 3, 1, Gfx.alpha(c, a));
            // resize grip on the selected or hovered widget
            if (sel || hov)
                Gfx.round(r[0] + r[2] - 1, r[1] + r[3] - 1, 4, 4, 1, Gfx.alpha(WHITE, a));
            if (sel) selectionLabel(m, r, a); // which widget + live scale
        }
    }

    /**
     * How far to shift a HUD widget left so the open drawer doesn't cover it — 0 while the drawer is hidden,
     * the centered menu is up, or the widget already clears it.
     **/
    private int drawerDodge(int[] r) {
        // Widgets stay put while the drawer is gone or the centered menu is more than half up,
        // because then the drawer's strip is not covering them.
        if (openAnim <= 0.01f || expandAnim > 0.5f) return 0; // drawer gone (or centered menu up) → leave the widget alone
        // Converts the drawer's left edge from guide units back into HUD units; with W() 960,
        // unitPx 2 and gs 2 that edge is at 650.
        float drawerLeft = (W() - M - DW) * unitPx / new C_43718703(f_78495264).m_51467571(); // the drawer's leading edge in HUD units
        // Needs a 6-unit gap: a widget at x 600 and 80 wide gives 686 - 650 = 36 units of overlap.
        float over = (r[0] + r[2] + 6) - drawerLeft;   // how much of the widget (+ gap) it encroaches
        if (over <= 0) return 0;          // clears it already
        // shift left only as far as that clears and the screen's left edge allows
        float shift = Math.min(over, Math.max(0, r[0] - 4));
        // Scaled by the panel's eased slide, so widgets move aside in step with the drawer and
        // return as it leaves.
        return -Math.round(shift * easeInOut(openAnim));
    }

    // “Name  150%” pill above a selected widget (or below it if it's near the top), so you can see what scrolling set.
    private void selectionLabel(LegacyModule m, int[] r, float a) {
        VFont f = VFont.of("geist_semibold", 7f);
        // Scale 1.25 reads "125%"; the label shows the value the wheel and the resize grip change.
        String s = m.name + "  " + Math.round(m.scale * 100f) + "%";
        float tw = f.width(s) + 8f;
        // A box nearer than 15 units to the top gets its label below instead, so the label stays
        // on screen.
        float ly = r[1] - 15 < 0 ? r[1] + r[3] + 4 : r[1] - 15; // above the box, or below if that's offscreen
        Gfx.round(r[0] - 2, ly, tw, 11, 5.5f, Gfx.alpha(0xF0FFFFFF, a));
        f.draw(s, r[0] + 2, ly + (11 - f.capHeight()) / 2f, Gfx.alpha(ON_ACC, a));
    }

    // ---------- HUD click routing: click selects, drag moves, the corner grip resizes ----------

    private boolean hudPress(int mouseX, int mouseY) {
        // Presses fall through to the HUD only while the centered menu is less than half up,
        // matching when renderHud still draws the widgets.
        if (expandAnim > 0.5f) return false;
        // the corner grip takes priority: it starts a resize
        for (Map.Entry<LegacyModule, int[]> e : rects.entrySet()) {
            int[] r = e.getValue();
            // The grip zone is a 7x7 square centred just past the box's bottom-right corner, where
            // the grip dot is drawn. All grips are checked before any body, so a grip wins even
            // over another widget's box.
            if (Math.abs(mouseX - (r[0] + r[2] + 1)) <= 3 && Math.abs(mouseY - (r[1] + r[3] + 1)) <= 3) {
                moving = e.getKey();
                // A resize selects its widget at once, whereas a move only selects on release in
                // hudRelease.
                selected = moving;
                scaling = true;
                scaleStart = moving.scale;
                grabX = r[0];
                grabY = r[1];
                pressX = mouseX;
                pressY = mouseY;
                moved = false;
                return true;
            }
        }
        // anywhere else on a widget grabs it for a move (or a click)
        for (Map.Entry<LegacyModule, int[]> e : rects.entrySet()) {
            int[] r = e.getValue();
            if (mouseX >= r[0] - 1 && mouseX < r[0] + r[2] + 1 && mouseY >= r[1] - 1 && mouseY < r[1] + r[3] + 1) {
                moving = e.getKey();
                scaling = false;
                // Stores where inside the widget the pointer grabbed it, so the widget keeps that
                // offset instead of jumping its corner to the cursor.
                grabX = mouseX - r[0];
                grabY = mouseY - r[1];
                pressX = mouseX;
                pressY = mouseY;
                moved = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Moves or resizes the grabbed HUD widget while the mouse is dragged, and stores its position as
     * a fraction of the screen.
     */
    private void hudDrag(int mouseX, int mouseY) {
        if (moving == null) return;
        // Counts as a drag once the pointer has moved more than 2 units in total across both axes,
        // for example 2 right and 1 down.
        if (Math.abs(mouseX - pressX) + Math.abs(mouseY - pressY) > 2) moved = true;
        if (!moved) return;   // tiny wobble on a click isn't a drag, so the click still selects
        int[] r = rects.get(moving);
        if (scaling) {
            // resize from the grip: the axis the cursor has pulled further decides the scale,
            // clamped to 0.5..3 in steps of 0.05
            if (r == null) return;
            // The stored width is at the current scale, so dividing by it recovers the unscaled
            // size. A 60-wide box at scale 1.5 is 40 at scale 1; pulling the cursor 80 right of
            // its left edge asks for scale 2.0.
            float baseW = Math.max(4f, r[2] / moving.scale);   // width at scale 1
            float baseH = Math.max(4f, r[3] / moving.scale);
            float s = Math.max((mouseX - grabX) / baseW, (mouseY - grabY) / baseH);
            // Clamped to 0.5..3 and then rounded to the nearest 0.05, so 1.234 becomes
            // round(24.68) / 20 = 1.25.
            moving.scale = Math.round(Math.max(0.5f, Math.min(3.0f, s)) * 20f) / 20f;
            return;
        }
        // keep the box on screen
        int w = r == null ? 10 : r[2], h = r == null ? 9 : r[3];
        int x = Math.max(0, Math.min(f_05230747 - w, mouseX - grabX));
        int y = Math.max(0, Math.min(f_07021018 - h, mouseY - grabY));
        // snap to the screen's center axes
        if (Math.abs(x + w / 2 - f_05230747 / 2) <= 3) x = f_05230747 / 2 - w / 2;
        if (Math.abs(y + h / 2 - f_07021018 / 2) <= 3) y = f_07021018 / 2 - h / 2;
        // Stored as fractions of f_05230747 and f_07021018, so the placement follows the screen
        // when its size changes.
        moving.hx = (float) x / f_05230747;
        moving.hy = (float) y / f_07021018;
    }

    private void hudRelease() {
        // Runs on every mouse release, so with nothing grabbed it just returns.
        if (moving == null) return;
        LegacyModule m = moving;
        boolean click = !moved;
        moving = null;
        scaling = false;
        // Saved after a plain click as well as a move or resize.
        Modules.saveSoon();
        if (click) {
            // one click selects the widget and opens its page in the drawer
            selected = m;
            open = true;       // if you jumped here from the closed panel, show the panel
            if (expanded) setExpanded(false); // and if the big menu was up, drop to it
            Page cur = page();
            // Clicking the widget whose page is already showing leaves the stack alone, so the
            // page doesn't play its transition again.
            if (cur.kind() != Kind.MODULE || cur.module() != m) {
                home();
                // The stack becomes HOME then MODULE, so the module page's back button reads
                // "Home".
                go(new Page(Kind.MODULE, catOf(m), m));
            }
        } else {
            selected = m;
        }
    }

    // =====================================================================
    //  window rectangles
    // =====================================================================
    // The drawer's height is derived from the window's guide-unit extent and a fixed margin.
    private float[] panelRect() {
        // 10px margin from the viewport edge
        float h = H() - 20;
        // Returns {x, y, w, h} in guide units; with W() 960 and H() 540 that is {650, 10, 300,
        // 520}.
        return new float[]{W() - M - DW, M, DW, h};
    }

    /**
     * Capped at 800 by 500 and centred: with W() 960 and H() 540 the height is 540 - 50 = 490,
     * giving {80, 25, 800, 490}.
     */
    private float[] fullRect() {
        float w = Math.min(W() - 60, 800);
        float h = Math.min(H() - 50, 500);
        return new float[]{(W() - w) / 2f, (H() - h) / 2f, w, h};
    }

    /**
     * Persists the mode through MenuPrefs and closes any dropdown; expanding also forces the panel
     * open so the shape has somewhere to unfold from, and sets the tab to the drawer's category.
     */
    private void setExpanded(boolean full) {
        expanded = full;
        MenuPrefs.setFull(full);
        dropdown = null;
        if (full) {
            open = true;
            selected = null; // selection lives in the HUD editor, not in here
            tab = stack.size() > 1 && stack.get(1).kind() == Kind.CATEGORY ? List.of(CATS).indexOf(stack.get(1).cat()) + 1 : 0;
        }
    }

    // =====================================================================
    //  the drawer / the centered menu
    // =====================================================================
    private void renderDrawer() {
        // One glass shape is lerped between the panel and the centered rectangles by the eased
        // expand progress, so both layouts share a single outline that morphs.
        float o = ease(openAnim);
        if (o <= 0.01f) return;
        float e = easeInOut(expandAnim);

        float[] p = panelRect();
        float[] f = fullRect();
        // Pushes the panel off the right edge as it closes: at o = 0 the shift is 300 + 10 + 20 =
        // 330, so it clears the screen completely.
        float slide = (1 - o) * (DW + M + 20);
        float x = lerp(p[0] + slide, f[0], e);
        float y = lerp(p[1], f[1], e);
        float w = lerp(p[2], f[2], e);
        float h = lerp(p[3], f[3], e);
        // Reaches full opacity when o is 0.625, so the panel is solid before it finishes sliding
        // in.
        float a = Math.min(1f, o * 1.6f);

        if (e > 0.01f) Gfx.rect(0, 0, W() + 1, H() + 1, Gfx.alpha(0x40000000, e * a)); // dim behind the big menu only
        float rad = 18 + 6 * e;
        Gfx.round(x, y, w, h, rad, Gfx.alpha(Gfx.lerp(GLASS, GLASS_FULL, e), a));
        Gfx.stroke(x, y, w, h, rad, 1f / Gfx.dev, Gfx.alpha(0x24FFFFFF, a));
        Gfx.rect(x + rad, y, w - 2 * rad, 1f / Gfx.dev, Gfx.alpha(0x30FFFFFF, a)); // glass highlight

        // Added before any content, so any control drawn afterwards outranks it; clicks on empty
        // parts of the panel stop here and never reach the HUD behind.
        hits.add(new Hit(x, y, w, h, () -> {
        })); // swallow clicks inside

        // the two surfaces cross-fade while the panel unfolds
        float pa = a * Math.max(0, Math.min(1, 1 - e * 2.2f));
        float fa = a * Math.max(0, Math.min(1, (e - 0.45f) * 2.2f));
        if (pa > 0.01f) {
            int n = hits.size();
            renderPanel(x, y, h, pa);
            // During the morph both layers may draw, but only the one matching expanded keeps its
            // hits.
            if (expanded) hits.subList(n, hits.size()).clear(); // hidden half must not steal clicks
        }
        if (fa > 0.01f) {
            int n = hits.size();
            renderFull(x, y, w, h, fa);
            if (!expanded) hits.subList(n, hits.size()).clear();
        }

        // The dropdown draws last, over everything else; remember where its hits start so a click
        // can tell its options from the surface behind it.
        ddStart = -1;
        if (dropdown != null && dropdownAt != null) {
            // Its hits start at this index; the press handler uses that index to tell an option
            // click from a click on the surface behind.
            ddStart = hits.size();
            renderDropdown(a);
        }
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    // device-px scissor for a guide-px rect.
    private void clip(float x, float y, float w, float h) {
        // Rounds each side to whole device pixels by multiplying by unitPx, since the scissor
        // works in device space while the matrix scales guide units.
        Gfx.scissorPx(Math.round(x * unitPx), Math.round(y * unitPx),
                Math.round(w * unitPx), Math.round(h * unitPx));
    }

    // A round glass button (collapse, expand, shrink, clear). Glass on dark, brightening on hover.
    private void roundButton(String icon, float x, float y, float size, float a, Runnable click) {
        // The hit is added whole, without the viewport clipping that hit() applies, so use it only
        // outside scrolled bodies.
        boolean hover = inside(x, y, size, size);
        Gfx.round(x, y, size, size, size / 2f, Gfx.alpha(hover ? 0x2EFFFFFF : 0x1AFFFFFF, a));
        float is = size * 0.55f;
        Icons.nav(icon, x + (size - is) / 2f, y + (size - is) / 2f, is, Gfx.alpha(WHITE, a));
        hits.add(new Hit(x, y, size, size, click));
    }

    // the client logo
    private void logo(float x, float y, float size, float a) {
        Icons.draw("/assets/velo-client/textures/icon/logo.png", x, y, size, Gfx.alpha(WHITE, a));
    }

    // =====================================================================
    //  compact drawer
    // =====================================================================
    private void renderPanel(float x, float y, float h, float a) {
        // header: the velo logo, name and version; expand + collapse buttons on the right
        float hy = y + 14;
        logo(x + PAD, hy - 4, 20, a);
        text(B(), "Velo", x + PAD + 26, hy + 6, WHITE, a);
        // The version sits right after the width of "Velo" in the B font, so it follows that word
        // at any font size.
        text(Mo(), "1.8.9", x + PAD + 30 + B().width("Velo"), hy + 6.5f, TEXT_3, a);

        // Buttons are placed from DW rather than the lerped width; the panel layer has faded out
        // before the width changes much.
        float bx = x + DW - PAD - 22;
        roundButton("d_collapse", bx, hy - 5, 22, a, () -> {
            open = false;
            dropdown = null;
        }); // tuck into nothing
        roundButton("d_expand", bx - 26, hy - 5, 22, a, () -> setExpanded(true)); // open the big menu

        // body — clipped, scrolled, the two panel pages cross-faded
        float cy = y + HEADER, ch = h - HEADER - 8;
        bodyTop = cy;
        bodyBottom = cy + ch;
        clip(x + 1, cy, DW - 2, ch);
        pages(x, DW, cy, ch, a, false);
        Gfx.noScissor();
    }

    // =====================================================================
    //  shared pages  (drawer panel + the centered full menu share these)
    // =====================================================================
    private void pages(float x, float pw, float top, float height, float a, boolean full) {
        // Mid-transition, the outgoing page draws shifted by -dir * e * 40 and fading while the
        // incoming page slides in from the other side. Going forward at e = 0.5, the old page sits
        // at x - 20 and the new one at x + 20. The outgoing page's hits are dropped, so only the
        // incoming page can be clicked.
        float e = ease(trans);
        if (trans < 1 && fromPage != null) {
            float dir = transDir;
            int n = hits.size();
            renderAnyPage(fromPage, x - dir * e * 40, pw, top, height, a * (1 - e), full);
            hits.subList(n, hits.size()).clear();
            renderAnyPage(page(), x + dir * (1 - e) * 40, pw, top, height, a * e, full);
        } else {
            renderAnyPage(page(), x, pw, top, height, a, full);
        }
    }

    private void renderAnyPage(Page p, float x, float pw, float top, float height, float a,
                               boolean full) {
        // Clamps against the previous frame's scrollMax, so when a page's content shrinks its
        // scroll is pulled back the next frame.
        float s = Math.max(0, Math.min(scroll.getOrDefault(p, 0f), scrollMax.getOrDefault(p, 0f)));
        scroll.put(p, s);
        float content;

        if (full && p.kind() != Kind.MODULE) {
            // In the centered menu, home and category pages become the card grid, while a module
            // page keeps the list layout.
            content = renderGrid(p, x, pw, top - s, top, height, a);
        } else {
            // In the centered menu the list is centred in a 460-wide column; an 800-wide panel
            // gets an inset of 170, and a narrow one at least 12.
            float inset = full ? Math.max(12, (pw - 460) / 2f) : PAD;
            float y = top + 2 - s;
            content = switch (p.kind()) {
                case HOME -> renderHome(x + inset, y, pw - 2 * inset, top, height, a);
                case CATEGORY -> renderCategory(p, x + inset, y, pw - 2 * inset, top, height, a);
                case MODULE -> renderModule(p, x + inset, y, pw - 2 * inset, top, height, a);
            };
        }

        // Leaves 12 units of slack at the end; content 600 tall in a 476 viewport gives a max
        // scroll of 136.
        float max = Math.max(0, content + 12 - height);
        scrollMax.put(p, max);
        if (max > 0) {
            // The thumb length follows the visible share: 476² / (476 + 136) ≈ 370 units, never
            // below 24. Its position follows s / max.
            float bar = Math.max(24, height * height / (height + max));
            float by = top + (height - bar) * (s / max);
            Gfx.round(x + pw - 5, by, 2.5f, bar, 1.25f, Gfx.alpha(0x40FFFFFF, a));
        }
    }

    // ---------- building blocks ----------

    // iOS-style switch. `key` animates its knob between positions.
    private void toggle(Object key, float x, float y, boolean on, float a, boolean big) {
        // Each key keeps its own knob position, so one module's row, detail-page and card switches
        // animate on their own.
        float t = animTo(key, on ? 1f : 0f, 14f);
        float w = big ? 30 : 26, h = big ? 17 : 15;
        Gfx.round(x, y, w, h, h / 2f, Gfx.alpha(Gfx.lerp(0x33FFFFFF, ACC, t), a));
        float kn = h - 4;
        // The knob travels w - h: 11 units on the small switch and 13 on the big one.
        float kx = x + 2 + (w - h) * t;
        Gfx.circle(kx + kn / 2f, y + 2 + kn / 2f + 0.5f, kn / 2f, Gfx.alpha(0x40000000, a));
        Gfx.circle(kx + kn / 2f, y + 2 + kn / 2f, kn / 2f, Gfx.alpha(Gfx.lerp(WHITE, ON_ACC, t), a));
    }

    private void renderSearch(float x, float y, float w, float h, float a) {
        // The search counts as focused whenever no text field or keycap is capturing input,
        // because unclaimed printable keys go to the search.
        boolean focused = (editing == null && listening == null);
        Gfx.round(x, y, w, h, h / 2f, Gfx.alpha(search.length() > 0 ? 0x22FFFFFF : 0x16FFFFFF, a));
        if (search.length() > 0)
            Gfx.stroke(x, y, w, h, h / 2f, 1f / Gfx.dev, Gfx.alpha(0x52FFFFFF, a));
        Icons.nav("d_search", x + 9, y + (h - 12) / 2f, 12, Gfx.alpha(TEXT_2, a));
        String q = search.toString();
        float tx = x + 27;
        if (q.isEmpty()) {
            text(R(), "Search modules", tx, y + h / 2f, TEXT_3, a);
        } else {
            float tw = text(R(), R().fit(q, w - 50), tx, y + h / 2f, WHITE, a);
            // Blinks at 1 Hz, lit for the first 500 ms of each second.
            if (focused && (System.currentTimeMillis() / 500) % 2 == 0)
                Gfx.rect(tx + tw + 1, y + h / 2f - 5.5f, 1, 11, Gfx.alpha(WHITE, a));
            // The clear button appears only while there is a query.
            roundButton("d_x", x + w - h + 3, y + 3, h - 6, a, () -> search.setLength(0));
        }
    }

    private List<LegacyModule> found() {
        // Case-insensitive substring match against name, category and description with the root
        // locale; callers reach it only with a non-empty query.
        String q = search.toString().toLowerCase(Locale.ROOT);
        List<LegacyModule> found = new ArrayList<>();
        for (LegacyModule m : Modules.all())
            if (m.name.toLowerCase(Locale.ROOT).contains(q) || m.category.toLowerCase(Locale.ROOT).contains(q)
                    || m.description.toLowerCase(Locale.ROOT).contains(q))
                found.add(m);
        return found;
    }

    // ----- home -----
    private float renderHome(float x, float y, float w, float top, float height, float a) {
        // Each page renderer returns its total content height, which renderAnyPage uses to work
        // out the scroll limit.
        float y0 = y;
        renderSearch(x, y, w, 26, a);
        y += 34;

        // A non-empty query replaces the whole home page with the result list.
        if (search.length() > 0) {
            List<LegacyModule> found = found();
            text(S(), found.isEmpty() ? "Nothing found" : "Results", x + 4, y + 4, TEXT_3, a);
            y += 14;
            for (LegacyModule m : found) y = moduleRow(m, x, y, w, top, height, a, false);
            return y - y0;
        }

        // Pinned — pinning a module promotes it here
        text(S(), "Pinned", x + 4, y + 4, TEXT_3, a);
        y += 14;
        List<LegacyModule> pins = new ArrayList<>();
        // Pins are stored as ids, and any id that no longer resolves to a module is skipped
        // silently.
        for (String id : MenuPrefs.pinned()) {
            LegacyModule m = Modules.find(id);
            if (m != null) pins.add(m);
        }
        if (pins.isEmpty()) {
            text(S(), "Pin modules from any category.", x + 4, y + 9, TEXT_3, a);
            y += 22;
        }
        for (LegacyModule m : pins) y = moduleRow(m, x, y, w, top, height, a, true);

        // categories — the list page drills into each one
        y += 6;
        Gfx.rect(x + 4, y, w - 8, 1f / Gfx.dev, Gfx.alpha(0x1AFFFFFF, a));
        y += 8;
        for (Cat cat : CATS) {
            int count = modules(cat).size();
            // Categories with no modules don't get a row.
            if (count == 0) continue;
            // Hover also needs the pointer inside the viewport, so rows scrolled under the header
            // edge don't light up.
            boolean hover = inside(x, y, w, ROW) && mv >= top && mv < top + height;
            if (hover) Gfx.round(x, y, w, ROW, 9, Gfx.alpha(HOVER, a));
            Icons.nav(cat.icon(), x + 8, y + 6, 14, Gfx.alpha(WHITE, a));
            text(R(), cat.name(), x + 30, y + 13, WHITE, a);
            String n = String.valueOf(count);
            text(Mo(), n, x + w - 26 - Mo().width(n), y + 13, TEXT_3, a);
            Icons.nav("d_chev_r", x + w - 20, y + 7, 12, Gfx.alpha(TEXT_3, a));
            hit(top, height, x, y, w, ROW, () -> go(new Page(Kind.CATEGORY, cat, null)));
            y += ROW;
        }

        // the locker
        y += 10;
        text(S(), "Features", x + 4, y + 4, TEXT_3, a);
        y += 14;
        boolean hover = inside(x, y, w, 40) && mv >= top && mv < top + height;
        Gfx.round(x, y, w, 40, 12, Gfx.alpha(hover ? 0x22FFFFFF : CARD, a));
        Gfx.round(x + 8, y + 8, 24, 24, 8, Gfx.alpha(0x1FFFFFFF, a));
        Icons.nav("d_shirt", x + 13, y + 13, 14, Gfx.alpha(WHITE, a));
        text(B(), "Locker", x + 42, y + 14, WHITE, a);
        text(S(), "Cloaks, wings and kill effects", x + 42, y + 27, TEXT_3, a);
        // Passes this screen to the LockerScreen it opens.
        hit(top, height, x, y, w, 40, () -> f_78495264.m_52715402(new LockerScreen(this)));
        y += 48;

        return y - y0;
    }

    private float backButton(String label, float x, float y, float top, float height, float a) {
        float bw = R().width(label) + 24;
        boolean hover = inside(x, y, bw, 20);
        if (hover) Gfx.round(x, y, bw, 20, 10, Gfx.alpha(HOVER, a));
        Icons.nav("d_chev_l", x + 4, y + 4, 12, Gfx.alpha(TEXT_2, a));
        text(R(), label, x + 18, y + 10, TEXT_2, a);
        // Hit-tested like list rows, clipped to the viewport, and steps back one page.
        hit(top, height, x, y, bw, 20, this::back);
        return y + 26;
    }

    // ----- category list -----
    private float renderCategory(Page p, float x, float y, float w, float top, float height, float a) {
        float y0 = y;
        y = backButton("Home", x, y, top, height, a);
        text(T(), p.cat().name(), x + 4, y + 6, WHITE, a);
        y += 20;
        for (LegacyModule m : modules(p.cat())) y = moduleRow(m, x, y, w, top, height, a, false);
        return y - y0;
    }

    private float moduleRow(LegacyModule m, float x, float y, float w, float top, float height, float a,
                            boolean pinnedList) {
        // Rows outside the viewport cost nothing to draw but still advance y, so scrolling and the
        // content height stay exact.
        if (y + ROW <= top || y >= top + height) return y + ROW; // off-screen — skip, still add height
        boolean hover = inside(x, y, w, ROW) && mv >= top && mv < top + height;
        if (hover) Gfx.round(x, y, w, ROW, 9, Gfx.alpha(HOVER, a));

        float ix = x + 6;
        // HUD modules show a grip: dragging it onto the HUD places the module where you dropped it
        if (m.hud && !pinnedList) {
            Icons.nav("d_grip", x + 1, y + 7, 12, Gfx.alpha(hover ? TEXT_2 : TEXT_3, a));
            // Its click is null; the press handler sees grip set and starts dragOut instead of
            // running a click.
            Hit grip = hit(top, height, x, y, 14, ROW, null);
            grip.grip = m;
            ix = x + 15;
        }
        Icons.module(m.id, ix, y + 6, 14, Gfx.alpha(m.enabled() ? WHITE : TEXT_2, a));

        // Name first, then the two right-side actions: the pin sits beside the toggle.
        float nameX = ix + 22;
        // The switch sits 6 units from the right, and the pin 24 units to its left; the name is
        // shortened to fit before the pin.
        float sx = x + w - 6 - 26, px = sx - 24;
        text(R(), R().fit(m.name, px - nameX - 4), nameX, y + 13, WHITE, a);

        // Read at draw time and captured by the pin's lambda, so one click sets the pin to the
        // opposite of what was shown.
        boolean pinned = MenuPrefs.isPinned(m.id);
        boolean pinHover = inside(px, y + 4, 20, 18);
        if (pinned || hover) Icons.nav(pinned ? "d_pin_on" : "d_pin", px + 3, y + 6.5f, 13,
                Gfx.alpha(pinned ? (pinHover ? TEXT_2 : WHITE) : (pinHover ? WHITE : TEXT_3), a));
        toggle("row:" + m.id, sx, y + 5.5f, m.enabled(), a, false);

        // Three hits that touch but don't overlap: the body from the grip column to the pin opens
        // the module, then the pin, then the switch.
        hit(top, height, x + 14, y, px - x - 14, ROW, () -> go(new Page(Kind.MODULE, catOf(m), m)));
        hit(top, height, px, y, 22, ROW, () -> MenuPrefs.setPinned(m.id, !pinned));
        hit(top, height, sx - 2, y, 30, ROW, () -> m.setEnabled(!m.enabled()));
        return y + ROW;
    }

    // ----- module detail -----
    private List<Setting> shown(LegacyModule m) {
        List<Setting> out = new ArrayList<>();
        // The visibility check runs every frame, so settings that depend on others appear and
        // disappear as soon as those change.
        for (Setting s : m.settings) if (s.visible.getAsBoolean()) out.add(s);
        return out;
    }

    private float renderModule(Page p, float x, float y, float w, float top, float height, float a) {
        LegacyModule m = p.module();
        float y0 = y;
        // A stack deeper than two means the page was reached through its category, so the back
        // label names that category.
        y = backButton(stack.size() > 2 ? p.cat().name() : "Home", x, y, top, height, a);

        // header: the enable plate + name + the description
        boolean on = m.enabled();
        Gfx.round(x, y, 34, 34, 11, Gfx.alpha(on ? WHITE : 0x1FFFFFFF, a));
        Icons.module(m.id, x + 8, y + 8, 18, Gfx.alpha(on ? ON_ACC : WHITE, a));
        text(T(), T().fit(m.name, w - 90), x + 44, y + 8, WHITE, a);
        // The description wraps to at most 5 lines within the width left beside the icon and the
        // switch.
        List<String> desc = S().wrap(m.description, w - 90, 5);
        for (int i = 0; i < desc.size(); i++)
            text(S(), desc.get(i), x + 44, y + 22 + i * 12, TEXT_3, a);
        toggle("mod:" + m.id, x + w - 32, y + 8, on, a, true);
        hit(top, height, x + w - 36, y + 2, 36, 28, () -> m.setEnabled(!m.enabled()));
        // The header takes at least 44 units, or 24 plus 12 per description line when that is
        // more; three lines give 60.
        y += Math.max(44, 24 + desc.size() * 12) + 6;

        // the settings, grouped
        List<Setting> fields = shown(m);
        if (fields.isEmpty()) {
            text(S(), "No settings - just switch it on or off.", x + 4, y + 8, TEXT_3, a);
            y += 22;
        }
        // Groups keep the order in which they first appear among the visible settings; settings
        // with no group share one "Settings" card.
        List<String> titles = new ArrayList<>();
        List<List<Setting>> groups = new ArrayList<>();
        for (Setting s : fields) {
            String g = s.group == null ? "Settings" : s.group;
            int i = titles.indexOf(g);
            if (i < 0) {
                titles.add(g);
                groups.add(new ArrayList<>());
                i = titles.size() - 1;
            }
            groups.get(i).add(s);
        }
        for (int g = 0; g < groups.size(); g++) {
            float inner = w - 20;
            float ch = 24;
            // The card height must match the field loop below: 24 for the title, each fieldHeight
            // plus 8, then 2. A toggle and a slider give 24 + 28 + 38 + 2 = 92.
            for (Setting s : groups.get(g)) ch += fieldHeight(s, inner) + 8;
            ch += 2;
            Gfx.round(x, y, w, ch, 12, Gfx.alpha(CARD, a));
            Gfx.stroke(x, y, w, ch, 12, 1f / Gfx.dev, Gfx.alpha(0x0FFFFFFF, a));
            text(Mo(), titles.get(g).toUpperCase(Locale.ROOT), x + 10, y + 12, TEXT_3, a);
            float fy = y + 24;
            boolean first = true;
            for (Setting s : groups.get(g)) {
                if (!first)
                    Gfx.rect(x + 10, fy - 4.5f, w - 20, 1f / Gfx.dev, Gfx.alpha(0x0DFFFFFF, a));
                first = false;
                // Fields are indented 10 units and use the inner width, the same width passed to
                // fieldHeight above.
                renderField(m, s, x + 10, fy, inner, top, height, a);
                fy += fieldHeight(s, inner) + 8;
            }
            y += ch + 8;
        }

        // HUD modules: reach the style editor, and reset the widget's position
        if (m.hud) {
            // The style module is found by its "hud-style" id; its own page and a missing module
            // get no link.
            LegacyModule style = Modules.find("hud-style");
            if (style != null && style != m)
                y = wideButton("d_sliders", "HUD style", x, y, w, top, height, a,
                        () -> go(new Page(Kind.MODULE, catOf(style), style)));
            y = wideButton("d_reset", "Reset position", x, y, w, top, height, a, m::resetPosition);
        }
        return y - y0;
    }

    // Shared by the module pane's wide action buttons: a tinted bar, one centred icon + label.
    private float wideButton(String icon, String label, float x, float y, float w, float top,
                             float height, float a, Runnable action) {
        // Returns y + 32, the 26-unit bar plus a 6-unit gap.
        boolean hover = inside(x, y, w, 26) && mv >= top && mv < top + height;
        Gfx.round(x, y, w, 26, 13, Gfx.alpha(hover ? 0x22FFFFFF : 0x12FFFFFF, a));
        float tw = R().width(label);
        float tx = x + (w - tw - 18) / 2f;
        Icons.nav(icon, tx, y + 7, 12, Gfx.alpha(TEXT_2, a));
        text(R(), label, tx + 18, y + 13, WHITE, a);
        hit(top, height, x, y, w, 26, action);
        return y + 32;
    }

    /**
     * A choice with at most four options whose names fit their cells is laid out as a segmented track
     * with one sliding knob; anything else uses the compact dropdown.
     **/
    private boolean segmented(Setting.Choice c, float w) {
        // With w 256 and three options each cell is about 85.3 units, so every option name must be
        // at most about 75.3 wide in the B font; otherwise the dropdown is used.
        if (c.options.size() > 4) return false;
        float each = w / c.options.size();
        // only when the names fit the cells
        for (String o : c.options) if (B().width(o) > each - 10) return false;
        return true;
    }

    /**
     * Height of one setting row in content px — 30 for a slider, 36 for a segmented choice or a colour row,
     * 38 for a text field (label over a 22px input), 20 for every other single-line field. Keep this in sync
     * with renderField()'s placements: a field whose content is taller than its reported height stomps the
     * NEXT field's label.
     **/
    private float fieldHeight(Setting s, float w) {
        if (s instanceof Setting.Slider) return 30;
        if (s instanceof Setting.Choice c) return segmented(c, w) ? 36 : 20;
        if (s instanceof Setting.Color) return 36;
        if (s instanceof Setting.Text) return 38; // label, then a 22px input below it
        return 20;
    }

    private void renderField(LegacyModule m, Setting f, float x, float y, float w, float top,
                             float height, float a) {
        // Fields entirely outside the viewport are neither drawn nor hit-tested.
        if (y + fieldHeight(f, w) < top || y > top + height) return;
        // The label is shortened to 62% of the width so the control on the right has room.
        String label = R().fit(f.name, w * 0.62f);

        if (f instanceof Setting.Toggle t) {
            text(R(), label, x, y + 10, TEXT_1, a);
            toggle("f:" + m.id + ":" + f.name, x + w - 26, y + 2.5f, t.value, a, false);
            // The whole row is the hit target; it flips value directly and schedules a save.
            hit(top, height, x, y, w, 20, () -> {
                t.value = !t.value;
                Modules.saveSoon();
            });

        } else if (f instanceof Setting.Slider s) {
            // A slider whose max is not above its min shows an empty track instead of dividing by
            // zero.
            double frac = s.max > s.min ? (s.value - s.min) / (s.max - s.min) : 0;
            // label left, the value in a glass pill at the top right, the track below
            text(R(), label, x, y + 5, TEXT_1, a);
            String val = s.shown();
            float vw = Mo().width(val) + 10;
            Gfx.round(x + w - vw, y - 1.5f, vw, 13, 6.5f, Gfx.alpha(0x1AFFFFFF, a)); // glass readout
            text(Mo(), val, x + w - vw + 5, y + 5, WHITE, a);
            float ty = y + 20;
            float kw = w - 12, kx0 = x + 6;
            Gfx.round(kx0, ty, kw, 4, 2, Gfx.alpha(0x24FFFFFF, a));
            Gfx.round(kx0, ty, (float) Math.max(4, kw * frac), 4, 2, Gfx.alpha(WHITE, a));
            float knobX = kx0 + (float) (kw * frac);
            // Grows when this slider owns the drag (held), a touch when hovered, otherwise the small resting knob.
            boolean held = sliding != null && sliding.trackX == kx0 && sliding.y <= ty && sliding.y + sliding.h >= ty;
            boolean over = inside(x - 4, ty - 8, w + 8, 20);
            // The knob radius rests at 5.5 and animates up by 0.8 on hover or 1.5 while dragged.
            float kr = 5.5f + animTo("knob:" + m.id + f.name, held ? 1.5f : over ? 0.8f : 0f, 14f);
            Gfx.circle(knobX, ty + 2.6f, kr + 0.5f, Gfx.alpha(0x55000000, a)); // contact shadow
            Gfx.circle(knobX, ty + 2f, kr, Gfx.alpha(WHITE, a));   // the lifted bead
            // The hit is 20 units tall around a 4-unit track, so it is easy to grab.
            Hit h = hit(top, height, x - 4, ty - 8, w + 8, 20, null);
            h.trackX = kx0;
            h.trackW = kw;
            // Clamps the fraction and maps it onto min..max: with min 0 and max 200, 0.25 sets 50
            // and 1.3 sets 200.
            h.slide = fraction -> s.set(s.min + Math.max(0, Math.min(1, fraction)) * (s.max - s.min));

        } else if (f instanceof Setting.Choice c) {
            if (segmented(c, w)) {
                text(R(), label, x, y + 5, TEXT_1, a);
                float sy = y + 13;
                Gfx.round(x, sy, w, 22, 11, Gfx.alpha(0x33000000, a));
                float each = w / c.options.size();
                // A value missing from the options gives -1 from indexOf, so the knob falls back
                // to the first cell.
                int idx = Math.max(0, c.options.indexOf(c.value));
                // The index is animated as a float, so the white knob slides across cells instead
                // of jumping.
                float pos = animTo("seg:" + m.id + ":" + f.name, idx, 12f);
                Gfx.round(x + 2 + pos * each, sy + 2, each - 4, 18, 9, Gfx.alpha(WHITE, a));
                for (int i = 0; i < c.options.size(); i++) {
                    String o = c.options.get(i);
                    boolean sel = i == idx;
                    text(B(), o, x + i * each + (each - B().width(o)) / 2f, sy + 11,
                            sel ? ON_ACC : TEXT_2, a); // labels stay legible on + off the knob
                    // Clipped to the viewport like every row's hit.
                    hit(top, height, x + i * each, sy, each, 22, () -> {
                        c.set(o);
                        Modules.saveSoon();
                    });
                }
            } else {
                text(R(), label, x, y + 10, TEXT_1, a); // label left, dropdown button right
                String vt = B().fit(c.value, w * 0.4f);
                float bw = B().width(vt) + 26;
                float bx = x + w - bw;
                boolean hover = inside(bx, y, bw, 20);
                Gfx.round(bx, y, bw, 20, 10, Gfx.alpha(dropdown == c ? 0x30FFFFFF : (hover ? 0x24FFFFFF : 0x14FFFFFF), a));
                text(B(), vt, bx + 9, y + 10, WHITE, a);
                Icons.nav("d_chev_d", bx + bw - 15, y + 5, 10, Gfx.alpha(TEXT_2, a));
                hit(top, height, bx, y, bw, 20, () -> {
                    // Clicking the open choice's button leaves it closed by the press, and clicking
                    // another opens that one instead; the anchor is taken from this frame's layout.
                    dropdown = openAtPress == c ? null : c;
                    dropdownAt = new float[]{bx + bw, y + 22};
                });
            }

        } else if (f instanceof Setting.Color col) {
            //  A colour setting: label + hex on one row, then a row of preset swatches with the current one ringed — click to recolour.
            int argb = col.value;
            text(R(), label, x, y + 5, TEXT_1, a);
            // The hex shows only the RGB part; the alpha byte is kept apart.
            String hex = String.format("#%06X", argb & 0xFFFFFF);
            text(Mo(), hex, x + w - Mo().width(hex), y + 5, TEXT_3, a);

            float sy = y + 25;
            // Nine swatches leave eight gaps; a 256 width allows (256 - 16) / 8 = 30, capped to
            // 21.
            float step = Math.min(21f, (w - 16) / (SWATCHES.length - 1));
            for (int i = 0; i < SWATCHES.length; i++) {
                int sw = SWATCHES[i];
                float cx = x + 8 + i * step;
                // Only RGB is compared, so a swatch shows as picked whatever alpha the setting
                // holds.
                boolean sel = (sw & 0xFFFFFF) == (argb & 0xFFFFFF);
                boolean hover = inside(cx - 9, sy - 9, 18, 18);
                if (sel || hover) { // ring — white when picked, faint otherwise
                    Gfx.circle(cx, sy, 9, Gfx.alpha(sel ? WHITE : 0x66FFFFFF, a));
                    Gfx.circle(cx, sy, 7.5f, Gfx.alpha(0xFF1A1A1E, a));
                }
                Gfx.circle(cx, sy, sel ? 6 : (hover ? 6 : 7), Gfx.alpha(sw | 0xFF000000, a));
                hit(top, height, cx - 9, sy - 9, 18, 18, () -> {
                    // Keeps the setting's alpha and swaps the RGB; if that alpha is zero it is
                    // made fully opaque so the new colour shows.
                    col.value = (argb & 0xFF000000) | (sw & 0xFFFFFF);
                    if (col.value >>> 24 == 0) col.value |= 0xFF000000;
                    Modules.saveSoon();
                });
            }

        } else if (f instanceof Setting.Text t) {
            text(R(), label, x, y + 5, TEXT_1, a);
            // the input well, outlined while focused
            boolean focus = (editing == t);
            float by = y + 14;
            Gfx.round(x, by, w, 22, 8, Gfx.alpha(focus ? 0x26FFFFFF : 0x14FFFFFF, a));
            if (focus)
                Gfx.stroke(x, by, w, 22, 8, 1f / Gfx.dev, Gfx.alpha(0x66FFFFFF, a));
            // Shows a placeholder in the dim colour only while the field is empty and not focused.
            String shownText = t.value.isEmpty() && !focus ? "Click to type" : t.value;
            VFont fo = R();
            // Show the string's TAIL while editing, so the cursor stays visible past the well width.
            String visible = shownText;
            while (fo.width(visible) > w - 16 && visible.length() > 1) visible = visible.substring(1);
            float tw = text(fo, visible, x + 8, by + 11, t.value.isEmpty() && !focus ? TEXT_3 : WHITE, a);
            if (focus && (System.currentTimeMillis() / 500) % 2 == 0)
                Gfx.rect(x + 9 + tw, by + 5.5f, 1, 11, Gfx.alpha(WHITE, a));
            hit(top, height, x, by, w, 22, () -> {
                // Clicking the focused field unfocuses it, and any focus ends key capture.
                editing = (editing == t ? null : t);
                listening = null;
            });

        } else if (f instanceof Setting.Key k) {
            text(R(), label, x, y + 10, TEXT_1, a);
            boolean on = listening == k;
            // Keybind as a keycap with a hairline at its base: on click it goes solid and asks for a key; otherwise it shows the bound key.
            String kt = on ? "Press a key\u2026" : k.shown();
            float bw = Math.max(34, B().width(kt) + 18);
            float bx = x + w - bw;
            Gfx.round(bx, y, bw, 20, 6, Gfx.alpha(on ? WHITE : 0x1FFFFFFF, a));
            Gfx.rect(bx + 3, y + 18, bw - 6, 1f, Gfx.alpha(on ? 0x00000000 : 0x20FFFFFF, a)); // bevel
            text(B(), kt, bx + (bw - B().width(kt)) / 2f, y + 10, on ? ON_ACC : WHITE, a);
            hit(top, height, bx, y, bw, 20, () -> {
                listening = (listening == k ? null : k);
                editing = null;
            });
        }
    }

    // ---------- the open dropdown (drawn over everything in the menu) ----------
    private void renderDropdown(float a) {
        // The popover is at least 40 wide and fits its longest option plus 34; each option row is
        // 22 tall, with 8 more for padding.
        Setting.Choice c = dropdown;
        float w = 40;
        for (String o : c.options) w = Math.max(w, B().width(o) + 34);
        float h = c.options.size() * 22 + 8;
        float x = dropdownAt[0] - w;
        // It opens below its button but moves up when it would come within 6 units of the bottom
        // of the screen.
        float y = Math.min(dropdownAt[1], H() - h - 6);
        Gfx.round(x, y, w, h, 12, Gfx.alpha(0xF5202024, a));
        Gfx.stroke(x, y, w, h, 12, 1f / Gfx.dev, Gfx.alpha(0x26FFFFFF, a));

        float ry = y + 4;
        for (String o : c.options) {
            boolean hover = inside(x + 4, ry, w - 8, 22);
            if (hover) Gfx.round(x + 4, ry, w - 8, 22, 8, Gfx.alpha(0x1AFFFFFF, a));
            text(B(), o, x + 12, ry + 11, WHITE, a);
            if (o.equals(c.value))
                Icons.nav("d_check", x + w - 22, ry + 5, 12, Gfx.alpha(WHITE, a));
            // Every option hit is added after ddStart, so option clicks pick an option and close
            // the popover.
            hits.add(new Hit(x + 4, ry, w - 8, 22, () -> {
                c.set(o);
                dropdown = null;
                Modules.saveSoon();
            }));
            ry += 22;
        }
    }

    // =====================================================================
    //  the centered full menu
    //
    //  Expands out of the panel. Top bar (logo, tab pills with “All” first, the shared search,
    //  shrink button), the grid, and the footer with Edit HUD and Locker buttons.
    // =====================================================================
    private void renderFull(float x, float y, float w, float h, float a) {
        // top bar: the logo mark + a button that shrinks back into the panel
        float rowTop = y + 18;
        logo(x + 22, rowTop, 26, a);
        // Everything on the right of the top bar, the shrink button and the search, is placed from
        // this edge.
        float sb = x + w - 22 - 26; // left edge of the shrink button

        roundButton("d_shrink", sb, rowTop, 26, a, () -> setExpanded(false));

        // tab pills — a white capsule slides between them
        String[] labels = new String[CATS.length + 1];
        labels[0] = "All";
        for (int i = 0; i < CATS.length; i++) labels[i + 1] = CATS[i].name();
        // shrink the tab padding until the pills leave room for the search field
        float px = x + 60, pad = 22, searchW = 180;
        float total;
        for (; ; ) {
            total = 8;
            for (String l : labels) total += B().width(l) + pad;
            if (px + total <= sb - 10 - searchW - 10 || pad <= 12) break;
            pad -= 2;
        }
        // The search then takes whatever space is left, kept between 80 and 200.
        searchW = Math.max(80, Math.min(200, sb - 10 - (px + total) - 10));

        // the search field sits next to the shrink button
        renderSearch(sb - 10 - searchW, rowTop, searchW, 26, a);
        Gfx.round(px, rowTop, total, 26, 13, Gfx.alpha(0x47000000, a));
        // While there is a query the pill shows All, matching the global results the grid shows.
        int active = search.length() > 0 ? 0 : tab;
        float cx = px + 4;
        float[] xs = new float[labels.length], ws = new float[labels.length];
        for (int i = 0; i < labels.length; i++) {
            ws[i] = B().width(labels[i]) + pad;
            xs[i] = cx;
            cx += ws[i];
        }
        // Position and width animate separately, so the capsule slides and resizes between tabs of
        // different widths.
        float ax = animTo("pillX", xs[active], 14f);
        float aw = animTo("pillW", ws[active], 14f);
        Gfx.round(ax, rowTop + 3, aw, 20, 10, Gfx.alpha(WHITE, a));
        for (int i = 0; i < labels.length; i++) {
            boolean on = i == active;
            // Inactive tabs stay secondary and turn white on hover.
            boolean hover = !on && inside(xs[i], rowTop, ws[i], 26);
            text(B(), labels[i], xs[i] + pad / 2f, rowTop + 13, on ? ON_ACC : (hover ? WHITE : TEXT_2), a);
            int t = i;
            hits.add(new Hit(xs[i], rowTop, ws[i], 26, () -> showTab(t)));
        }

        // body
        float top = rowTop + 26 + 16, bottom = y + h - 60;
        bodyTop = top;
        bodyBottom = bottom;
        // The clip starts 6 units above the body, so card content scrolled to the top isn't cut
        // off sharply.
        clip(x + 1, top - 6, w - 2, bottom - top + 6);
        pages(x, w, top, bottom - top, a, true);
        Gfx.noScissor();

        // footer: Edit HUD on the left, the Locker button on the right
        float fy = y + h - 46;
        String eh = "Edit HUD";
        float ew = B().width(eh) + 46;
        boolean eHover = inside(x + 22, fy, ew, 32);
        Gfx.round(x + 22, fy, ew, 32, 16, Gfx.alpha(eHover ? 0xFFEBEBEB : WHITE, a));
        Icons.nav("d_layout", x + 36, fy + 9, 14, Gfx.alpha(ON_ACC, a));
        text(B(), eh, x + 56, fy + 16, ON_ACC, a);
        // Edit HUD closes both the centered menu and the panel, leaving only the HUD editor and
        // the edge handle.
        hits.add(new Hit(x + 22, fy, ew, 32, () -> {
            setExpanded(false);
            open = false;
        }));

        float lx = x + w - 22 - 32;
        boolean lHover = inside(lx, fy, 32, 32);
        Gfx.round(lx, fy, 32, 32, 16, Gfx.alpha(lHover ? 0x2EFFFFFF : 0x16FFFFFF, a));
        Icons.nav("d_shirt", lx + 8.5f, fy + 8.5f, 15, Gfx.alpha(WHITE, a));
        hits.add(new Hit(lx, fy, 32, 32, () -> f_78495264.m_52715402(new LockerScreen(this))));
        if (lHover) {
            float tw = B().width("Locker") + 14;
            Gfx.round(lx + 16 - tw / 2f, fy - 22, tw, 16, 8, Gfx.alpha(WHITE, a));
            text(B(), "Locker", lx + 16 - tw / 2f + 7, fy - 14, ON_ACC, a);
        }
    }

    // A category tab is a jump into the root of that category, not a nested back stack.
    private void showTab(int t) {
        // Picking a tab always clears the search, even when it then returns early.
        search.setLength(0);
        // Selecting the already active category closes any drilldown into one of its modules, but should not fake a lateral page transition.
        if (page().kind() != Kind.MODULE && t == tab) return;
        fromPage = page();
        // The direction follows tab order, so moving to a tab further right slides forward.
        transDir = t >= tab ? 1 : -1;
        tab = t;
        // Tab 0 leaves only HOME on the stack; tab i leaves HOME and a CATEGORY page for CATS[i -
        // 1].
        stack.subList(1, stack.size()).clear();
        if (t > 0) stack.add(new Page(Kind.CATEGORY, CATS[t - 1], null));
        trans = 0;
        dropdown = null;
        scroll.put(page(), 0f);
    }

    // ----- the centered menu's grid: grouped by category (All), focused when one is chosen -----
    private float renderGrid(Page p, float x, float pw, float y, float top, float height, float a) {
        // y arrives already shifted by the scroll offset, so the returned height is independent of
        // scroll.
        float y0 = y;
        float gx = x + 22, gw = pw - 44;
        // 4 columns from 700 units up: an 800-wide menu gives gw 756 and cards (756 - 36) / 4 =
        // 180 wide.
        int cols = gw >= 700 ? 4 : 3;
        float gap = 12, cw = (gw - gap * (cols - 1)) / cols, ch = 92;

        // "All" reads as a catalogue, one titled group per category
        List<String> titles = new ArrayList<>();
        List<List<LegacyModule>> groups = new ArrayList<>();
        if (search.length() > 0) {
            titles.add("Results");
            groups.add(found());
        } else if (p.kind() == Kind.CATEGORY) {
            titles.add(null);
            groups.add(modules(p.cat())); // a focused category: no heading
        } else {
            for (Cat c : CATS) {
                List<LegacyModule> l = modules(c);
                if (!l.isEmpty()) {
                    titles.add(c.name());
                    groups.add(l);
                }
            }
        }

        for (int g = 0; g < groups.size(); g++) {
            if (titles.get(g) != null) {
                text(B(), titles.get(g), gx + 2, y + 6, WHITE, a);
                String n = String.valueOf(groups.get(g).size());
                text(Mo(), n, gx + 10 + B().width(titles.get(g)), y + 6.5f, 0x4DFFFFFF, a);
                y += 20;
            }
            List<LegacyModule> list = groups.get(g);
            for (int i = 0; i < list.size(); i++) {
                float cx = gx + (i % cols) * (cw + gap);
                float cy = y + (i / cols) * (ch + gap);
                // Cards outside the viewport are skipped, but the group height below still counts
                // every row.
                if (cy + ch <= top || cy >= top + height) continue;
                card(list.get(i), cx, cy, cw, ch, top, height, a);
            }
            // Rows are rounded up: 9 modules in 4 columns take 3 rows, so 3 * 104 + 10 = 322
            // units.
            y += ((list.size() + cols - 1) / cols) * (ch + gap) + 10;
        }
        // Only in search mode does groups hold a single results group, which is when index 0 is
        // read.
        if (search.length() > 0 && groups.get(0).isEmpty()) {
            text(R(), "Nothing found", gx + 2, y + 6, TEXT_3, a);
            y += 20;
        }
        return y - y0;
    }

    private void card(LegacyModule m, float x, float y, float w, float h, float top, float height,
                      float a) {
        boolean on = m.enabled();
        boolean hover = inside(x, y, w, h) && mv >= top && mv < top + height;
        // Hover animates the card fill; on and off cards use different pairs of shades.
        float ht = animTo("card:" + m.id, hover ? 1f : 0f, 12f);

        Gfx.round(x, y, w, h, 18, Gfx.alpha(Gfx.lerp(on ? 0x1FFFFFFF : 0x12FFFFFF, on ? 0x2BFFFFFF : 0x1FFFFFFF, ht), a));
        Gfx.stroke(x, y, w, h, 18, 1f / Gfx.dev, Gfx.alpha(on ? 0x33FFFFFF : 0x17FFFFFF, a));

        // lit plate when on, dark plate when off — the state reads at a glance
        Gfx.round(x + 14, y + 14, 32, 32, 11, Gfx.alpha(on ? WHITE : 0x1FFFFFFF, a));
        Icons.module(m.id, x + 22, y + 22, 16, Gfx.alpha(on ? ON_ACC : WHITE, a));
        toggle("card:t:" + m.id, x + w - 14 - 26, y + 22, on, a, false);

        text(B(), B().fit(m.name, w - 28), x + 14, y + 60, WHITE, a);
        text(S(), S().fit(m.description, w - 28), x + 14, y + 75, TEXT_3, a);

        // The card is split into two hits: the left part opens the module page, and the 48-unit
        // strip on the right flips the switch.
        hit(top, height, x, y, w - 48, h, () -> go(new Page(Kind.MODULE, catOf(m), m)));
        hit(top, height, x + w - 48, y, 48, h, () -> m.setEnabled(!m.enabled()));
    }

    // =====================================================================
    //  the collapsed tuck-handle (the arrow on the screen edge)
    // =====================================================================
    private void renderHandle() {
        // The handle shows only while the panel is closed, the screen isn't closing and the
        // centered menu is less than half up.
        float t = animTo("handle", (!open && closing == false && expandAnim < 0.5f) ? 1f : 0f, 10f);
        if (t <= 0.01f) return;
        float w = 26, h = 64;
        // It slides in from the right edge with the eased value; it is drawn 14 units wider than
        // its hit, so its right-hand corners sit off screen.
        float x = W() - w * ease(t) + 1, y = (H() - h) / 2f;
        boolean hover = inside(x, y, w, h);
        Gfx.round(x, y, w + 14, h, 12, Gfx.alpha(hover ? 0xE8262629 : GLASS, t));
        Gfx.stroke(x, y, w + 14, h, 12, 1f / Gfx.dev, Gfx.alpha(0x24FFFFFF, t));
        logo(x + 5, y + 8, 16, t);
        Icons.nav("d_chev_l", x + 6, y + h - 22, 14, Gfx.alpha(TEXT_2, t));
        hits.add(new Hit(x, y, w, h, () -> open = true));
    }

    // ghost chip following the cursor while you drag a palette module onto the HUD
    private void renderGhost() {
        // The chip trails the pointer by 6 units and registers no hits.
        float w = R().width(dragOut.name) + 34;
        Gfx.round(mu + 6, mv + 6, w, 22, 11, 0xE6202024);
        Gfx.stroke(mu + 6, mv + 6, w, 22, 11, 1f / Gfx.dev, 0x40FFFFFF);
        Icons.module(dragOut.id, mu + 12, mv + 10, 14, WHITE);
        text(R(), dragOut.name, mu + 30, mv + 17, WHITE, 1f);
    }

    // =====================================================================
    //  input
    // =====================================================================
    protected void m_23755539(int mouseX, int mouseY, int button) {
        // Only button 0 is handled.
        if (button != 0) return;

        // find the frontmost hit (the dropdown renders later, so it sits on top)
        Hit target = null;
        int index = -1;
        for (int i = hits.size() - 1; i >= 0; i--)
            if (hits.get(i).contains(mu, mv)) {
                target = hits.get(i);
                index = i;
                break;
            }

        // An open dropdown is a popover: an option click picks it, and any click NOT on its options closes it.
        // A click on a control behind it still acts after closing it; a click on nothing only closes it,
        // so a click outside the menu never selects the HUD widget behind it.
        openAtPress = dropdown;
        if (dropdown != null && (target == null || ddStart < 0 || index < ddStart)) {
            dropdown = null;
            if (target == null) return;
        }

        if (target != null) {
            // A grip press starts a drag out onto the HUD; the release handler decides where it
            // lands.
            if (target.grip != null) {
                dragOut = target.grip;
                return;
            }                                           // palette → HUD
            if (target.slide != null) {
                sliding = target;
                // The value jumps to the pressed point at once, before any drag.
                target.slide.accept((mu - target.trackX) / target.trackW);
                return;
            }       // start dragging a slider
            // Any other control drops text focus; a text field's own click toggles it first.
            Setting.Text typing = editing;
            if (target.click != null) target.click.run();
            if (editing == typing) editing = null;
        } else {
            // A press that hits no menu control ends text editing and key capture before going to
            // the HUD.
            editing = null;
            listening = null;
            // the live HUD: a widget under the cursor is grabbed (click or drag decides which),
            // empty space clears the selection
            if (!hudPress(mouseX, mouseY)) selected = null;
        }
    }

    protected void m_52921597(int mouseX, int mouseY, int button, long duration) {
        if (sliding != null) {
            // Converts the current mouseX to guide units the same way the frame converts the
            // pointer, so dragging works between frames; only x matters for a track.
            sliding.slide.accept((mouseX * new C_43718703(f_78495264).m_51467571() / unitPx - sliding.trackX)
                    / sliding.trackW);
            return;
        }
        hudDrag(mouseX, mouseY);
    }

    protected void m_47537840(int mouseX, int mouseY, int button) {
        // Only button 0 drags, so only its release ends a drag.
        if (button != 0) return;
        // A finished slider drag is saved once, on release.
        if (sliding != null) {
            sliding = null;
            Modules.saveSoon();
        }

        // dragging a palette module out and dropping it onto the live HUD makes it appear there
        if (dragOut != null) {
            LegacyModule m = dragOut;
            dragOut = null;
            float[] p = panelRect();
            // The drop counts as over the drawer when the panel is open and the pointer is right
            // of its left edge.
            boolean overDrawer = open && mu >= p[0];
            if (!overDrawer) {
                // Clamped to 0..0.95 so a module dropped at the far edge stays mostly on screen.
                m.hx = Math.max(0, Math.min(0.95f, (float) mouseX / f_05230747));
                m.hy = Math.max(0, Math.min(0.95f, (float) mouseY / f_07021018));
                // Dropping a switched-off module also switches it on, so it appears where it was
                // dropped.
                if (!m.enabled()) m.setEnabled(true);
                selected = m;
                Modules.saveSoon();
            }
        }
        // Runs even after a slider or palette drop; with nothing being moved it returns at once.
        hudRelease(); // finish any HUD move or click
    }

    @Override
    public void m_29921564() {
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0) {
            // over the panel / full menu it scrolls the content; over the live screen it SCALES
            // the selected HUD widget
            boolean overMenu = expanded ? inside(fullRect()[0], fullRect()[1], fullRect()[2], fullRect()[3])
                    : (open && mu >= panelRect()[0]);
            if (overMenu) {
                Page p = page();
                // Each event scrolls 30 units, whatever the wheel delta's size, clamped to the
                // last measured max.
                float s = scroll.getOrDefault(p, 0f) + (wheel > 0 ? -30 : 30);
                scroll.put(p, Math.max(0, Math.min(s, scrollMax.getOrDefault(p, 0f))));
            } else if (selected != null) {
                // Scales by 0.05 per notch, rounded to 0.05 and clamped to 0.5..3, so 1.0 goes to
                // 1.05 and 3.0 stays at 3.0.
                selected.scale = Math.max(0.5f, Math.min(3.0f,
                        Math.round((selected.scale + (wheel > 0 ? 0.05f : -0.05f)) * 20f) / 20f));
                Modules.saveSoon();
            }
        }
        // The superclass handler still runs afterwards, whether or not the wheel moved.
        super.m_29921564();
    }

    @Override
    protected void m_29116903(char chr, int key) {
        // rebinding a key watches the next press instead of typing it
        if (listening != null) {
            // Esc keeps the existing bind, Backspace/Delete clear it, any other key binds.
            listening.value = (key == Keyboard.KEY_ESCAPE) ? listening.value
                    : (key == Keyboard.KEY_BACK || key == Keyboard.KEY_DELETE) ? 0 : key;
            listening = null;
            Modules.saveSoon();
            return;
        }

        // typing into a text setting
        if (editing != null) {
            // Escape and Return both end editing and keep the text as typed.
            if (key == Keyboard.KEY_ESCAPE || key == Keyboard.KEY_RETURN) {
                editing = null;
            } else if (key == Keyboard.KEY_BACK) {
                if (!editing.value.isEmpty())
                    editing.value = editing.value.substring(0, editing.value.length() - 1);
            } else if (m_74343108() && key == Keyboard.KEY_V) { // ctrl+v
                // Pasted text has CR and LF stripped and is then cut to the field's max length.
                editing.value = (editing.value + m_38845775()).replaceAll("[\\r\\n]", "");
                if (editing.value.length() > editing.max)
                    editing.value = editing.value.substring(0, editing.max);
            } else if (chr >= 32 && chr != 127 && editing.value.length() < editing.max) {
                editing.value += chr;
            }
            // Every keystroke in a field schedules a save.
            Modules.saveSoon();
            return;
        }

        if (key == Keyboard.KEY_ESCAPE) {
            // Escape closes an open dropdown first, and only a second press closes the screen.
            if (dropdown != null) {
                dropdown = null;
                return;
            } // esc closes a dropdown first
            close();
            return;
        }
        // Right Shift also closes the screen.
        if (key == Keyboard.KEY_RSHIFT) {
            close();
            return;
        }

        // Backspace edits the search query, or steps back a page in the drawer.
        if (key == Keyboard.KEY_BACK) {
            // With an empty query, Backspace steps back one page, but only in the panel, not the
            // centered menu.
            if (search.length() > 0) search.setLength(search.length() - 1);
            else if (stack.size() > 1 && !expanded) back();
            return;
        }

        // Arrow keys nudge the selected HUD widget by one pixel.
        if (selected != null && !(expandAnim >= 0.5f)
                && (key == Keyboard.KEY_LEFT || key == Keyboard.KEY_RIGHT
                || key == Keyboard.KEY_UP || key == Keyboard.KEY_DOWN)) {
            int dx = key == Keyboard.KEY_LEFT ? -1 : key == Keyboard.KEY_RIGHT ? 1 : 0;
            int dy = key == Keyboard.KEY_UP ? -1 : key == Keyboard.KEY_DOWN ? 1 : 0;
            // One HUD unit per press, converted to a fraction of the screen and clamped to 0..1.
            selected.hx = Math.max(0, Math.min(1, selected.hx + (float) dx / f_05230747));
            selected.hy = Math.max(0, Math.min(1, selected.hy + (float) dy / f_07021018));
            Modules.saveSoon();
            return;
        }

        // printable keys start (or extend) a search
        if (chr >= 32 && chr != 127 && search.length() < 40 && (open || expanded)) {
            // Search opens the root result view.
            if (search.length() == 0 && page().kind() != Kind.HOME && !(expanded && page().kind() != Kind.MODULE))
                home();
            search.append(chr);
            // In the centered menu the results start at the top.
            if (expanded) scroll.put(page(), 0f);
        }
    }

    // =====================================================================
    //  close + lifecycle
    // =====================================================================
    private void close() {
        // Later calls do nothing; the first one saves immediately and leaves at once if the panel
        // is already hidden, without waiting for the next frame.
        if (!closing) {
            closing = true;
            dropdown = null;
            Modules.saveNow();
            if (openAnim <= 0.01f) f_78495264.m_52715402(null);
        }
    }

    /**
     * Drives the menu from outside by name ("full", "panel", "home", "category", "module", "search", "select").
     * It sets state instantly and skips the page transition.
     **/
    public void tour(String what, String arg) {
        // Unknown names are ignored, and every branch ends with the transition set to finished.
        switch (what) {
            case "full" -> setExpanded(true);
            case "panel" -> setExpanded(false);
            case "home" -> home();
            case "category" -> {
                home();
                for (Cat c : CATS)
                    if (c.name().equals(arg)) go(new Page(Kind.CATEGORY, c, null));
            }
            case "module" -> {
                LegacyModule m = Modules.find(arg);
                if (m != null) {
                    home();
                    // Builds HOME, CATEGORY, MODULE so the module page's back button names its
                    // category, as with manual navigation.
                    go(new Page(Kind.CATEGORY, catOf(m), null));
                    go(new Page(Kind.MODULE, catOf(m), m));
                }
            }
            case "search" -> {
                search.setLength(0);
                search.append(arg);
                // A non-empty search on a module page returns to home so the results show.
                if (!arg.isEmpty() && page().kind() == Kind.MODULE) home();
            }
            case "select" -> selected = Modules.find(arg);
            default -> {
            }
        }
        // Setting trans to 1 after the switch means the new page draws in place with no slide.
        trans = 1; // never fly in from mid-transition
    }

    public void m_47002234() {
        Modules.saveNow(); // flush any pending save
    }
}
