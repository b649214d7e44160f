/* Stand-in for the game's chat box (host stub): the lines shown, newest last, each with its line id (0 = none). */
package net.minecraft.unmapped;

import java.util.ArrayList;
import java.util.List;

public class C_51094326 {
    public final List<C_95231345> lines = new ArrayList<>();
    public final List<Integer> ids = new ArrayList<>();

    public void m_01836522(C_95231345 message) { m_21304075(message, 0); }

    /** Adds a line; a non-zero id first removes the lines with that id. */
    public void m_21304075(C_95231345 message, int id) {
        if (id != 0) {
            for (int i = ids.size() - 1; i >= 0; i--) {
                if (ids.get(i) == id) { ids.remove(i); lines.remove(i); }
            }
        }
        lines.add(message);
        ids.add(id);
    }
}
