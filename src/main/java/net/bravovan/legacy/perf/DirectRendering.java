/*
 * Decides whether a draw into a given C_06196994 target can be skipped; the answer is true only
 * when the velo.directRendering system property is set to true, the target is the one
 * mc.m_17688331() returns, f_19113424 does not block it, and the f_28396371 checks on the last
 * line allow it.
 */
package net.bravovan.legacy.perf;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_06196994;

public final class DirectRendering {
    /**
     * Boolean.getBoolean reads a system property, so this is off unless the JVM is started with
     * velo.directRendering=true.
     */
    private static final boolean OFF = !Boolean.getBoolean("velo.directRendering");

    private DirectRendering() {
    }

    public static boolean skips(C_06196994 target) {
        if (OFF) {
            return false;
        }
        Minecraft mc = Minecraft.m_20213497();
        if (target != mc.m_17688331()) {
            return false;
        }
        if (mc.f_19113424 != null && mc.f_19113424.m_84259157()) {
            return false;
        }
        return mc.f_28396371 == null || !mc.f_28396371.m_13836848() || !mc.f_58088711.f_94002620.m_70603120();
    }
}
