/*
 * Provides 2D drawing helpers: flat and gradient rectangles, rounded rectangles, outlines,
 * circles, textured quads and a scissor rectangle, each built as vertices on the builder from
 * C_96603444.m_23865043() and ended with m_70070273. Coordinates are snapped to the device pixel
 * grid given by dev. Rounded shapes get a soft edge from a one-device-pixel ring whose outer
 * vertices carry the same color at zero alpha. The flat-color shapes are wrapped in begin and end,
 * while texture sets its own state. Corner point tables are cached per segment count.
 */
package net.bravovan.legacy.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_90362304;
import net.minecraft.unmapped.C_93396801;
import net.minecraft.unmapped.C_96603444;

import org.lwjgl.opengl.GL11;

public final class Gfx {
    /**
     * This is device pixels per drawing unit, and it is public and mutable; it drives snap,
     * segments, the half-pixel edge width and Icons texture sizes.
     */
    public static float dev = 2.0f;

    private Gfx() {
    }

    public static int alpha(int color, float a) {
        // The color's own alpha is scaled by a clamped to [0,1]; for example 0x80FF0000 with a =
        // 0.5 gives 128 * 0.5 = 64, which is 0x40FF0000.
        int al = Math.round((color >>> 24 & 0xFF) * Math.max(0.0f, Math.min(1.0f, a)));
        return al << 24 | color & 0x00FFFFFF;
    }

    public static int lerp(int a, int b, float t) {
        t = Math.max(0.0f, Math.min(1.0f, t));
        int aa = a >>> 24;
        int ar = a >> 16 & 0xFF;
        int ag = a >> 8 & 0xFF;
        int ab = a & 0xFF;
        int ba = b >>> 24;
        int br = b >> 16 & 0xFF;
        int bg = b >> 8 & 0xFF;
        int bb = b & 0xFF;
        // Each channel is interpolated separately, including alpha; lerp(0xFF000000, 0xFFFFFFFF,
        // 0.5f) rounds 127.5 to 128 and gives 0xFF808080.
        return Math.round(aa + (ba - aa) * t) << 24
                | Math.round(ar + (br - ar) * t) << 16
                | Math.round(ag + (bg - ag) * t) << 8
                | Math.round(ab + (bb - ab) * t);
    }

    public static float snap(float v) {
        // With dev = 2, snap(3.3) gives round(6.6) / 2 = 3.5.
        return Math.round(v * dev) / dev;
    }

    static void begin() {
        C_37925375.m_94088189();
        C_37925375.m_52015173();
        C_37925375.m_34926523();
        C_37925375.m_96682108();
        C_37925375.m_55656894(770, 771, 1, 771);
        C_37925375.m_10475227(7425);
        C_37925375.m_64365553(1.0f, 1.0f, 1.0f, 1.0f);
    }

    static void end() {
        C_37925375.m_10475227(7424);
        C_37925375.m_33736929();
        C_37925375.m_65692258();
        C_37925375.m_15324905();
        C_37925375.m_64365553(1.0f, 1.0f, 1.0f, 1.0f);
    }

    private static void color(C_93396801 builder, int c, float a) {
        builder.m_78017585(c >> 16 & 0xFF, c >> 8 & 0xFF, c & 0xFF, Math.round((c >>> 24 & 0xFF) * a));
    }

    public static void rect(float x, float y, float w, float h, int color) {
        // Zero or negative sizes and fully transparent colors draw nothing.
        if (w <= 0.0f || h <= 0.0f || (color >>> 24) == 0) {
            return;
        }
        // Both edges are snapped, not x and w, so each edge lands on the grid on its own.
        float x0 = snap(x);
        float y0 = snap(y);
        float x1 = snap(x + w);
        float y1 = snap(y + h);
        begin();
        C_96603444 tessellator = C_96603444.m_23865043();
        C_93396801 builder = tessellator.m_74061400();
        builder.m_90389466(7, C_90362304.f_58409821);
        vtx(builder, x0, y1, color);
        vtx(builder, x1, y1, color);
        vtx(builder, x1, y0, color);
        vtx(builder, x0, y0, color);
        tessellator.m_70070273();
        end();
    }

    private static void vtx(C_93396801 builder, float x, float y, int c) {
        builder.m_07150154(x, y, 0.0);
        color(builder, c, 1.0f);
        builder.m_27858740();
    }

    /**
     * Tables are indexed by segment count; segments never returns more than 24, so 32 slots
     * suffice.
     */
    private static final float[][] CORNER_TABLES = new float[32][];

