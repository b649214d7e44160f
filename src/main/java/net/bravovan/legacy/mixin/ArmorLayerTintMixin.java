/*
 * Tints armor pieces one at a time. velo$beginPiece stores the colour OpponentArmor returns and
 * whether the piece uses the inner layer. The texture and colour hooks inside the same draw read
 * those two static fields. The RETURN hook puts the colour back to -1. Because the fields are
 * static, the hooks depend on each piece's begin hook running before its texture and colour calls,
 * and its end hook running after them.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.unmapped.C_02954055;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_74425583;
import net.bravovan.legacy.feature.OpponentArmor;
import net.bravovan.legacy.feature.PvpFeatures;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Armor layer: tints each equipped piece with the colour OpponentArmor picks for it,
// optionally drawing it solid over vanilla's plain leather texture.
@Mixin(C_02954055.class)
public abstract class ArmorLayerTintMixin {
    /* Forces this check to true while hit-colour armor tinting is enabled. */
    @Inject(method = "m_88635831", at = @At("HEAD"), cancellable = true, require = 0)
    private void velo$tintArmor(CallbackInfoReturnable<Boolean> cir) {
        // When tintArmor() is false the result is left untouched; this hook never forces the check
        // to false.
        if (PvpFeatures.HitColor.tintArmor()) {
            cir.setReturnValue(true);
        }
    }

    /* Vanilla's plain leather textures. */
    @Unique
    private static final C_22168528 VELO_PLAIN_OUTER = new C_22168528("textures/models/armor/leather_layer_1.png");
    @Unique
    private static final C_22168528 VELO_PLAIN_INNER = new C_22168528("textures/models/armor/leather_layer_2.png");

    /* The colour for the piece being drawn; -1 = draw untinted. */
    @Unique
    private static int velo$color = -1;
    /**
     * Set together with velo$color in velo$beginPiece and read only by velo$plainTexture, to
     * choose between the two plain textures.
     */
    @Unique
    private static boolean velo$inner;

    /* Looks up the colour for the piece in this slot; slot 2 draws the inner layer. */
    @Inject(method = "m_67457619", at = @At("HEAD"), require = 0)
    private void velo$beginPiece(C_74425583 entity, float walk, float walkSpeed, float tickDelta, float bob, float yaw, float pitch, float scale, int equipmentSlot, CallbackInfo ci) {
        // The slot number is shifted down by one before the equipment lookup, so equipmentSlot 2
        // reads index 1. Whatever colorFor returns, including -1, replaces the previous piece's
        // colour.
        velo$color = OpponentArmor.colorFor(entity, entity.m_37372558(equipmentSlot - 1));
        velo$inner = equipmentSlot == 2;
    }

    /* Solid look: the piece's texture is replaced by the plain leather one. */
    @ModifyArg(method = "m_67457619", require = 0, at = @At(value = "INVOKE", target = "Lnet/minecraft/unmapped/C_71252617;m_60765443(Lnet/minecraft/unmapped/C_22168528;)V"))
    private C_22168528 velo$plainTexture(C_22168528 texture) {
        // The plain leather texture is used only when there is a colour and the solid look is on;
        // otherwise vanilla's texture is kept.
        if (velo$color == -1 || !OpponentArmor.solidLook()) {
            return texture;
        }
        return velo$inner ? VELO_PLAIN_INNER : VELO_PLAIN_OUTER;
    }

    /* Solid look paints the piece in the colour; otherwise the colour multiplies vanilla's. */
    @Redirect(method = "m_67457619", require = 0, at = @At(value = "INVOKE", target = "Lnet/minecraft/unmapped/C_37925375;m_64365553(FFFF)V"))
    private void velo$pieceColor(float r, float g, float b, float a) {
        // An untinted piece passes vanilla's four values through unchanged.
        if (velo$color == -1) {
            C_37925375.m_64365553(r, g, b, a);
            return;
        }
        // Unpacks the colour as 0xRRGGBB into 0..1 floats; for example, 0xFF8000 gives 1.0, about
        // 0.502 and 0.0. Bits above the low 24 are ignored, and vanilla's alpha is always kept.
        float cr = (velo$color >> 16 & 0xFF) / 255.0F;
        float cg = (velo$color >> 8 & 0xFF) / 255.0F;
        float cb = (velo$color & 0xFF) / 255.0F;
        if (OpponentArmor.solidLook()) {
            C_37925375.m_64365553(cr, cg, cb, a);
        } else {
            // Multiplying keeps vanilla's own shading: a vanilla red of 0.5 times 1.0 stays 0.5,
            // while a channel of 0 in the colour blacks that channel out.
            C_37925375.m_64365553(r * cr, g * cg, b * cb, a);
        }
    }

    /* Restore white so later draws do not inherit the tint. */
    @Inject(method = "m_67457619", at = @At("RETURN"), require = 0)
    private void velo$endPiece(CallbackInfo ci) {
        // The reset runs only if a colour was set, so untinted pieces leave the colour state as
        // vanilla left it.
        if (velo$color != -1) {
            velo$color = -1;
            C_37925375.m_64365553(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}
