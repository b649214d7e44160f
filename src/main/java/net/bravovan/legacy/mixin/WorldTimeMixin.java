/*
 * Three head hooks on C_64041439 replace return values only on the instance that is the client's
 * current world (f_26407825); any other world object runs its original code.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_64041439;
import net.bravovan.legacy.feature.MoreModules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Overrides the clock and weather for the client when {@link net.bravovan.legacy.feature.MoreModules.TimeWeather TimeWeather} is on. */
@Mixin(C_64041439.class)
public abstract class WorldTimeMixin {

    @Inject(method = "m_15038091(F)F", at = @At("HEAD"), cancellable = true)
    private void velo$time(float tickDelta, CallbackInfoReturnable<Float> cir) {
        // A negative time means no override; zero or more is passed to f_00524883.m_49698348 with
        // 0f in place of the frame's tickDelta.
        long t = MoreModules.TimeWeather.time();
        if (t >= 0 && this == (Object) Minecraft.m_20213497().f_26407825) {
            C_64041439 self = (C_64041439) (Object) this;
            cir.setReturnValue(self.f_00524883.m_49698348(t, 0f));
        }
    }

    @Inject(method = "m_77661568", at = @At("HEAD"), cancellable = true)
    private void velo$rain(float tickDelta, CallbackInfoReturnable<Float> cir) {
        // Rain and thunder (below) share this check: while clear() is true, both return 0 without
        // running the original method.
        if (MoreModules.TimeWeather.clear() && this == (Object) Minecraft.m_20213497().f_26407825) cir.setReturnValue(0f);
    }

    @Inject(method = "m_10970845", at = @At("HEAD"), cancellable = true)
    private void velo$thunder(float tickDelta, CallbackInfoReturnable<Float> cir) {
        if (MoreModules.TimeWeather.clear() && this == (Object) Minecraft.m_20213497().f_26407825) cir.setReturnValue(0f);
    }
}
