/* Stand-in for the game's particle manager (host stub): block break and mining particles, counted. */
package net.minecraft.unmapped;

public class C_16190149 {
    /** Stand-in only: live particles. */
    public int particles;

    public void m_80935546(C_32594356 pos, C_15815210 state) {
        if (state.m_41958956().m_80029306() != C_89604096.f_74758574) particles += 64;
    }

    public void m_96196664(C_32594356 pos, C_28786548 face) { particles++; }
}
