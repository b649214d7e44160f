/* Stand-in for the game's key binding (host stub): a key code and its pressed state; setting a code's state sets every binding on it. */
package net.minecraft.unmapped;

import java.util.ArrayList;
import java.util.List;

public class C_23708450 {
    private static final List<C_23708450> ALL = new ArrayList<>();
    private final int code;
    private boolean pressed;

    public C_23708450(int code) {
        this.code = code;
        ALL.add(this);
    }

    public int m_31350030() { return code; }
    public boolean m_70603120() { return pressed; }

    public static void m_57566831(int code, boolean pressed) {
        for (C_23708450 k : ALL) if (k.code == code) k.pressed = pressed;
    }
}
