/*
 * Stand-in for the game's Entity (host stub): position, previous positions, rotation, size and a few flags.
 * Added for the free-look hook: turn.
 */
package net.minecraft.unmapped;

public class C_42232651 {
    private static int nextId;
    private int id = ++nextId;
    public C_64041439 world;
    /** x, y, z; the previous tick's (prev); the last tick's render position (lastTick). */
    public double f_78826675, f_31030949, f_97691941, f_59999765, f_90348373, f_88346412, f_09368719, f_93723721, f_84066837;
    /** yaw, pitch, width, height, fall distance. */
    public float f_80130373, f_03549461, f_89295741 = 0.6F, height = 1.8F, f_80036488;
    public boolean f_47825615, sneaking, invisible, inWater;
    /** Ticks left burning. */
    public int fire;

    public C_42232651(C_64041439 world) { this.world = world; }

    public int m_27036738() { return id; }
    void setId(int id) { this.id = id; }
    public void m_70517412(double x, double y, double z) {
        f_78826675 = f_59999765 = f_09368719 = x;
        f_31030949 = f_90348373 = f_93723721 = y;
        f_97691941 = f_88346412 = f_84066837 = z;
    }
    /** One game tick: the current position becomes the previous one. */
    public void tick() {
        f_59999765 = f_09368719 = f_78826675;
        f_90348373 = f_93723721 = f_31030949;
        f_88346412 = f_84066837 = f_97691941;
    }
    public C_82690114 m_41837471() {
        double w = f_89295741 / 2;
        return new C_82690114(f_78826675 - w, f_31030949, f_97691941 - w, f_78826675 + w, f_31030949 + height, f_97691941 + w);
    }
    public float m_75246573() { return height * 0.85F; }
    /** Turns by mouse motion: 0.15 degrees a count, pitch kept within +-90. */
    public void turn(float dx, float dy) {
        f_80130373 += dx * 0.15F;
        f_03549461 = Math.max(-90F, Math.min(90F, f_03549461 - dy * 0.15F));
    }
    public C_94584382 m_95361306(float tickDelta) {
        double yaw = Math.toRadians(-f_80130373) - Math.PI, pitch = Math.toRadians(-f_03549461);
        double c = -Math.cos(pitch);
        return new C_94584382(Math.sin(yaw) * c, Math.sin(pitch), Math.cos(yaw) * c);
    }
    public C_94584382 m_53162711(float tickDelta) { return new C_94584382(f_78826675, f_31030949 + m_75246573(), f_97691941); }
    public float m_22973163(C_42232651 other) {
        double dx = f_78826675 - other.f_78826675, dy = f_31030949 - other.f_31030949, dz = f_97691941 - other.f_97691941;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
    public boolean m_40164672() { return sneaking; }
    public boolean m_69151229() { return invisible; }
    public boolean m_26067036() { return inWater; }
    public boolean m_49692479(C_42232651 other) { return false; }
    public String name() { return "Entity"; }
}
