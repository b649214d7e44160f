/*
 * Builds a snapshot of the wings, aura and worn items of any player. For the local player, the
 * snapshot is assembled from three per-account JSON files and cached for two seconds. For everyone
 * else, the roster's three encoded strings are parsed, and the result is cached by their combined
 * text. Players who announce identical strings therefore share one snapshot instance.
 */
package net.bravovan.legacy.cosmetics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_23527099;
import net.bravovan.legacy.Json;
import net.bravovan.legacy.VeloPaths;
import net.bravovan.legacy.net.VeloUsers;
import net.bravovan.velo.client.cosmetics.aura.AuraEffects;
import net.bravovan.velo.client.cosmetics.wear.WearTint;
import net.bravovan.velo.client.cosmetics.wings.WingsManager;

/**
 * The cosmetics a player is wearing, whoever they are. For yourself it reads the account-scoped
 * wardrobe files, re-read at most every two seconds; for other users it returns what the roster
 * last announced.
 */
public final class LegacyWorn {
    /**
     * One garment: item id, packed tint, and its placement in quarter-block steps.
     */
    public record Item(String id, int color, int offset, int depth) {
    }

    /**
     * An equipped aura and its settings.
     */
    public record Aura(String id, AuraEffects.Settings settings) {
    }

    /**
     * Worn items.
     */
    public final List<Item> wear;
    /**
     * Null when none are equipped.
     */
    public final WingsManager.Worn wings;
    /**
     * Null when none is equipped.
     */
    public final Aura aura;

    private LegacyWorn(List<Item> wear, WingsManager.Worn wings, Aura aura) {
        this.wear = wear;
        this.wings = wings;
        this.aura = aura;
    }

    /**
     * Cached snapshot for the local player, replaced by local() once it is more than two seconds
     * old.
     */
    private static LegacyWorn own;
    private static long ownReadAt;

    /**
     * Returns what the player is wearing, or null for a remote player the roster doesn't know.
     */
    public static LegacyWorn of(C_23527099 player) {
        Minecraft mc = Minecraft.m_20213497();
        // Identity check against the local player field, so only that exact entity reads the
        // files.
        if (player == mc.f_28396371) {
            // Re-read the own wardrobe files at most every 2s.
            long now = System.currentTimeMillis();
            if (own == null || now - ownReadAt > 2_000L) {
                own = local();
                ownReadAt = now;
            }
            return own;
        }
        // Looks the player up by m_90846921 and the profile name; an unknown player yields null,
        // not an empty snapshot.
        VeloUsers.Entry entry = VeloUsers.get(player.m_90846921(), player.m_37763343().getName());
        if (entry == null) {
            return null;
        }
        // The cache key joins the three raw strings; a null part becomes the text null, and any
        // change in one string creates a new entry.
        String key = entry.wings() + "|" + entry.aura() + "|" + entry.wear();
        // Clears the whole cache once it passes 512 entries, which keeps it bounded at the cost of
        // re-parsing.
        if (REMOTE.size() > 512) {
            REMOTE.clear();
        }
        return REMOTE.computeIfAbsent(key,
                k -> new LegacyWorn(parseWear(entry.wear()), parseWings(entry.wings()), parseAura(entry.aura())));
    }

    /**
     * Parsed remote snapshots keyed by raw roster text and shared by all remote players.
     */
    private static final Map<String, LegacyWorn> REMOTE = new HashMap<>();

