/*
 * Wraps the inventory's m_49669981 call inside Minecraft's m_67975642, so that call runs only when
 * Modules.zoomScroll leaves the wheel unused; the inventory method itself is not changed.
 */
package net.bravovan.legacy.mixin;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_87542771;
import net.bravovan.legacy.feature.Modules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Zoom Scroll: {@link Modules#zoomScroll} gets the mouse wheel first and tells us whether it used
 * it. The inventory's scroll call is skipped only then, leaving normal hotbar scrolling untouched.
 */
@Mixin(Minecraft.class)
public abstract class ZoomScrollMixin {

    @WrapWithCondition(method = "m_67975642", at = @At(value = "INVOKE", target = "Lnet/minecraft/unmapped/C_87542771;m_49669981(I)V"))
    private boolean velo$zoomScroll(C_87542771 inventory, int amount) {
        // Negated because the wrapped call runs on true: a consumed scroll returns false, and
        // amount is passed on unchanged.
        return !Modules.zoomScroll(amount);
    }
}
