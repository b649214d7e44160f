/* Stand-in for the game's translation helper (host stub): no language files here, so a key reads as itself. */
package net.minecraft.unmapped;

public class C_38554624 {
    public static String m_54126296(String key, Object... args) { return key; }
}
