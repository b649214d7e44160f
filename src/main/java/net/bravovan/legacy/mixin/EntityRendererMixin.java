/*
 * Adds player badges to nametags. velo$pad wraps the whole label draw, picks the badge kind and
 * prefixes the label with that kind's padding. velo$badge, injected at a call inside that same
 * draw, reads the stored kind and draws the badge. The per-instance field carries the kind between
 * the two, so its value only matters while a wrapped call is running.
 */
package net.bravovan.legacy.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.unmapped.C_23014920;
import net.minecraft.unmapped.C_40996800;
import net.minecraft.unmapped.C_42232651;
import net.minecraft.unmapped.C_53593123;
import net.bravovan.legacy.gui.Badge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Nametag hook: the label is padded for the whole call and the badge is drawn
// mid-call; both read the same per-instance kind, so they always agree.
@Mixin(C_53593123.class)
public abstract class EntityRendererMixin {
    /**
     * Its m_09235706 value for the label is negated and halved to give the badge's x.
     */
    @Shadow
    public abstract C_23014920 m_43404092();

    /* The badge kind for the current nametag; 0 = no pad, no badge. */
    @Unique
    private int velo$kind;

    @WrapMethod(method = "m_28017159(Lnet/minecraft/unmapped/C_42232651;Ljava/lang/String;DDDI)V")
    private void velo$pad(C_42232651 entity, String str, double x, double y, double z, int maxDistance, Operation<Void> original) {
        // A badge is looked up only for player entities whose label contains their own name, so
        // labels without the name never get padding.
        int kind = 0;
        if (entity instanceof C_40996800 player && str.contains(player.m_37763343().getName())) {
            kind = Badge.kind(player.m_90846921(), player.m_37763343().getName());
        }
        velo$kind = kind;
        try {
            // The padded string is what vanilla draws and what velo$badge receives as str, so the
            // width used for the badge's x includes the padding.
            original.call(entity, kind == 0 ? str : Badge.padding(kind) + str, x, y, z, maxDistance);
        } finally {
            /* A draw that throws must not leave the kind set, or the next nametag draws an orphan badge. */
            velo$kind = 0;
        }
    }

    @Inject(method = "m_28017159(Lnet/minecraft/unmapped/C_42232651;Ljava/lang/String;DDDI)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/unmapped/C_37925375;m_58735801()V"))
    private void velo$badge(C_42232651 entity, String str, double x, double y, double z, int maxDistance, CallbackInfo ci) {
        // Kind 0 draws nothing, so labels that velo$pad left unpadded get no badge.
        if (velo$kind != 0) {
            // Vanilla raises only a label that equals deadmau5 by 10; the same test on the same
            // (padded) string keeps the badge level with the label.
            int offset = str.equals("deadmau5") ? -10 : 0;
            // For example, a label whose m_09235706 value is 60 puts the badge at x = -30.
            Badge.draw(velo$kind, -m_43404092().m_09235706(str) / 2, offset);
        }
    }
}
