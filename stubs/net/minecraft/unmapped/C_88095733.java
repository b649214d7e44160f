/* Stand-in for the game's texture utility (host stub): hands out texture ids and remembers each upload's size. */
package net.minecraft.unmapped;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class C_88095733 {
    private static int next;
    /** Stand-in only: the live textures, id to the uploaded image. */
    public static final Map<Integer, BufferedImage> UPLOADS = new HashMap<>();

    public static int m_92095050() { return ++next; }
    public static int m_49028535(int id, BufferedImage image, boolean blur, boolean clamp) { UPLOADS.put(id, image); return id; }
    public static void m_63913887(int id) { UPLOADS.remove(id); }
}
