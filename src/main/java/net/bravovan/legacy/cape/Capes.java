/*
 * Who wears the cloaks: the signed-in account, keyed like the other per-account files.
 */
package net.bravovan.legacy.cape;

import java.util.Locale;

import net.minecraft.client.Minecraft;

public final class Capes {

    private Capes() {}

    /** The signed-in player's uuid, dashless and lower-case, or null when there is none. */
    public static String ownUuid() {
        String uuid = Minecraft.m_20213497().m_69521290().m_27174212();
        return uuid == null || uuid.isBlank() ? null : uuid.replace("-", "").toLowerCase(Locale.ROOT);
    }
}
