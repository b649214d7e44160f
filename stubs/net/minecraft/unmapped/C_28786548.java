/* Stand-in for the game's block face direction (host stub). */
package net.minecraft.unmapped;

public enum C_28786548 { DOWN, UP, NORTH, SOUTH, WEST, EAST }
