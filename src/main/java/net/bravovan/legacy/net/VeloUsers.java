/*
 * Keeps two immutable maps of Velo Client users, rebuilt together by replaceAll and emptied by
 * clear, both callable only from this package. get reads them without locks, trying the dashless
 * UUID first and the lowercased username second, and isVelo is a non-null test on get.
 */
package net.bravovan.legacy.net;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the set of players who run Velo Client, keyed by UUID with a case-insensitive name fallback.
 *
 * <p>The set is replaced as a whole ({@link #replaceAll}); lookups read a volatile snapshot so a
 * reader never sees a half-updated set.
 */
public final class VeloUsers {

    /**
     * One Velo Client user and their cosmetics.
     *
     * @param username   the player's username.
     * @param capeId     the user's cape id.
     * @param plus       whether the user has Velo+.
     * @param wings      the equipped wings id.
     * @param aura       the equipped aura id.
     * @param wear       the equipped wear id.
     */
    public record Entry(String username, String capeId, boolean plus, String wings, String aura, String wear) {}

    /** Both maps in one snapshot, swapped as one. */
    private record Maps(Map<String, Entry> byUuid, Map<String, Entry> byName) {}

    // dashless uuid → entry, lowercased username → entry
    private static volatile Maps maps = new Maps(Collections.emptyMap(), Collections.emptyMap());

    private VeloUsers() { }

    static void replaceAll(Map<String, Entry> entries) {
        Map<String, Entry> names = new HashMap<>();
        // Each username must be non-null; if two entries lowercase to the same name, the one
        // entries.values() yields last wins.
        for (Entry entry : entries.values()) names.put(entry.username().toLowerCase(Locale.ROOT), entry);
        // The caller's keys must already be in dashless() form to match; the copy means later
        // changes to that map are not seen.
        maps = new Maps(Collections.unmodifiableMap(new HashMap<>(entries)), Collections.unmodifiableMap(names));
    }

    static void clear() {
        maps = new Maps(Collections.emptyMap(), Collections.emptyMap());
    }

    /**
     * Returns the entry for a player, or null if they don't run Velo Client.
     *
     * <p>Match order: by {@code uuid} (when non-null, dashless), then by case-insensitive
     * {@code name}.
     *
     * @param uuid  the player's UUID, or null when the caller has only the name.
     * @param name  the player's username; matched case-insensitively.
     *
     * @return the {@link Entry} when the player is known, or null otherwise.
     */
    public static Entry get(UUID uuid, String name) {
        // Read once into a local so the emptiness check and both lookups use the same snapshot.
        Maps m = maps;
        Map<String, Entry> u = m.byUuid();
        // With no users loaded, returns null at once.
        if (u.isEmpty()) return null;
        Entry entry = uuid == null ? null : u.get(dashless(uuid));
        if (entry == null && name != null) entry = m.byName().get(name.toLowerCase(Locale.ROOT));
        return entry;
    }

    /** True when the player is a known Velo Client user. */
    public static boolean isVelo(UUID uuid, String name) {
        return get(uuid, name) != null;
    }

    private static String dashless(UUID uuid) {
        // Each 64-bit half prints as 16 zero-padded lowercase hex digits, a negative half as its
        // unsigned bits, so 00000000-0000-0001-0000-00000000000a becomes
        // 0000000000000001000000000000000a.
        return String.format("%016x%016x", uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }
}
