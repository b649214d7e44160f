/*
 * Keeps a cached copy of drawn content in an offscreen C_06196994 and redraws it at most HZ times
 * per second. A caller checks usable, asks due whether a redraw is needed, brackets the redraw
 * with beginCapture and endCapture, and then calls draw to put the cached texture on screen as one
 * quad. The target and the timing state are shared static fields. invalidate forces the next due
 * to return true. draw does nothing until beginCapture has created a target.
 */
package net.bravovan.legacy.perf;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_16155876;
import net.minecraft.unmapped.C_06196994;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_90362304;
import net.minecraft.unmapped.C_93396801;
import net.minecraft.unmapped.C_96603444;

public final class HudCache {
    /**
     * The default is true, so the cache is on unless velo.hudCache is set to false.
     */
    private static final boolean OFF = !Boolean.parseBoolean(System.getProperty("velo.hudCache", "true"));
    /**
     * HZ must be positive because due divides by it; at 144 the redraw interval is 1_000_000_000 /
     * 144 = 6_944_444 ns.
     */
    static final int HZ = Integer.getInteger("velo.hudCacheHz", 144);
    private static final int MIN_FPS = 240;

    private static C_06196994 target;
    private static long nextAt;
    /**
     * This is volatile so an invalidate from another thread is seen by due; it starts true so the
     * first due always returns true.
     */
    private static volatile boolean dirty = true;

    private HudCache() {
    }

    public static void invalidate() {
        dirty = true;
    }

    public static boolean usable(Minecraft mc) {
        // The cache is used only when Minecraft.m_10005242() reports at least MIN_FPS (240) and
        // C_16155876.m_16091954() holds.
        return !OFF && C_16155876.m_16091954() && Minecraft.m_10005242() >= MIN_FPS;
    }

    public static boolean due(Minecraft mc) {
        long now = System.nanoTime();
        // due skips only when nothing was invalidated, a target exists, its f_30707394/f_78498832
        // still equal mc.f_31800787/mc.f_74192110, and the interval has not elapsed; any other
        // case schedules the next deadline and clears dirty.
        if (!dirty && target != null && target.f_30707394 == mc.f_31800787
                && target.f_78498832 == mc.f_74192110 && now < nextAt) {
            return false;
        }
        nextAt = now + 1_000_000_000L / HZ;
        dirty = false;
        return true;
    }

    public static void beginCapture(Minecraft mc) {
        // The target is rebuilt whenever the sizes change, and the old one is released with
        // m_31065883 before it is replaced.
        if (target == null || target.f_30707394 != mc.f_31800787 || target.f_78498832 != mc.f_74192110) {
            if (target != null) {
                target.m_31065883();
            }
            target = new C_06196994(mc.f_31800787, mc.f_74192110, true);
            target.m_69154025(0.0f, 0.0f, 0.0f, 0.0f);
        }
        target.m_28431709();
        target.m_33031986(true);
    }

    public static void endCapture(Minecraft mc) {
        // This calls the same m_33031986(true) that beginCapture called on the cached target, this
        // time on mc.m_17688331().
        mc.m_17688331().m_33031986(true);
    }

    public static void draw(int guiW, int guiH) {
        if (target == null) {
            return;
        }
        C_37925375.m_33736929();
        C_37925375.m_94088189();
        C_37925375.m_34926523();
        C_37925375.m_21251773();
        C_37925375.m_55656894(1, 771, 1, 771);
        C_37925375.m_64365553(1.0f, 1.0f, 1.0f, 1.0f);
        C_37925375.m_20466433(target.f_20238287);
        C_96603444 tessellator = C_96603444.m_23865043();
        C_93396801 builder = tessellator.m_74061400();
        // Texture v is 0 at guiH and 1 at the top edge, the reverse of Gfx.texture, so the
        // captured image is flipped vertically when it is drawn.
        builder.m_90389466(7, C_90362304.f_42968381);
        builder.m_07150154(0.0, guiH, 0.0).m_67536444(0, 0).m_27858740();
        builder.m_07150154(guiW, guiH, 0.0).m_67536444(1, 0).m_27858740();
        builder.m_07150154(guiW, 0.0, 0.0).m_67536444(1, 1).m_27858740();
        builder.m_07150154(0.0, 0.0, 0.0).m_67536444(0, 1).m_27858740();
        tessellator.m_70070273();
        C_37925375.m_62426402();
        C_37925375.m_65692258();
        C_37925375.m_55656894(770, 771, 1, 0);
    }
}
