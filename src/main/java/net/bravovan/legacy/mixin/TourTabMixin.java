/*
 * Shows the player list while the tour's tab shot sets LegacyTour.forceTab, as if the key were held.
 */
package net.bravovan.legacy.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.unmapped.C_97866173;
import net.bravovan.legacy.dev.LegacyTour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// In-game GUI: the player list key.
@Mixin(C_97866173.class)
public abstract class TourTabMixin {
    @ModifyExpressionValue(method = "m_94668477", at = @At(value = "INVOKE", target = "Lnet/minecraft/unmapped/C_23708450;m_70603120()Z"))
    private boolean velo$forceTab(boolean down) {
        return down || LegacyTour.forceTab;
    }
}
