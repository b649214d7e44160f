/*
 * Hit colour: the hurt flash takes the module's colour and strength instead of vanilla's red while
 * the module is on.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_71252617;
import net.bravovan.legacy.feature.PvpFeatures;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Living renderer: the hurt flash colour.
@Mixin(C_71252617.class)
public abstract class HitColorMixin {
    @Inject(method = "hurtColor", at = @At("HEAD"), cancellable = true)
    private void velo$hitColor(CallbackInfo ci) {
        // color() is null while the module is off, which leaves vanilla's red.
        float[] c = PvpFeatures.HitColor.color();
        if (c != null) {
            C_37925375.m_64365553(c[0], c[1], c[2], c[3]);
            ci.cancel();
        }
    }
}
