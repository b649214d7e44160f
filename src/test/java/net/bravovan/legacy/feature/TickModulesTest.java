/*
 * Drives each tick-time module in the test world and checks what it writes into the options, key
 * bindings, chat, clipboard and draw counters, and what comes back when it is switched off. Toggle
 * Sprint and Dynamic FPS are already on in a fresh world, so tests that change them turn them
 * back.
 */
package net.bravovan.legacy.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.bravovan.legacy.TestGame;
import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_70106630;
import net.minecraft.unmapped.C_85740840;
import net.minecraft.unmapped.C_95231345;
import net.minecraft.unmapped.C_96603444;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

/** The modules that act each game tick or frame on the game's options, keys and player. */
class TickModulesTest {

    @Test
    void toggleSprintHoldsSprintAndToggleSneakLatches() throws Exception {
        Minecraft mc = TestGame.world();
        LegacyModule sprint = Modules.find("toggle-sprint"), sneak = Modules.find("toggle-sneak");
        TestGame.ticks(1);
        // No setEnabled precedes this, so toggle-sprint is already on in a fresh world; one tick
        // is enough to hold the sprint binding.
        assertTrue(mc.f_58088711.f_50204069.m_70603120());
        sprint.setEnabled(false);
        // Switching off releases the binding at once, without waiting for a tick.
        assertFalse(mc.f_58088711.f_50204069.m_70603120());
        sneak.setEnabled(true);
        // Each pass presses and releases the key once: the first press latches sneak on and the
        // second unlatches it.
        for (boolean latched : new boolean[] {true, false}) {
            Keyboard.set(42, true);
            TestGame.ticks(1);
            Keyboard.set(42, false);
            TestGame.ticks(1);
            assertEquals(latched, mc.f_58088711.f_89071996.m_70603120());
            assertEquals(latched ? 9 : 0, sneak.lastH); // the "[Sneaking (Toggled)]" label
        }
        sneak.setEnabled(false);
        sprint.setEnabled(true);
    }

    @Test
    void forcedOptionsComeBackWhenSwitchedOff() throws Exception {
        Minecraft mc = TestGame.world();
        Minecraft.Options o = mc.f_58088711;
        o.f_38408446 = 0.3f;
        o.f_02308280 = 0;
        o.f_24379561 = 85;
        List<LegacyModule> mods = List.of(Modules.find("full-bright"), Modules.find("particle-limiter"),
                Modules.find("hitbox-visualizer"), Modules.find("fov"));
        mods.forEach(m -> m.setEnabled(true));
        // Set after enabling, this 0.8 is not what comes back later: switching off restores the
        // 0.3 seen before the modules took over.
        o.f_38408446 = 0.8f; // changed elsewhere while forced
        TestGame.ticks(1);
        // Full Bright forces 100, the particle limiter 1, FOV 70 and the hitbox flag true,
        // overriding the 0.8 on the first tick.
        assertEquals(List.of(100f, 1, 70f, true),
                List.of(o.f_38408446, o.f_02308280, o.f_24379561, mc.m_64046137().m_06540705()));
        mods.forEach(m -> m.setEnabled(false));
        assertEquals(List.of(0.3f, 0, 85f, false),
                List.of(o.f_38408446, o.f_02308280, o.f_24379561, mc.m_64046137().m_06540705()));
    }

    @Test
    void dynamicFpsCapsTheFrameRateWithoutFocus() throws Exception {
        Minecraft mc = TestGame.world();
        LegacyModule dynamic = Modules.find("dynamic-fps");
        mc.f_92501186 = false;
        TestGame.ticks(1);
        // Losing focus drops the frame limit to 15; regaining it restores 120 on the next tick.
        assertEquals(15, mc.f_58088711.f_35709851);
        mc.f_92501186 = true;
        TestGame.ticks(1);
        assertEquals(120, mc.f_58088711.f_35709851);
        // switched off while capping
        mc.f_92501186 = false;
        TestGame.ticks(1);
        // Switching off mid-cap must restore 120 straight away, not leave the game stuck at 15.
        dynamic.setEnabled(false);
        assertEquals(120, mc.f_58088711.f_35709851);
        mc.f_92501186 = true;
        dynamic.setEnabled(true);
    }

    @Test
    void performanceBoostSavesFastVideoOptionsAndReloads() throws Exception {
        Minecraft mc = TestGame.world();
        Minecraft.Options o = mc.f_58088711;
        // Counts are taken first so exactly one options save and one renderer reload can be
        // checked.
        int saves = o.saves, reloads = mc.f_48619021.reloads;
        Modules.find("performance-boost").setEnabled(true);
        // fast graphics, no clouds, no shadows, VBOs, low smooth lighting; saved, then the renderers reloaded
        assertEquals(List.of(false, 0, false, true, 1),
                List.of(o.f_76039125, o.f_03019041, o.f_53941007, o.f_95039331, o.f_27112824));
        assertEquals(List.of(saves + 1, reloads + 1), List.of(o.saves, mc.f_48619021.reloads));
        Modules.find("performance-boost").setEnabled(false);
    }

    @Test
    void copyCoordinatesCopiesOncePerPress() throws Exception {
        Minecraft mc = TestGame.world();
        MoreModules.CopyCoordinates copy = (MoreModules.CopyCoordinates) Modules.find("copy-coordinates");
        // Key code 36 is used both for the binding and for the simulated press.
        copy.key.value = 36;
        copy.format.set("/tp");
        copy.setEnabled(true);
        mc.f_28396371.m_70517412(10.5, 4, -2.5);
        List<C_95231345> chat = mc.f_28235293.m_20387035().lines;
        int lines = chat.size();
        Keyboard.set(36, true);
        // The key stays held across two ticks, yet only one copy and one chat line appear.
        TestGame.ticks(2);
        Keyboard.set(36, false);
        // Position 10.5, 4, -2.5 is floored to whole blocks: 10, 4, -3.
        assertEquals("/tp 10 4 -3", C_85740840.m_38845775());
        assertEquals(lines + 1, chat.size());
        assertEquals("\u00A77[Velo] Copied \u00A7f/tp 10 4 -3", chat.get(lines).m_30058393());
        copy.setEnabled(false);
    }

    @Test
    void lowHealthWarningGlowsAndBeats() throws Exception {
        Minecraft mc = TestGame.world();
        PvpModules.LowHealthWarning warning = (PvpModules.LowHealthWarning) Modules.find("low-health-warning");
        warning.heartbeat.value = true;
        warning.setEnabled(true);
        TestGame.ticks(1);
        int before = C_96603444.drawn;
        TestGame.ticks(1);
        // Vertices drawn in one tick at full health are the baseline for the low-health frame.
        int healthy = C_96603444.drawn - before;
        List<C_70106630> sounds = mc.m_08508000().played;
        int played = sounds.size();
        // The value 2 puts the player under the warning's threshold, and 20 at the end brings them
        // back above it.
        mc.f_28396371.m_40441167(2);
        before = C_96603444.drawn;
        TestGame.ticks(1);
        assertEquals(healthy + 16, C_96603444.drawn - before); // four edge gradients
        assertEquals(played + 1, sounds.size());
        assertEquals(new C_22168528("note.bd"), sounds.get(played).sound());
        mc.f_28396371.m_40441167(20);
        warning.setEnabled(false);
    }
}
