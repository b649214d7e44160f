/* Stand-in for the game's potion item (host stub): the splash bit of the metadata. */
package net.minecraft.unmapped;

public class C_92086655 extends C_98888256 {
    public C_92086655(String name) { super(name, 0); }

    public static boolean m_30601251(int meta) { return (meta & 16384) != 0; }
}
