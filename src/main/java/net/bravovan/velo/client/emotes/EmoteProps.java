/*
 * Reads a catalog mesh file (bodywear pieces and props) into interleaved vertices and triangle
 * indices. The format is as plain as the wing mesh beside it, all values big-endian:
 *
 *   bytes  "VPRP"                      magic
 *   int    1                           version
 *   int    vertexCount                 0..200000
 *   float  x y z nx ny nz u v          per vertex
 *   int    indexCount                  a multiple of 3, at most 600000
 *   int    index                       per index, each below vertexCount
 *
 * Positions are model pixels relative to the bone's pivot in the model's own axes (+y down, -z the
 * wearer's front) and are used as stored, with no flip or scale. UVs are 0..1 with v = 0 at the
 * texture's top row.
 */
package net.bravovan.velo.client.emotes;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A catalog mesh file.
 */
public final class EmoteProps {

    /** 8 floats per vertex ({@code x y z nx ny nz u v}) and three vertex indices per triangle. */
    public record Mesh(float[] vertices, int[] triangles) {
    }

    private EmoteProps() {
    }

    /** Reads one mesh; the caller owns and closes the stream. Damaged or truncated data throws. */
    public static Mesh read(InputStream raw) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(raw));
        byte[] magic = new byte[4];
        in.readFully(magic);
        if (!"VPRP".equals(new String(magic, StandardCharsets.US_ASCII)) || in.readInt() != 1) {
            throw new IOException("Not a mesh file");
        }
        int count = in.readInt();
        if (count < 0 || count > 200_000) {
            throw new IOException("Damaged mesh file");
        }
        float[] vertices = new float[count * 8];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = in.readFloat();
        }
        int indexCount = in.readInt();
        if (indexCount < 0 || indexCount % 3 != 0 || indexCount > 600_000) {
            throw new IOException("Damaged mesh file");
        }
        int[] triangles = new int[indexCount];
        for (int i = 0; i < indexCount; i++) {
            int index = in.readInt();
            if (index < 0 || index >= count) {
                throw new IOException("Damaged mesh file");
            }
            triangles[i] = index;
        }
        return new Mesh(vertices, triangles);
    }
}
