/*
 * Hands the local player's equipped Velo cloak to the cape layer in place of the host's cape. With
 * no cloak equipped, or one whose art can't be read, the host's own cape stays.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_23527099;
import net.bravovan.legacy.cape.CapeTextures;
import net.bravovan.legacy.cape.Capes;
import net.bravovan.legacy.cape.LocalCape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(C_23527099.class)
public abstract class CapeTextureMixin {
    @Inject(method = "capeTexture", at = @At("HEAD"), cancellable = true)
    private void velo$cape(CallbackInfoReturnable<C_22168528> cir) {
        // Only the local player: other players' cloaks are not known here.
        if ((Object) this != Minecraft.m_20213497().f_28396371) return;
        String id = LocalCape.equippedId(Capes.ownUuid());
        if (id == null) return;
        for (LocalCape.Bundle b : LocalCape.all()) {
            if (!b.id().equals(id)) continue;
            // The Locker's key, so both share one upload.
            C_22168528 tex = CapeTextures.get("local:" + b.id() + "@" + b.file().toFile().lastModified(),
                    () -> LocalCape.art(b));
            if (tex != null) cir.setReturnValue(tex);
            return;
        }
    }
}
