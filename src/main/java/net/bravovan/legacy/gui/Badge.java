package net.bravovan.legacy.gui;

import java.util.UUID;

// SKELETON (lead): to be written for real by the badge task.
public final class Badge {
    public static int kind(UUID id, String name) { return 0; }
    public static String padding(int kind) { return ""; }
    public static void draw(int kind, int x, int y) {}
}
