/* Stand-in for the game's other-player entity (host stub): a remote player in the client world. */
package net.minecraft.unmapped;

import com.mojang.authlib.GameProfile;

public class C_54810664 extends C_23527099 {
    public C_54810664(C_64041439 world, GameProfile profile) { super(world, profile); }
}