    private static float[] table(int n) {
        float[] t = CORNER_TABLES[n];
        if (t == null) {
            // The size is 4 corners times n points times an x,y pair.
            t = new float[4 * n * 2];
            double[] start = {-Math.PI / 2, 0.0, Math.PI / 2, Math.PI};
            int k = 0;
            for (int c = 0; c < 4; c++) {
                for (int i = 0; i < n; i++) {
                    // Each corner sweeps a quarter turn from start[c], giving the top-right,
                    // bottom-right, bottom-left and top-left arcs in screen order with y down; n
                    // must be at least 2 or i / (n - 1) divides by zero.
                    double ang = start[c] + (Math.PI / 2) * i / (n - 1);
                    t[k++] = (float) Math.cos(ang);
                    t[k++] = (float) Math.sin(ang);
                }
            }
            CORNER_TABLES[n] = t;
        }
        return t;
    }

    private static float[] outline(float x, float y, float w, float h, float r, float d, int n) {
        float[] unit = table(n);
        float[] pts = new float[unit.length];
        // A positive d insets the outline and a negative d outsets it; rr stops at 0, so an inset
        // of at least r leaves a square corner.
        float rr = Math.max(0.0f, r - d);
        float[] cxs = {x + w - r, x + w - r, x + r, x + r};
        float[] cys = {y + r, y + h - r, y + h - r, y + r};
        int k = 0;
        for (int c = 0; c < 4; c++) {
            float cx = cxs[c];
            float cy = cys[c];
            for (int i = 0; i < n; i++) {
                float ox = unit[k];
                float oy = unit[k + 1];
                // With an inset of at least r every point of a corner moves d - r inward on both
                // axes from its centre, so the top-right corner with r = 0 becomes (x+w-d, y+d).
                if (rr <= 0.0f) {
                    pts[k] = cx - (c < 2 ? 1 : -1) * (d - r);
                    pts[k + 1] = cy + (c == 0 || c == 3 ? 1 : -1) * (d - r);
                } else {
                    pts[k] = cx + ox * rr;
                    pts[k + 1] = cy + oy * rr;
                }
                k += 2;
            }
        }
        return pts;
    }

    private static int segments(float r) {
        // With dev = 2, r = 6 gives round(4) + 2 = 6 points per corner, r = 0 gives 2, and large
        // radii stop at 24.
        return Math.max(2, Math.min(24, Math.round(r * dev / 3.0f) + 2));
    }

    public static void round(float x, float y, float w, float h, float r, int color) {
        if (w <= 0.0f || h <= 0.0f || (color >>> 24) == 0) {
            return;
        }
        // The radius is clamped to half the shorter side; r = 20 on a 30x10 box becomes 5.
        r = Math.max(0.0f, Math.min(r, Math.min(w, h) / 2.0f));
        float px = 1.0f / dev;
        int n = segments(r);

        // The fill reaches the outline inset by half a device pixel, and the strip then fades to
        // zero alpha at the outline outset by half a pixel, so the edge is softened over one
        // device pixel.
        float[] inner = outline(x, y, w, h, r, px * 0.5f, n);
        float[] outer = outline(x, y, w, h, r, -px * 0.5f, n);

        begin();
        C_96603444 tessellator = C_96603444.m_23865043();
        C_93396801 builder = tessellator.m_74061400();
        builder.m_90389466(6, C_90362304.f_58409821);
        // The fan starts at the box centre, walks every inner point, and repeats the first one to
        // close the ring.
        vtx(builder, x + w / 2, y + h / 2, color);
        for (int i = 0; i < inner.length; i += 2) {
            vtx(builder, inner[i], inner[i + 1], color);
        }
        vtx(builder, inner[0], inner[1], color);
        tessellator.m_70070273();
        strip(inner, outer, color, color & 0x00FFFFFF);
        end();
    }

    private static void strip(float[] a, float[] b, int ca, int cb) {
        C_96603444 tessellator = C_96603444.m_23865043();
        C_93396801 builder = tessellator.m_74061400();
        builder.m_90389466(5, C_90362304.f_58409821);
        // i runs up to a.length and j wraps to 0 so the strip closes on its first pair; a and b
        // must have the same length, which holds because both come from the same n.
        for (int i = 0; i <= a.length; i += 2) {
            int j = i % a.length;
            vtx(builder, a[j], a[j + 1], ca);
            vtx(builder, b[j], b[j + 1], cb);
        }
        tessellator.m_70070273();
    }

