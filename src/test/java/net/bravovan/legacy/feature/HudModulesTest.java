package net.bravovan.legacy.feature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.bravovan.legacy.TestGame;
import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_16155876;
import net.minecraft.unmapped.C_30281404;
import net.minecraft.unmapped.C_54810664;
import net.minecraft.unmapped.C_88708284;
import net.minecraft.unmapped.C_97147141;
import net.minecraft.unmapped.C_97448347;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Mouse;

/** The HUD modules, drawn by the in-game GUI's HUD pass on what the game holds. */
class HudModulesTest {
    static {
        System.setProperty("velo.hudCacheHz", "1"); // a cached HUD stays due-free for a second
    }

    private static Minecraft mc;

    /** A world with a player carrying armour, items and an effect, on a server, every HUD module on. */
    private static Minecraft game() throws Exception {
        if (mc != null) return mc;
        mc = TestGame.world();
        Minecraft.fps(60);
        HudKit.HudStyle.instance.font.set("Minecraft"); // text goes through the game's font renderer
        Minecraft.LocalPlayer p = mc.f_28396371;
        p.m_70517412(10.5, 4, -2.5);
        p.f_80130373 = 180;
        C_88708284 helmet = new C_88708284(C_97448347.f_79843933);
        helmet.m_88755881(263);
        p.f_29439708.f_52412003[3] = helmet;
        C_88708284[] inv = p.f_29439708.f_35249023;
        inv[0] = new C_88708284(C_97448347.f_77207181);
        inv[1] = new C_88708284(C_97448347.f_31382395, 1, 16421);
        inv[2] = new C_88708284(C_97448347.f_31382395, 1, 16421);
        inv[3] = new C_88708284(C_97448347.f_33874951, 37);
        p.m_63240372(new C_30281404(1, 2400, 1));
        mc.server = new Minecraft.ServerData();
        mc.server.f_01631523 = "mc.example.org";
        mc.m_55181026().players.put(p.m_90846921(), new C_97147141(p.m_37763343(), 42));
        for (LegacyModule m : Modules.all()) if (m.hud) m.setEnabled(true);
        TestGame.ticks(1);
        return mc;
    }

    private static List<String> frame() {
        mc.f_21497584.drawn.clear();
        mc.f_21497584.at.clear();
        TestGame.ticks(1);
        return mc.f_21497584.drawn;
    }

    @Test
    void widgetsShowTheGamesState() throws Exception {
        game();
        List<String> drawn = frame();
        // FPS, Keystrokes, Ping, Coordinates, helmet and sword durability, Held Item, Server, Module List,
        // Custom Text, Combo, Pot and Arrow Counters, Direction, Toggle Sprint; then Potions, Clock, Memory, CPS
        assertTrue(drawn.containsAll(List.of("60 FPS", "W", "A", "S", "D", "LMB", "RMB", "42 ms", "XYZ 10 4 -3  N",
                "100", "1561", "1", "mc.example.org", "Keystrokes", "60 FPS  42 ms", "0 \u00A77Combo", "2", "37",
                "N", "NE", "NW", "[Sprinting (Toggled)]")), drawn.toString());
        assertTrue(drawn.stream().anyMatch(s -> s.startsWith("potion.moveSpeed 2  \u00A77")));
        assertTrue(drawn.stream().anyMatch(s -> s.matches("\\d\\d:\\d\\d")));
        assertTrue(drawn.stream().anyMatch(s -> s.matches("\\d+% \u00A77\\d+ / \\d+ MB  \\d+ MB/s")));
        assertTrue(drawn.stream().anyMatch(s -> s.matches("\\d+ \\| \\d+ CPS")));
    }

    @Test
    void widgetsDrawAtTheirPlaceAndScaleKeptOnScreen() throws Exception {
        game();
        LegacyModule fps = Modules.find("fps-counter");
        fps.hx = 0.5f;
        fps.hy = 0.5f;
        fps.scale = 2;
        // 427 x 240 at GUI scale 3: the 36-wide text on its panel is 44 x 15, doubled.
        List<String> drawn = frame();
        assertArrayEquals(new float[] {214 + 8, 120 + 8, 2}, mc.f_21497584.at.get(drawn.indexOf("60 FPS")));
        assertEquals(88, fps.lastW);
        assertEquals(30, fps.lastH);
        fps.hx = 1;
        fps.hy = 1;
        drawn = frame();
        assertArrayEquals(new float[] {427 - 88 + 8, 240 - 30 + 8, 2}, mc.f_21497584.at.get(drawn.indexOf("60 FPS")));
        fps.resetPosition();
        // Keystrokes' box reaches the bottom of its space bar.
        assertEquals(78, Modules.find("keystrokes").lastH);
    }

    @Test
    void hudStyleFontAndBackgroundReachEveryWidget() throws Exception {
        game();
        HudKit.HudStyle style = HudKit.HudStyle.instance;
        style.font.set("Inter");
        style.background.set("None");
        List<String> drawn = frame();
        assertFalse(drawn.contains("60 FPS"));
        assertEquals(9, Modules.find("fps-counter").lastH);
        // Each named family is its own font file; a missing one falls back to SansSerif.
        assertEquals(34, Modules.find("fps-counter").lastW);
        style.font.set("Audiowide");
        frame();
        assertEquals(44, Modules.find("fps-counter").lastW);
        style.font.set("Minecraft");
        style.background.set("Glass");
        assertTrue(frame().contains("60 FPS"));
        assertEquals(15, Modules.find("fps-counter").lastH);
    }

    @Test
    void hudCacheRedrawsOnlyWhenDue() throws Exception {
        game();
        Minecraft.fps(300);
        Modules.saveSoon();
        assertTrue(frame().contains("300 FPS"));
        assertEquals(mc.m_17688331().id, C_16155876.boundFramebuffer);
        assertTrue(frame().isEmpty());
        Minecraft.fps(60);
    }

    @Test
    void clicksAndTheLookedAtPlayerFeedCpsReachTargetAndArmorRow() throws Exception {
        game();
        C_54810664 foe = new C_54810664(mc.f_26407825, new GameProfile(UUID.randomUUID(), "Foe"));
        foe.m_70517412(10.5, 4, -4.5);
        C_88708284 helmet = new C_88708284(C_97448347.f_79843933);
        helmet.m_88755881(263);
        foe.f_29439708.f_52412003[3] = helmet;
        mc.f_26407825.m_09670988(foe);
        ((PvpModules.TargetHud) Modules.find("target-hud")).lookedAt.value = true;
        OpponentArmor.instance.row.value = true;
        Mouse.set(0, true);
        List<String> drawn = frame();
        Mouse.set(0, false);
        // CPS, Reach, then Target HUD's card and Opponent Armor's row for the player under the crosshair
        assertTrue(drawn.containsAll(List.of("1 | 0 CPS", "2.10 blocks", "Foe", "10.0 \u2764", "2.0m  \u00A7eEven",
                "28")), drawn.toString());
        mc.f_26407825.entities.remove(foe);
    }

    @Test
    void speedFollowsThePlayersMotion() throws Exception {
        Minecraft.LocalPlayer p = game().f_28396371;
        // 0.2 blocks a tick is 4 blocks a second; the reading closes half the gap each tick.
        for (int i = 0; i < 8; i++) {
            p.f_78826675 += i < 4 ? 0.2 : -0.2;
            frame();
        }
        assertTrue(mc.f_21497584.drawn.contains("3.98 \u00A77m/s"), mc.f_21497584.drawn.toString());
    }
}
