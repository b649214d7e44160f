/*
 * Attaches a LegacyCosmeticsLayer to every player renderer built through the (dispatcher, boolean)
 * constructor. It also declares two bridge methods that cast a general entity to C_74425583 and
 * forward to the superclass.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.unmapped.C_06682593;
import net.minecraft.unmapped.C_23527099;
import net.minecraft.unmapped.C_32232284;
import net.minecraft.unmapped.C_34859172;
import net.minecraft.unmapped.C_42232651;
import net.minecraft.unmapped.C_71252617;
import net.minecraft.unmapped.C_74425583;
import net.bravovan.legacy.cosmetics.LegacyCosmeticsLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Player renderer: the cosmetics layer is added once each renderer is constructed.
@Mixin(C_34859172.class)
public abstract class PlayerRendererMixin extends C_71252617<C_23527099> {
    /**
     * Exists so the class compiles against the superclass's constructor.
     */
    private PlayerRendererMixin(C_32232284 dispatcher, C_06682593 model, float shadowRadius) {
        super(dispatcher, model, shadowRadius);
    }

    @Inject(method = "<init>(Lnet/minecraft/unmapped/C_32232284;Z)V", at = @At("RETURN"))
    private void velo$cosmetics(C_32232284 dispatcher, boolean thinArms, CallbackInfo ci) {
        // Runs at RETURN, after the constructor's own setup, so the layer is added to a fully
        // built renderer. The cast through Object lets the mixin pass itself as the target type.
        m_90184350(new LegacyCosmeticsLayer((C_34859172) (Object) this));
    }

    /* Bridges from the general entity signatures to the living-entity ones of the superclass. */
    protected boolean m_03922611(C_42232651 entity) {
        // The cast assumes every entity passed here is a C_74425583; any other type fails with
        // ClassCastException.
        return super.m_00180693((C_74425583) entity);
    }

    public void m_98607533(C_42232651 entity, double x, double y, double z) {
        super.m_57999929((C_74425583) entity, x, y, z);
    }
}
