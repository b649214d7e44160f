/* Stand-in for the game's block position (host stub). */
package net.minecraft.unmapped;

public record C_32594356(int x, int y, int z) {}
