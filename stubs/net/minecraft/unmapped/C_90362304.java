/* Stand-in for the game's vertex formats (host stub): position+colour, position+texture, position+texture+colour, position. */
package net.minecraft.unmapped;

public class C_90362304 {
    public static final C_90362304 f_58409821 = new C_90362304(), f_42968381 = new C_90362304(),
            f_70949019 = new C_90362304(), f_63729920 = new C_90362304();
}
