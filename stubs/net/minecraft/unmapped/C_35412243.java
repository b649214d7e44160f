/*
 * Stand-in for the game's first-person item renderer (host stub): the burning overlay drawn while the player is on fire,
 * and the held item.
 * Added for the block-hit hook: swing, renderItem, transform.
 * Added for the low-fire hook: fireY (the model-view y the last fire overlay was drawn at).
 */
package net.minecraft.unmapped;

import net.minecraft.client.Minecraft;

public class C_35412243 {
    /** Stand-in only: fire overlays drawn. */
    public int fires;
    /** Stand-in only: the model-view y the last fire overlay was drawn at. */
    public float fireY;
    /** Stand-in only: the swing progress the held item was last drawn at. */
    public float swing;

    /** The held item: still while an item is in use, otherwise at the arm's swing. */
    public void renderItem(float tickDelta) {
        C_40996800 player = Minecraft.m_20213497().f_28396371;
        if (player.m_91163182() > 0) {
            transform(0.0F);
        } else {
            transform(player.swingProgress(tickDelta));
        }
    }

    private void transform(float swing) { this.swing = swing; }

    public void m_71594834(float tickDelta) {
        C_37925375.m_64365553(1.0F, 1.0F, 1.0F, 0.9F);
        C_37925375.m_94088189();
        fires++;
        fireY = C_37925375.matrix[1];
        C_37925375.m_64365553(1.0F, 1.0F, 1.0F, 1.0F);
        C_37925375.m_72824863();
    }
}
