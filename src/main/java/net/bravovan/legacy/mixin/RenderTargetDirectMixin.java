/*
 * Two HEAD hooks on the render target check the same condition: m_16091954 must be true and
 * DirectRendering must skip this target. When both hold, binding goes to framebuffer 0, with an
 * optional viewport built from the target's two shadowed sizes, and the copy method is cancelled.
 * Otherwise vanilla runs unchanged.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.unmapped.C_06196994;
import net.minecraft.unmapped.C_16155876;
import net.minecraft.unmapped.C_37925375;
import net.bravovan.legacy.perf.DirectRendering;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Direct rendering: a render target that DirectRendering skips is the window itself,
// so binding it binds framebuffer 0 and copying from it does nothing.
@Mixin(C_06196994.class)
public abstract class RenderTargetDirectMixin {
    /**
     * Shadowed size fields, read only to set the viewport as (0, 0, f_18064323, f_76989541).
     */
    @Shadow
    public int f_18064323;
    @Shadow
    public int f_76989541;

    /* Binding a skipped target binds the window, with the viewport set if requested. */
    @Inject(method = "m_33031986", at = @At("HEAD"), cancellable = true)
    private void velo$bindWindow(boolean setViewport, CallbackInfo ci) {
        // A false m_16091954 or an unskipped target leaves vanilla's bind as it was.
        if (!C_16155876.m_16091954() || !DirectRendering.skips((C_06196994) (Object) this)) {
            return;
        }
        ci.cancel();
        // Binds 0 on the f_84571442 target rather than this target's own id.
        C_16155876.m_06725793(C_16155876.f_84571442, 0);
        if (setViewport) {
            C_37925375.m_22122865(0, 0, this.f_18064323, this.f_76989541);
        }
    }

    /* A skipped target has nothing to copy. */
    @Inject(method = "m_40623387(IIZ)V", at = @At("HEAD"), cancellable = true)
    private void velo$noCopy(int width, int height, boolean disableBlend, CallbackInfo ci) {
        if (C_16155876.m_16091954() && DirectRendering.skips((C_06196994) (Object) this)) {
            ci.cancel();
        }
    }
}
