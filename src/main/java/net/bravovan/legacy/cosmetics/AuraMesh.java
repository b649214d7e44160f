/*
 * Collects an aura's geometry as six-float vertices in one growable array. The Out callbacks turn
 * sprites, quads, panels and beams into quads. Each quad becomes eight vertices, a front face and
 * a reversed back face, with UVs from an atlas cell inset by half a texel. The layer sets the
 * camera fields before drawing and calls reset between builds, which keeps the array's capacity.
 */
package net.bravovan.legacy.cosmetics;

import java.util.Arrays;

import net.bravovan.velo.client.cosmetics.aura.AuraEffects;

/**
 * The legacy build of one wearer's aura: {@link AuraEffects} draws into this
 * through the {@link AuraEffects.Out} interface, and the layer flushes the
 * result as one buffer.
 *
 * <p>The vertex format is position, texcoords and a packed ARGB color stored
 * in a float.</p>
 *
 * <p>It also carries the camera basis an ``Out`` needs: a yaw-only basis for
 * face-on sprites, a tilt for flat sprites, and the camera position for
 * back-face culling of flagged quads. The layer updates those per call.</p>
 */
final class AuraMesh implements AuraEffects.Out {

    /** [x, y, z, u, v, argb] per vertex, {@code size} counts FLOATS. */
    float[] data = new float[24 * 1024]; // 4096 vertices
    int size;

    // A yaw-only camera basis + the camera position, set by the layer.
    float faceX;
    /**
     * The default basis looks along +Z, which makes the face-on right vector +X.
     */
    float faceZ = 1f;
    /** Y tilt for the flat primitives. */
    float flatTilt;
    /**
     * Default camera position until the layer sets one; only the culling in quad reads it.
     */
    float camX, camY = 1.6f, camZ = 4f;
    /** half-texel UV inset on the 2048-px atlas so bilinear filtering never
     *  bleeds a neighbouring cell in. */
    private static final float INSET_U = 1f / 4096, INSET_V = 1f / 4096;

    AuraMesh reset() {
        size = 0;
        return this;
    }

    void vertex(float x, float y, float z, float u, float v, int argb) {
        // Doubles when one more vertex does not fit; quad reserves room for all eight of its
        // vertices first.
        if (size + 6 > data.length) data = Arrays.copyOf(data, data.length * 2);
        data[size++] = x;
        data[size++] = y;
        data[size++] = z;
        data[size++] = u;
        data[size++] = v;
        data[size++] = Float.intBitsToFloat(argb);
    }

    /** rgb + alpha, alpha clamped to [0, 1], packed as ARGB. */
    private static int rgba(int rgb, float a) {
        // For example a = 0.5 gives round(127.5) = 128, or 0x80, and a = 1.3 clamps to 255.
        int ai = Math.round(Math.max(0f, Math.min(1f, a)) * 255f);
        return (ai << 24) | (rgb & 0xFFFFFF);
    }

