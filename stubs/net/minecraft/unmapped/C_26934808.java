/* Stand-in for the game's Potion (host stub): the potion table by id, names, icons and the duration text. */
package net.minecraft.unmapped;

public class C_26934808 {
    public static final C_26934808[] f_21633586 = new C_26934808[32];
    public static final C_26934808 f_74852733 = new C_26934808(12, "potion.fireResistance", 7);
    static {
        new C_26934808(1, "potion.moveSpeed", 0);
        new C_26934808(5, "potion.damageBoost", 12);
    }
    public final int id;
    private final String name;
    private final int icon;

    private C_26934808(int id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        f_21633586[id] = this;
    }

    public String m_14916878() { return name; }
    public boolean m_01022196() { return icon >= 0; }
    public int m_23607442() { return icon; }

    /** m:ss of the effect's remaining ticks. */
    public static String m_87033912(C_30281404 effect) {
        int s = effect.duration / 20;
        return s / 60 + ":" + String.format("%02d", s % 60);
    }
}
