/*
 * Stand-in for the game's living entity (host stub): health, hurt time, armour, held item, potion effects.
 * Added for the block-hit hook: swingProgress.
 */
package net.minecraft.unmapped;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class C_74425583 extends C_42232651 {
    /** hurt time and its start value, swing progress. */
    public int f_51635995, f_08273840, f_06061990;
    public boolean f_02492148, onLadder;
    /** body yaw, previous body yaw, head yaw. */
    public float f_21972499, f_14416847, f_50412996;
    private float health = 20F;
    public float absorption;
    public C_42232651 attacker;
    private final List<C_30281404> effects = new ArrayList<>();

    public C_74425583(C_64041439 world) { super(world); }

    public float m_09697920() { return health; }
    public void m_40441167(float value) { health = Math.max(0F, Math.min(value, m_42484344())); }
    public float m_25185826() { return absorption; }
    public float m_42484344() { return 20F; }
    public boolean m_48190713() { return health > 0F; }
    public boolean m_05676876() { return onLadder; }
    /** How far the arm swing is, 0 to 1, over its 6 ticks. */
    public float swingProgress(float tickDelta) { return f_02492148 ? Math.max(0F, f_06061990 - 1 + tickDelta) / 6F : 0F; }
    public C_42232651 m_87713964() { return attacker; }
    /** Armour by slot, 0 boots to 3 helmet. */
    public C_88708284 m_37372558(int slot) { return null; }
    public C_88708284 m_68650840() { return null; }
    public Collection<C_30281404> m_90679760() { return effects; }
    public void m_63240372(C_30281404 effect) { effects.removeIf(e -> e.m_18765928() == effect.m_18765928()); effects.add(effect); }
    public boolean m_27258118(C_26934808 potion) {
        for (C_30281404 e : effects) if (e.m_18765928() == potion.id) return true;
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        f_14416847 = f_21972499;
        if (f_51635995 > 0) f_51635995--;
        if (f_02492148 && ++f_06061990 >= 6) { f_06061990 = 0; f_02492148 = false; }
        effects.removeIf(e -> --e.duration <= 0);
    }
}