    private static LegacyWorn local() {
        String uuid = Minecraft.m_20213497().m_69521290().m_27174212();
        uuid = uuid == null ? null : uuid.replace("-", "").toLowerCase(Locale.ROOT);
        // Every filled slot, with the item's tint and placement looked up by id.
        List<Item> wear = new ArrayList<>();
        JsonObject w = Json.read(VeloPaths.accountConfig(uuid, "cosmetics-wear.json"));
        if (w != null && w.has("slots") && w.get("slots").isJsonObject()) {
            for (Map.Entry<String, JsonElement> slot : w.getAsJsonObject("slots").entrySet()) {
                // Null slots are empty and skipped. A filled slot holds the item id, and its tint,
                // offset and depth come from maps keyed by that id, defaulting to 0 when absent.
                if (!slot.getValue().isJsonNull()) {
                    String id = slot.getValue().getAsString();
                    wear.add(new Item(id, (int) number(w, "colors", id, 0F), (int) number(w, "offsets", id, 0F),
                            (int) number(w, "depths", id, 0F)));
                }
            }
        }
        WingsManager.Worn wings = null;
        JsonObject wg = Json.read(VeloPaths.accountConfig(uuid, "cosmetics-wings.json"));
        String wingsId = wg == null ? null : Json.string(wg, "wingsId");
        // Each wing setting comes from this id's perWing object, or otherwise from the fallback
        // given here, such as scale 1, spread 6 and colour 0.
        if (wingsId != null) {
            wings = new WingsManager.Worn(wingsId, new WingsManager.Settings(setting(wg, wingsId, "scale", 1F),
                    setting(wg, wingsId, "offsetY", 0F), setting(wg, wingsId, "offsetZ", 0F),
                    setting(wg, wingsId, "spread", 6F), setting(wg, wingsId, "flapSpeed", 1F),
                    setting(wg, wingsId, "flapStrength", 1F), (int) setting(wg, wingsId, "color", 0F)));
        }
        Aura aura = null;
        JsonObject au = Json.read(VeloPaths.accountConfig(uuid, "cosmetics-aura.json"));
        String auraId = au == null ? null : Json.string(au, "auraId");
        if (auraId != null) {
            JsonObject per = au.has("perAura") && au.get("perAura").isJsonObject() ? au.getAsJsonObject("perAura")
                    : null;
            // Without a perAura object for this id the aura uses DEFAULT as a whole, not per-field
            // fallbacks.
            JsonObject s = per == null || !per.has(auraId) || !per.get(auraId).isJsonObject() ? null
                    : per.getAsJsonObject(auraId);
            aura = new Aura(auraId, s == null ? AuraEffects.Settings.DEFAULT
                    : new AuraEffects.Settings((float) value(s, "size", 1F), (float) value(s, "speed", 1F),
                    (float) value(s, "density", 1F), (int) value(s, "color", 0F)));
        }
        return new LegacyWorn(wear, wings, aura);
    }

    private static float setting(JsonObject root, String id, String key, float fallback) {
        // Falls back when perWing is missing or not an object, or when it holds no object for this
        // id.
        JsonObject per = root.has("perWing") && root.get("perWing").isJsonObject() ? root.getAsJsonObject("perWing")
                : null;
        JsonObject s = per == null || !per.has(id) || !per.get(id).isJsonObject() ? null : per.getAsJsonObject(id);
        return s == null ? fallback : (float) value(s, key, fallback);
    }

    private static double value(JsonObject obj, String key, float fallback) {
        // Only primitive values are read; objects, arrays and JSON null give the fallback.
        return obj.has(key) && obj.get(key).isJsonPrimitive() ? obj.get(key).getAsDouble() : fallback;
    }

    private static double number(JsonObject root, String map, String id, float fallback) {
        // Looks up the id inside the named map, for example colors then cap, and falls back when
        // that map is absent or not an object.
        return root.has(map) && root.get(map).isJsonObject() ? value(root.getAsJsonObject(map), id, fallback)
                : fallback;
    }

    private static List<Item> parseWear(String value) {
        List<Item> out = new ArrayList<>();
        if (value == null || value.trim().isEmpty()) {
            return out;
        }
        for (String part : value.split(",")) {
            // Each comma-separated part reads id:tint:offset:depth; the limit of 4 keeps any extra
            // colons inside the depth text. Example: cap:X:3:-12 yields offset 3 and a depth
            // clamped to -8.
            String[] bits = part.split(":", 4);
            // Parts whose id is not 1 to 40 lowercase letters, digits, underscores or dashes are
            // dropped without notice.
            if (bits[0].matches("[a-z0-9_-]{1,40}")) {
                out.add(new Item(bits[0], bits.length > 1 ? WearTint.decode(bits[1]) : 0,
                        bits.length > 2 ? quarter(bits[2]) : 0, bits.length > 3 ? quarter(bits[3]) : 0));
            }
        }
        return out;
    }

    private static int quarter(String text) {
        try {
            // Clamps to -8..8 quarter steps; non-numeric text becomes 0.
            return Math.max(-8, Math.min(8, Integer.parseInt(text)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static WingsManager.Worn parseWings(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.split(";");
        // Settings are decoded from index 1 only when the id is followed by at least six fields;
        // shorter strings use DEFAULT.
        return new WingsManager.Worn(parts[0],
                parts.length >= 7 ? WingsManager.Settings.decode(parts, 1) : WingsManager.Settings.DEFAULT);
    }

    private static Aura parseAura(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.split(";");
        // Same scheme as the wings, but it needs at least four fields after the id.
        return new Aura(parts[0],
                parts.length >= 5 ? AuraEffects.Settings.decode(parts, 1) : AuraEffects.Settings.DEFAULT);
    }
}
