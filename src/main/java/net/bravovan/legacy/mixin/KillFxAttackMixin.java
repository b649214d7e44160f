/*
 * Runs at the start of the attack method, before vanilla handles the attack, and passes on only
 * the target; the attacking player is ignored.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.unmapped.C_34267874;
import net.minecraft.unmapped.C_40996800;
import net.minecraft.unmapped.C_42232651;
import net.bravovan.legacy.cosmetics.LegacyKillFx;
import net.bravovan.legacy.feature.Combat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Attack hook: reports each attacked entity to the kill effects and combat tracking.
@Mixin(C_34267874.class)
public abstract class KillFxAttackMixin {
    @Inject(method = "m_41462154", at = @At("HEAD"))
    private void velo$hit(C_40996800 player, C_42232651 target, CallbackInfo ci) {
        // Kill effects are notified before combat tracking, and both receive the same target.
        LegacyKillFx.onAttack(target);
        Combat.onAttack(target);
    }
}
