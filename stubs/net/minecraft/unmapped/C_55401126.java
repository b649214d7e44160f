/* Stand-in for the game's pause menu (host stub): "Back to Game" and "Options..."; back closes it. */
package net.minecraft.unmapped;

public class C_55401126 extends C_85740840 {
    @Override
    public void m_41805697() {
        f_78519977.add(new C_85125467(4, f_05230747 / 2 - 100, f_07021018 / 4 + 24 - 16, "Back to Game"));
        f_78519977.add(new C_85125467(0, f_05230747 / 2 - 100, f_07021018 / 4 + 96 - 16, "Options..."));
    }

    @Override
    protected void m_30778170(C_85125467 button) {
        if (button.f_92999450 == 4) f_78495264.m_52715402(null);
    }
}
