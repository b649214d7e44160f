/*
 * Detects the deaths of other players whom the local player swung at recently, then plays a visual
 * burst and a sound where each one died. onAttack stamps a victim with the current tick ordinal.
 * tick compares each player's health with the previous tick to find the moment of death, and if
 * the victim has a recent stamp it calls play with the effect chosen in the locker. render runs
 * every frame: it advances each burst by real elapsed time, rebuilds the shared mesh relative to
 * the interpolated camera, and draws it. All state is static, so every instance shares it.
 */
package net.bravovan.legacy.cosmetics;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_40996800;
import net.minecraft.unmapped.C_42232651;
import net.bravovan.legacy.Json;
import net.bravovan.legacy.VeloPaths;
import net.bravovan.legacy.feature.LegacyModule;
import net.bravovan.velo.client.cosmetics.aura.AuraEffects;
import net.bravovan.velo.client.cosmetics.killfx.KillFxEffects;

import org.lwjgl.opengl.GL11;

/**
 * Plays the kill effect you equipped (selection lives in the account-scoped locker) where your
 * victim dies. A victim counts as attacked when you swung at them within the last five seconds; the
 * death can come from your hits or anyone else's.
 *
 * <p>Each burst is built into a shared CPU mesh relative to the viewer and drawn in immediate mode
 * with the aura atlas.
 */
public final class LegacyKillFx extends LegacyModule {
    /** Forgetting an attack after this many ticks (5s at 20 TPS). */
    private static final int WINDOW_TICKS = 100;
    /** Hard cap on simultaneous bursts. */
    private static final int MAX_ACTIVE = 6;

    /**
     * Bound once per frame in render before any burst is drawn, so every burst samples this one
     * texture.
     */
    private static final C_22168528 ATLAS = new C_22168528("velo-client", "textures/cosmetics/aura/atlas.png");

    /** One playing burst. Positions are captured by value so corpses can't move them. */
    private static final class Active {
        KillFxEffects.Burst burst;
        AuraEffects.Settings settings;
        double x, y, z;
        /**
         * Zero until the burst's first frame, which tells render to use a small fixed first step.
         */
        long lastNanos;
    }

    /**
     * Kept in insertion order, so index 0 is always the oldest burst and is the one evicted when
     * the cap is reached.
     */
    private static final List<Active> ACTIVE = new ArrayList<>();
    /** Player entity id → tick ordinal of your last swing. */
    private static final Map<Integer, Integer> HIT_AT = new HashMap<>();
    /** Player entity id → health seen last tick (death edge detection). */
    private static final Map<Integer, Float> HEALTH = new HashMap<>();

    /**
     * One reusable buffer for all bursts: render resets and refills it for each burst and draws it
     * before moving to the next.
     */
    private static final AuraMesh MESH = new AuraMesh();

    /**
     * Counts every tick, including ticks with no world, so the stamps in HIT_AT and this counter
     * stay on the same clock.
     */
    private static int ticks;
    /**
     * Effect id from the account file, or null when none is set; nothing plays while it is null.
     */
    private static String equipped;
    private static AuraEffects.Settings settings = AuraEffects.Settings.DEFAULT;
    private static float volume = 1F;
    /**
     * Wall-clock millis of the last file read; its initial zero makes the first call read at once.
     */
    private static long readAt;

    public LegacyKillFx() {
        super("kill-effects", "Kill Effects", "Visuals",
                "Plays the kill effect you equipped in the Locker where your victim dies.", false, true, 0, 0);
    }

    /** Stamps a player as attacked by you this tick. */
    public static void onAttack(C_42232651 target) {
        // Only this player type is stamped, matching the list that tick scans; a new swing
        // overwrites the older ordinal, which restarts the window.
        if (target instanceof C_40996800) {
            HIT_AT.put(target.m_27036738(), ticks);
        }
    }

