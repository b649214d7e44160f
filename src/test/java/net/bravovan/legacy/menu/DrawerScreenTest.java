package net.bravovan.legacy.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.bravovan.legacy.Json;
import net.bravovan.legacy.TestGame;
import net.bravovan.legacy.VeloPaths;
import net.bravovan.legacy.feature.LegacyModule;
import net.bravovan.legacy.feature.Modules;
import net.bravovan.legacy.feature.Setting;
import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_43718703;
import net.minecraft.unmapped.C_85740840;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Drives the drawer through its own handlers: Right Shift opens it, a frame draws it with the pointer at
 * the stand-in's mouse position, and clicks go to the centre of the hit boxes that frame built (sizes in
 * guide units: category row 276x26, module row body 206, pin 22, switch 30, page header switch 36x28).
 * In the panel, hits 0-2 are the glass, collapse and expand; the page's hits follow.
 */
class DrawerScreenTest {
    private static final String ZOOM = "narrow your view"; // in zoom's description only
    private static Minecraft mc;
    private static DrawerScreen screen;

    @Test
    void rightShiftOpensAndEscOrRightShiftCloseAndSave() throws Exception {
        open();
        Modules.find("zoom").hx = 0.42f;
        key(Keyboard.KEY_ESCAPE);
        settle();
        assertNull(mc.f_70816363, "slid out, then closed");
        assertEquals(0.42f, saved("legacy-modules.json").getAsJsonObject("zoom").get("hx").getAsFloat());
        open();
        key(Keyboard.KEY_RSHIFT);
        settle();
        assertNull(mc.f_70816363);
    }

    @Test
    void browsesACategoryTogglesPinsAndOpensAModule() throws Exception {
        open();
        List<LegacyModule> pvp = Modules.all().stream().filter(m -> m.category.equals("PvP")).toList();
        click(sized(276, 26).get(1)); // home's category rows: HUD, PvP, ...
        settle();
        assertEquals(pvp.size(), sized(30, 26).size(), "one row switch per PvP module");
        LegacyModule first = pvp.get(0);
        boolean was = first.enabled(), pinned = MenuPrefs.isPinned(first.id);
        click(sized(30, 26).get(0));
        assertEquals(!was, first.enabled());
        click(sized(22, 26).get(0));
        assertEquals(!pinned, MenuPrefs.isPinned(first.id));
        assertEquals(!pinned, saved("legacy-menu.json").getAsJsonArray("pinned").contains(new JsonPrimitive(first.id)));

        click(sized(206, 26).get(0)); // the row body opens the module's page
        settle();
        click(sized(36, 28).get(0));
        assertEquals(was, first.enabled());
        click(page(0)); // back to the category
        settle();
        assertEquals(pvp.size(), sized(30, 26).size());
        key(Keyboard.KEY_BACK); // with no query, Backspace steps back home
        settle();
        assertEquals(MenuPrefs.pinned().size(), sized(30, 26).size(), "home: the pinned rows");
    }

    @Test
    void editsEachKindOfSetting() throws Exception {
        open();
        search("custom text"); // page: back, header, text well, 9 swatches, toggle, HUD style, reset
        Setting.Text text = (Setting.Text) setting("custom-text", "Text");
        Setting.Color color = (Setting.Color) setting("custom-text", "Color");
        text.value = "ab";
        click(page(2));
        key(Keyboard.KEY_BACK);
        type("c");
        C_85740840.m_80874759("d\r\ne");
        Keyboard.set(29, true); // Ctrl+V
        key(Keyboard.KEY_V);
        Keyboard.set(29, false);
        key(Keyboard.KEY_RETURN);
        assertEquals("acde", text.value);
        color.value = 0x80FFFFFF;
        click(page(4));
        assertEquals(0x80E5373E, color.value, "the second swatch, alpha kept");
        click(page(12));
        assertFalse(((Setting.Toggle) setting("custom-text", "Background")).value);

        open();
        search(ZOOM); // page: back, header, slider, two toggles, key
        Setting.Slider amount = (Setting.Slider) setting("zoom", "Zoom Amount");
        float[] track = page(2);
        click(track);
        assertEquals(6.0, amount.value, "pressed mid-track: halfway from 2 to 10");
        screen.click(mc.mouseX, mc.mouseY, 0);
        screen.release(mc.mouseX, mc.mouseY, 1);
        screen.drag(gui(track[0] + track[2]), mc.mouseY, 0);
        screen.release(gui(track[0] + track[2]), mc.mouseY, 0);
        assertEquals(10.0, amount.value, "a right release leaves the left drag going");

        open();
        search("hud style"); // page: back, header, font dropdown, background segments None/Glass/Solid, ...
        Setting.Choice font = (Setting.Choice) setting("hud-style", "Font");
        int before = hits().size();
        click(page(2));
        assertEquals(before + font.options.size(), hits().size(), "the dropdown's options on top");
        key(Keyboard.KEY_ESCAPE);
        assertEquals(before, hits().size(), "Esc closed only the dropdown");
        click(page(2));
        click(hits().get(hits().size() - 1));
        assertEquals(font.options.get(font.options.size() - 1), font.value);
        click(page(5));

        key(Keyboard.KEY_ESCAPE);
        JsonObject saved = saved("legacy-modules.json");
        assertEquals("acde", saved.getAsJsonObject("custom-text").get("Text").getAsString());
        assertEquals(10.0, saved.getAsJsonObject("zoom").get("Zoom Amount").getAsDouble());
        assertEquals("Solid", saved.getAsJsonObject("hud-style").get("Background").getAsString());
    }

