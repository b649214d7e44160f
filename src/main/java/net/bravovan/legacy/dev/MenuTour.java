/*
 * Runs a fixed, tick-counted tour of the HUD and menus in a fresh singleplayer world. The session
 * is set up first: HUD modules are enabled, the player is loaded with items and effects, and an
 * opponent is added in front of the camera and struck on a timer. The tour then opens DrawerScreen
 * and steps it through pages with its tour method, opens LockerScreen and the pause screen, and
 * closes each in turn. Every state is captured through LegacyTour.shot before the final call to
 * m_12353564. It keeps its own started and ticks state, separate from LegacyTour's.
 */
package net.bravovan.legacy.dev;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_06007608;
import net.minecraft.unmapped.C_30281404;
import net.minecraft.unmapped.C_54810664;
import net.minecraft.unmapped.C_55401126;
import net.minecraft.unmapped.C_61837504;
import net.minecraft.unmapped.C_88708284;
import net.minecraft.unmapped.C_95462098;
import net.minecraft.unmapped.C_97448347;
import net.bravovan.legacy.VeloLegacy;
import net.bravovan.legacy.feature.LegacyModule;
import net.bravovan.legacy.feature.Modules;
import net.bravovan.legacy.menu.DrawerScreen;
import net.bravovan.legacy.menu.LockerScreen;

/**
 * Dev-only (-Dvelo.legacyTourMenu with VELO_LEGACY_TOUR=1): drives the menu surfaces - the HUD
 * next to a stubbed opponent, DrawerScreen pages, the Locker window and the pause screen - and
 * screenshots each.
 */
final class MenuTour {
    private static boolean started;
    private static int ticks;
    /**
     * Created at tick 40 and first used at tick 60, so steps that touch it must stay after tick
     * 40.
     */
    private static C_54810664 victim;
    /**
     * Created at tick 110; every later tour step and the LockerScreen act on this one instance.
     */
    private static DrawerScreen drawer;

    private MenuTour() {}

    /**
     * Module ids handed to Modules.find; an id it does not find is skipped, not an error.
     */
    private static final String[] HUD = {
        "hud-style",
        "fps-counter",
        "cps",
        "keystrokes",
        "ping-display",
        "armor-durability",
        "potion-timers",
        "combo-counter",
        "target-hud",
        "pot-counter",
        "arrow-counter",
        "direction-hud",
        "custom-crosshair",
        "held-item",
        "toggle-sprint",
        "opponent-armor",
        "block-outline",
        "time-weather-fog"
    };

