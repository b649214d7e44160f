/*
 * Hands a player's Velo cloak to the cape layer in place of the host's cape: the local player's
 * equipped one, or the one the roster names for another Velo user, looked up among the local
 * cloaks. With no cloak, an id that matches none, or art that can't be read, the host's cape stays.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_23527099;
import net.bravovan.legacy.cape.CapeTextures;
import net.bravovan.legacy.cape.Capes;
import net.bravovan.legacy.cape.LocalCape;
import net.bravovan.legacy.net.VeloUsers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(C_23527099.class)
public abstract class CapeTextureMixin {
    @Inject(method = "capeTexture", at = @At("HEAD"), cancellable = true)
    private void velo$cape(CallbackInfoReturnable<C_22168528> cir) {
        C_23527099 self = (C_23527099) (Object) this;
        String id;
        if (self == Minecraft.m_20213497().f_28396371) {
            id = LocalCape.equippedId(Capes.ownUuid());
        } else {
            // Another player: the cloak id the roster gives, if they are on it.
            VeloUsers.Entry entry = VeloUsers.get(self.m_90846921(), self.m_37763343().getName());
            id = entry == null ? null : entry.capeId();
        }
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
