/*
 * Tests client hooks in a running TestGame world. Each test switches a LegacyModule on through
 * HudMixinsTest.on, with optional setting name and value pairs, and switches it off at the end.
 * Results are read from counters the test game keeps: sounds played, GL11.vertices,
 * C_96603444.drawn, outline, box, particle and fire counts. Covered are a kill effect chosen per
 * account, hitbox and block outlines drawn in place of the default ones, time and weather changed
 * only on the client's own world, suppressed block particles, lowered or hidden fire, and armour
 * tinted by durability.
 */
package net.bravovan.legacy.hooks;

import static net.bravovan.legacy.hooks.HudMixinsTest.on;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_02954055;
import net.minecraft.unmapped.C_15815210;
import net.minecraft.unmapped.C_16190149;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_24654288;
import net.minecraft.unmapped.C_26934808;
import net.minecraft.unmapped.C_28786548;
import net.minecraft.unmapped.C_30281404;
import net.minecraft.unmapped.C_32594356;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_54810664;
import net.minecraft.unmapped.C_64041439;
import net.minecraft.unmapped.C_81592558;
import net.minecraft.unmapped.C_88708284;
import net.minecraft.unmapped.C_96603444;
import net.minecraft.unmapped.C_97448347;
import net.bravovan.legacy.TestGame;
import net.bravovan.legacy.VeloPaths;
import net.bravovan.legacy.feature.LegacyModule;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

/** The hooks into attacks, the world and entity renderers, the world's sky, particles, fire and armour. */
class WorldMixinsTest {

    /**
     * Builds a player named Rival with a fresh random UUID, so repeated calls never share an id.
     * It passes 0.5, 4, 2.5 to m_70517412 and adds the player to the client world with m_09670988.
     */
    private static C_54810664 player(Minecraft mc) {
        C_54810664 p = new C_54810664(mc.f_26407825, new GameProfile(UUID.randomUUID(), "Rival"));
        p.m_70517412(0.5, 4, 2.5);
        mc.f_26407825.m_09670988(p);
        return p;
    }

    @Test
    void deathOfAnAttackedPlayerPlaysTheChosenKillEffect() throws Exception {
        Minecraft mc = TestGame.world();
        // The kill effect is read per account, from a file under the signed-in user's config
        // folder, so it must be written before the kill.
        Path equip = VeloPaths.accountConfig(mc.m_69521290().m_27174212(), "cosmetics-killfx.json");
        Files.createDirectories(equip.getParent());
        Files.writeString(equip, "{\"effectId\":\"shatter\"}");
        C_54810664 victim = player(mc);
        TestGame.ticks(1);
        mc.f_17639899.m_41462154(mc.f_28396371, victim);
        victim.m_40441167(0F);
        // The vertex count is sampled just before the tick that follows the death, so any rise
        // comes from that tick.
        int vertices = GL11.vertices;
        TestGame.ticks(1);
        assertTrue(mc.f_26407825.sounds.contains("velo-client:killfx.shatter"));
        assertTrue(GL11.vertices > vertices);
    }

    @Test
    void hitboxVisualizerDrawsInsteadOfVanilla() throws Exception {
        Minecraft mc = TestGame.world();
        LegacyModule module = on("hitbox-visualizer");
        int boxes = mc.m_64046137().boxes, vertices = C_96603444.drawn;
        mc.m_64046137().renderEntity(player(mc), 1F);
        // The default box counter must not move, and the visualizer must account for exactly 18
        // drawn vertices.
        assertEquals(boxes, mc.m_64046137().boxes);
        assertEquals(18, C_96603444.drawn - vertices);
        // Switched off again so the module does not stay on for later tests.
        module.setEnabled(false);
    }

    @Test
    void blockOutlineReplacesVanillasOutline() throws Exception {
        Minecraft mc = TestGame.world();
        C_24654288 hit = new C_24654288(C_24654288.C_25850426.f_13890456, null, new C_32594356(0, 3, 0), null);
        LegacyModule module = on("block-outline");
        int outlines = mc.f_48619021.outlines, vertices = C_96603444.drawn;
        mc.f_48619021.m_89199588(mc.f_28396371, hit, 0, 1F);
        // The default outline counter stays put while the module's own outline adds 8 vertices.
        assertEquals(outlines, mc.f_48619021.outlines);
        assertEquals(8, C_96603444.drawn - vertices);
        module.setEnabled(false);
    }