    @Override
    public void tick(Minecraft mc) {
        ticks++;
        // Without a world or a local player there is nothing to compare against, so all tracking
        // and all bursts are dropped.
        if (mc.f_26407825 == null || mc.f_28396371 == null) {
            HEALTH.clear();
            HIT_AT.clear();
            ACTIVE.clear();
            return;
        }
        for (C_40996800 player : mc.f_26407825.f_51003174) {
            if (player == mc.f_28396371) {
                continue;
            }
            float health = player.m_09697920();
            // put stores this tick's health and returns the previous tick's value in one step, so
            // a player seen for the first time, or already dead last tick, cannot trigger.
            Float before = HEALTH.put(player.m_27036738(), health);
            if (before == null || before <= 0F) {
                continue;
            }
            // Death edge: health dropped to zero or the player is no longer alive.
            if (health > 0F && player.m_48190713()) {
                continue;
            }
            // remove consumes the stamp, so one death plays at most once. Example: ticks is 200; a
            // stamp at 150 gives 50 and plays, while a stamp at 90 gives 110 and is skipped.
            Integer hit = HIT_AT.remove(player.m_27036738());
            if (hit == null || ticks - hit > WINDOW_TICKS) {
                continue;
            }
            playEquipped(mc, player.f_78826675, player.f_31030949, player.f_97691941);
        }
        // Maps must not grow without bound on busy servers.
        if (HEALTH.size() > 512) {
            // Clearing drops every baseline, so players alive at that moment need one more tick
            // before their death can be detected.
            HEALTH.clear();
        }
        // Expires the stamps of victims who never died, using the same window as the death check.
        HIT_AT.values().removeIf(ordinal -> ticks - ordinal > WINDOW_TICKS);
    }

    @Override
    protected void onToggle(boolean on) {
        // Turning the module off discards bursts and all tracking, so a later enable starts with
        // no stale stamps.
        if (!on) {
            ACTIVE.clear();
            HEALTH.clear();
            HIT_AT.clear();
        }
    }

    /** Reads the equipped effect, its colour, and the volume for the current account, at most every 2s. */
    private static void read(Minecraft mc) {
        long now = System.currentTimeMillis();
        if (now - readAt < 2_000L) {
            return;
        }
        readAt = now;
        String uuid = mc.m_69521290().m_27174212();
        // Normalises the id to lowercase with dashes removed before it is used to build the
        // per-account config path.
        uuid = uuid == null ? null : uuid.replace("-", "").toLowerCase(Locale.ROOT);
        JsonObject state = Json.read(VeloPaths.accountConfig(uuid, "cosmetics-killfx.json"));
        equipped = state == null ? null : Json.string(state, "effectId");
        int color = 0;
        // Reset before parsing, so a missing file or a missing volume key yields 1 rather than the
        // previously read value.
        volume = 1F;
        try {
            if (state != null) {
                if (equipped != null && state.has("colors") && state.getAsJsonObject("colors").has(equipped)) {
                    color = state.getAsJsonObject("colors").get(equipped).getAsInt();
                }
                if (state.has("volume")) {
                    // Clamped to 0..1.5. For example, 2.0 reads as 1.5, which play turns into a
                    // sound volume of 1.6 × 1.5 = 2.4.
                    volume = Math.max(0F, Math.min(1.5F, state.get("volume").getAsFloat()));
                }
            }
        } catch (RuntimeException e) {
            // Malformed values fall back to the defaults above.
        }
        // Only the colour comes from the file; size, speed and density stay at 1. The colour is 0
        // when the effect has no entry.
        settings = new AuraEffects.Settings(1F, 1F, 1F, color);
    }

    private static void playEquipped(Minecraft mc, double x, double y, double z) {
        read(mc);
        if (equipped != null) {
            play(mc, equipped, x, y, z);
        }
    }

    /** Plays one instance of an effect. */
    public static void play(Minecraft mc, String id, double x, double y, double z) {
        // Unknown ids give no kind and are ignored, with no sound and no burst.
        KillFxEffects.Kind kind = KillFxEffects.kind(id);
        if (kind == null) {
            return;
        }
        C_42232651 camera = mc.m_67314413();
        Active active = new Active();
        active.burst = new KillFxEffects.Burst(kind, System.nanoTime());
        // With no camera, facing is never called for this burst.
        if (camera != null) {
            // Orient to where the viewer stood when the victim died.
            active.burst.facing(camera.f_78826675 - x, camera.f_97691941 - z);
        }
        // Captures the current shared settings, so a later read does not change a burst that is
        // already playing.
        active.settings = settings;
        active.x = x;
        active.y = y;
        active.z = z;
        // At six bursts the oldest is dropped before the new one is added, so the list never
        // exceeds MAX_ACTIVE.
        if (ACTIVE.size() >= MAX_ACTIVE) {
            ACTIVE.remove(0);
        }
        ACTIVE.add(active);
        // The sound plays one block above the death point at 1.6 times the configured volume.
        mc.f_26407825.m_70598418(x, y + 1, z, KillFxEffects.sound(kind), 1.6F * volume, 1F, false);
    }

