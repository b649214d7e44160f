/*
 * Checks through rendered frames that Zoom divides the FOV and grows with the wheel, Free Look
 * turns only the camera, Hit Color tints the hurt flash, and the tour's flag opens the tab list.
 * Each test switches its module off again.
 */
package net.bravovan.legacy.hooks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_19880201;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_74425583;
import net.bravovan.legacy.TestGame;
import net.bravovan.legacy.dev.LegacyTour;
import net.bravovan.legacy.feature.LegacyModule;
import net.bravovan.legacy.feature.Modules;
import net.bravovan.legacy.feature.Setting;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/** The game-side hooks of Zoom, Free Look, Hit Color, block-hitting and the tour's player list. */
class HooksTest {

    @Test
    void zoomKeyDividesTheFovAndTheWheelZoomsFurther() throws Exception {
        Minecraft mc = TestGame.world();
        Modules.find("zoom").setEnabled(true);
        Keyboard.set(Keyboard.KEY_C, true);
        // The key is read in the HUD pass, after the frame's FOV, so the second frame is zoomed.
        TestGame.ticks(2);
        // With no settings changed, zoom divides the 70-degree FOV by 4.
        assertEquals(70F / 4, mc.f_19113424.fov, 1e-4);
        // One wheel notch of 120 raises the divisor from 4 to 5.
        Mouse.wheel(120);
        TestGame.ticks(1);
        assertEquals(70F / 5, mc.f_19113424.fov, 1e-4);
        Keyboard.set(Keyboard.KEY_C, false);
        Modules.find("zoom").setEnabled(false);
    }

    @Test
    void freeLookTurnsTheCameraAndLeavesThePlayer() throws Exception {
        Minecraft mc = TestGame.world();
        Modules.find("free-look").setEnabled(true);
        // Key 56 is held for a tick before the player's yaw is read.
        Keyboard.set(56, true);
        TestGame.ticks(1);
        float yaw = mc.f_28396371.f_80130373;
        Mouse.move(100, 0);
        TestGame.ticks(1);
        assertEquals(yaw, mc.f_28396371.f_80130373);
        // 100 units of mouse movement turn the camera 15 degrees, 0.15 a unit, while the player's
        // own yaw stays put.
        assertEquals(yaw + 15, mc.f_19113424.yaw, 1e-4);
        Keyboard.set(56, false);
        Modules.find("free-look").setEnabled(false);
    }

    @Test
    void hurtFlashTakesTheHitColor() throws Exception {
        Minecraft mc = TestGame.world();
        LegacyModule hitColor = Modules.find("hit-color");
        ((Setting.Slider) hitColor.settings.get(1)).value = 255;
        hitColor.setEnabled(true);
        float[] seen = new float[4];
        // A layer added to the living renderer copies C_37925375.color when it draws, so the test
        // sees the tint in force during the hurt flash.
        mc.m_64046137().livingRenderer.m_90184350(new C_19880201<C_74425583>() {
            @Override public boolean m_88635831() { return true; }
            @Override public void m_90564419(C_74425583 entity, float limbSwing, float limbAmount, float tickDelta, float age, float headYaw, float headPitch, float scale) {
                System.arraycopy(C_37925375.color, 0, seen, 0, 4);
            }
        });
        C_74425583 hurt = new C_74425583(mc.f_26407825);
        // Set to 10 so the entity is drawn mid-flash.
        hurt.f_51635995 = 10;
        mc.m_64046137().renderEntity(hurt, 1F);
        assertArrayEquals(new float[] {1F, 1F, 0F, 0.3F}, seen);
        hitColor.setEnabled(false);
    }

    @Test
    void blockHitSwingIsDrawnWhileUsingAnItemWithAttackHeld() throws Exception {
        Minecraft mc = TestGame.world();
        Modules.find("old-animations").setEnabled(true);
        mc.f_28396371.itemInUse = 20;
        Mouse.set(0, true);
        // The swing restarts at the first tick's end and is past its start by the third frame.
        TestGame.ticks(3);
        // A swing above 0 shows the hit animation started while the item was still in use.
        assertTrue(mc.itemRenderer.swing > 0);
        Mouse.set(0, false);
        mc.f_28396371.itemInUse = 0;
        Modules.find("old-animations").setEnabled(false);
    }

    @Test
    void tourTabShowsThePlayerList() throws Exception {
        Minecraft mc = TestGame.world();
        LegacyTour.forceTab = true;
        TestGame.ticks(1);
        assertTrue(mc.f_28235293.tabList);
        // forceTab is static, so it is cleared for the other tests.
        LegacyTour.forceTab = false;
    }
}