    static void tick(Minecraft mc) {
        if (!started) {
            if (mc.f_70816363 instanceof C_95462098) {
                started = true;
                // Same world request as LegacyTour except for the C_36868821 constant; started is
                // set first so it happens once.
                mc.m_16362034(
                        "velotour",
                        "velotour",
                        new C_06007608(
                                4242L,
                                C_06007608.C_36868821.f_41548459,
                                false,
                                false,
                                C_61837504.f_74160535));
            }
            return;
        }
        if (mc.f_28396371 == null || mc.f_26407825 == null) {
            return;
        }
        ticks++;
        // Runs on every counted tick before the timeline checks, whenever f_62768796 is non-null.
        if (mc.f_62768796 != null) {
            mc.f_62768796.m_82000274();
        }
        // Fires only on tick 5, and only while f_68731069 is false.
        if (ticks == 5 && !mc.f_58088711.f_68731069) {
            mc.m_87006267();
        }
        if (ticks == 40) {
            // Only modules that are off are switched on; modules already on are left as they are.
            for (String id : HUD) {
                LegacyModule m = Modules.find(id);
                if (m != null && !m.enabled()) {
                    m.setEnabled(true);
                }
            }
            mc.f_28396371.f_80130373 = 0F;
            mc.f_28396371.f_03549461 = 8F;
            mc.f_58088711.f_33865429 = 0; // first-person view
            mc.f_28396371.f_29439708.f_52412003[3] = new C_88708284(C_97448347.f_79843933);
            // damaged leaves a fraction of each item's m_74550539 value set, so the armor slots
            // show mixed wear.
            mc.f_28396371.f_29439708.f_52412003[2] =
                    damaged(new C_88708284(C_97448347.f_28179182), 0.35F);
            mc.f_28396371.f_29439708.f_52412003[1] = new C_88708284(C_97448347.f_38604565);
            mc.f_28396371.f_29439708.f_52412003[0] =
                    damaged(new C_88708284(C_97448347.f_26066323), 0.8F);
            mc.f_28396371.f_29439708.f_35249023[0] = new C_88708284(C_97448347.f_77207181);
            mc.f_28396371.f_29439708.f_35249023[1] =
                    new C_88708284(C_97448347.f_31382395, 1, 16421);
            mc.f_28396371.f_29439708.f_35249023[2] =
                    new C_88708284(C_97448347.f_31382395, 1, 16421);
            mc.f_28396371.f_29439708.f_35249023[3] =
                    new C_88708284(C_97448347.f_31382395, 1, 16421);
            mc.f_28396371.f_29439708.f_35249023[4] = new C_88708284(C_97448347.f_33874951, 37);
            mc.f_28396371.f_29439708.f_35249023[5] = new C_88708284(C_97448347.f_09748618);
            mc.f_28396371.f_29439708.f_13682807 = 0; // select hotbar slot 0
            mc.f_28396371.m_63240372(new C_30281404(1, 2400, 1)); // Speed II
            mc.f_28396371.m_63240372(new C_30281404(5, 900, 0)); // Strength
            // Placed 0.4 and 2.6 away from the player's position on two coordinates, with both
            // 180F fields set, so it is in shot for the HUD capture.
            victim = new C_54810664(mc.f_26407825, new GameProfile(UUID.randomUUID(), "Opponent"));
            victim.m_70517412(
                    mc.f_28396371.f_78826675 + 0.4,
                    mc.f_28396371.f_31030949,
                    mc.f_28396371.f_97691941 + 2.6);
            victim.f_80130373 = 180F;
            victim.f_50412996 = 180F;
            victim.f_29439708.f_52412003[3] = damaged(new C_88708284(C_97448347.f_79843933), 0.7F);
            victim.f_29439708.f_52412003[2] = damaged(new C_88708284(C_97448347.f_28179182), 0.15F);
            victim.f_29439708.f_52412003[1] = damaged(new C_88708284(C_97448347.f_38604565), 0.5F);
            victim.f_29439708.f_52412003[0] = new C_88708284(C_97448347.f_26066323);
            victim.f_29439708.f_35249023[0] = new C_88708284(C_97448347.f_77207181);
            mc.f_26407825.m_34714727(-4242, victim);
        }
        // attack the opponent so the combo and Target HUD engage
        if (ticks >= 60 && ticks <= 96 && ticks % 12 == 0) {
            mc.f_17639899.m_41462154(mc.f_28396371, victim);
        }
        // make the opponent flinch and lose health
        if (ticks >= 61 && ticks <= 97 && ticks % 12 == 1) {
            victim.f_08273840 = 10;
            victim.f_51635995 = 10;
            victim.m_40441167(Math.max(4F, victim.m_09697920() - 3F));
        }
        if (ticks == 104) {
            // Taken seven ticks after the last flinch at 97, so the combo and target state are on
            // screen.
            LegacyTour.shot(mc, "menu-hud");
        }
        // drawer tour: pages, module panels, search, then the locker
        if (ticks == 110) {
            drawer = new DrawerScreen();
            mc.m_52715402(drawer);
        }
        if (ticks == 140) {
            // Each step shoots the state set by the step before and then moves the drawer on,
            // leaving 20 ticks for it to redraw.
            LegacyTour.shot(mc, "menu-home");
            drawer.tour("category", "PvP");
        }
        if (ticks == 160) {
            LegacyTour.shot(mc, "menu-pvp");
            drawer.tour("module", "custom-crosshair");
        }
        if (ticks == 180) {
            LegacyTour.shot(mc, "menu-crosshair");
            drawer.tour("module", "target-hud");
            drawer.tour("select", "target-hud");
        }
        if (ticks == 200) {
            LegacyTour.shot(mc, "menu-select");
            drawer.tour("module", "hud-style");
        }
        if (ticks == 220) {
            LegacyTour.shot(mc, "menu-hudstyle");
            drawer.tour("home", "");
            // Two steps in a row; the "full" view gets 40 ticks before its shot at 260.
            drawer.tour("full", "");
        }
        if (ticks == 260) {
            LegacyTour.shot(mc, "menu-full");
            drawer.tour("search", "pot");
        }
        if (ticks == 280) {
            LegacyTour.shot(mc, "menu-search");
            drawer.tour("search", "");
            // The search is cleared and panel is called with an empty argument before the same
            // drawer is passed to LockerScreen.
            drawer.tour("panel", "");
            mc.m_52715402(new LockerScreen(drawer));
        }
        if (ticks == 292) {
            LegacyTour.shot(mc, "menu-locker");
            // Passing null closes the open screen and returns to the game view.
            mc.m_52715402(null);
        }
        // the pause screen
        if (ticks == 300) {
            mc.m_52715402(new C_55401126());
        }
        if (ticks == 312) {
            LegacyTour.shot(mc, "menu-pause");
            mc.m_52715402(null);
        }
        if (ticks == 330) {
            // Taken 18 ticks after the pause screen closes, to show the HUD after the menus.
            LegacyTour.shot(mc, "menu-hud-after");
        }
        if (ticks == 336) {
            VeloLegacy.LOGGER.info("Velo tour done");
            mc.m_12353564();
        }
    }

    /**
     * Sets m_88755881 to the rounded product, e.g. if m_74550539() returns 240 and used is 0.35,
     * it passes 84; the same stack is returned for chaining.
     */
    private static C_88708284 damaged(C_88708284 s, float used) {
        s.m_88755881(Math.round(s.m_74550539() * used));
        return s;
    }
}
