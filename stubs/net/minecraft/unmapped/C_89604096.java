/* Stand-in for the game's block material (host stub): air and solid. */
package net.minecraft.unmapped;

public class C_89604096 {
    public static final C_89604096 f_74758574 = new C_89604096(), ROCK = new C_89604096();
}
