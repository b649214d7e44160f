/*
 * Replaces the directory argument of the screenshot save method at its start, so every use of
 * gameDir in that method sees ScreenshotFolder's choice.
 */
package net.bravovan.legacy.mixin;

import java.io.File;

import net.minecraft.unmapped.C_51413985;
import net.bravovan.legacy.ScreenshotFolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Lets ScreenshotFolder choose the directory screenshots are saved under by
 * replacing the game directory argument of the save call.
 */
@Mixin(C_51413985.class)
public abstract class ScreenshotFolderMixin {
    /**
     * require = 0 lets the game start without error if the target method is not found; the folder
     * then stays vanilla's.
     */
    @ModifyVariable(
            method = "m_97441971(Ljava/io/File;IILnet/minecraft/unmapped/C_06196994;)Lnet/minecraft/unmapped/C_95231345;",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private static File velo$screenshotFolder(File gameDir) {
        return ScreenshotFolder.gameDirFor(gameDir);
    }
}