    /** Per frame: advances and draws every active burst. */
    public static void render(C_42232651 camera, float tickDelta) {
        if (ACTIVE.isEmpty() || camera == null) {
            return;
        }
        // Interpolates between f_59999765 (and its y and z counterparts) and the current position.
        // Example: 10 and 11 with tickDelta 0.25 give 10.25, matching the partial-tick frame.
        double cx = camera.f_59999765 + (camera.f_78826675 - camera.f_59999765) * tickDelta;
        double cy = camera.f_90348373 + (camera.f_31030949 - camera.f_90348373) * tickDelta;
        double cz = camera.f_88346412 + (camera.f_97691941 - camera.f_88346412) * tickDelta;
        long now = System.nanoTime();

        // The texture and the state set below are set up once for all bursts; after the loop the
        // threshold goes back from 0.003 to 0.1 and m_94091499 back to true.
        Minecraft.m_20213497().m_65924382().m_69671809(ATLAS);
        C_37925375.m_04437956();
        C_37925375.m_94088189();
        C_37925375.m_12614319(770, 771);
        C_37925375.m_65380947(GL11.GL_GREATER, 0.003F);
        C_37925375.m_94091499(false);
        C_37925375.m_96682108();

        Iterator<Active> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Active active = it.next();
            // Step in seconds since this burst's last frame, capped at 0.1 so a stall cannot jump
            // the effect forward: 250 ms gives 0.1, and 16 ms gives 0.016.
            float dt = active.lastNanos == 0L ? 0.001F : Math.min(0.1F, (now - active.lastNanos) / 1_000_000_000F);
            active.lastNanos = now;
            active.burst.update(dt, active.settings);
            // Finished bursts are removed through the iterator, which keeps ACTIVE from holding
            // dead entries between cap evictions.
            if (active.burst.done()) {
                it.remove();
                continue;
            }
            MESH.reset();
            // Billboarding measures horizontally: the effect faces the viewer, not over their head.
            double dx = cx - active.x;
            double dz = cz - active.z;
            double length = Math.sqrt(dx * dx + dz * dz);
            // Avoids dividing by zero when the viewer stands on the death point; in that case
            // faceX and faceZ are not assigned here. Example: dx 3 and dz 4 give length 5 and a
            // facing of 0.6, 0.8.
            if (length > 0.001) {
                MESH.faceX = (float) (dx / length);
                MESH.faceZ = (float) (dz / length);
            }
            // Mesh and burst both get the viewer's offset from the burst origin, so the geometry
            // is built around that origin.
            MESH.camX = (float) dx;
            MESH.camY = (float) (cy - active.y);
            MESH.camZ = (float) dz;
            active.burst.viewer(dx, cy - active.y, dz);
            active.burst.draw(active.settings, MESH);

            C_37925375.m_55305366();
            // Mesh coordinates are relative to the burst origin, so translating by origin minus
            // camera places them around the viewer: an origin x of 100 with a camera x of 97 gives
            // 3.
            C_37925375.m_36201038((float) (active.x - cx), (float) (active.y - cy), (float) (active.z - cz));
            // Immediate mode: each vertex is x, y, z, u, v and a packed ARGB colour.
            GL11.glBegin(GL11.GL_QUADS);
            float[] d = MESH.data;
            // Six floats per vertex; each group of four vertices forms one quad.
            for (int i = 0; i < MESH.size; i += 6) {
                // The colour is stored as float bits inside a float array, so its bits are
                // reinterpreted rather than converted: 0xFF336699 gives red 0.2, green 0.4, blue
                // 0.6 and alpha 1.0.
                int c = Float.floatToRawIntBits(d[i + 5]);
                GL11.glColor4f(((c >> 16) & 0xFF) / 255F, ((c >> 8) & 0xFF) / 255F, (c & 0xFF) / 255F,
                        (c >>> 24) / 255F);
                GL11.glTexCoord2f(d[i + 3], d[i + 4]);
                GL11.glVertex3f(d[i], d[i + 1], d[i + 2]);
            }
            GL11.glEnd();
            C_37925375.m_23590488();
        }
        // Restore the default pipeline state.
        GL11.glColor4f(1F, 1F, 1F, 1F);
        C_37925375.m_64365553(1F, 1F, 1F, 1F);
        C_37925375.m_15324905();
        C_37925375.m_94091499(true);
        C_37925375.m_65380947(GL11.GL_GREATER, 0.1F);
        C_37925375.m_72824863();
    }
}
