/*
 * Stand-in for LWJGL 2's GL11 (renderer stub): no GL context here, so calls draw nothing; list ids
 * are handed out and vertices counted, so a caller's drawing can be seen.
 * recorded (vertices per display list, kept by glNewList/glEndList, dropped by glDeleteLists) added for the cosmetics layer's lists.
 */
package org.lwjgl.opengl;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public final class GL11 {
    public static final int GL_TRIANGLES = 4, GL_QUADS = 7, GL_GREATER = 516, GL_COMPILE = 4864,
            GL_SCISSOR_TEST = 3089, GL_MODELVIEW_MATRIX = 2982;
    private static int lists;
    /** Stand-in only: vertices passed to glVertex3f so far. */
    public static int vertices;
    /** Stand-in only: vertices recorded into each display list, by list id (re-recording starts it over). */
    public static final Map<Integer, Integer> recorded = new HashMap<>();
    private static int recording;

    private GL11() {}

    public static int glGenLists(int range) { int id = lists + 1; lists += range; return id; }

    public static void glDeleteLists(int list, int range) { for (int i = 0; i < range; i++) recorded.remove(list + i); }

    public static void glNewList(int list, int mode) { recording = list; recorded.put(list, 0); }

    public static void glEndList() { recording = 0; }

    public static void glBegin(int mode) {}

    public static void glEnd() {}

    public static void glVertex3f(float x, float y, float z) {
        vertices++;
        if (recording != 0) recorded.merge(recording, 1, Integer::sum);
    }

    public static void glNormal3f(float x, float y, float z) {}

    public static void glTexCoord2f(float u, float v) {}

    public static void glColor4f(float r, float g, float b, float a) {}

    public static void glLineWidth(float width) {}

    public static void glEnable(int cap) {}

    public static void glDisable(int cap) {}

    public static void glScissor(int x, int y, int w, int h) {}

    /** The identity matrix: nothing is transformed here. */
    public static void glGetFloat(int name, FloatBuffer out) {
        for (int i = 0; i < 16; i++) out.put(out.position() + i, i % 5 == 0 ? 1 : 0);
    }
}
