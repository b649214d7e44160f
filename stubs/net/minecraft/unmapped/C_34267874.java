/* Stand-in for the game's player controller (host stub): an attack on a living target lands at once - it flinches and loses a heart. */
package net.minecraft.unmapped;

public class C_34267874 {
    public void m_41462154(C_40996800 player, C_42232651 target) {
        player.f_02492148 = true;
        if (target instanceof C_74425583 living && living.m_48190713() && living.f_51635995 == 0) {
            living.f_51635995 = living.f_08273840 = 10;
            living.m_40441167(living.m_09697920() - 2F);
            living.attacker = player;
        }
    }
}
