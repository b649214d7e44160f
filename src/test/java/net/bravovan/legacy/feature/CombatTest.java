package net.bravovan.legacy.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.bravovan.legacy.TestGame;
import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_34399650;
import net.minecraft.unmapped.C_54810664;
import net.minecraft.unmapped.C_70106630;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Mouse;

/** Fight tracking: a swing is a hit once its target flinches; landed hits feed the combo and the hit sounds. */
class CombatTest {

    private static C_54810664 foe(Minecraft mc) {
        C_54810664 foe = new C_54810664(mc.f_26407825, new GameProfile(UUID.randomUUID(), "Foe"));
        mc.f_26407825.m_09670988(foe);
        Modules.find("hit-sounds").setEnabled(true);
        return foe;
    }

    private static C_22168528 lastSound(Minecraft mc) {
        List<C_70106630> played = mc.m_08508000().played;
        return played.isEmpty() ? null : played.get(played.size() - 1).sound();
    }

    /** Swings while the foe still flinches from an earlier hit, so the hit waits for a fresh flinch. */
    private static void swing(Minecraft mc, C_54810664 foe) {
        foe.f_51635995 = 5;
        mc.f_17639899.m_41462154(mc.f_28396371, foe);
        Modules.tick(mc);
    }

    @Test
    void aLandedSwingRaisesTheComboTargetsAndPlaysTheHitSound() throws Exception {
        Minecraft mc = TestGame.world();
        C_54810664 foe = foe(mc);
        int combo = Combat.combo;
        // The attack key on the foe under the crosshair; the server's flinch comes with the next tick.
        foe.m_70517412(0.5, 4, 2.8);
        TestGame.ticks(1);
        Mouse.set(0, true);
        TestGame.ticks(2);
        Mouse.set(0, false);
        assertEquals(combo + 1, Combat.combo);
        assertSame(foe, Combat.target(mc, 5000));
        assertEquals(new C_22168528("random.successful_hit"), lastSound(mc));
    }

    @Test
    void hitConfirmationRules() throws Exception {
        Minecraft mc = TestGame.world();
        C_54810664 foe = foe(mc);
        // a fresh flinch after the swing confirms it; falling makes it a crit
        swing(mc, foe);
        int combo = Combat.combo;
        foe.f_51635995 = 10;
        mc.f_28396371.f_80036488 = 1.5f;
        Modules.tick(mc);
        mc.f_28396371.f_80036488 = 0;
        assertEquals(combo + 1, Combat.combo);
        assertEquals(new C_22168528("note.pling"), lastSound(mc));
        // no flinch within 600 ms: the swing missed
        swing(mc, foe);
        Thread.sleep(650);
        foe.f_51635995 = 10;
        Modules.tick(mc);
        assertEquals(combo + 1, Combat.combo);
        // taking a hit drops the combo; a hit from another player makes them the target and is their first
        C_54810664 rival = foe(mc);
        mc.f_28396371.attacker = rival;
        mc.f_28396371.f_51635995 = 10;
        Modules.tick(mc);
        assertEquals(0, Combat.combo);
        assertEquals(rival.m_27036738(), Combat.targetId);
        assertEquals(1, Combat.hitsTaken);
        mc.f_28396371.f_51635995 = 0;
        // leaving the world forgets what was seen, so a flinch there cannot confirm a swing in the next
        swing(mc, foe);
        C_34399650 world = mc.f_26407825;
        mc.f_26407825 = null;
        Modules.tick(mc);
        mc.f_26407825 = world;
        foe.f_51635995 = 7;
        mc.f_17639899.m_41462154(mc.f_28396371, foe);
        Modules.tick(mc);
        assertEquals(0, Combat.combo);
    }
}
