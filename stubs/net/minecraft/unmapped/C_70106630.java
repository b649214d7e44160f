/* Stand-in for the game's positioned sound (host stub): sound id, volume, pitch and position. */
package net.minecraft.unmapped;

public record C_70106630(C_22168528 sound, float volume, float pitch, float x, float y, float z) {}
