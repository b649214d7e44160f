/*
 * Makes the screenshot method act as if m_16091954 were false for targets that DirectRendering
 * skips. The HEAD hook records that decision in a static flag. Every call to m_16091954 inside the
 * same method is redirected through velo$useFbo, which reads the flag. The flag is set at the
 * start of each call, so it describes the screenshot currently being taken.
 */
package net.bravovan.legacy.mixin;

import java.io.File;

import net.minecraft.unmapped.C_06196994;
import net.minecraft.unmapped.C_16155876;
import net.minecraft.unmapped.C_51413985;
import net.minecraft.unmapped.C_95231345;
import net.bravovan.legacy.perf.DirectRendering;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Screenshots of a target that direct rendering skips are read from the window
 * instead of the framebuffer object.
 */
@Mixin(C_51413985.class)
public abstract class ScreenshotDirectMixin {
    /**
     * Written at the HEAD of every screenshot call and never cleared; it is read only inside that
     * call.
     */
    @Unique
    private static boolean velo$direct;

    /* Records whether the target being captured is skipped by direct rendering. */
    @Inject(method = "m_82944719(Ljava/io/File;Ljava/lang/String;IILnet/minecraft/unmapped/C_06196994;)Lnet/minecraft/unmapped/C_95231345;", at = @At("HEAD"))
    private static void velo$mode(File gameDir, String screenshotName, int width, int height,
                                  C_06196994 frameBuffer, CallbackInfoReturnable<C_95231345> cir) {
        velo$direct = DirectRendering.skips(frameBuffer);
    }

    /* A direct target never reads through the framebuffer object. */
    @Redirect(method = "m_82944719(Ljava/io/File;Ljava/lang/String;IILnet/minecraft/unmapped/C_06196994;)Lnet/minecraft/unmapped/C_95231345;",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/unmapped/C_16155876;m_16091954()Z"))
    private static boolean velo$useFbo() {
        // For a target that is not skipped, the original check decides. For a skipped one the
        // result is always false; for example, a skipped target with m_16091954 true gives false.
        return !velo$direct && C_16155876.m_16091954();
    }
}
