/* Stand-in for the game's player inventory (host stub): 36 main slots, 4 armour slots, the selected hotbar slot. */
package net.minecraft.unmapped;

public class C_87542771 {
    public final C_88708284[] f_35249023 = new C_88708284[36];
    public final C_88708284[] f_52412003 = new C_88708284[4];
    public int f_13682807;

    public C_88708284 m_27760697() { return f_35249023[f_13682807]; }

    /** Moves the hotbar selection one slot against the wheel's direction, wrapping round. */
    public void m_49669981(int wheel) {
        int step = wheel > 0 ? -1 : wheel < 0 ? 1 : 0;
        f_13682807 = Math.floorMod(f_13682807 + step, 9);
    }
}