    @Test
    void searchMatchesNameCategoryOrDescriptionIgnoringCase() throws Exception {
        open();
        search("cUsToM tExT");
        type("t"); // the query is kept: letters and Backspace edit it, on the module page too
        erase(12);
        assertEquals(1, sized(36, 28).size(), "still the module page");
        erase(1); // an empty query: Backspace steps back home
        settle();
        assertEquals(1, results("PLACEHOLDERS"), "custom text's description");
        assertEquals(0, results("no such module"));
        long advanced = Modules.all().stream().filter(m -> m.category.equals("Advanced")).count();
        assertTrue(results("advanced") >= advanced, "every Advanced module, by its category");

        search(ZOOM);
        erase(ZOOM.length());
        type("z"); // the first letter on another page starts a search at home
        settle();
        assertEquals(0, sized(36, 28).size());
        click(hits().get(3)); // the clear button
        assertEquals(MenuPrefs.pinned().size(), sized(206, 26).size(), "home again");
    }

    @Test
    void keyCaptureTakesTheNextKeyBeforeAnythingElse() throws Exception {
        open();
        search(ZOOM);
        erase(ZOOM.length());
        Setting.Key bind = (Setting.Key) setting("zoom", "Zoom Key");
        float[] cap = page(5);
        click(cap);
        screen.type('q', 16);
        assertEquals(16, bind.value);
        assertEquals(1, sized(36, 28).size(), "the letter was not a search");
        click(cap);
        key(Keyboard.KEY_ESCAPE);
        settle();
        assertEquals(16, bind.value, "Esc keeps the bind");
        assertSame(screen, mc.f_70816363, "and does not close the drawer");
        click(cap);
        key(Keyboard.KEY_DELETE);
        assertEquals(0, bind.value, "Delete unbinds");
        click(cap);
        click(page(0)); // leaving the page ends the capture
        screen.type('q', 16);
        assertEquals(0, bind.value);
    }

    @Test
    void fullViewIsSavedAndItsTabsAndCardsWork() throws Exception {
        open();
        click(sized(276, 26).get(1)); // PvP, in the drawer
        settle();
        click(hits().get(2)); // expand
        assertTrue(saved("legacy-menu.json").get("full").getAsBoolean());
        settle();
        click(hits().get(2)); // after the glass and shrink, the tabs: All, HUD, PvP
        settle();
        assertEquals(1, ((List<?>) field(screen, "stack")).size(), "All leaves the drawer's category");
        click(hits().get(4));
        settle();
        LegacyModule first = Modules.all().stream().filter(m -> m.category.equals("PvP")).findFirst().orElseThrow();
        boolean was = first.enabled();
        click(sized(48, 92).get(0)); // the first card's switch strip
        assertEquals(!was, first.enabled());
        click(hits().get(1)); // shrink
        assertFalse(saved("legacy-menu.json").get("full").getAsBoolean());
    }