    /** A quad from 12 packed corner coordinates. */
    private void quad(float[] c, int tex, int argb) {
        quad(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11],
                tex, argb);
    }

    private void quad(float x0, float y0, float z0, float x1, float y1, float z1,
                       float x2, float y2, float z2, float x3, float y3, float z3,
                       int tex, int argb) {
        // Reserves all 48 floats of the eight vertices at once, and at least size + 48 even if
        // doubling falls short.
        if (size + 48 > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, size + 48));
        // With cellX 256 and cellSize 128, u0 = 0.125 + 1/4096 and u1 = u0 + 0.0625 - 2/4096,
        // shrinking the cell by half a texel on each side.
        float u0 = AuraEffects.cellX(tex) / 2048f + INSET_U;
        float v0 = AuraEffects.cellY(tex) / 2048f + INSET_V;
        float u1 = u0 + AuraEffects.cellSize(tex) / 2048f - 2 * INSET_U;
        float v1 = v0 + AuraEffects.cellSize(tex) / 2048f - 2 * INSET_V;
        // front face
        vertex(x0, y0, z0, u0, v0, argb);
        vertex(x1, y1, z1, u0, v1, argb);
        vertex(x2, y2, z2, u1, v1, argb);
        vertex(x3, y3, z3, u1, v0, argb);
        // and the back face, so nothing is lost to culling
        vertex(x3, y3, z3, u1, v0, argb);
        vertex(x2, y2, z2, u1, v1, argb);
        vertex(x1, y1, z1, u0, v1, argb);
        vertex(x0, y0, z0, u0, v0, argb);
    }

    @Override public void sprite(float x, float y, float z, float size, int rgb, float a,
                                  int tex) { sprite(x, y, z, size, rgb, a, tex, 0f); }

    @Override
    public void sprite(float x, float y, float z, float size, int rgb, float a, int tex,
                       float rot) {
        if (a <= 0.01f || size <= 0.001f) return;
        int argb = rgba(rgb, a);
        // The flag tests below use the raw tex, while the atlas lookup uses cell(tex).
        int t = AuraEffects.cell(tex);
        // With rot 0, c = size and s = 0, so a = (-size, size) and b = (-size, -size). Together
        // with their negations they form the corners of a square of half-width size.
        float c = (float) Math.cos(rot) * size, s = (float) Math.sin(rot) * size;
        // four rotated offsets, combined in whichever basis this primitive
        // needs: the camera plane for a billboard, world ground for a disc
        float ax = -c - s, ay = -s + c, bx = -c + s, by = -s - c;
        // Face-on sprites return here. Otherwise upright and flat are tested independently, so a
        // tex with both flags draws crossed cards and a disc.
        if (AuraEffects.facing(tex)) {
            // FACE ON: horizontal right vector from the yaw-only camera
            // basis + world up.
            float rx = faceZ, rz = -faceX;
            quad(x + rx * ax, y + ay, z + rz * ax,
                    x + rx * bx, y + by, z + rz * bx,
                    x - rx * ax, y - ay, z - rz * ax,
                    x - rx * bx, y - by, z - rz * bx, t, argb);
            return;
        }
        if (AuraEffects.upright(tex)) {
            // STANDING cross-cards: two crossed vertical planes.
            quad(x + ax, y + ay, z, x + bx, y + by, z, x - ax, y - ay, z, x - bx, y - by, z, t, argb);
            // The second card keeps x constant and puts the horizontal offsets on z, crossing the
            // first card, which keeps z constant.
            quad(x, y + ay, z + ax, x, y + by, z + bx, x, y - ay, z - ax, x, y - by, z - bx, t, argb);
        }
        if (AuraEffects.flat(tex)) {
            // flat discs lie on the ground, tilted by flatTilt
            float ty = flatTilt;
            // The offsets go to x and z, and each corner's height offset is its z offset times ty:
            // ty 0 lays the disc level, and ty 1 slopes it by 45 degrees.
            quad(x + ax, y - ay * ty, z - ay, x + bx, y - by * ty, z - by,
                    x - ax, y + ay * ty, z + ay, x - bx, y + by * ty, z + by, t, argb);
        }
    }

    @Override
    public void quad(float[] c, int tex, int rgb, float a) {
        if (a <= 0.01f) return;
        // Bit 0x10000 marks a one-sided quad. Its normal is the cross product of edges c0→c1 and
        // c0→c3, compared with the vector from the midpoint of diagonal c0–c2 to the camera.
        if ((tex & AuraEffects.ONE_SIDED) != 0) {
            float ux = c[3] - c[0], uy = c[4] - c[1], uz = c[5] - c[2];
            float vx = c[9] - c[0], vy = c[10] - c[1], vz = c[11] - c[2];
            float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
            float mx = camX - (c[0] + c[6]) / 2, my = camY - (c[1] + c[7]) / 2, mz = camZ - (c[2] + c[8]) / 2;
            // For c0 (0,0,0), c1 (1,0,0) and c3 (0,1,0), the normal is (0,0,1). With the default
            // camera the z component of m is 4, so the quad is drawn.
            if (nx * mx + ny * my + nz * mz <= 0) return; // facing away from the camera: culled
            tex &= 0xFFFF; // and given both faces like every other card
        }
        quad(c, tex, rgba(rgb, a));
    }

    @Override public void panel(float x, float y, float z, float w, float h, float nx, float nz,
                                 int tex, int rgb, float a) {
        if (a <= 0.01f) return;
        // The panel's edge direction is perpendicular to its declared plane
        // normal, never camera-facing.
        float px = -nz * w / 2, pz = nx * w / 2;
        quad(x + px, y + h / 2, z + pz, x + px, y - h / 2, z + pz,
                x - px, y - h / 2, z - pz, x - px, y + h / 2, z - pz, tex, rgba(rgb, a));
    }

    @Override public void beam(float x1, float y1, float z1, float x2, float y2, float z2,
                                float w, int rgb, float a) {
        if (a <= 0.01f) return;
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        // A beam shorter than 1e-4 has no direction and emits nothing.
        if (dx * dx + dy * dy + dz * dz < 1e-8f) return;
        // Cross-ribbon: a horizontal side vector, falling back to +X for a
        // vertical beam, never camera-aimed.
        float[] n = new float[]{-dz, 0f, dx};
        if (n[0] * n[0] + n[2] * n[2] < 1e-6f) n = new float[]{1f, 0f, 0f};
        scale(n, w / 2);
        // Second side vector, perpendicular to the beam and the first one,
        // scaled to the same half width.
        float[] m = new float[]{dy * n[2] - dz * n[1], dz * n[0] - dx * n[2], dx * n[1] - dy * n[0]};
        // For a beam from (0,0,0) to (0,2,0), n falls back to (w/2, 0, 0) and m = d × n scales to
        // (0, 0, -w/2), giving two ribbons crossed at right angles.
        scale(m, w / 2);
        int argb = rgba(rgb, a);
        for (float[] b : new float[][]{n, m}) {
            // Each ribbon runs from start to end, offset by minus and plus b, with texture value
            // 2.
            quad(new float[]{x1 - b[0], y1 - b[1], z1 - b[2], x2 - b[0], y2 - b[1], z2 - b[2],
                    x2 + b[0], y2 + b[1], z2 + b[2], x1 + b[0], y1 + b[1], z1 + b[2]}, 2, argb);
        }
    }

    /** In-place vector scale to a target length. A zero vector is ignored so
     *  a boundary case degrades instead of dividing by zero. */
    private static void scale(float[] v, float len) {
        float l = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        if (l > 1e-12f) { v[0] *= len / l; v[1] *= len / l; v[2] *= len / l; }
    }
}
