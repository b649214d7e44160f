/* Stand-in for the game's GUI drawing helper (host stub): static textured-rect and fill calls that draw nothing. */
package net.minecraft.unmapped;

public class C_29058632 {
    public static void m_38144770(int x, int y, float u, float v, int w, int h, float texW, float texH) {}
    public static void m_83816474(int x, int y, float u, float v, int uw, int vh, int w, int h, float texW, float texH) {}
    public static void m_57734177(int x1, int y1, int x2, int y2, int color) {}
}
