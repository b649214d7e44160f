/*
 * Adjusts the in-game GUI for PvP modules. The crosshair hook turns vanilla's true into false when
 * the custom crosshair replaces it. The scoreboard hooks either cancel the sidebar, or push the
 * module's transform at HEAD and pop it at TAIL, with velo$scorePushed pairing the two. A
 * condition wrapper skips one text draw when numbers are hidden.
 */
package net.bravovan.legacy.mixin;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.minecraft.unmapped.C_23014920;
import net.minecraft.unmapped.C_30593188;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_43718703;
import net.minecraft.unmapped.C_97866173;
import net.bravovan.legacy.feature.MoreModules;
import net.bravovan.legacy.feature.PvpModules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// In-game GUI: the custom crosshair replacing vanilla's, and the scoreboard module's overrides.
@Mixin(C_97866173.class)
public abstract class GameGuiPvpMixin {
    /* Suppresses vanilla's crosshair while the custom one replaces it. */
    @Inject(method = "m_54933694", at = @At("RETURN"), cancellable = true)
    private void velo$crosshair(CallbackInfoReturnable<Boolean> cir) {
        // Only a true result is changed; a vanilla false stays false whatever the module says.
        if (cir.getReturnValueZ() && PvpModules.CustomCrosshair.replaces()) {
            cir.setReturnValue(false);
        }
    }

    /* Sidebar: hidden entirely, or drawn inside the module's pushed transform. */
    @Inject(method = "m_68540463", at = @At("HEAD"), cancellable = true)
    private void velo$scoreHead(C_30593188 scoreEntity, C_43718703 sidebar, CallbackInfo ci) {
        // Cancelling at HEAD also skips the TAIL hook, so there is nothing to pop.
        if (MoreModules.Scoreboard.hidden()) {
            ci.cancel();
            return;
        }
        // push receives two values from the sidebar and returns whether it pushed. That flag is
        // the only thing telling TAIL to pop, which keeps pushes and pops balanced.
        velo$scorePushed = MoreModules.Scoreboard.push(sidebar.m_39119333(), sidebar.m_16103615());
    }

    /**
     * Per-instance flag, set at HEAD and cleared at TAIL.
     */
    @Unique
    private boolean velo$scorePushed;

    /* Pops only what the HEAD injection pushed. */
    @Inject(method = "m_68540463", at = @At("TAIL"))
    private void velo$scoreTail(C_30593188 scoreEntity, C_43718703 sidebar, CallbackInfo ci) {
        if (velo$scorePushed) {
            velo$scorePushed = false;
            C_37925375.m_23590488();
        }
    }

    /**
     * ordinal = 1 targets the second call to this text-draw method in the sidebar render and
     * leaves the first untouched. Returning false skips that call.
     */
    @WrapWithCondition(method = "m_68540463", at = @At(value = "INVOKE", target = "Lnet/minecraft/unmapped/C_23014920;m_72964882(Ljava/lang/String;III)I", ordinal = 1))
    private boolean velo$scoreNumbers(C_23014920 fontRenderer, String s, int x, int y, int color) {
        return !MoreModules.Scoreboard.hideNumbers();
    }
}
