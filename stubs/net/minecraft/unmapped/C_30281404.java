/* Stand-in for the game's potion effect (host stub): potion id, ticks left, amplifier. */
package net.minecraft.unmapped;

public class C_30281404 {
    private final int id, amplifier;
    public int duration;

    public C_30281404(int id, int duration, int amplifier) {
        this.id = id;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public int m_18765928() { return id; }
    public int m_93377630() { return amplifier; }
}
