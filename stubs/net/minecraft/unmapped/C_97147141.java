/* Stand-in for the game's tab-list entry (host stub): a player's profile and ping. */
package net.minecraft.unmapped;

import com.mojang.authlib.GameProfile;

public record C_97147141(GameProfile profile, int ping) {
    public int m_77971615() { return ping; }
}
