/*
 * The nametag badge of players who run Velo Client. kind reads the Velo roster: 0 for anyone
 * else, 1 for a Velo user, 2 for a Velo+ user. padding is the room the label makes for the badge,
 * and draw puts the client logo there, white for Velo and gold for Velo+.
 */
package net.bravovan.legacy.gui;

import java.util.UUID;

import net.bravovan.legacy.net.VeloUsers;
import net.bravovan.legacy.ui.Icons;

public final class Badge {
    private static final String LOGO = "/assets/velo-client/textures/icon/logo.png";
    private static final int SIZE = 8; // the height of the label's glyphs
    private static final int VELO = 0xFFFFFFFF;
    private static final int PLUS = 0xFFFFC83D;

    private Badge() {
    }

    public static int kind(UUID id, String name) {
        VeloUsers.Entry entry = VeloUsers.get(id, name);
        return entry == null ? 0 : entry.plus() ? 2 : 1;
    }

    public static String padding(int kind) {
        // Three spaces of the game font (4 px each): the badge's 8 px and a word gap before the name.
        return "   ";
    }

    /** x is the left edge and y the text top of the padded label, in the label's own units. */
    public static void draw(int kind, int x, int y) {
        Icons.draw(LOGO, x, y, SIZE, kind == 2 ? PLUS : VELO);
    }
}
