/*
 * Holds each feature's identity, category, settings list, enabled flag and HUD placement.
 * Subclasses register settings with add(), usually from field initializers, and override onToggle,
 * tick, frame and render. setEnabled is the method here that flips the flag, runs onToggle and
 * asks Modules for a save. Some subclasses set enabled directly in their constructors, which skips
 * both onToggle and the save.
 */
package net.bravovan.legacy.feature;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.bravovan.legacy.perf.HudCache;

/** One client module: a named feature with a category, its own settings page,
 *  and - for HUD modules - a movable on-screen position. */
public abstract class LegacyModule {
    public final String id;
    public final String name;
    /**
     * Not final, because a subclass may reassign it after super(), as ReachDisplay does.
     */
    public String category;
    public final String description;
    /** Whether this module draws something on the HUD. */
    public final boolean hud;
    public final List<Setting> settings = new ArrayList<>();

    /**
     * Package-private, so subclasses here can set it directly to turn themselves on by default.
     */
    boolean enabled;
    /** Fractional HUD position (0..1 of screen) - survives window resizes. */
    public float hx, hy;
    /** Per-module HUD scale (1.0 = normal). */
    public float scale = 1f;
    /** Last rendered pixel size. */
    int lastW, lastH;
    /** Default HUD spot - "reset position" puts the module back here. */
    final float defaultX, defaultY;
    /** Earlier ids of this feature, so settings saved under them are still found. */
    String[] oldIds = new String[0];

    /**
     * defaultX and defaultY copy the starting position, so resetPosition can restore it after hx
     * and hy move.
     */
    protected LegacyModule(String id, String name, String category, String description, boolean hud, boolean enabledByDefault, float hx, float hy) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.description = description;
        this.hud = hud;
        this.enabled = enabledByDefault;
        this.hx = hx;
        this.hy = hy;
        this.defaultX = hx;
        this.defaultY = hy;
    }

    /** Declare the feature's previous ids (its key under older builds). */
    protected void was(String... ids) { this.oldIds = ids; }

    /** Snap the HUD module back to its default spot. */
    public void resetPosition() { hx = defaultX; hy = defaultY; scale = 1f; Modules.saveSoon(); }

    public boolean enabled() { return enabled; }
    /**
     * A call with the current value returns early, so onToggle never runs twice for the same
     * state. The flag is set before onToggle, and the HUD cache is cleared before the save is
     * requested.
     */
    public void setEnabled(boolean on) {
        if (on == enabled) return;
        enabled = on;
        HudCache.invalidate();
        onToggle(on);
        Modules.saveSoon();
    }

    /** Add a setting to this module's page and return it for chaining. */
    protected <T extends Setting> T add(T setting) { settings.add(setting); return setting; }

    /** Called when the feature is enabled/disabled - use to apply/undo game-state changes. */
    protected void onToggle(boolean on) {}
    /** Per-tick work. */
    public void tick(Minecraft mc) {}
    /** Per-frame work. */
    public void frame(Minecraft mc) {}
    /** Render the HUD element anchored at top-left (x, y) in scaled pixels; return size. */
    public int[] render(Minecraft mc, int x, int y, boolean preview) { return new int[] {0, 0}; }
}
