/*
 * Stand-in for the game's client-side player (host stub): skin, skin model and the movement FOV modifier.
 * capeTexture() added for the cloak hook (CapeTextureMixin): the host method that hands the player's
 * cape texture to the renderer's cape layer; its name in the game is not known here.
 */
package net.minecraft.unmapped;

import com.mojang.authlib.GameProfile;

public class C_23527099 extends C_40996800 {
    public static final C_22168528 STEVE = new C_22168528("textures/entity/steve.png");
    public boolean sprinting;

    public C_23527099(C_64041439 world, GameProfile profile) { super(world, profile); }

    public C_22168528 m_68930603() { return STEVE; }
    public String m_63406370() { return "default"; }

    /** The cape texture the cape layer draws, null for none (the stand-in's players have none). */
    public C_22168528 capeTexture() { return null; }

    /** The FOV modifier from movement: sprinting widens the view. */
    public float m_92598320() {
        float f = sprinting ? 1.15F : 1.0F;
        return Float.isNaN(f) ? 1.0F : f;
    }
}
