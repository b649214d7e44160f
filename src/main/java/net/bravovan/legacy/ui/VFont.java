/*
 * Rasterizes a TTF family once per device pixel size into a 512-pixel-wide white glyph atlas, and
 * draws strings from it as quads that honour § colour codes. of() turns a logical size into device
 * pixels through Gfx.dev, loads the family through base() and caches the built instance in SIZED.
 * The constructor fills the advance and cell tables that width, covers, fit, wrap and draw all
 * read, so measuring and drawing agree on which chars exist and how far each one moves the pen.
 * Every public result is in logical units, which are device pixels divided by Gfx.dev.
 */
package net.bravovan.legacy.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_88095733;
import net.minecraft.unmapped.C_90362304;
import net.minecraft.unmapped.C_93396801;
import net.minecraft.unmapped.C_96603444;
import net.bravovan.legacy.VeloLegacy;

/**
 * Vector font: java.awt rasterizes each glyph once at the size it will draw at into a bitmap
 * atlas, which is uploaded as a plain OpenGL texture and blitted with quads. Drawing never
 * goes through Minecraft's text renderer.
 */
public final class VFont {

    /**
     * Family names are resource stems: base() loads /assets/velo-client/font/<name>.ttf for each
     * of them.
     */
    public static final String GEIST = "geist_medium";
    public static final String GEIST_BOLD = "geist_semibold";
    public static final String MONO = "geist_mono_medium";
    public static final String INTER = "inter_medium";

