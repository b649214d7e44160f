/*
 * Draws the custom crosshair and then the enabled modules' HUD elements once the in-game GUI
 * render method finishes.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_97866173;
import net.bravovan.legacy.feature.Modules;
import net.bravovan.legacy.feature.PvpModules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// HUD overlay: the custom crosshair and the enabled modules' HUD elements.
@Mixin(C_97866173.class)
public abstract class GameGuiHudMixin {
    @Inject(method = "m_94668477", at = @At("TAIL"))
    private void velo$hud(float partialTicks, CallbackInfo ci) {
        // The crosshair is drawn before the modules, and both receive the same client instance
        // from Minecraft.m_20213497().
        PvpModules.CustomCrosshair.draw(Minecraft.m_20213497());
        Modules.renderHud(Minecraft.m_20213497());
    }
}
