/* Stand-in for the game's GL helper (host stub): framebuffers are on; the bound framebuffer id is kept. */
package net.minecraft.unmapped;

public class C_16155876 {
    public static final int f_84571442 = 36160, f_37399854 = 33985;
    /** Stand-in only: the framebuffer bound last (0 = the window). */
    public static int boundFramebuffer;

    public static boolean m_16091954() { return true; }
    public static void m_06725793(int target, int framebuffer) { boundFramebuffer = framebuffer; }
    public static void m_37892106(int unit, float u, float v) {}
}
