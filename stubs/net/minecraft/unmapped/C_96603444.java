/* Stand-in for the game's tessellator (host stub): one shared buffer; draw ends the batch and counts its vertices. */
package net.minecraft.unmapped;

public class C_96603444 {
    private static final C_96603444 INSTANCE = new C_96603444();
    private final C_93396801 buffer = new C_93396801();
    /** Stand-in only: vertices drawn so far. */
    public static int drawn;

    public static C_96603444 m_23865043() { return INSTANCE; }
    public C_93396801 m_74061400() { return buffer; }
    public void m_70070273() { drawn += buffer.count; buffer.count = 0; }
}
