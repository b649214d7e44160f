/*
 * Free look: while it is active, mouse motion turns the free-look camera instead of the player,
 * and the camera is placed at the free-look yaw and pitch instead of the player's.
 */
package net.bravovan.legacy.mixin;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_42232651;
import net.bravovan.legacy.feature.PvpFeatures;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Camera renderer: the mouse turn and the camera angles.
@Mixin(Minecraft.EntityRenderer.class)
public abstract class FreelookMixin {
    @Shadow public float yaw, pitch;

    /* The player's turn runs only when free look is off; otherwise the motion goes to free look. */
    @WrapWithCondition(method = "turnPlayer", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Minecraft$LocalPlayer;turn(FF)V"))
    private boolean velo$turn(Minecraft.LocalPlayer player, float dx, float dy) {
        if (!PvpFeatures.Freelook.active) {
            return true;
        }
        PvpFeatures.Freelook.turn(dx, dy);
        return false;
    }

    @Inject(method = "orientCamera", at = @At("TAIL"))
    private void velo$camera(C_42232651 view, CallbackInfo ci) {
        if (PvpFeatures.Freelook.active) {
            yaw = PvpFeatures.Freelook.yaw;
            pitch = PvpFeatures.Freelook.pitch;
        }
    }
}