    /**
     * Holds one Font per family name. A failed load caches the SansSerif fallback, so the warning
     * is logged once and later calls reuse the fallback.
     */
    private static final Map<String, Font> BASE = new HashMap<>();
    /** Keyed by family + pixel size; LRU-bounded at 48, deleting the evicted texture. */
    private static final LinkedHashMap<String, VFont> SIZED = new LinkedHashMap<String, VFont>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, VFont> eldest) {
            // SIZED is built in access order, so the get() in of() refreshes an entry and the
            // eldest here is the least recently used. The check runs after each put, so the 49th
            // distinct key evicts one entry, and m_63913887 receives that instance's texture
            // before the entry is dropped.
            if (size() > 48) {
                C_88095733.m_63913887(eldest.getValue().texture);
                return true;
            }
            return false;
        }
    };

    // Symbols added to the atlas beyond ASCII, Latin-1 and Latin Extended-A; anything
    // else draws as '?'.
    private static final String EXTRA = "•…–—→←↑↓✓×·❤∞§";

    // ===== instance =====
    private final int texture;
    /**
     * Atlas size in pixels; draw divides cell coordinates by these to get texture coordinates.
     */
    private final int atlasW, atlasH;
    /** Advance widths in pixel space, indexed by char. */
    private final float[] advance = new float[10240];
    /** Per char: {cellX, cellY, width, height, offsetX, offsetY} in atlas pixels. */
    private final int[][] cell = new int[10240][];
    /**
     * Pixel height of 'H', at least 1. draw adds it to the snapped y to find the baseline, so y
     * names the top of capital letters.
     */
    final int capPx;
    /**
     * The device pixel size this atlas was rasterized at; it is also part of the SIZED key.
     */
    final int px;

    private VFont(Font base, int px) {
        this.px = px;
        Font font = base.deriveFont((float) px);
        // An antialiased, fractional-metric context that matches the hints set on the Graphics2D
        // below, so the measured pixel bounds match the pixels drawString produces.
        FontRenderContext frc = new FontRenderContext(null, true, true);

        StringBuilder chars = new StringBuilder();
        // Gathers printable ASCII, then chars 160 to 382, then EXTRA. Every char gathered is below
        // 10240, so it indexes advance and cell directly.
        for (char c = 32; c < 127; c++) chars.append(c);
        for (char c = 160; c < 383; c++) chars.append(c);
        chars.append(EXTRA);

        // Shelf packing: glyphs go left to right in rows with 2 pixels of padding around each, and
        // each row is as tall as its tallest glyph.
        int pad = 2, atlasPxW = 512;
        int x = pad, y = pad, rowH = 0;
        Map<Character, Rectangle> bounds = new HashMap<>();
        Map<Character, int[]> place = new HashMap<>();

        for (int i = 0; i < chars.length(); i++) {
            char c = chars.charAt(i);
            // Chars the font can't show get neither a cell nor an advance, so covers reports them
            // as missing and width and draw substitute '?'.
            if (!font.canDisplay(c)) continue;
            GlyphVector gv = font.createGlyphVector(frc, String.valueOf(c));
            advance[c] = gv.getGlyphMetrics(0).getAdvanceX();
            // Bounds are relative to the pen on the baseline: r.x and r.y are the glyph's offset
            // from it, with r.y negative for ink above the baseline.
            Rectangle r = gv.getPixelBounds(frc, 0, 0);
            // A zero-area glyph still gets an advance and a cell. It therefore counts as covered
            // and moves the pen, but draw skips its quad because its width is 0.
            if (r.width <= 0 || r.height <= 0) {
                cell[c] = new int[]{0, 0, 0, 0, 0, 0}; // invisible (space)
                continue;
            }
            // Starts a new row when the glyph plus padding would pass 512. At x = 500, a 12-pixel
            // glyph needs 514, so it moves to x = 2 below the current row.
            if (x + r.width + pad > atlasPxW) {
                x = pad;
                y += rowH + pad;
                rowH = 0;
            }
            bounds.put(c, r);
            place.put(c, new int[]{x, y});
            x += r.width + pad;
            rowH = Math.max(rowH, r.height);
        }
        // Rounds the height up to a power of two, at least 16. A used height of 300 gives
        // highestOneBit(299) << 1 = 512, while exactly 256 stays 256.
        int atlasPxH = Integer.highestOneBit(Math.max(16, y + rowH + pad) - 1) << 1;

        BufferedImage img = new BufferedImage(atlasPxW, atlasPxH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setFont(font);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setColor(Color.WHITE);
        for (Map.Entry<Character, Rectangle> e : bounds.entrySet()) {
            char c = e.getKey();
            Rectangle r = e.getValue();
            int[] p = place.get(c);
            // Drawing at the placement minus the bounds offset puts the glyph's ink box at its
            // placement. With p[1] = 2 and r.y = -10, the baseline sits at 12 and the top of the
            // ink at row 2.
            g.drawString(String.valueOf(c), p[0] - r.x, p[1] - r.y);
            cell[c] = new int[]{p[0], p[1], r.width, r.height, r.x, r.y};
        }
        g.dispose();

        // Cap height comes from the pixel bounds of 'H'; the floor of 1 keeps it positive for a
        // font with no visible 'H'.
        Rectangle cap = font.createGlyphVector(frc, "H").getPixelBounds(frc, 0, 0);
        this.capPx = Math.max(1, cap.height);
        this.atlasW = atlasPxW;
        this.atlasH = atlasPxH;

        this.texture = C_88095733.m_92095050();
        // The image is uploaded only after every glyph is drawn and the Graphics2D is disposed, so
        // the texture gets the whole atlas.
        C_88095733.m_49028535(texture, img, false, false);
    }

    private static Font base(String name) {
        return BASE.computeIfAbsent(name, n -> {
            // try-with-resources closes the stream. A missing resource is turned into an
            // exception, so it takes the same logged fallback as an unreadable file.
            try (InputStream in = VFont.class.getResourceAsStream("/assets/velo-client/font/" + n + ".ttf")) {
                if (in == null) throw new IllegalStateException("missing font " + n);
                return Font.createFont(Font.TRUETYPE_FONT, in);
            } catch (Exception e) {
                VeloLegacy.LOGGER.warn("Velo: font {} couldn't be loaded", n, e);
                // The fallback's point size doesn't matter, because the constructor derives the
                // size it needs.
                return new Font("SansSerif", Font.PLAIN, 12);
            }
        });
    }

    /** A font of the given logical size. Rendered at {@code size * Gfx.dev} pixels so
     *  glyphs stay crisp through the GUI scale; the pixel <-> logical mapping is global in
     *  {@link Gfx}. Sized instances are cached. */
    public static VFont of(String name, float size) {
        // px is at least 4: size 9 at Gfx.dev 2 gives 18 and the key geist_medium@18. Sizes that
        // round to the same px share one instance, and a put here may evict another size from
        // SIZED.
        int px = Math.max(4, Math.round(size * Gfx.dev));
        String key = name + "@" + px;
        VFont f = SIZED.get(key);
        if (f == null) SIZED.put(key, f = new VFont(base(name), px));
        return f;
    }

    /** Cap height in logical pixels. */
    public float capHeight() {
        return capPx / Gfx.dev;
    }

    /** True when every character of {@code s} has a glyph in the atlas. */
    public boolean covers(String s) {
        // A § and the char after it form a format code and need no glyph. Unlike width and draw
        // there is no '?' fallback here, so a single uncovered char gives false.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\u00A7') {
                i++;
                continue;
            }
            if (c >= advance.length || cell[c] == null) return false;
        }
        return true;
    }

    public float width(String s) {
        float w = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§') {
                i++;
                continue;
            }
            // Sums advances in device pixels. Chars without a cell measure as '?', which is what
            // draw puts in their place.
            w += (c < advance.length && cell[c] != null) ? advance[c] : advance['?'];
        }
        return w / Gfx.dev;
    }

    public float draw(String s, float x, float y, int argb) {
        return draw(s, x, y, argb, false);
    }

    /** Drawn-text shadow: same glyphs offset and darkened. */
    public float drawShadow(String s, float x, float y, int argb) {
        // The offset is a whole number of device pixels, at least one, expressed in logical units:
        // dev 2 gives 1/2, and dev 3 gives round(1.5) = 2, so 2/3.
        float off = Math.max(1f, Math.round(Gfx.dev * 0.5f)) / Gfx.dev;
        // Masking off each channel's low two bits before the shift quarters every channel without
        // bits crossing into the next one, and alpha is kept: 0xFFFFFFFF becomes 0xFF3F3F3F.
        int shade = (argb & 0xFCFCFC) >> 2 | (argb & 0xFF000000);
        // The shadow is drawn first so the main text lands over it; only the main pass's advance
        // is returned.
        draw(s, x + off, y + off, shade, true);
        return draw(s, x, y, argb, false);
    }

    /** Draws one line; returns the pen advance. Format colour codes keep the caller's alpha
     *  and are darkened for the shadow; other format codes except §r are ignored. */
    private float draw(String s, float x, float y, int argb, boolean shadow) {
        // Alpha below 4 (top six bits zero) is treated as opaque, so a plain 0xRRGGBB such as
        // 0xFFFFFF draws as 0xFFFFFFFF.
        if ((argb & 0xFC000000) == 0) argb |= 0xFF000000;
        float d = Gfx.dev;
        // Snap the pen and base line to the device pixel: the quad maps 1:1 with
        // the texel grid, so glyphs blit without resampling.
        float penX = Math.round(x * d);
        // Example: y = 10, dev 2 and capPx 14 put the pen's top at 20 and the baseline at 34
        // device pixels.
        float baseY = Math.round(y * d) + capPx;

        C_37925375.m_33736929();
        C_37925375.m_94088189();
        C_37925375.m_34926523();
        C_37925375.m_55656894(770, 771, 1, 771);
        C_37925375.m_20466433(texture);
        C_37925375.m_55305366();
        // The quads are emitted in device pixels; scale by 1/d so the pose returns
        // to logical units.
        C_37925375.m_77345436(1f / d, 1f / d, 1f);

        C_96603444 tess = C_96603444.m_23865043();
        C_93396801 buf = tess.m_74061400();
        // Every glyph quad goes into this one buffer, which is handed to tess.m_70070273() once,
        // after the loop.
        buf.m_90389466(7, C_90362304.f_70949019);

        int color = argb; // carries the alpha always, RGB unless a format code changed it
        int alpha = argb >>> 24 & 0xFF;
        float startX = penX;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§' && i + 1 < s.length()) {
                // Index 0 to 15 are colours, 16 to 20 the decorations k to o, 21 is r, and -1 is
                // an unknown char; in every case the code char is consumed. Example: §c gives 12,
                // which selects FORMAT_COLORS[12].
                int code = "0123456789abcdefklmnor".indexOf(Character.toLowerCase(s.charAt(++i)));
                if (code >= 0 && code < 16) { // colour codes tint; decorations are ignored
                    int rgb = FORMAT_COLORS[code];
                    // Uses the same quartering as drawShadow, so coloured runs darken in the
                    // shadow pass too.
                    if (shadow) rgb = (rgb & 0xFCFCFC) >> 2;
                    color = alpha << 24 | rgb;
                } else if (code == 21) { // §r
                    // §r restores the colour this call received, which in the shadow pass is
                    // already the darkened shade.
                    color = argb;
                }
                continue;
            }
            // Chars past the table or without a cell draw as '?' and advance by its width. If '?'
            // has no cell either, the char is dropped with no advance.
            int[] g = c < cell.length ? cell[c] : null;
            if (g == null) {
                c = '?';
                g = cell[c];
                if (g == null) continue;
            }
            if (g[2] > 0) {
                // Per-glyph snap lands on the texel grid (both pen and offset are whole
                // device pixels); round, not floor, since drift takes a whole step.
                float gx = Math.round(penX) + g[4];
                // g[5] is the bounds' y offset, usually negative, so glyph tops sit above the
                // baseline.
                float gy = baseY + g[5];
                // Texture coordinates are the cell normalized by the atlas size: a cell at x 2
                // that is 10 wide, in a 512-wide atlas, spans u 2/512 to 12/512.
                float u0 = (float) g[0] / atlasW, v0 = (float) g[1] / atlasH;
                float u1 = (float) (g[0] + g[2]) / atlasW, v1 = (float) (g[1] + g[3]) / atlasH;
                int r = color >> 16 & 0xFF, gr = color >> 8 & 0xFF, b = color & 0xFF, a = color >>> 24 & 0xFF;
                // Corners go (gx, gy+h), (gx+w, gy+h), (gx+w, gy), (gx, gy), each paired with the
                // matching u0/u1 and v0/v1, so the cell maps upright.
                buf.m_07150154(gx, gy + g[3], 0).m_37170459(u0, v1).m_78017585(r, gr, b, a).m_27858740();
                buf.m_07150154(gx + g[2], gy + g[3], 0).m_37170459(u1, v1).m_78017585(r, gr, b, a).m_27858740();
                buf.m_07150154(gx + g[2], gy, 0).m_37170459(u1, v0).m_78017585(r, gr, b, a).m_27858740();
                buf.m_07150154(gx, gy, 0).m_37170459(u0, v0).m_78017585(r, gr, b, a).m_27858740();
            }
            // penX keeps fractional advances and rounding happens per glyph above, so rounding
            // error doesn't build up across the line.
            penX += advance[c];
        }
        tess.m_70070273();

        C_37925375.m_23590488();
        C_37925375.m_65692258();
        C_37925375.m_64365553(1f, 1f, 1f, 1f);
        // Returns the advance in logical units: 36 device pixels at dev 2 returns 18.
        return (penX - startX) / d;
    }

    /** {@code s} clipped to {@code maxW} with an ellipsis. */
    public String fit(String s, float maxW) {
        if (width(s) <= maxW) return s;
        String dots = "…";
        // Shrinks from the full length, measuring each prefix with the ellipsis, until the result
        // fits. At n = 0 the result is the ellipsis alone, even if it is wider than maxW. trim
        // drops a space left before the ellipsis.
        int n = s.length();
        while (n > 0 && width(s.substring(0, n) + dots) > maxW) n--;
        return s.substring(0, n).trim() + dots;
    }

    /** Greedy wrap to {@code maxW}, at most {@code maxLines} (the last line ellipsized). */
    public List<String> wrap(String s, float maxW, int maxLines) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Splits on single spaces, so runs of spaces give empty words. A line only breaks when it
        // already holds a word, so a word wider than maxW stands on its own line, unclipped.
        for (String word : s.split(" ")) {
            String next = line.length() == 0 ? word : line + " " + word;
            if (width(next) > maxW && line.length() > 0) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(next);
            }
        }
        if (line.length() > 0) lines.add(line.toString());
        // Greedy breaking means the kept last line, plus a space and the next line's first word,
        // was too wide. fit is therefore sure to ellipsize the joined text. This branch needs
        // maxLines of at least 1.
        if (lines.size() > maxLines) {
            List<String> cut = new ArrayList<>(lines.subList(0, maxLines));
            cut.set(maxLines - 1, fit(cut.get(maxLines - 1) + " " + lines.get(maxLines), maxW));
            return cut;
        }
        return lines;
    }

    private static final int[] FORMAT_COLORS = new int[16];

    static {
        // Bit 3 adds 85 to every channel for the bright half, and bits 2, 1 and 0 add 170 to red,
        // green and blue, following the order of the code chars in draw. Example: 12 (binary 1100)
        // gives 255, 85, 85, which is 0xFF5555.
        for (int i = 0; i < 16; i++) {
            int j = (i >> 3 & 1) * 85;
            int r = (i >> 2 & 1) * 170 + j;
            int g = (i >> 1 & 1) * 170 + j;
            int b = (i & 1) * 170 + j;
            // Index 6 gets an extra 85 of red, so it is 255, 170, 0 instead of 170, 170, 0.
            if (i == 6) r += 85;
            FORMAT_COLORS[i] = r << 16 | g << 8 | b;
        }
    }
}
