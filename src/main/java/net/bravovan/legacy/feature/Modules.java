/*
 * Keeps one ordered list of modules that every pass walks: register() fills it and then loads the
 * saved state, tick() runs fight tracking, each enabled module's tick and any pending save, and
 * renderHud() runs per-frame updates before drawing HUD modules through drawAt(). Settings changes
 * go through saveSoon(), which only moves a deadline, and a later tick() does the actual write, so
 * many changes within a second produce one write. The loaded flag ties saving to loading, so
 * saveNow() writes nothing before load() has run. A module that throws during tick, frame or draw
 * is logged and switched off, and the pass carries on.
 */
package net.bravovan.legacy.feature;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_43718703;
import net.bravovan.legacy.Json;
import net.bravovan.legacy.VeloLegacy;
import net.bravovan.legacy.VeloPaths;
import net.bravovan.legacy.cosmetics.LegacyKillFx;
import net.bravovan.legacy.menu.DrawerScreen;
import net.bravovan.legacy.perf.HudCache;
import net.bravovan.legacy.ui.Gfx;

/**
 * The module registry: register() lists the built-in modules, their settings are
 * saved in legacy-modules.json, tick() runs fight tracking and every enabled module,
 * renderHud() draws the HUD modules (through HudCache when it can be used), and
 * drawAt() draws one module at its position and scale.
 */
public final class Modules {
    /**
     * Registration order is also the HUD draw order and the key order in the saved JSON. find()
     * returns the first match, and JsonObject.add replaces an existing key, so a duplicate id
     * would shadow the later module.
     */
    private static final List<LegacyModule> ALL = new ArrayList<LegacyModule>();
    /**
     * Pretty printing writes the file indented, one property per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** 0 = no save pending; otherwise the time from which tick() writes the file. */
    private static long saveAt;
    /**
     * Set at the very start of load(), even when the file is missing or unreadable, so saving is
     * allowed from then on.
     */
    private static boolean loaded;

    private Modules() {
    }

    /** Every registered module, in registration order. */
    public static List<LegacyModule> all() {
        // This is the live list, not a copy, so changes made by a caller change the registry.
        return ALL;
    }

    /** Registers every built-in module, then loads their saved settings. */
    public static void register() {
        ALL.add(new HudKit.HudStyle());
        ALL.add(new LegacyFeatures.FpsDisplay());
        ALL.add(new LegacyFeatures.CpsDisplay());
        ALL.add(new LegacyFeatures.Keystrokes());
        ALL.add(new LegacyFeatures.PingDisplay());
        ALL.add(new LegacyFeatures.Coordinates());
        ALL.add(new LegacyFeatures.ArmorStatus());
        ALL.add(new LegacyFeatures.PotionStatus());
        ALL.add(new MoreModules.HeldItem());
        ALL.add(new LegacyFeatures.Clock());
        ALL.add(new MoreModules.ServerDisplay());
        ALL.add(new MoreModules.ModuleList());
        ALL.add(new MoreModules.CustomText());
        ALL.add(new MoreModules.Scoreboard());
        ALL.add(new PvpModules.CustomCrosshair());
        ALL.add(new PvpModules.ComboCounter());
        ALL.add(new PvpModules.TargetHud());
        ALL.add(new LegacyFeatures.ReachDisplay());
        ALL.add(new OpponentArmor());
        ALL.add(new PvpModules.PotCounter());
        ALL.add(new PvpModules.ArrowCounter());
        ALL.add(new PvpModules.Direction());
        ALL.add(new PvpFeatures.HitColor());
        ALL.add(new PvpModules.HitSounds());
        ALL.add(new PvpFeatures.OldAnimations());
        ALL.add(new PvpModules.LowHealthWarning());
        ALL.add(new PvpModules.LowFire());
        ALL.add(new PvpModules.Fov());
        ALL.add(new PvpModules.AutoGg());
        ALL.add(new LegacyFeatures.Fullbright());
        ALL.add(new MoreModules.BlockOutline());
        ALL.add(new MoreModules.TimeWeather());
        ALL.add(new MoreModules.NoBreakParticles());
        ALL.add(new LegacyKillFx());
        ALL.add(new LegacyFeatures.ToggleSprint());
        ALL.add(new PvpModules.ToggleSneak());
        ALL.add(new LegacyFeatures.Zoom());
        ALL.add(new PvpFeatures.Freelook());
        ALL.add(new MoreModules.Chat());
        ALL.add(new MoreModules.Speed());
        ALL.add(new MoreModules.CopyCoordinates());
        ALL.add(new LegacyFeatures.DynamicFps());
        ALL.add(new LegacyFeatures.FpsBoost());
        ALL.add(new MoreModules.ParticleLimiter());
        ALL.add(new MoreModules.MemoryMonitor());
        ALL.add(new MoreModules.HitboxVisualizer());
        // load() has to come after the adds because it only restores modules already in ALL. A
        // second register() call would add a second set of modules.
        load();
    }

