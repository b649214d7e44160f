/*
 * Stand-in for the game's screenshot helper (host stub): saves a PNG of the frame's size under
 * gameDir/screenshots. Nothing is rendered here, so the picture is blank.
 */
package net.minecraft.unmapped;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

public class C_51413985 {
    /** Stand-in only: where the last screenshot read its pixels, "framebuffer" or "window". */
    public static String lastSource;

    public static C_95231345 m_97441971(File gameDir, int width, int height, C_06196994 framebuffer) {
        return m_82944719(gameDir, null, width, height, framebuffer);
    }

    public static C_95231345 m_82944719(File gameDir, String name, int width, int height, C_06196994 framebuffer) {
        try {
            File dir = new File(gameDir, "screenshots");
            dir.mkdirs();
            if (C_16155876.m_16091954()) {
                width = framebuffer.f_30707394;
                height = framebuffer.f_78498832;
            }
            lastSource = C_16155876.m_16091954() ? "framebuffer" : "window";
            BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
            if (C_16155876.m_16091954()) C_37925375.m_20466433(framebuffer.f_20238287);
            File file = new File(dir, name != null ? name : new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + ".png");
            ImageIO.write(image, "png", file);
            return new C_69136080("Saved screenshot as " + file.getName());
        } catch (Exception e) {
            return new C_69136080("Couldn't save screenshot: " + e);
        }
    }
}
