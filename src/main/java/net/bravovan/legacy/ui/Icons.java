/*
 * Loads PNG icons from the classpath, scales them to the exact device-pixel size requested,
 * uploads each size once as a texture, and draws it through Gfx.texture. SOURCES caches decoded
 * images per path, including null for paths that failed. SIZED caches texture ids per path and
 * pixel size, with MISSING for failures. Neither map is ever cleared, so each path and size is
 * loaded and uploaded once.
 */
package net.bravovan.legacy.ui;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.unmapped.C_88095733;

public final class Icons {
    private static final Map<String, BufferedImage> SOURCES = new HashMap<>();
    private static final Map<String, Integer> SIZED = new HashMap<>();
    private static final int MISSING = -1;

    private Icons() {
    }

    public static void nav(String key, float x, float y, float size, int color) {
        draw("/assets/velo-client/textures/icon/nav/" + key + ".png", x, y, size, color);
    }

    public static void module(String id, float x, float y, float size, int color) {
        String path = "/assets/velo-client/textures/icon/module/" + id + ".png";
        // A missing module icon falls back to default.png; because source caches the null, the
        // lookup for that id is tried only once.
        if (source(path) == null) {
            path = "/assets/velo-client/textures/icon/module/default.png";
        }
        draw(path, x, y, size, color);
    }

    public static void draw(String path, float x, float y, float size, int color) {
        // The pixel size is at least 4; size 12 at dev 2 gives 24 px and the key path@24, while
        // 12.3 gives round(24.6) = 25 px drawn at 12.5 units.
        int px = Math.max(4, Math.round(size * Gfx.dev));
        String key = path + "@" + px;
        Integer tex = SIZED.get(key);
        if (tex == null) {
            BufferedImage src = source(path);
            tex = src == null ? MISSING : upload(downscale(src, px));
            SIZED.put(key, tex);
        }
        // A failed load is cached as MISSING, so it is not retried on later frames.
        if (tex == MISSING) {
            return;
        }
        Gfx.texture(tex, Gfx.snap(x), Gfx.snap(y), px / Gfx.dev, px / Gfx.dev, color);
    }

    private static BufferedImage source(String path) {
        // containsKey separates a cached null (known missing) from a path never tried.
        if (SOURCES.containsKey(path)) {
            return SOURCES.get(path);
        }
        BufferedImage img = null;
        // A missing resource or any read exception leaves img null, which is then cached.
        try (InputStream in = Icons.class.getResourceAsStream(path)) {
            if (in != null) {
                img = ImageIO.read(in);
            }
        } catch (Exception ignored) {
        }
        SOURCES.put(path, img);
        return img;
    }

    private static int upload(BufferedImage img) {
        int id = C_88095733.m_92095050();
        C_88095733.m_49028535(id, img, true, false);
        return id;
    }

    /**
     * Builds a square px-by-px image whatever the source's aspect ratio. Each output pixel
     * averages the source area it covers, with partial pixels weighted by their overlap. Color is
     * weighted by alpha so transparent pixels add no color; a 48 px source at px 24 averages each
     * 2x2 block.
     */
    static BufferedImage downscale(BufferedImage src, int px) {
        int sw = src.getWidth();
        int sh = src.getHeight();
        int[] in = src.getRGB(0, 0, sw, sh, null, 0, sw);
        BufferedImage out = new BufferedImage(px, px, BufferedImage.TYPE_INT_ARGB);
        double fx = sw / (double) px;
        double fy = sh / (double) px;
        for (int oy = 0; oy < px; oy++) {
            for (int ox = 0; ox < px; ox++) {
                double x0 = ox * fx;
                double x1 = x0 + fx;
                double y0 = oy * fy;
                double y1 = y0 + fy;
                double a = 0.0;
                double r = 0.0;
                double g = 0.0;
                double b = 0.0;
                double area = 0.0;
                // The bound uses min with sh because ceil(y1) can pass the last row through
                // floating-point error on the final output row.
                for (int sy = (int) y0; sy < Math.min(sh, Math.ceil(y1)); sy++) {
                    double wy = Math.min(y1, sy + 1) - Math.max(y0, sy);
                    for (int sx = (int) x0; sx < Math.min(sw, Math.ceil(x1)); sx++) {
                        double wx = Math.min(x1, sx + 1) - Math.max(x0, sx);
                        double w = wx * wy;
                        int c = in[sy * sw + sx];
                        double ca = (c >>> 24) / 255.0;
                        a += ca * w;
                        r += ((c >> 16) & 0xFF) * ca * w;
                        g += ((c >> 8) & 0xFF) * ca * w;
                        b += (c & 0xFF) * ca * w;
                        area += w;
                    }
                }
                // Output pixels with no coverage keep the default transparent zero.
                if (a <= 0.0) {
                    continue;
                }
                // Alpha is the coverage-weighted mean, and the color is divided by the alpha sum
                // to turn it back from premultiplied to straight.
                int oa = (int) Math.round(a / area * 255);
                out.setRGB(ox, oy, oa << 24
                        | (int) Math.round(r / a) << 16
                        | (int) Math.round(g / a) << 8
                        | (int) Math.round(b / a));
            }
        }
        return out;
    }
}