    @Test
    void fixedTimeAndClearWeatherOnlyOnTheClientsWorld() throws Exception {
        Minecraft mc = TestGame.world();
        C_64041439 world = mc.f_26407825, other = new C_64041439();
        // Both worlds get rain 1, so a 0 on the client's world can only come from the module; the
        // other world also gets thunder.
        world.rain = other.rain = other.thunder = 1F;
        // Settings follow the module id as name, value pairs.
        LegacyModule module = on("time-weather-fog", "Time", "Midnight", "Weather", "Clear");
        // The client's world must match the value computed for 18000 and 0, while the other world
        // still matches 6000 and 0.5 and keeps rain and thunder at 1.
        assertEquals(world.f_00524883.m_49698348(18000, 0F), world.m_15038091(0.5F));
        assertEquals(0F, world.m_77661568(1F));
        assertEquals(other.f_00524883.m_49698348(6000, 0.5F), other.m_15038091(0.5F));
        assertEquals(1F, other.m_77661568(1F));
        assertEquals(1F, other.m_10970845(1F));
        module.setEnabled(false);
        // The client world's rain is put back to 0 for later tests.
        world.rain = 0F;
    }

    @Test
    void noBreakOrMiningParticles() throws Exception {
        C_16190149 particles = TestGame.world().effectRenderer;
        C_32594356 pos = new C_32594356(0, 3, 0);
        LegacyModule module = on("no-break-particles");
        particles.m_80935546(pos, new C_15815210(C_81592558.STONE));
        // While the module is on, m_80935546 and m_96196664 add no particles; after it is switched
        // off, the same m_96196664 call adds one.
        particles.m_96196664(pos, C_28786548.UP);
        assertEquals(0, particles.particles);
        module.setEnabled(false);
        particles.m_96196664(pos, C_28786548.UP);
        assertEquals(1, particles.particles);
    }

    @Test
    void fireIsLoweredOrHiddenWithFireResistance() throws Exception {
        Minecraft mc = TestGame.world();
        LegacyModule module = on("low-fire", "Lower By", 0.3);
        // A positive fire value makes the next tick's render draw fire.
        mc.f_28396371.fire = 100;
        int depth = C_37925375.depth;
        float y = C_37925375.matrix[1];
        TestGame.ticks(1);
        // Fire is drawn 0.3 below the y entry of the matrix. The depth counter ends where it
        // started, so every push during the draw is matched by a pop.
        assertEquals(y - 0.3F, mc.itemRenderer.fireY, 1e-6);
        assertEquals(depth, C_37925375.depth);
        int fires = mc.itemRenderer.fires;
        // After this C_30281404 with id 600 is applied, the fires counter must stay unchanged on
        // the next tick.
        mc.f_28396371.m_63240372(new C_30281404(C_26934808.f_74852733.id, 600, 0));
        TestGame.ticks(1);
        assertEquals(fires, mc.itemRenderer.fires);
        mc.f_28396371.fire = 0;
        module.setEnabled(false);
    }

    @Test
    void armourIsTintedByDurability() throws Exception {
        Minecraft mc = TestGame.world();
        C_54810664 rival = player(mc);
        C_88708284 helmet = new C_88708284(C_97448347.f_79843933);
        helmet.m_88755881(300);
        // The helmet goes into slot 3 of the rival's armour array after m_88755881(300) is applied
        // to it.
        rival.f_29439708.f_52412003[3] = helmet;
        LegacyModule module = on("opponent-armor", "Solid Color Look", true, "Tint Strength", 100);
        mc.m_64046137().renderEntity(rival, 1F);
        // The cast goes through Object because the layers list is not declared to hold C_02954055.
        C_02954055 armour = (C_02954055) (Object) mc.m_64046137().playerRenderer.layers.get(0);
        assertEquals(new C_22168528("textures/models/armor/leather_layer_1.png"), armour.texture);
        // With a solid look at full strength, the layer switches to the leather texture and
        // carries a full red tint with green and blue at 0x3B/255, at full alpha.
        assertArrayEquals(new float[] {1F, 0x3B / 255F, 0x3B / 255F, 1F}, armour.colour);
        module.setEnabled(false);
    }
}
