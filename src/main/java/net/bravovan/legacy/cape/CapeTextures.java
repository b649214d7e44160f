/*
 * Cloak textures by key, uploaded once through the game's texture manager on the render thread.
 * A key whose image is missing or fails to upload is remembered as null, so a broken file is not
 * read again every frame; a changed file comes with a new key.
 */
package net.bravovan.legacy.cape;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_66554568;
import net.bravovan.legacy.VeloLegacy;

public final class CapeTextures {

    private static final Map<String, C_22168528> TEXTURES = new HashMap<>();

    private CapeTextures() {}

    /** The texture for the key, or null when its image can't be had. */
    public static C_22168528 get(String key, Supplier<BufferedImage> image) {
        if (TEXTURES.containsKey(key)) return TEXTURES.get(key);
        C_22168528 handle = null;
        try {
            BufferedImage img = image.get();
            if (img != null) handle = Minecraft.m_20213497().m_65924382().m_87114534("velo_cape", new C_66554568(img));
        } catch (Exception e) {
            VeloLegacy.LOGGER.warn("Couldn't load cloak texture {}", key, e);
        }
        TEXTURES.put(key, handle);
        return handle;
    }
}
