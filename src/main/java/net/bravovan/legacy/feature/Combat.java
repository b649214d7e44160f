/*
 * Tracks the player's recent combat for the HUD: combo count, hits landed and taken, and the
 * current opponent. onAttack records each swing at a living entity as pending and may make a
 * player the focused target. Each tick, tick compares the f_51635995 value of every pending entity
 * with the last value seen; a rise within 600 ms confirms the hit, which goes through landed for
 * the counters and the hit sound. A rise in the player's own value ends the combo. All state is
 * static, and the public fields are read directly by HUD code.
 */
package net.bravovan.legacy.feature;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_40996800;
import net.minecraft.unmapped.C_42232651;
import net.minecraft.unmapped.C_74425583;

/** 
 * Lightweight combat tracker for the Legacy HUD: combo, hits landed and taken, and the last
 * target. A hit counts as landed when an attacked entity visibly recoils shortly after the swing.
 */
public final class Combat {
    /** entityId -> swing time; resolved when the entity visibly flinches */
    private static final Map<Integer, Long> PENDING = new HashMap<>();

    /**
     * Last f_51635995 value seen for each pending id; entries are removed together with their
     * pending entry.
     */
    private static final Map<Integer, Integer> LAST_HURT = new HashMap<>();
    /**
     * The player's own f_51635995 from the previous tick, used to detect a rise.
     */
    private static int ownHurtBefore;

    /** consecutive landed hits, reset when taking a hit or after a pause */
    public static int combo;
    public static long lastLanded;
    /**
     * Integer.MIN_VALUE is the sentinel for no target; target() checks for it.
     */
    public static int targetId = Integer.MIN_VALUE;
    public static long targetAt;
    public static int hitsLanded;
    /** incoming hits since targeting the current opponent */
    public static int hitsTaken;

    private Combat() {}

    /** 
     * Records the swing; the hit is confirmed in {@link #tick} when the target takes damage.
     */
    public static void onAttack(C_42232651 target) {
        // Only C_74425583 swings are tracked, and swinging again at the same id overwrites its
        // time, restarting the 600 ms window.
        if (!(target instanceof C_74425583)) {
            return;
        }
        PENDING.put(target.m_27036738(), System.currentTimeMillis());
        if (target instanceof C_40996800) {
            setTarget(target.m_27036738());
        }
    }

    private static void setTarget(int id) {
        // Switching to a different id restarts both counters; re-targeting the same id only
        // refreshes targetAt.
        if (id != targetId) {
            hitsLanded = 0;
            hitsTaken = 0; // strikes belong to the opponent in focus
        }
        targetId = id;
        targetAt = System.currentTimeMillis();
    }

    static void tick(Minecraft mc) {
        if (mc.f_28396371 == null || mc.f_26407825 == null) {
            // With no world, stale pending swings are dropped so they cannot confirm against
            // entities in the next world.
            PENDING.clear();
            LAST_HURT.clear();
            combo = 0;
            return;
        }
        long now = System.currentTimeMillis();
        int own = mc.f_28396371.f_51635995;
        if (own > ownHurtBefore) { // taking hits -> drop the combo
            combo = 0;
            C_42232651 attacker = mc.f_28396371.m_87713964();
            if (attacker instanceof C_40996800) {
                setTarget(attacker.m_27036738());
            }
            // Counted after a switch of target, which restarts the count, so this hit is kept.
            hitsTaken++;
        }
        ownHurtBefore = own;
        // The combo lapses 3000 ms after the last landed hit, even without taking a hit.
        if (combo > 0 && now - lastLanded > 3000) {
            combo = 0;
        }
        Iterator<Map.Entry<Integer, Long>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Long> e = it.next();
            C_42232651 ent = mc.f_26407825.m_99124674(e.getKey());
            // A swing is dropped when the id no longer resolves to a C_74425583 or when more than
            // 600 ms have passed unconfirmed.
            if (!(ent instanceof C_74425583 living) || now - e.getValue() > 600) {
                it.remove();
                LAST_HURT.remove(e.getKey());
                continue;
            }
            int hurt = living.f_51635995;
            // On first sight the baseline is 0 if the value is already 10, so it counts at once;
            // otherwise, e.g. 7, it becomes the baseline and a later 10 counts.
            int before = LAST_HURT.getOrDefault(e.getKey(), hurt == 10 ? 0 : hurt);
            LAST_HURT.put(e.getKey(), hurt);
            if (hurt > before) {
                it.remove();
                LAST_HURT.remove(e.getKey());
                landed(mc, living);
            }
        }
    }

    private static void landed(Minecraft mc, C_74425583 target) {
        combo++;
        lastLanded = System.currentTimeMillis();
        // Only a hit on the focused player counts toward hitsLanded; other hits still raise combo.
        if (target instanceof C_40996800 p && p.m_27036738() == targetId) {
            hitsLanded++;
            targetAt = lastLanded;
        }
        // hit sounds, with a critical-hit check on the attacking player
        boolean crit =
                mc.f_28396371.f_80036488 > 0F
                        && !mc.f_28396371.f_47825615
                        && !mc.f_28396371.m_05676876()
                        && !mc.f_28396371.m_26067036();
        PvpModules.HitSounds.play(mc, target, crit);
    }

    /** The player currently being fought, or null once the target went stale/unloaded. */
    public static C_40996800 target(Minecraft mc, long holdMs) {
        // Returns null with no target, no world, or when the last hit either way is older than
        // holdMs.
        if (targetId == Integer.MIN_VALUE
                || mc.f_26407825 == null
                || System.currentTimeMillis() - targetAt > holdMs) {
            return null;
        }
        C_42232651 e = mc.f_26407825.m_99124674(targetId);
        return e instanceof C_40996800 p && p.m_48190713() ? p : null;
    }
}
