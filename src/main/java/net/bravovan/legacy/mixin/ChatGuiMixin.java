/*
 * Intercepts each incoming chat message before the chat GUI handles it. Auto GG sees the plain
 * text first, then the chat module decides whether vanilla goes on.
 */
package net.bravovan.legacy.mixin;

import net.minecraft.unmapped.C_51094326;
import net.minecraft.unmapped.C_95231345;
import net.bravovan.legacy.feature.MoreModules;
import net.bravovan.legacy.feature.PvpModules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Incoming chat hook: auto GG and the chat module's message processing.
@Mixin(C_51094326.class)
public abstract class ChatGuiMixin {

    /**
     * Called to hand the replacement message back to the chat GUI together with an id.
     */
    @Shadow
    public abstract void m_21304075(C_95231345 message, int id);

    /* Auto GG reads the raw line first; the chat module may then replace the
       message (re-added under the returned id) or drop it (negative id). */
    @Inject(method = "m_01836522(Lnet/minecraft/unmapped/C_95231345;)V", at = @At("HEAD"), cancellable = true)
    private void velo$chat(C_95231345 message, CallbackInfo ci) {
        // The m_30058393 text goes to Auto GG before processing, so Auto GG sees the line even
        // when the chat module later drops or replaces it.
        PvpModules.AutoGg.onChat(message.m_30058393());
        Object[] r = MoreModules.Chat.process(message);
        // A null result means no change, and vanilla adds the message itself.
        if (r == null) {
            return;
        }
        ci.cancel();
        // r is read as a pair: index 0 holds the replacement message and index 1 a boxed Integer
        // id. An array of any other shape fails with a cast exception here.
        int id = (Integer) r[1];
        if (id >= 0) {
            m_21304075((C_95231345) r[0], id);
        }
    }
}
