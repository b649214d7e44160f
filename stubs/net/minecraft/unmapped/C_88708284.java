/* Stand-in for the game's item stack (host stub): item, count, metadata and damage. */
package net.minecraft.unmapped;

public class C_88708284 {
    private final C_98888256 item;
    public int f_60602012;
    private int meta;

    public C_88708284(C_98888256 item) { this(item, 1); }
    public C_88708284(C_98888256 item, int count) { this(item, count, 0); }
    public C_88708284(C_98888256 item, int count, int meta) {
        this.item = item;
        this.f_60602012 = count;
        this.meta = meta;
    }

    public C_98888256 m_23235460() { return item; }
    public int m_21098843() { return meta; }
    public boolean m_47232453() { return item.maxDamage > 0; }
    public int m_74550539() { return item.maxDamage; }
    public int m_30227787() { return m_47232453() ? meta : 0; }
    public void m_88755881(int damage) { meta = damage; }
}
