/*
 * Two HEAD hooks on the particle manager, each with its own switch. noBreak cancels the effect for
 * a position and block state, and noMining cancels the one for a position and face. The two are
 * independent, so either can be on without the other.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.unmapped.C_15815210;
import net.minecraft.unmapped.C_16190149;
import net.minecraft.unmapped.C_28786548;
import net.minecraft.unmapped.C_32594356;
import net.bravovan.legacy.feature.MoreModules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// No Break Particles: cancels the block-break and block-mining particle effects.
@Mixin(C_16190149.class)
public abstract class ParticleManagerMixin {
    @Inject(method = "m_80935546(Lnet/minecraft/unmapped/C_32594356;Lnet/minecraft/unmapped/C_15815210;)V", at = @At("HEAD"), cancellable = true)
    private void velo$break(C_32594356 pos, C_15815210 state, CallbackInfo ci) {
        // When the switch is off, vanilla runs unchanged.
        if (MoreModules.NoBreakParticles.noBreak()) {
            ci.cancel();
        }
    }

    @Inject(method = "m_96196664(Lnet/minecraft/unmapped/C_32594356;Lnet/minecraft/unmapped/C_28786548;)V", at = @At("HEAD"), cancellable = true)
    private void velo$mining(C_32594356 pos, C_28786548 face, CallbackInfo ci) {
        if (MoreModules.NoBreakParticles.noMining()) {
            ci.cancel();
        }
    }
}
