/*
 * Calls the game's frame, input, GUI and chat methods directly so each check sees one pass of the
 * hooks, covering the wheel under zoom, sprint FOV, crosshair, scoreboard, chat lines and pause
 * menu. The on helper applies named settings and enables a module; most tests switch theirs off
 * again.
 */
package net.bravovan.legacy.hooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_23014920;
import net.minecraft.unmapped.C_30593188;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_51094326;
import net.minecraft.unmapped.C_55401126;
import net.minecraft.unmapped.C_69136080;
import net.minecraft.unmapped.C_85125467;
import net.minecraft.unmapped.C_96603444;
import net.bravovan.legacy.TestGame;
import net.bravovan.legacy.feature.LegacyModule;
import net.bravovan.legacy.feature.Modules;
import net.bravovan.legacy.feature.Setting;
import net.bravovan.legacy.menu.DrawerScreen;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/** The hooks into input, the FOV, the in-game GUI, the chat box and the pause menu. */
class HudMixinsTest {

    /** Switches a module on with settings given as name, value pairs; returns it. */
    static LegacyModule on(String id, Object... settings) {
        LegacyModule m = Modules.find(id);
        // Settings come in name, value pairs; every setting with a matching name takes the value,
        // an unknown name is skipped silently, and an odd count fails only when its last name
        // matches.
        for (int i = 0; i < settings.length; i += 2) {
            for (Setting s : m.settings) {
                if (!s.name.equals(settings[i])) continue;
                Object v = settings[i + 1];
                // The value must match the setting's kind or the cast throws; any kind besides
                // toggle, slider and choice is treated as text.
                if (s instanceof Setting.Toggle t) t.value = (Boolean) v;
                else if (s instanceof Setting.Slider sl) sl.set(((Number) v).doubleValue());
                else if (s instanceof Setting.Choice c) c.set((String) v);
                else ((Setting.Text) s).value = (String) v;
            }
        }
        m.setEnabled(true);
        return m;
    }

    @Test
    void wheelZoomsWhileZoomIsHeldAndOtherwiseMovesTheHotbar() throws Exception {
        Minecraft mc = TestGame.world();
        on("zoom");
        int slot = mc.f_28396371.f_29439708.f_13682807;
        Keyboard.set(Keyboard.KEY_C, true);
        // A frame with the key held lets zoom read it before the wheel is turned.
        mc.frame(1F);
        Mouse.wheel(-120);
        mc.m_67975642();
        // While zoomed the wheel is taken by the zoom, so the hotbar slot does not move.
        assertEquals(slot, mc.f_28396371.f_29439708.f_13682807);
        Keyboard.set(Keyboard.KEY_C, false);
        mc.frame(1F);
        Mouse.wheel(-120);
        mc.m_67975642();
        // Released, a -120 notch moves the hotbar one slot on, wrapping from 8 to 0.
        assertEquals((slot + 1) % 9, mc.f_28396371.f_29439708.f_13682807);
    }

    @Test
    void fovModuleScalesTheMovementModifier() throws Exception {
        Minecraft mc = TestGame.world();
        LegacyModule fov = on("fov", "Movement FOV (sprint/speed/bow)", 50);
        mc.f_28396371.sprinting = true;
        mc.frame(1F);
        // At 50 the sprinting FOV comes out 1.075 times the FOV option, within 1e-3.
        assertEquals(mc.f_58088711.f_24379561 * 1.075F, mc.f_19113424.fov, 1e-3);
        mc.f_28396371.sprinting = false;
        fov.setEnabled(false);
    }

