/* Stand-in for LWJGL 2's Mouse (device stub): button state and the wheel of the current event, set by the stand-in game. */
package org.lwjgl.input;

public final class Mouse {
    private static final boolean[] DOWN = new boolean[8];
    private static int wheel;

    private Mouse() {}

    public static boolean isButtonDown(int button) { return DOWN[button]; }

    public static int getEventDWheel() { return wheel; }

    /** Stand-in only: presses or releases a button. */
    public static void set(int button, boolean down) { DOWN[button] = down; }

    /** Stand-in only: the wheel of the event being handled. */
    public static void wheel(int dWheel) { wheel = dWheel; }
}
