/* Stand-in for the game's vertex buffer builder (host stub): counts ended vertices; the values go nowhere. */
package net.minecraft.unmapped;

public class C_93396801 {
    int count;

    public void m_90389466(int mode, C_90362304 format) { count = 0; }
    public C_93396801 m_07150154(double x, double y, double z) { return this; }
    public C_93396801 m_67536444(int u, int v) { return this; }
    public C_93396801 m_37170459(float u, float v) { return this; }
    public C_93396801 m_78017585(int r, int g, int b, int a) { return this; }
    public void m_27858740() { count++; }
}