    @Test
    void guiDrawsTheHudModulesAndReplacesTheCrosshair() throws Exception {
        Minecraft mc = TestGame.world();
        on("hud-style", "Font", "Minecraft");
        int crosshairs = mc.f_28235293.crosshairs, vertices = C_96603444.drawn;
        mc.f_28235293.m_94668477(1F);
        // The first render, with no crosshair module, gives the vanilla vertex count and one
        // crosshair.
        int vanilla = C_96603444.drawn - vertices;
        assertEquals(crosshairs + 1, mc.f_28235293.crosshairs);
        assertTrue(mc.f_21497584.drawn.contains(Minecraft.m_10005242() + " FPS"));
        LegacyModule crosshair = on("custom-crosshair");
        vertices = C_96603444.drawn;
        mc.f_28235293.m_94668477(1F);
        // The counter is still one above the count from before both renders, so the second render
        // drew no vanilla crosshair, while the vertex count shows the custom one drew more.
        assertEquals(crosshairs + 1, mc.f_28235293.crosshairs);
        assertTrue(C_96603444.drawn - vertices > vanilla);
        crosshair.setEnabled(false);
    }

    @Test
    void scoreboardIsHiddenOrScaledInsideBalancedPushPopWithoutRedNumbers() throws Exception {
        Minecraft mc = TestGame.world();
        C_23014920 fr = mc.f_21497584;
        mc.f_26407825.sidebar = new C_30593188("Bed Wars");
        mc.f_26407825.sidebar.scores.put("Alice", 7);
        LegacyModule board = on("scoreboard-hud", "Scale", 0.5);
        // Depth is read before and after the render to prove every push inside the scoreboard hook
        // has its pop.
        int depth = C_37925375.depth;
        mc.f_28235293.m_94668477(1F);
        assertEquals(depth, C_37925375.depth);
        // The third element of the position record is the scale, here the 0.5 set above.
        assertEquals(0.5F, fr.at.get(fr.drawn.lastIndexOf("Alice"))[2]);
        assertTrue(fr.drawn.contains("Bed Wars"));
        assertFalse(fr.drawn.contains("\u00A7c7"));
        // Calling on again applies the hide toggle and enables the already-on module a second
        // time.
        on("scoreboard-hud", "Hide Scoreboard", true);
        fr.drawn.clear();
        mc.f_28235293.m_94668477(1F);
        assertFalse(fr.drawn.contains("Alice"));
        board.setEnabled(false);
        mc.f_26407825.sidebar = null;
    }

    @Test
    void chatLinesReachAutoGgAndTheChatModule() throws Exception {
        Minecraft mc = TestGame.world();
        C_51094326 chat = mc.f_28235293.m_20387035();
        // Delay 0 lets the reply go out within the next tick.
        LegacyModule gg = on("auto-gg", "Delay", 0);
        chat.m_01836522(new C_69136080("You won the game!"));
        TestGame.ticks(1);
        assertTrue(mc.f_28396371.sent.contains("gg"));
        gg.setEnabled(false);
        LegacyModule module = on("chat-tweaks", "Timestamps", "HH:mm", "Hide Messages With", "buy");
        int lines = chat.lines.size();
        chat.m_01836522(new C_69136080("hello"));
        chat.m_01836522(new C_69136080("hello"));
        chat.m_01836522(new C_69136080("BUY my stuff"));
        // Three messages add one line: the repeat merges into the first and "BUY my stuff" is
        // hidden, so the filter ignores case.
        assertEquals(lines + 1, chat.lines.size());
        String last = chat.lines.get(lines).m_30058393();
        assertTrue(last.startsWith("\u00A78[") && last.endsWith("hello \u00A77(2x)"), last);
        module.setEnabled(false);
    }

    @Test
    void pauseMenuGetsVeloMenuThatOpensTheDrawer() throws Exception {
        Minecraft mc = TestGame.world();
        mc.m_52715402(new C_55401126());
        // The Velo button is the last one added to the pause screen.
        C_85125467 velo = mc.f_70816363.f_78519977.get(mc.f_70816363.f_78519977.size() - 1);
        assertEquals("Velo Menu", velo.label);
        mc.f_70816363.click(velo.x + 1, velo.y + 1, 0);
        assertTrue(mc.f_70816363 instanceof DrawerScreen);
        mc.m_52715402(null);
    }
}
