/*
 * Stand-in for the game's World (host stub): a flat world of stone below y 4, its entities and
 * players, the sky (time, rain, thunder) and the sounds played in it.
 */
package net.minecraft.unmapped;

import java.util.ArrayList;
import java.util.List;

public class C_64041439 {
    public final Provider f_00524883 = new Provider();
    public final List<C_40996800> f_51003174 = new ArrayList<>();
    public final List<C_42232651> entities = new ArrayList<>();
    public final List<String> sounds = new ArrayList<>();
    public long time = 6000;
    public float rain, thunder;
    /** The scoreboard's sidebar objective, null when none is shown. */
    public C_30593188 sidebar;
    private final Border border = new Border();

    public float m_15038091(float tickDelta) { return f_00524883.m_49698348(time, tickDelta); }
    public float m_77661568(float tickDelta) { return rain; }
    public float m_10970845(float tickDelta) { return thunder; }

    public C_15815210 m_77852500(C_32594356 pos) {
        return new C_15815210(pos.y() < 4 ? C_81592558.STONE : C_81592558.AIR);
    }

    public Border m_03846112() { return border; }

    public C_42232651 m_99124674(int id) {
        for (C_42232651 e : entities) if (e.m_27036738() == id) return e;
        return null;
    }

    public void m_70598418(double x, double y, double z, String sound, float volume, float pitch, boolean delayed) {
        sounds.add(sound);
    }

    public boolean m_09670988(C_42232651 entity) {
        entities.add(entity);
        if (entity instanceof C_40996800 p) f_51003174.add(p);
        return true;
    }

    /** The sky's angle for a time of day, 0..1 where 0 is noon. */
    public static final class Provider {
        public float m_49698348(long time, float tickDelta) {
            float f = ((time % 24000L) + tickDelta) / 24000F - 0.25F;
            return f < 0 ? f + 1 : f > 1 ? f - 1 : f;
        }
    }

    public static final class Border {
        public boolean m_17500029(C_32594356 pos) { return Math.abs(pos.x()) < 30000000 && Math.abs(pos.z()) < 30000000; }
    }
}
