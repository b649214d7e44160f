/*
 * Calls LegacyKillFx.render with the camera entity and tickDelta once the world render method has
 * finished; the frustum is not passed on.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.unmapped.C_24384787;
import net.minecraft.unmapped.C_42232651;
import net.minecraft.unmapped.C_93187338;
import net.bravovan.legacy.cosmetics.LegacyKillFx;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// World render pass: kill effects are drawn at its end.
@Mixin(C_24384787.class)
public abstract class KillFxRenderMixin {
    @Inject(method = "m_75596854", at = @At("TAIL"))
    private void velo$killEffects(C_42232651 camera, C_93187338 frustum, float tickDelta, CallbackInfo ci) {
        LegacyKillFx.render(camera, tickDelta);
    }
}
