/*
 * Stand-in for LWJGL 2's Mouse (device stub): button state and the wheel of the current event, set by the stand-in game.
 * Added for the free-look hook: dx, dy, getDX, getDY, move.
 */
package org.lwjgl.input;

public final class Mouse {
    private static final boolean[] DOWN = new boolean[8];
    private static int wheel, dx, dy;

    private Mouse() {}

    public static boolean isButtonDown(int button) { return DOWN[button]; }

    public static int getEventDWheel() { return wheel; }

    /** Motion since the last call, as in LWJGL 2 (the call clears it). */
    public static int getDX() { int d = dx; dx = 0; return d; }

    public static int getDY() { int d = dy; dy = 0; return d; }

    /** Stand-in only: moves the mouse. */
    public static void move(int x, int y) { dx += x; dy += y; }

    /** Stand-in only: presses or releases a button. */
    public static void set(int button, boolean down) { DOWN[button] = down; }

    /** Stand-in only: the wheel of the event being handled. */
    public static void wheel(int dWheel) { wheel = dWheel; }
}
