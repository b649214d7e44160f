/*
 * Hooks the head of m_89199588 on C_24384787 and, while MoreModules.BlockOutline is active, takes
 * over outlining the hit block: it cancels the original method, reads the block at the hit
 * position from the client's current world and passes its shape, offset by the interpolated camera
 * position, to MoreModules.BlockOutline.draw.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_24384787;
import net.minecraft.unmapped.C_24654288;
import net.minecraft.unmapped.C_32594356;
import net.minecraft.unmapped.C_34399650;
import net.minecraft.unmapped.C_40996800;
import net.minecraft.unmapped.C_81592558;
import net.minecraft.unmapped.C_89604096;
import net.bravovan.legacy.feature.MoreModules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Replaces the vanilla block outline with {@link net.bravovan.legacy.feature.MoreModules.BlockOutline BlockOutline}'s drawing when that module is on. */
@Mixin(C_24384787.class)
public abstract class WorldRendererOutlineMixin {

    @Inject(method = "m_89199588", at = @At("HEAD"), cancellable = true)
    private void velo$outline(C_40996800 camera, C_24654288 hit, int mode, float tickDelta, CallbackInfo ci) {
        // Any other mode, hit type or an inactive module returns without cancelling, so the
        // original outline code runs unchanged.
        if (!MoreModules.BlockOutline.active() || mode != 0 || hit.f_92820457 != C_24654288.C_25850426.f_13890456) return;
        // Cancelled before the checks below, so when they return early nothing at all is drawn for
        // this hit.
        ci.cancel();
        C_34399650 world = Minecraft.m_20213497().f_26407825;
        C_32594356 pos = hit.m_76126067();
        C_81592558 block = world.m_77852500(pos).m_41958956();
        if (block.m_80029306() == C_89604096.f_74758574) return;
        if (!world.m_03846112().m_17500029(pos)) return;
        block.m_98737217(world, pos);
        // Camera position interpolated for this frame; the shape is moved into camera space.
        double camX = camera.f_09368719 + (camera.f_78826675 - camera.f_09368719) * tickDelta;
        // Linear blend from the older field to the newer one: with 10 and 12 and a tickDelta of
        // 0.25, camX is 10 + 2 × 0.25 = 10.5.
        double camY = camera.f_93723721 + (camera.f_31030949 - camera.f_93723721) * tickDelta;
        double camZ = camera.f_84066837 + (camera.f_97691941 - camera.f_84066837) * tickDelta;
        // The shape gets the same small m_76425512 amount on every axis, then m_64578311 with the
        // negated camera position.
        MoreModules.BlockOutline.draw(block.m_25332652(world, pos)
                .m_76425512(0.0020000000949949026, 0.0020000000949949026, 0.0020000000949949026)
                .m_64578311(-camX, -camY, -camZ));
    }
}
