/*
 * Builds a wavy 61 x 61 grid mesh of 8-float vertices, asks MeshLod.simplify for at most 1000
 * triangles, and checks the result. The result must have at least one triangle, whole triangles
 * and whole vertices, and indices inside its own vertex array. Each of its vertices must also be
 * an unchanged copy of one input vertex.
 */
package net.bravovan.velo.client.cosmetics.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import net.bravovan.velo.client.emotes.EmoteProps;

class MeshLodTest {

    @Test
    void keepsTheLimitAndTheLayout() {
        // A wavy 61 x 61 vertex sheet: 7200 triangles.
        int side = 61;
        // Each vertex is 8 floats: position, the normal (0, -1, 0) and UV in 0..1. x and z step by
        // 0.1, so a vertex's grid cell can be read back from its position.
        float[] v = new float[side * side * 8];
        for (int i = 0; i < side * side; i++) {
            int x = i % side, z = i / side;
            float[] row = {x * 0.1F, (float) Math.sin(x * 0.3) * 0.5F, z * 0.1F, 0, -1, 0,
                x / (side - 1F), z / (side - 1F)};
            System.arraycopy(row, 0, v, i * 8, 8);
        }
        int[] t = new int[(side - 1) * (side - 1) * 6];
        int k = 0;
        for (int z = 0; z < side - 1; z++) {
            for (int x = 0; x < side - 1; x++) {
                int a = z * side + x;
                // Two triangles per grid cell share the cell's diagonal. For the first cell (a =
                // 0, side 61) they are 0, 61, 1 and 1, 61, 62.
                for (int i : new int[] {a, a + side, a + 1, a + 1, a + side, a + side + 1}) t[k++] = i;
            }
        }

        var lod = MeshLod.simplify(new EmoteProps.Mesh(v, t), 1000);

        int triangles = lod.triangles().length / 3;
        assertTrue(triangles > 0 && triangles <= 1000, "triangles " + triangles);
        assertEquals(0, lod.triangles().length % 3);
        assertEquals(0, lod.vertices().length % 8);
        int count = lod.vertices().length / 8;
        for (int i : lod.triangles()) assertTrue(i >= 0 && i < count, "index " + i);
        // Every vertex is a whole vertex of the input: position, normal and UV stay together.
        for (int i = 0; i < count; i++) {
            float[] row = Arrays.copyOfRange(lod.vertices(), i * 8, i * 8 + 8);
            // Positions are x * 0.1 and z * 0.1, so times 10 and rounded they give the grid cell
            // back: 0.3F gives 3. The copied row must then match that input vertex float for
            // float.
            int x = Math.round(row[0] * 10), z = Math.round(row[2] * 10);
            assertTrue(Arrays.equals(row, Arrays.copyOfRange(v, (z * side + x) * 8, (z * side + x) * 8 + 8)));
        }
    }
}
