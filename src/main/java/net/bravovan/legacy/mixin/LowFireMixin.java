/*
 * Decides on each draw of the first-person fire overlay whether to cancel it, draw it unchanged,
 * or push a matrix, shift the overlay down and pop afterwards. The velo$pushed flag links HEAD and
 * TAIL, so a pop only ever follows a push.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_35412243;
import net.minecraft.unmapped.C_37925375;
import net.bravovan.legacy.feature.PvpModules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Low fire: lowers the first-person fire overlay by the module's offset, or hides it.
 * The shift is pushed at HEAD and popped at TAIL so it wraps the whole draw.
 */
@Mixin(C_35412243.class)
public abstract class LowFireMixin {
    /* Whether HEAD pushed a matrix that TAIL has to pop. */
    @Unique
    private boolean velo$pushed;

    @Inject(method = "m_71594834", at = @At("HEAD"), cancellable = true)
    private void velo$fireHead(float tickDelta, CallbackInfo ci) {
        /* < 0 hides the overlay, 0 leaves it alone, > 0 lowers it by that much. */
        float off = PvpModules.LowFire.offset(Minecraft.m_20213497());
        // A cancelled draw never reaches TAIL, so no flag is set and nothing is popped.
        if (off < 0.0F) {
            ci.cancel();
            return;
        }
        if (off > 0.0F) {
            C_37925375.m_55305366();
            // Translating by -off on y lowers the overlay; for example, an offset of 0.3
            // translates by (0, -0.3, 0).
            C_37925375.m_36201038(0.0F, -off, 0.0F);
            velo$pushed = true;
        }
    }

    @Inject(method = "m_71594834", at = @At("TAIL"))
    private void velo$fireTail(float tickDelta, CallbackInfo ci) {
        if (velo$pushed) {
            velo$pushed = false;
            // Clearing the flag keeps a later draw with offset 0 from popping a matrix it never
            // pushed.
            C_37925375.m_23590488();
        }
    }
}
