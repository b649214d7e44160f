/* Stand-in for the game's world type (host stub): the flat type the tours ask for. */
package net.minecraft.unmapped;

public class C_61837504 {
    public static final C_61837504 f_74160535 = new C_61837504();
}
