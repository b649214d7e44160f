/* Stand-in for the game's button (host stub): an id, a 200x20 box and a label. */
package net.minecraft.unmapped;

public class C_85125467 {
    public final int f_92999450, x, y;
    public final String label;

    public C_85125467(int id, int x, int y, String label) {
        this.f_92999450 = id;
        this.x = x;
        this.y = y;
        this.label = label;
    }

    public boolean contains(int mx, int my) { return mx >= x && my >= y && mx < x + 200 && my < y + 20; }
}
