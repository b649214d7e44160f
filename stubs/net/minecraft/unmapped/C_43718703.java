/* Stand-in for the game's scaled resolution (host stub): the GUI scale as vanilla picks it automatically, and the scaled size. */
package net.minecraft.unmapped;

import net.minecraft.client.Minecraft;

public class C_43718703 {
    private final int width, height, scale;

    public C_43718703(Minecraft mc) {
        int s = 1;
        while (mc.f_31800787 / (s + 1) >= 320 && mc.f_74192110 / (s + 1) >= 240) s++;
        scale = s;
        width = (int) Math.ceil(mc.f_31800787 / (double) s);
        height = (int) Math.ceil(mc.f_74192110 / (double) s);
    }

    public int m_39119333() { return width; }
    public int m_16103615() { return height; }
    public int m_51467571() { return scale; }
}
