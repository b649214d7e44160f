/*
 * Stand-in for the game's font renderer (host stub): 6 units a character; the strings drawn are kept in order.
 * Added for the HUD pass: at (where each string landed on screen through C_37925375.matrix).
 */
package net.minecraft.unmapped;

import java.util.ArrayList;
import java.util.List;

public class C_23014920 {
    /** Stand-in only: every string drawn since the frame began, oldest first. */
    public final List<String> drawn = new ArrayList<>();
    /** Stand-in only: for each string drawn, its screen {x, y, scale}. */
    public final List<float[]> at = new ArrayList<>();

    public int m_09235706(String s) { return s == null ? 0 : s.replaceAll("\u00A7.", "").length() * 6; }

    public int m_72964882(String s, int x, int y, int color) {
        drawn.add(s);
        float[] m = C_37925375.matrix;
        at.add(new float[] {m[0] + x * m[2], m[1] + y * m[3], m[2]});
        return x + m_09235706(s);
    }

    public int m_27673420(String s, float x, float y, int color) { return m_72964882(s, (int) x, (int) y, color); }
}
