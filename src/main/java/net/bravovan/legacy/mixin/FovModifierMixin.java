/*
 * Lets the FOV module, then Zoom, replace the value that vanilla's FOV modifier method returns,
 * after vanilla has computed it.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.unmapped.C_23527099;
import net.bravovan.legacy.feature.Modules;
import net.bravovan.legacy.feature.PvpModules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(C_23527099.class)
public abstract class FovModifierMixin {
    @Inject(method = "m_92598320", at = @At("RETURN"), cancellable = true)
    private void velo$fov(CallbackInfoReturnable<Float> cir) {
        /* The FOV module may adjust vanilla's FOV modifier; Zoom divides the result while held. */
        float v = cir.getReturnValueF();
        float m = Modules.zoomFov(PvpModules.Fov.modifier(v));
        // The return value is set only when the module changed it, so an unchanged value leaves
        // vanilla's result as it was.
        if (m != v) {
            cir.setReturnValue(m);
        }
    }
}
