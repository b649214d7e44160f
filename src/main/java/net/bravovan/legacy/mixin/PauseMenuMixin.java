/*
 * Once the pause menu builds its buttons, one more is appended. The click handler recognises it by
 * id and opens DrawerScreen instead of running vanilla's handling.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.unmapped.C_55401126;
import net.minecraft.unmapped.C_85125467;
import net.minecraft.unmapped.C_85740840;
import net.bravovan.legacy.menu.DrawerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Adds a "Velo Menu" button to the pause menu that opens the drawer screen.
@Mixin(C_55401126.class)
public abstract class PauseMenuMixin extends C_85740840 {
    /**
     * The same id is used when adding the button and when matching the click, so it must differ
     * from the menu's other button ids.
     */
    private static final int VELO_ID = 7741;

    @Inject(method = "m_41805697", at = @At("TAIL"))
    private void velo$button(CallbackInfo ci) {
        // x is 100 left of half of f_05230747 and y is a quarter of f_07021018 plus 56; with 320
        // and 240 the button goes at (60, 116).
        f_78519977.add(new C_85125467(VELO_ID, f_05230747 / 2 - 100, f_07021018 / 4 + 72 - 16, "Velo Menu"));
    }

    @Inject(method = "m_30778170", at = @At("HEAD"), cancellable = true)
    private void velo$click(C_85125467 button, CallbackInfo ci) {
        // Other ids fall through to vanilla's handler.
        if (button.f_92999450 == VELO_ID) {
            ci.cancel();
            f_78495264.m_52715402(new DrawerScreen());
        }
    }
}
