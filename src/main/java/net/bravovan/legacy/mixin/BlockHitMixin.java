/*
 * Block-hitting: records the frame's partial tick, and draws the held item at the arm's swing while
 * an item is in use, where vanilla holds it still.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_35412243;
import net.bravovan.legacy.feature.PvpFeatures;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// First-person item: the swing while blocking.
@Mixin(C_35412243.class)
public abstract class BlockHitMixin {
    @Inject(method = "renderItem", at = @At("HEAD"))
    private void velo$tickDelta(float tickDelta, CallbackInfo ci) {
        PvpFeatures.OldAnimations.tickDelta = tickDelta;
    }

    /* ordinal = 0 is the in-use draw, whose swing vanilla fixes at 0. */
    @ModifyArg(method = "renderItem", at = @At(value = "INVOKE", target = "Lnet/minecraft/unmapped/C_35412243;transform(F)V", ordinal = 0))
    private float velo$blockHit(float swing) {
        return PvpFeatures.OldAnimations.blockHit()
                ? Minecraft.m_20213497().f_28396371.swingProgress(PvpFeatures.OldAnimations.tickDelta) : swing;
    }
}
