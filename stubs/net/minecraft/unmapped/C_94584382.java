/* Stand-in for the game's 3D vector (host stub). */
package net.minecraft.unmapped;

public class C_94584382 {
    public final double f_96140729, f_95060918, f_88390642;

    public C_94584382(double x, double y, double z) {
        f_96140729 = x;
        f_95060918 = y;
        f_88390642 = z;
    }

    public double m_74339345(C_94584382 o) {
        double dx = o.f_96140729 - f_96140729, dy = o.f_95060918 - f_95060918, dz = o.f_88390642 - f_88390642;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
