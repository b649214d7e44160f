/*
 * Reduces a mesh to a triangle budget by vertex clustering: vertices are snapped to a cubic grid
 * over the mesh's bounds, each cell keeps its first vertex (with that vertex's normal and UV),
 * triangles that collapse or repeat are dropped, and the grid is coarsened until the budget holds.
 */
package net.bravovan.velo.client.cosmetics.render;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.bravovan.velo.client.emotes.EmoteProps;

/**
 * Level-of-detail reduction for catalog meshes.
 */
public final class MeshLod {

    private MeshLod() {
    }

    /** A mesh of at most maxTriangles triangles in the same 8-float vertex layout. */
    public static EmoteProps.Mesh simplify(EmoteProps.Mesh mesh, int maxTriangles) {
        float[] v = mesh.vertices();
        int n = v.length / 8;
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float size = 0;
        for (int i = 0; i < n; i++) {
            for (int a = 0; a < 3; a++) min[a] = Math.min(min[a], v[i * 8 + a]);
        }
        for (int i = 0; i < n; i++) {
            for (int a = 0; a < 3; a++) size = Math.max(size, v[i * 8 + a] - min[a]);
        }
        // Cells 1024, 768, 576 ... 2, 1; a single cell merges everything, so the loop always ends.
        for (int cells = 1024; ; cells = cells * 3 / 4) {
            float cell = Math.max(size, 1e-6F) / cells;
            Map<Long, Integer> first = new HashMap<>();
            int[] rep = new int[n];
            for (int i = 0; i < n; i++) {
                long key = 0;
                for (int a = 0; a < 3; a++) {
                    key = key << 21 | Math.min(cells - 1, (int) ((v[i * 8 + a] - min[a]) / cell));
                }
                Integer known = first.putIfAbsent(key, i);
                rep[i] = known == null ? i : known;
            }
            int[] t = mesh.triangles();
            int[] kept = new int[t.length];
            int k = 0;
            Set<Long> seen = new HashSet<>();
            for (int i = 0; i + 2 < t.length; i += 3) {
                int a = rep[t[i]], b = rep[t[i + 1]], c = rep[t[i + 2]];
                if (a == b || b == c || a == c) continue;
                // Rotated so the lowest index leads: the same face counts once, but a face with the
                // opposite winding (a back side) is kept.
                while (a > b || a > c) {
                    int s = a;
                    a = b;
                    b = c;
                    c = s;
                }
                if (!seen.add((long) a << 42 | (long) b << 21 | c)) continue;
                kept[k++] = a;
                kept[k++] = b;
                kept[k++] = c;
            }
            if (k / 3 <= maxTriangles || cells == 1) return compact(v, Arrays.copyOf(kept, k));
        }
    }

    /** Keeps only the vertices the triangles use, renumbering the indices. */
    private static EmoteProps.Mesh compact(float[] v, int[] triangles) {
        int[] index = new int[v.length / 8];
        Arrays.fill(index, -1);
        float[] out = new float[v.length];
        int count = 0;
        for (int i = 0; i < triangles.length; i++) {
            int old = triangles[i];
            if (index[old] < 0) {
                System.arraycopy(v, old * 8, out, count * 8, 8);
                index[old] = count++;
            }
            triangles[i] = index[old];
        }
        return new EmoteProps.Mesh(Arrays.copyOf(out, count * 8), triangles);
    }
}
