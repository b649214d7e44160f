/*
 * Runs a scripted, tick-counted session that creates a singleplayer world, steps the camera
 * through set poses, shows the player list, optionally plays kill effects or a kill test, writes a
 * screenshot at each state and then calls m_12353564. install registers tick on the end of every
 * client tick, and tick hands the whole run to MenuTour when velo.legacyTourMenu is set. The
 * static ticks counter is the only clock, so each action is keyed to an exact tick value. forceTab
 * is the one piece of state read outside this class, and shot is shared with MenuTour.
 */
package net.bravovan.legacy.dev;

import com.mojang.authlib.GameProfile;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_06007608;
import net.minecraft.unmapped.C_51413985;
import net.minecraft.unmapped.C_54810664;
import net.minecraft.unmapped.C_61837504;
import net.minecraft.unmapped.C_95462098;
import net.ornithemc.osl.lifecycle.api.client.MinecraftClientEvents;
import net.bravovan.legacy.VeloLegacy;
import net.bravovan.legacy.cosmetics.LegacyKillFx;

/**
 * Dev-only: when {@code VELO_LEGACY_TOUR=1} (or {@code -Dvelo.legacyTour}),
 * drive the client through a quick session and screenshot each UI state.
 *
 * <p>{@code -Dvelo.legacyTourMenu} captures the menu surfaces instead (see {@link
 * MenuTour}).
 */
public final class LegacyTour {
    /** forces the player list open for the tab screenshot */
    public static volatile boolean forceTab;

    /**
     * Counts only ticks after both world fields are non-null, and is never reset, so the timeline
     * runs once per process.
     */
    private static int ticks;
    private static boolean started;
    private static C_54810664 victim;

    private LegacyTour() {}

    /**
     * True only when the environment variable is exactly "1", or when Boolean.getBoolean finds the
     * property set to "true", ignoring case.
     */
    public static boolean enabled() {
        return "1".equals(System.getenv("VELO_LEGACY_TOUR"))
                || Boolean.getBoolean("velo.legacyTour");
    }

    public static void install() {
        if (!enabled()) {
            return;
        }
        // Nothing is registered when disabled, so a normal session pays no per-tick cost.
        MinecraftClientEvents.TICK_END.register((Consumer<Minecraft>) LegacyTour::tick);
    }

    private static void tick(Minecraft mc) {
        if (Boolean.getBoolean("velo.legacyTourMenu")) {
            MenuTour.tick(mc);
            return;
        }
        // create a singleplayer world once the title screen is up
        if (!started) {
            if (mc.f_70816363 instanceof C_95462098) {
                // Set before the call so the world is requested only once, even if the title
                // screen stays up for more ticks.
                started = true;
                mc.m_16362034(
                        "velotour",
                        "velotour",
                        new C_06007608(
                                4242L,
                                C_06007608.C_36868821.f_11202516,
                                false,
                                false,
                                C_61837504.f_74160535));
            }
            return;
        }
        // Returns before ticks++, so loading time does not use up the timeline.
        if (mc.f_28396371 == null || mc.f_26407825 == null) {
            return;
        }
        ticks++;
        // third-person view so the cape shows in the shot
        if (ticks == 60) {
            mc.f_58088711.f_33865429 = 1;
            mc.f_28396371.f_80130373 = 0F;
            mc.f_28396371.f_03549461 = 10F;
        }
        if (ticks == 140) {
            // The 80 ticks since the camera change at tick 60 give the view time to settle before
            // the capture.
            shot(mc, "cape");
        }
        if (ticks == 150) {
            mc.f_58088711.f_33865429 = 0;
            forceTab = true;
        }
        if (ticks == 170) {
            shot(mc, "tab");
        }
        if (ticks == 181) {
            mc.f_58088711.f_33865429 = 0;
            forceTab = false;
            // Tick 181 undoes the tab-screenshot state once the shot at 170 is written.
            mc.f_28396371.f_03549461 = 5F;
        }
        // Kill effects listed in the velo.legacyTourKillFx sysprop - spawn one of each
        // in front of the camera and shoot it.
        String[] fx = System.getProperty("velo.legacyTourKillFx", "").split(",");
        // Each effect gets a 60-tick slot: at tick 250, slot is 1 and into is 0, so fx[1] is
        // spawned; at 268, into is 18 and it is shot.
        int slot = (ticks - 190) / 60;
        if (ticks >= 190 && slot < fx.length && !fx[0].isEmpty()) {
            int into = (ticks - 190) % 60;
            if (into == 0) {
                LegacyKillFx.play(mc, fx[slot],
                        mc.f_28396371.f_78826675,
                        mc.f_28396371.f_31030949,
                        mc.f_28396371.f_97691941 + 6);
            }
            if (into == 18) {
                shot(mc, "killfx-" + fx[slot]);
            }
            // Returning here holds back both the kill test and the exit until every listed effect
            // has had its slot.
            return;
        }
        if (Boolean.getBoolean("velo.legacyTourKillTest")) {
            // Its ticks count from the end of the listed effects' slots, which it waited for.
            int at = fx[0].isEmpty() ? ticks : ticks - 60 * fx.length;
            if (at == 190) {
                victim =
                        new C_54810664(
                                mc.f_26407825, new GameProfile(UUID.randomUUID(), "TourVictim"));
                victim.m_70517412(
                        mc.f_28396371.f_78826675,
                        mc.f_28396371.f_31030949,
                        mc.f_28396371.f_97691941 + 6);
                mc.f_26407825.m_09670988(victim);
            } else if (at == 200) {
                mc.f_17639899.m_41462154(mc.f_28396371, victim);
            } else if (at == 210) {
                victim.m_40441167(0F);
            } else if (at == 240) {
                shot(mc, "killfx-real");
            }
            // Keeps the exit check from running until the shot at its tick 240 is written.
            if (at < 245) {
                return;
            }
        }
        // With no effects the run ends at tick 182; with "a,b" it ends at 200 + 60 * 2 = 320, ten
        // ticks after the last slot closes.
        int duration = fx[0].isEmpty() ? 182 : 200 + 60 * fx.length;
        if (ticks >= duration) {
            VeloLegacy.LOGGER.info("Velo tour done");
            mc.m_12353564();
        }
    }

    /**
     * The file name becomes "velo-tour-" plus the name, so shot(mc, "cape") writes
     * velo-tour-cape.png.
     */
    static void shot(Minecraft mc, String name) {
        C_51413985.m_82944719(
                mc.f_25803373,
                "velo-tour-" + name + ".png",
                mc.f_31800787,
                mc.f_74192110,
                mc.m_17688331());
        VeloLegacy.LOGGER.info("Velo tour screenshot {}", name);
    }
}
