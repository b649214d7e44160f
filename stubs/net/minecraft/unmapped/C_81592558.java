/* Stand-in for the game's Block (host stub): a material and a full-cube selection box. */
package net.minecraft.unmapped;

public class C_81592558 {
    public static final C_81592558 AIR = new C_81592558(C_89604096.f_74758574), STONE = new C_81592558(C_89604096.ROCK);
    private final C_89604096 material;

    public C_81592558(C_89604096 material) { this.material = material; }

    public C_89604096 m_80029306() { return material; }
    public void m_98737217(C_64041439 world, C_32594356 pos) {}
    public C_82690114 m_25332652(C_64041439 world, C_32594356 pos) {
        return new C_82690114(pos.x(), pos.y(), pos.z(), pos.x() + 1, pos.y() + 1, pos.z() + 1);
    }
}
