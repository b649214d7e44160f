/* Stand-in for the game's world settings (host stub): seed, game mode and world type of a new world. */
package net.minecraft.unmapped;

public record C_06007608(long seed, C_36868821 mode, boolean structures, boolean hardcore, C_61837504 type) {
    public enum C_36868821 { f_11202516, f_41548459 }
}