    @Test
    void movesScalesAndResetsAHudWidget() throws Exception {
        TestGame.world();
        LegacyModule text = Modules.find("custom-text");
        for (LegacyModule m : Modules.all()) m.setEnabled(m == text || !m.hud); // alone on the HUD
        text.hx = 0.05f;
        text.hy = 0.6f;
        open();
        int[] r = rect(text);
        gesture(r[0] + 2, r[1] + 2, r[0] + 22, r[1] + 12);
        assertEquals((r[0] + 20) / (float) screen.f_05230747, text.hx, 1e-6);
        assertEquals((r[1] + 10) / (float) screen.f_07021018, text.hy, 1e-6);

        r = rect(text);
        gesture(r[0] + r[2] + 1, r[1] + r[3] + 1, r[0] + 2 * r[2], r[1] + r[3]); // from the corner grip
        assertEquals(2.0f, text.scale);
        Mouse.wheel(-120); // the wheel off the menu scales the selected widget
        TestGame.ticks(1);
        assertEquals(1.95f, text.scale);

        r = rect(text);
        gesture(r[0] + 2, r[1] + 2, r[0] + 2, r[1] + 2); // a plain click opens its page
        settle();
        click(hits().get(hits().size() - 1)); // "Reset position"
        assertEquals(0.25f, text.hx);
        assertEquals(1f, text.scale);
    }

    /** Right Shift in a world opens a new drawer (VeloLegacy's tick); frames then let it slide in. */
    private static void open() throws Exception {
        mc = TestGame.world();
        mc.m_52715402(null);
        Keyboard.set(Keyboard.KEY_RSHIFT, true);
        TestGame.ticks(1);
        Keyboard.set(Keyboard.KEY_RSHIFT, false);
        TestGame.ticks(1);
        screen = (DrawerScreen) mc.f_70816363;
        settle();
    }

    /** The drawer animates by the wall clock (at most 0.36 s a slide): frames over 0.4 s finish any. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            mc.frame(1F);
            Thread.sleep(80);
        }
        mc.frame(1F);
    }

    private static void type(String chars) { for (char c : chars.toCharArray()) screen.type(c, 0); }
    private static void key(int key) { screen.type((char) 0, key); }
    private static void erase(int n) { for (int i = 0; i < n; i++) key(Keyboard.KEY_BACK); }
    private static JsonObject saved(String file) { return Json.read(VeloPaths.root().resolve(file)); }

    private static Setting setting(String module, String name) {
        return Modules.find(module).settings.stream().filter(s -> s.name.equals(name)).findFirst().orElseThrow();
    }

    /** Types a query on home and opens the first result's page. */
    private static void search(String query) throws Exception {
        type(query);
        click(sized(206, 26).get(0));
        settle();
    }

    /** The number of rows a query finds; the clear button (the first page hit) then empties it. */
    private static int results(String query) throws Exception {
        type(query);
        int n = sized(30, 26).size();
        click(hits().get(3));
        return n;
    }

    /** Guide units to GUI units: the window is 540 guide units tall. */
    private static int gui(float guide) {
        return Math.round(guide * Math.max(1f, mc.f_74192110 / 540f) / new C_43718703(mc).m_51467571());
    }

    private static void click(float[] hit) {
        int x = gui(hit[0] + hit[2] / 2), y = gui(hit[1] + hit[3] / 2);
        gesture(x, y, x, y);
    }

    /** Press (after a frame with the pointer there), drag, release. */
    private static void gesture(int x, int y, int toX, int toY) {
        mc.mouseX = x;
        mc.mouseY = y;
        mc.frame(1F);
        screen.click(x, y, 0);
        screen.drag(toX, toY, 0);
        screen.release(toX, toY, 0);
    }

    private static float[] page(int i) throws Exception { return hits().get(3 + i); }

    private static List<float[]> sized(float w, float h) throws Exception {
        return hits().stream().filter(r -> Math.abs(r[2] - w) < 0.01f && Math.abs(r[3] - h) < 0.01f).toList();
    }

    /** The {x, y, w, h} of each hit box of a fresh frame. */
    private static List<float[]> hits() throws Exception {
        mc.frame(1F);
        List<float[]> out = new ArrayList<>();
        for (Object hit : (List<?>) field(screen, "hits")) {
            float[] r = new float[4];
            for (int i = 0; i < 4; i++) r[i] = (float) field(hit, "xywh".substring(i, i + 1));
            out.add(r);
        }
        return out;
    }

    /** A HUD widget's {x, y, w, h} in GUI units, as a fresh frame placed it. */
    private static int[] rect(LegacyModule m) throws Exception {
        mc.frame(1F);
        return ((Map<?, ?>) field(screen, "rects")).get(m) instanceof int[] r ? r : null;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