    public static void stroke(float x, float y, float w, float h, float r, float width, int color) {
        if (w <= 0.0f || h <= 0.0f || (color >>> 24) == 0) {
            return;
        }
        r = Math.max(0.0f, Math.min(r, Math.min(w, h) / 2.0f));
        float px = 1.0f / dev;
        int n = segments(r);
        int clear = color & 0x00FFFFFF;

        float[] o0 = outline(x, y, w, h, r, -px * 0.5f, n);
        float[] o1 = outline(x, y, w, h, r, px * 0.5f, n);
        // With dev = 2 (px 0.5) and width 2 the rings sit at -0.25, 0.25, 1.75 and 2.25; when
        // width <= px, i1 clamps onto o1 and only the two fades are drawn.
        float[] i1 = outline(x, y, w, h, r, Math.max(px * 0.5f, width - px * 0.5f), n);
        float[] i0 = outline(x, y, w, h, r, width + px * 0.5f, n);

        begin();
        strip(o0, o1, clear, color);
        if (width > px) {
            strip(o1, i1, color, color);
        }
        strip(i1, i0, color, clear);
        end();
    }

    public static void circle(float cx, float cy, float radius, int color) {
        // A square whose radius is half its side turns round into a full circle.
        round(cx - radius, cy - radius, radius * 2, radius * 2, radius, color);
    }

    public static void gradient(float x, float y, float w, float h, int top, int bottom) {
        // Unlike rect, this performs no snapping and no empty or transparent check; top is the
        // color at y and bottom is the color at y + h.
        begin();
        C_96603444 tessellator = C_96603444.m_23865043();
        C_93396801 builder = tessellator.m_74061400();
        builder.m_90389466(7, C_90362304.f_58409821);
        vtx(builder, x, y + h, bottom);
        vtx(builder, x + w, y + h, bottom);
        vtx(builder, x + w, y, top);
        vtx(builder, x, y, top);
        tessellator.m_70070273();
        end();
    }

    public static void hgradient(float x, float y, float w, float h, int left, int right) {
        begin();
        C_96603444 tessellator = C_96603444.m_23865043();
        C_93396801 builder = tessellator.m_74061400();
        builder.m_90389466(7, C_90362304.f_58409821);
        vtx(builder, x, y + h, left);
        vtx(builder, x + w, y + h, right);
        vtx(builder, x + w, y, right);
        vtx(builder, x, y, left);
        tessellator.m_70070273();
        end();
    }

    public static void texture(int glId, float x, float y, float w, float h, int color) {
        C_37925375.m_94088189();
        C_37925375.m_33736929();
        C_37925375.m_34926523();
        C_37925375.m_55656894(770, 771, 1, 771);
        C_37925375.m_20466433(glId);
        // The ARGB color is split into 0..1 floats and applied as a tint, which is reset to white
        // after the draw.
        C_37925375.m_64365553((color >> 16 & 0xFF) / 255.0f, (color >> 8 & 0xFF) / 255.0f,
                (color & 0xFF) / 255.0f, (color >>> 24 & 0xFF) / 255.0f);
        C_96603444 tessellator = C_96603444.m_23865043();
        C_93396801 builder = tessellator.m_74061400();
        builder.m_90389466(7, C_90362304.f_42968381);
        builder.m_07150154(x, y + h, 0.0).m_67536444(0, 1).m_27858740();
        builder.m_07150154(x + w, y + h, 0.0).m_67536444(1, 1).m_27858740();
        builder.m_07150154(x + w, y, 0.0).m_67536444(1, 0).m_27858740();
        builder.m_07150154(x, y, 0.0).m_67536444(0, 0).m_27858740();
        tessellator.m_70070273();
        C_37925375.m_65692258();
        C_37925375.m_64365553(1.0f, 1.0f, 1.0f, 1.0f);
    }

    public static void scissorPx(int x, int y, int w, int h) {
        int fbH = Minecraft.m_20213497().f_74192110;
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        // Top-left y is converted to GL's bottom-left origin using f_74192110 as the height: with
        // a height of 1080, y 100 and h 200 give 780. Negative values are clamped to 0, and the
        // test stays enabled until noScissor.
        GL11.glScissor(Math.max(0, x), Math.max(0, fbH - (y + h)), Math.max(0, w), Math.max(0, h));
    }

    public static void noScissor() {
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }
}
