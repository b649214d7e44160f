/* Stand-in for the game's axis-aligned box (host stub): min x y z, max x y z. */
package net.minecraft.unmapped;

public class C_82690114 {
    public final double f_87518512, f_80314167, f_85940458, f_89130367, f_98553650, f_24562106;

    public C_82690114(double x1, double y1, double z1, double x2, double y2, double z2) {
        f_87518512 = Math.min(x1, x2);
        f_80314167 = Math.min(y1, y2);
        f_85940458 = Math.min(z1, z2);
        f_89130367 = Math.max(x1, x2);
        f_98553650 = Math.max(y1, y2);
        f_24562106 = Math.max(z1, z2);
    }

    public C_82690114 m_76425512(double x, double y, double z) {
        return new C_82690114(f_87518512 - x, f_80314167 - y, f_85940458 - z, f_89130367 + x, f_98553650 + y, f_24562106 + z);
    }

    public C_82690114 m_64578311(double x, double y, double z) {
        return new C_82690114(f_87518512 + x, f_80314167 + y, f_85940458 + z, f_89130367 + x, f_98553650 + y, f_24562106 + z);
    }
}
