package net.bravovan.legacy.cape;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

import net.minecraft.unmapped.C_22168528;

// SKELETON (lead): to be written for real by the capes task.
public final class CapeTextures {
    public static C_22168528 get(String key, Supplier<BufferedImage> image) { return null; }
}
