/*
 * Stand-in for the game's player controller (host stub): an attack swings at once; the server's
 * answer arrives with the next tick (land), when a living target flinches and loses a heart.
 */
package net.minecraft.unmapped;

import java.util.ArrayList;
import java.util.List;

public class C_34267874 {
    private final List<C_74425583> sent = new ArrayList<>();

    public void m_41462154(C_40996800 player, C_42232651 target) {
        player.f_02492148 = true;
        if (target instanceof C_74425583 living) sent.add(living);
    }

    /** Stand-in only: the server's answers to the attacks sent since the last tick. */
    public void land(C_40996800 player) {
        for (C_74425583 living : sent) {
            if (living.m_48190713() && living.f_51635995 == 0) {
                living.f_51635995 = living.f_08273840 = 10;
                living.m_40441167(living.m_09697920() - 2F);
                living.attacker = player;
            }
        }
        sent.clear();
    }
}