    private static Path file() {
        return VeloPaths.root().resolve("legacy-modules.json");
    }

    private static void load() {
        loaded = true;
        JsonObject root = Json.read(file());
        // When Json.read gives null, every module keeps its constructor defaults, including its
        // enabled flag, and no onToggle(true) is called.
        if (root == null) {
            return;
        }
        for (LegacyModule m : ALL) {
            JsonElement e = root.get(m.id);
            // fall back to the ids the module was saved under before
            for (int i = 0; (e == null || !e.isJsonObject()) && i < m.oldIds.length; i++) {
                e = root.get(m.oldIds[i]);
            }
            // If an entry is absent or is not an object under every id, the module is skipped
            // entirely, so its enabled flag is left untouched as well.
            if (e == null || !e.isJsonObject()) {
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            try {
                // hx and hy are screen fractions that drawAt multiplies by the screen size. hy is
                // read only when hx exists, so an entry with hx but no hy throws and ends up in
                // the catch below.
                if (o.has("hx")) {
                    m.hx = o.get("hx").getAsFloat();
                    m.hy = o.get("hy").getAsFloat();
                }
                if (o.has("scale")) {
                    // Scale is clamped to 0.5..3.0, so a saved 5.0 loads as 3.0 and a saved 0.2
                    // loads as 0.5.
                    m.scale = Math.max(0.5f, Math.min(3.0f, o.get("scale").getAsFloat()));
                }
                // Settings are matched by display name. A missing or JSON-null value keeps the
                // default, and keys in the file that match no setting are ignored.
                for (Setting s : m.settings) {
                    JsonElement v = o.get(s.name);
                    if (v == null || v.isJsonNull()) {
                        continue;
                    }
                    if (s instanceof Setting.Toggle t) {
                        t.value = v.getAsBoolean();
                    } else if (s instanceof Setting.Slider sl) {
                        sl.set(v.getAsDouble());
                    } else if (s instanceof Setting.Choice c) {
                        c.set(v.getAsString());
                    } else if (s instanceof Setting.Color col) {
                        // Colours are saved as unsigned longs (see saveNow). The int cast restores
                        // the ARGB bits, so 4294901760 becomes 0xFFFF0000.
                        col.value = (int) v.getAsLong();
                    } else if (s instanceof Setting.Text tx) {
                        tx.value = v.getAsString();
                    } else if (s instanceof Setting.Key k) {
                        k.value = v.getAsInt();
                    }
                }
            } catch (RuntimeException ex) {
                VeloLegacy.LOGGER.warn("Velo: settings of {} couldn't be read - defaults kept", m.id, ex);
            }
            // A missing enabled key means off. onToggle(true) runs for every module that ends up
            // on, whether or not the flag changed, and a module switched off here gets no
            // onToggle(false).
            boolean on = o.has("enabled") && o.get("enabled").getAsBoolean();
            if (on != m.enabled) {
                m.enabled = on;
                if (on) {
                    m.onToggle(true);
                }
            } else if (on) {
                m.onToggle(true);
            }
        }
    }

    /** Something changed - debounced: sets a deadline one second out that tick() writes from. */
    public static void saveSoon() {
        // any setting change invalidates the cached HUD layout
        HudCache.invalidate();
        // Each call pushes the deadline back, so a steady stream of changes delays the write until
        // one second after the last change.
        saveAt = System.currentTimeMillis() + 1000L;
    }

    /** Writes every module's settings to disk right away. */
    public static void saveNow() {
        if (!loaded) {
            return;
        }
        // A fresh tree is built each time, and every module is written under its current id.
        // Entries found only under oldIds, and ids in the old file that match no module, are not
        // carried over.
        JsonObject root = new JsonObject();
        for (LegacyModule m : ALL) {
            JsonObject o = new JsonObject();
            o.addProperty("enabled", m.enabled);
            o.addProperty("hx", m.hx);
            o.addProperty("hy", m.hy);
            o.addProperty("scale", m.scale);
            for (Setting s : m.settings) {
                if (s instanceof Setting.Toggle t) {
                    o.addProperty(s.name, t.value);
                } else if (s instanceof Setting.Slider sl) {
                    o.addProperty(s.name, sl.value);
                } else if (s instanceof Setting.Choice c) {
                    o.addProperty(s.name, c.value);
                } else if (s instanceof Setting.Color col) {
                    // The mask writes a colour with the top bit set as a positive number, so
                    // 0xFFFF0000 is written as 4294901760 rather than a negative int.
                    o.addProperty(s.name, col.value & 0xFFFFFFFFL);
                } else if (s instanceof Setting.Text tx) {
                    o.addProperty(s.name, tx.value);
                } else if (s instanceof Setting.Key k) {
                    o.addProperty(s.name, k.value);
                }
            }
            root.add(m.id, o);
        }
        try {
            // On failure the error is only logged. tick() has already cleared saveAt, so the write
            // is not retried until the next saveSoon().
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (Exception e) {
            VeloLegacy.LOGGER.warn("Velo: couldn't save the 1.8.9 module settings", e);
        }
    }

    /** Passes a mouse wheel step to Zoom. */
    public static boolean zoomScroll(int wheel) {
        return LegacyFeatures.Zoom.scrolled(wheel);
    }

    /** Passes the field of view through Zoom. */
    public static float zoomFov(float fov) {
        return LegacyFeatures.Zoom.fov(fov);
    }

    /** The game tick: fight tracking first, then every enabled module's tick. */
    public static void tick(Minecraft mc) {
        try {
            // Combat.tick has its own try so that a failure in it still lets every module tick.
            Combat.tick(mc);
        } catch (RuntimeException e) {
            VeloLegacy.LOGGER.warn("Velo: fight tracking failed", e);
        }
        for (LegacyModule m : ALL) {
            if (m.enabled) {
                try {
                    m.tick(mc);
                } catch (RuntimeException e) {
                    VeloLegacy.LOGGER.warn("Velo module {} failed - turned off", m.id, e);
                    // The loop goes on with the next module, and because the thrower is now
                    // disabled it no longer runs on later ticks.
                    m.setEnabled(false);
                }
            }
        }
        // the debounced save: one write for everything that changed this second
        if (saveAt != 0L && System.currentTimeMillis() >= saveAt) {
            // Cleared before writing so that each deadline produces exactly one write.
            saveAt = 0L;
            saveNow();
        }
    }

    /** "-Dvelo.benchNoHud=true" turns the whole HUD pass off. */
    private static final boolean BENCH_NO_HUD = Boolean.getBoolean("velo.benchNoHud");

    /**
     * The HUD pass: per-frame updates for every enabled module, then the HUD modules
     * drawn - through the cached texture in HudCache when it can be used.
     */
    public static void renderHud(Minecraft mc) {
        // This returns before the per-frame loop, so while any of these conditions holds no
        // module's frame() runs either.
        if (BENCH_NO_HUD || mc.f_58088711.f_06955029 || mc.f_58088711.f_63869242) {
            return;
        }
        // While DrawerScreen is the open screen, frame() still runs but this method draws and
        // captures nothing.
        boolean editing = mc.f_70816363 instanceof DrawerScreen;
        // One instance per pass, whose two size methods are passed to drawAt as sw and sh.
        C_43718703 window = new C_43718703(mc);
        // per-frame updates run every frame, cached or not
        for (LegacyModule m : ALL) {
            if (!m.enabled) {
                continue;
            }
            try {
                m.frame(mc);
            } catch (RuntimeException e) {
                VeloLegacy.LOGGER.warn("Velo module {} failed - turned off", m.id, e);
                m.setEnabled(false);
            }
        }
        if (editing) {
            return; // the drawer screen draws its own preview
        }
        // reuse the cached texture until it is due for a redraw
        boolean cached = HudCache.usable(mc);
        // When the cache is usable and not due, only the stored texture is drawn and no module's
        // render() runs, so the HUD contents stay fixed until HudCache reports a redraw.
        if (cached && !HudCache.due(mc)) {
            HudCache.draw(window.m_39119333(), window.m_16103615());
            return;
        }
        if (cached) {
            HudCache.beginCapture(mc); // this pass is captured into the cached texture
        }
        // The finally makes endCapture always pair with beginCapture, even if something outside
        // the per-module catch throws, and then draws the newly captured texture.
        try {
            for (LegacyModule m : ALL) {
                // Only modules flagged hud are drawn here. Every enabled module already had
                // frame() above.
                if (!m.enabled || !m.hud) {
                    continue;
                }
                try {
                    drawAt(mc, m, window.m_39119333(), window.m_16103615(), false);
                } catch (RuntimeException e) {
                    VeloLegacy.LOGGER.warn("Velo module {} failed while drawing - turned off", m.id, e);
                    m.setEnabled(false);
                }
            }
        } finally {
            if (cached) {
                HudCache.endCapture(mc);
                HudCache.draw(window.m_39119333(), window.m_16103615());
            }
        }
    }

    /**
     * Draws one module at its clamped position and scale and returns its screen rect
     * {x, y, w, h}. The content renders at module-local coordinates with Gfx.dev set to
     * gui scale x module scale; lastW/lastH are stored scaled.
     */
    public static int[] drawAt(Minecraft mc, LegacyModule m, int sw, int sh, boolean preview) {
        // Position is the stored fraction times the screen size, clamped with the size from the
        // last draw so the module stays on screen. For example, hx 0.9 on a width of 480 with
        // lastW 60 gives max(0, min(432, 420)) = 420. A module wider than the screen lands at 0.
        int x = Math.max(0, Math.min(Math.round(m.hx * sw), sw - m.lastW));
        int y = Math.max(0, Math.min(Math.round(m.hy * sh), sh - m.lastH));
        // reset the render state before the module draws
        C_37925375.m_94088189();
        C_37925375.m_64365553(1.0f, 1.0f, 1.0f, 1.0f);
        float scale = m.scale;
        // Gfx.dev is a shared static, so the previous value is kept and put back in finally, and a
        // throwing render can't leave this module's factor behind.
        float devBefore = Gfx.dev;
        // For example, a factor of 2 from m_51467571 and a module scale of 1.5 give Gfx.dev 3.0.
        Gfx.dev = new C_43718703(mc).m_51467571() * scale;
        C_37925375.m_55305366();
        C_37925375.m_36201038(x, y, 0.0f);
        C_37925375.m_77345436(scale, scale, 1.0f);
        int[] size;
        try {
            // The module draws at 0,0 in local units. The translate and scale above place it, so
            // render() returns its unscaled size.
            size = m.render(mc, 0, 0, preview);
        } finally {
            C_37925375.m_23590488();
            Gfx.dev = devBefore;
            // restore the state the module may have changed
            C_37925375.m_65692258();
            C_37925375.m_64365553(1.0f, 1.0f, 1.0f, 1.0f);
        }
        // The stored size is scaled, so a render size of 50x20 at scale 1.5 becomes 75x30. The
        // next call clamps against this size. If render throws, these fields stay unchanged and
        // the exception reaches the caller.
        m.lastW = Math.round(size[0] * scale);
        m.lastH = Math.round(size[1] * scale);
        return new int[]{x, y, m.lastW, m.lastH};
    }

    /** Looks a module up by id. */
    public static LegacyModule find(String id) {
        for (LegacyModule m : ALL) {
            // A linear scan by exact id. oldIds are not searched, and null comes back when nothing
            // matches.
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Is this module switched on? */
    public static boolean on(String id) {
        LegacyModule m = find(id);
        // An unknown id counts as off.
        return m != null && m.enabled;
    }
}
