/*
 * Writes small mesh files in memory and checks EmoteProps.read on them. Each file holds a
 * four-letter tag, the int 1, a vertex count, 8 floats per vertex, an index count and the indices.
 * A good file must give back the same vertices and triangles. A file cut short, a wrong tag, an
 * index past the last vertex or an incomplete triangle must each throw IOException.
 */
package net.bravovan.velo.client.emotes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmotePropsTest {

    /**
     * Three 8-float vertices (position, normal, UV), enough for one triangle.
     */
    private static final float[] VERTICES = {
        -4, -8, -4, 0, -1, 0, 0, 0,
        4, -8, -4, 0, -1, 0, 1, 0,
        0, -8, 4, 0, -1, 0, 0.5F, 1,
    };

    private static byte[] file(String magic, int[] triangles) throws IOException {
        var bytes = new ByteArrayOutputStream();
        var out = new DataOutputStream(bytes);
        out.writeBytes(magic);
        out.writeInt(1);
        // The count is in vertices, not floats: 24 / 8 = 3.
        out.writeInt(VERTICES.length / 8);
        for (float f : VERTICES) out.writeFloat(f);
        out.writeInt(triangles.length);
        for (int i : triangles) out.writeInt(i);
        return bytes.toByteArray();
    }

    @Test
    void readsTheMeshFile(@TempDir Path dir) throws IOException {
        Path path = Files.write(dir.resolve("mesh"), file("VPRP", new int[] {0, 1, 2}));
        try (var in = Files.newInputStream(path)) {
            var mesh = EmoteProps.read(in);
            assertArrayEquals(VERTICES, mesh.vertices());
            assertArrayEquals(new int[] {0, 1, 2}, mesh.triangles());
        }
    }

    @Test
    void damagedFilesThrow() throws IOException {
        byte[] good = file("VPRP", new int[] {0, 1, 2});
        for (byte[] bad : new byte[][] {
                Arrays.copyOf(good, good.length - 2),
                file("VMSH", new int[] {0, 1, 2}),
                file("VPRP", new int[] {0, 1, 3}),
                file("VPRP", new int[] {0, 1})}) {
            assertThrows(IOException.class, () -> EmoteProps.read(new ByteArrayInputStream(bad)));
        }
    }
}
