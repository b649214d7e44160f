/* Stand-in for LWJGL 2's Keyboard (device stub): key state that the stand-in game (or a test) sets. */
package org.lwjgl.input;

public final class Keyboard {
    public static final int KEY_ESCAPE = 1, KEY_BACK = 14, KEY_RETURN = 28, KEY_V = 47, KEY_C = 46, KEY_RSHIFT = 54,
            KEY_UP = 200, KEY_LEFT = 203, KEY_RIGHT = 205, KEY_DOWN = 208, KEY_DELETE = 211;
    private static final boolean[] DOWN = new boolean[256];

    private Keyboard() {}

    public static boolean isKeyDown(int key) { return key >= 0 && key < DOWN.length && DOWN[key]; }

    public static String getKeyName(int key) { return key == 0 ? "NONE" : "KEY_" + key; }

    /** Stand-in only: presses or releases a key. */
    public static void set(int key, boolean down) { DOWN[key] = down; }
}
