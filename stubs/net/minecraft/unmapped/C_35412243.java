/* Stand-in for the game's first-person item renderer (host stub): the burning overlay drawn while the player is on fire. */
package net.minecraft.unmapped;

public class C_35412243 {
    /** Stand-in only: fire overlays drawn. */
    public int fires;

    public void m_71594834(float tickDelta) {
        C_37925375.m_64365553(1.0F, 1.0F, 1.0F, 0.9F);
        C_37925375.m_94088189();
        fires++;
        C_37925375.m_64365553(1.0F, 1.0F, 1.0F, 1.0F);
        C_37925375.m_72824863();
    }
}
