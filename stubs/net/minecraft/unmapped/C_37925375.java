/*
 * Stand-in for the game's GL state manager (host stub). Nothing is drawn; it keeps the matrix
 * stack depth, the colour, the bound texture and the display lists called, so callers can be seen.
 * Added for the HUD pass: matrix (the model-view's translate and scale; push saves it, pop restores it).
 */
package net.minecraft.unmapped;

public class C_37925375 {
    /** Stand-in only: push depth, current colour, bound texture id, display lists called. */
    public static int depth, boundTexture, listsCalled;
    public static final float[] color = {1, 1, 1, 1};
    /** Stand-in only: the model-view's translate and scale, {x, y, x scale, y scale}; rotations are not kept. */
    public static float[] matrix = {0, 0, 1, 1};
    private static final java.util.ArrayDeque<float[]> SAVED = new java.util.ArrayDeque<>();

    public static void m_55305366() { depth++; SAVED.push(matrix.clone()); }
    public static void m_23590488() {
        if (--depth < 0) throw new IllegalStateException("matrix stack underflow");
        if (!SAVED.isEmpty()) matrix = SAVED.pop();
    }
    public static void m_64365553(float r, float g, float b, float a) { color[0] = r; color[1] = g; color[2] = b; color[3] = a; }
    public static void m_20466433(int texture) { boundTexture = texture; }
    public static void m_52628043(int list) { listsCalled++; }
    public static void m_36201038(float x, float y, float z) { matrix[0] += x * matrix[2]; matrix[1] += y * matrix[3]; }
    public static void m_77345436(float x, float y, float z) { matrix[2] *= x; matrix[3] *= y; }
    public static void m_51248307(float angle, float x, float y, float z) {}
    public static void m_94088189() {}
    public static void m_72824863() {}
    public static void m_52015173() {}
    public static void m_33736929() {}
    public static void m_34926523() {}
    public static void m_65692258() {}
    public static void m_96682108() {}
    public static void m_15324905() {}
    public static void m_04437956() {}
    public static void m_58735801() {}
    public static void m_64123799() {}
    public static void m_62426402() {}
    public static void m_21251773() {}
    public static void m_55656894(int srcRgb, int dstRgb, int srcA, int dstA) {}
    public static void m_12614319(int src, int dst) {}
    public static void m_65380947(int func, float ref) {}
    public static void m_10475227(int mode) {}
    public static void m_94091499(boolean depthMask) {}
    public static void m_61633217(boolean r, boolean g, boolean b, boolean a) {}
    public static void m_22122865(int x, int y, int w, int h) {}
    public static void m_10221654(int mask) {}
}
