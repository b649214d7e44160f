/* Stand-in for the game's render target (host stub): an offscreen framebuffer with an id, a size and a texture. */
package net.minecraft.unmapped;

public class C_06196994 {
    private static int next;
    public final int id = ++next;
    /** texture width and height, width and height, colour texture id. */
    public int f_30707394, f_78498832, f_18064323, f_76989541, f_20238287;
    /** Stand-in only: times this target was copied to the window. */
    public int copies;

    public C_06196994(int width, int height, boolean depth) {
        f_30707394 = f_18064323 = width;
        f_78498832 = f_76989541 = height;
        f_20238287 = C_88095733.m_92095050();
    }

    public void m_31065883() { C_88095733.m_63913887(f_20238287); }
    public void m_69154025(float r, float g, float b, float a) {}
    public void m_28431709() {}

    public void m_33031986(boolean viewport) {
        if (C_16155876.m_16091954()) {
            C_16155876.m_06725793(C_16155876.f_84571442, id);
            if (viewport) C_37925375.m_22122865(0, 0, f_18064323, f_76989541);
        }
    }

    /** Copies this target to the window. */
    public void m_40623387(int width, int height, boolean blend) {
        if (C_16155876.m_16091954()) copies++;
    }
}
