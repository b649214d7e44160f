/* Stand-in for the game's view frustum (host stub): everything is in view. */
package net.minecraft.unmapped;

public class C_93187338 {}
