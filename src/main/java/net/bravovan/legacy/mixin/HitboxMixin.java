/*
 * Replaces vanilla's hitbox drawing with the hitbox visualizer's own drawing while that module is
 * active.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.unmapped.C_32232284;
import net.minecraft.unmapped.C_42232651;
import net.bravovan.legacy.feature.MoreModules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(C_32232284.class)
public abstract class HitboxMixin {
    /* Replaces vanilla's hitbox drawing while the hitbox visualizer is active. */
    @Inject(method = "m_36082280", at = @At("HEAD"), cancellable = true)
    private void velo$hitbox(C_42232651 entity, double x, double y, double z, float yaw, float partialTicks, CallbackInfo ci) {
        // The hook cancels first and then draws, so vanilla's body never runs for this entity. The
        // visualizer gets the same position and partialTicks but not the yaw.
        if (MoreModules.HitboxVisualizer.active()) {
            ci.cancel();
            MoreModules.HitboxVisualizer.draw(entity, x, y, z, partialTicks);
        }
    }
}
