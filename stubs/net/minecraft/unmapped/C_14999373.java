/* Stand-in for the game's GUI item lighting helper (host stub): enable/disable, drawing nothing. */
package net.minecraft.unmapped;

public class C_14999373 {
    public static void m_28358909() {}
    public static void m_94129982() {}
}
