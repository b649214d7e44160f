/*
 * Reads a binary wing mesh into one to four halves, each holding interleaved position and normal
 * floats, UVs, a per-vertex weight and triangle indices. It then tries a trailing appendix that
 * adds bones and per-vertex block-glow bytes. withRig builds a fresh model from a loaded one:
 * withGears first appends each rig gear's mesh to every half, then the rig's motion, glow and
 * particle settings add arms, a glow mask, glow keys and particle sources. withRig makes new Half
 * objects instead of changing the base model's halves, so the same base can be rigged again. The
 * static opener decides where load gets its bytes.
 */
package net.bravovan.velo.client.cosmetics.wings;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * A wing mesh: one to four halves, each a set of vertices and triangles.
 */
public final class WingModel {

    /**
     * Array references are final and the constructor stores the arrays it is given without copying
     * them; only bones and blockGlow are assigned after construction.
     */
    public static final class Half {

        /** -1 or +1, from the sign of the half's X positions. */
        public final int side;
        /** Gear index per vertex (-1 = the body's own vertices), else null. */
        public final int[] gear;
        /** Spin pivot (x, y) of each gear, in the model's units. */
        public final float[] gearPivot;
        /** Spin ratio of each gear. */
        public final float[] gearRatio;
        /** The organ's armature, or null = rigid. */
        public final WingRigs.Arms arms;
        /** The moving mesh, same layout as geometry; allocated only when arms != null. */
        public final float[] posed;
        /** Glow mask per vertex, null when there is no glow. */
        public final float[] glowMask;
        /** Baked shine coordinate per vertex, null when there is no glow. */
        public final float[] glowKey;
        /** Effect particle sources (vertex indices), null when the effect spawns none. */
        public final int[] sources;
        /** 6 floats per vertex: position.xyz followed by the shading normal.xyz. */
        public final float[] geometry;
        /** 2 floats per vertex: the texture UV. */
        public final float[] uv;
        /** 0..1 weight per vertex (from |x| / the half's span). */
        public final float[] weight;
        /**
         * Index triples into this half's vertex arrays; read checks that the length is a multiple
         * of 3 and that every index is below the vertex count.
         */
        public final int[] triangles;
        /**
         * Assigned after construction by readBones, or carried over by withRig; null when no valid
         * appendix was read.
         */
        public Bones bones;
        /**
         * One byte per vertex read from the appendix, covering the vertices present in the file;
         * set only when the appendix mode is non-negative.
         */
        public byte[] blockGlow;

        /**
         * A plain mesh with no gears, arms, glow or particle sources.
         */
        Half(int side, float[] geometry, float[] uv, float[] weight, int[] triangles) {
            this(side, geometry, uv, weight, triangles, null, null, null, null, null, null, null);
        }

        Half(int side, float[] geometry, float[] uv, float[] weight, int[] triangles,
                int[] gear, float[] gearPivot, float[] gearRatio,
                WingRigs.Arms arms, float[] glowMask, float[] glowKey, int[] sources) {
            this.side = side;
            this.arms = arms;
            // posed is the only array this constructor allocates, and only for halves with arms,
            // because a rigid half has nothing to pose.
            this.posed = arms == null ? null : new float[geometry.length];
            this.glowMask = glowMask;
            this.glowKey = glowKey;
            this.sources = sources;
            this.gear = gear;
            this.gearPivot = gearPivot;
            this.gearRatio = gearRatio;
            this.geometry = geometry;
            this.uv = uv;
            this.weight = weight;
            this.triangles = triangles;
        }

        public int vertexCount() {
            // uv holds exactly two floats per vertex, so this equals geometry.length / 6.
            return uv.length / 2;
        }
    }

    /** Bone data for one half, read from the optional VBN1 appendix. */
    public static final class Bones {
        /**
         * readBones accepts only 1 to 64 bones, and each parent is -1 or a lower index, so parents
         * always precede their children.
         */
        public int count;
        public int[] parent;
        public int[] axis;
        public float[] pivot;
        public float[] bend, amp, hz, phase, bob;
        public byte[] vertex;       // per vertex bone id
        public float[] matrix;      // 12 floats per bone
        public float[] posed;       // 6 floats per vertex
    }

    /**
     * Used for freshly read and freshly geared models, which carry no shine or effect.
     */
    private WingModel(Half[] halves) {
        this(halves, null, null);
    }

    private WingModel(Half[] halves, WingRigs.Shine shine, WingRigs.Effect effect) {
        this.halves = halves;
        this.shine = shine;
        this.effect = effect;
    }

    /**
     * Both stay null unless withRig found them for the id.
     */
    public final WingRigs.Shine shine;
    public final WingRigs.Effect effect;

    /**
     * Same model plus the organ's effect: arms for moving organs, a glow mask, and
     * effect sources. Always derived from the gear mesh, so repeated calls never stack state.
     */
    public WingModel withRig(String id, float scale, boolean tentacle, WingRigs.Sampler texture) {
        // Starting from the gear-merged copy gives gear vertices arms, glow and sources too;
        // withGears always builds from this model's own halves, so calling withRig twice never
        // adds the gears twice.
        WingModel geared = withGears(id, scale);
        WingRigs.Effect fx = WingRigs.effect(id);
        // A tentacle always writhes, even with no effect; otherwise motion comes from the effect,
        // or is null when there is none.
        WingRigs.Motion motion = tentacle ? WingRigs.Motion.WRITHE
                : (fx != null ? fx.motion() : null);
        WingRigs.Shine shine = WingRigs.shine(id);
        // With nothing to add, the geared model is returned as is, which is this model itself when
        // the id has no rig.
        if (motion == null && fx == null && shine == null) {
            return geared;
        }
        Half[] held = new Half[geared.halves.length];
        for (int i = 0; i < held.length; i++) {
            Half half = geared.halves[i];
            int n = half.vertexCount();
            // span starts slightly above zero so the divisions below never divide by zero, even
            // when every vertex sits at the origin. It ends as the largest distance from the
            // origin, so e / span falls in 0..1: distances 0.5 and 2 give span 2, normalised to
            // 0.25 and 1.
            float span = 0.0001F;
            for (int v = 0; v < n; v++) {
                float e = (float) Math.sqrt(half.geometry[v * 6] * half.geometry[v * 6]
                        + half.geometry[v * 6 + 1] * half.geometry[v * 6 + 1]
                        + half.geometry[v * 6 + 2] * half.geometry[v * 6 + 2]);
                span = Math.max(span, e);
            }
            float[] mask = null;
            float[] key = null;
            // The mask samples the texture colour at each vertex's UV, so glow needs both glow
            // settings and a sampler; otherwise mask and key stay null.
            if (fx != null && fx.glow() != null && texture != null) {
                mask = new float[n];
                key = new float[n];
                for (int v = 0; v < n; v++) {
                    mask[v] = WingRigs.mask(fx.glow(),
                            texture.argb(half.uv[v * 2], half.uv[v * 2 + 1]));
                    float e = (float) Math.sqrt(half.geometry[v * 6] * half.geometry[v * 6]
                            + half.geometry[v * 6 + 1] * half.geometry[v * 6 + 1]
                            + half.geometry[v * 6 + 2] * half.geometry[v * 6 + 2]) / span;
                    // The key depends on the glow pattern, the raw position, the half's side and
                    // the normalised distance from the origin.
                    key[v] = WingRigs.glowKey(fx.glow().pattern(), half.geometry[v * 6],
                            half.geometry[v * 6 + 1], half.geometry[v * 6 + 2], half.side, e);
                }
            }
            int[] sources = null;
            // Sources are computed only for effects that emit particles; otherwise the half keeps
            // null.
            if (fx != null && fx.particles().length > 0) {
                List<Integer> spawn = new ArrayList<>();
                for (int v = 0; v < n; v++) {
                    float e = (float) Math.sqrt(half.geometry[v * 6] * half.geometry[v * 6]
                            + half.geometry[v * 6 + 1] * half.geometry[v * 6 + 1]
                            + half.geometry[v * 6 + 2] * half.geometry[v * 6 + 2]) / span;
                    // GLOW picks vertices whose mask exceeds 0.5 (none when no mask was built),
                    // TIPS picks those past 60% of the span, ANY picks all. With span 2, a vertex
                    // at distance 1.5 has e 0.75 and TIPS picks it.
                    boolean pick = switch (fx.source()) {
                        case GLOW -> mask != null && mask[v] > 0.5F;
                        case TIPS -> e > 0.6F;
                        case ANY -> true;
                    };
                    if (pick) {
                        spawn.add(v);
                    }
                }
                // Fewer than 8 picks falls back to every vertex, so a sparse or empty selection
                // still yields sources; a half with fewer than 8 vertices always uses all of them.
                if (spawn.size() < 8) {
                    spawn.clear();
                    for (int v = 0; v < n; v++) {
                        spawn.add(v);
                    }
                }
                sources = spawn.stream().mapToInt(Integer::intValue).toArray();
            }
            // Arms are built from the geometry with a stride of 6 floats and from the triangle
            // list; null keeps the half rigid and leaves posed unallocated.
            WingRigs.Arms arms = motion == null ? null
                    : WingRigs.arms(half.geometry, 6, half.triangles, motion);
            // The new half shares the geared arrays by reference and only adds the rig-derived
            // arrays.
            held[i] = new Half(half.side, half.geometry, half.uv, half.weight, half.triangles,
                    half.gear, half.gearPivot, half.gearRatio,
                    arms, mask, key, sources);
            // bones and blockGlow are not constructor arguments, so they are copied over
            // separately.
            held[i].bones = half.bones;
            held[i].blockGlow = half.blockGlow;
        }
        WingModel out = new WingModel(held, shine, fx);
        // blockGlowMode is a field rather than a constructor argument, so it is carried over by
        // hand.
        out.blockGlowMode = geared.blockGlowMode;
        return out;
    }

    /** Merge the rig organ's gear meshes into every half, seat pivots, label vertices. */
    private WingModel withGears(String id, float scale) {
        WingRigs.Rig rig = WingRigs.rig(id);
        if (rig == null) {
            // Without a rig, the model itself is returned, so withRig then works directly on these
            // halves.
            return this;
        }
        Half[] out = new Half[halves.length];
        for (int h = 0; h < halves.length; h++) {
            Half half = halves[h];
            // Body vertices keep indices below base; gear vertices are appended after them.
            int base = half.vertexCount();
            WingRigs.GearMesh[] meshes = new WingRigs.GearMesh[rig.gears().length];
            int add = 0;
            int addTri = 0;
            // The first pass only builds the gear meshes and totals their vertices and indices, so
            // every array can be sized once.
            for (int g = 0; g < meshes.length; g++) {
                meshes[g] = WingRigs.gearMesh(rig.gears()[g], rig, half.side, scale);
                add += meshes[g].uv().length / 2;
                addTri += meshes[g].triangles().length;
            }
            // copyOf keeps the body data at the front and leaves a zeroed tail, which the second
            // pass fills.
            float[] geometry = Arrays.copyOf(half.geometry, (base + add) * 6);
            float[] uv = Arrays.copyOf(half.uv, (base + add) * 2);
            float[] weight = Arrays.copyOf(half.weight, base + add);
            int[] tris = Arrays.copyOf(half.triangles, half.triangles.length + addTri);
            int[] gear = new int[base + add];
            // -1 marks body vertices; each gear vertex later receives its gear's index g.
            Arrays.fill(gear, -1);
            float[] pivots = new float[meshes.length * 2];
            float[] ratios = new float[meshes.length];
            int v = base;
            int t = half.triangles.length;
            for (int g = 0; g < meshes.length; g++) {
                WingRigs.Gear slot = rig.gears()[g];
                // The pivot is mirrored by the half's side on X and negated on Y and Z, matching
                // the axis flip read applies to file positions. Example: side -1, slot x 0.3,
                // scale 2 gives px -0.6.
                float px = half.side * slot.x() * scale;
                float py = -slot.y() * scale;
                float pz = -slot.z() * scale;
                pivots[g * 2] = px;
                pivots[g * 2 + 1] = py;
                ratios[g] = slot.ratio();
                float bodyWeight = 0; // weight of the body vertex nearest the pivot
                float nearest = Float.MAX_VALUE;
                // The nearest body vertex is found by distance in the XY plane only, ignoring Z;
                // with no body vertices bodyWeight stays 0.
                for (int i = 0; i < base; i++) {
                    float dx = half.geometry[i * 6] - px;
                    float dy = half.geometry[i * 6 + 1] - py;
                    float d = dx * dx + dy * dy;
                    if (d < nearest) {
                        nearest = d;
                        bodyWeight = half.weight[i];
                    }
                }
                WingRigs.GearMesh gm = meshes[g];
                int verts = gm.uv().length / 2;
                for (int i = 0; i < verts; i++) {
                    // Move the gear mesh onto its pivot.
                    geometry[(v + i) * 6] = gm.geometry()[i * 6] + px;
                    geometry[(v + i) * 6 + 1] = gm.geometry()[i * 6 + 1] + py;
                    geometry[(v + i) * 6 + 2] = gm.geometry()[i * 6 + 2] + pz;
                    // Normals are copied unchanged, since the gear mesh is only translated, never
                    // rotated.
                    System.arraycopy(gm.geometry(), i * 6 + 3, geometry, (v + i) * 6 + 3, 3);
                    uv[(v + i) * 2] = gm.uv()[i * 2];
                    uv[(v + i) * 2 + 1] = gm.uv()[i * 2 + 1];
                    weight[v + i] = bodyWeight;
                    gear[v + i] = g;
                }
                for (int i = 0; i < gm.triangles().length; i++) {
                    // The gear's local indices are shifted by v so they point at where its
                    // vertices were placed.
                    tris[t + i] = gm.triangles()[i] + v;
                }
                v += verts;
                t += gm.triangles().length;
            }
            // The geared half carries no arms, glow or sources, and its bones and blockGlow are
            // left unset.
            out[h] = new Half(half.side, geometry, uv, weight, tris, gear, pivots, ratios,
                    null, null, null, null);
        }
        return new WingModel(out);
    }

    public final Half[] halves;

    /** Opens a mesh by path; reads from the classpath by default. */
    public static Function<String, InputStream> opener =
            WingModel.class::getResourceAsStream;

    /** Load one wing mesh by id, scaled by the given factor. */
    public static WingModel load(String id, float scale) throws IOException {
        // The id is used as given, so the mesh resolves to a file named after it.
        String path = "/assets/velo-client/cosmetics/wings/" + id + ".vmesh";
        // try-with-resources closes the stream even when read throws.
        try (InputStream raw = opener.apply(path)) {
            if (raw == null) {
                throw new IOException("Not downloaded yet: " + path);
            }
            return read(raw, path, scale);
        }
    }

    public static WingModel read(InputStream raw, String path, float scale) throws IOException {
        // DataInputStream reads big-endian values; the caller owns and closes raw.
        DataInputStream in = new DataInputStream(new BufferedInputStream(raw));
        byte[] magic = new byte[4];
        in.readFully(magic);
        // Rejects the file unless the magic is VMSH and the version int is exactly 1.
        if (!"VMSH".equals(new String(magic, StandardCharsets.US_ASCII)) || in.readInt() != 1) {
            throw new IOException("Not a wing mesh: " + path);
        }
        int count = in.readInt();
        if (count < 1 || count > 4) {
            throw new IOException("Damaged wing mesh: " + path);
        }
        Half[] halves = new Half[count];
        float[] hinges = new float[count * 3];
        for (int h = 0; h < count; h++) {
            // hx, hy and hz are subtracted from every vertex position and bone pivot, re-centring
            // the half on that point.
            float hx = in.readFloat(), hy = in.readFloat(), hz = in.readFloat();
            // Flooring the span at 0.001 keeps the weight division finite for a zero or negative
            // span.
            float span = Math.max(0.001F, in.readFloat());
            hinges[h * 3] = hx;
            hinges[h * 3 + 1] = hy;
            hinges[h * 3 + 2] = hz;
            int vertices = in.readInt();
            // These limits bound the allocations a damaged count could request.
            if (vertices < 0 || vertices > 200_000) {
                throw new IOException("Damaged wing mesh: " + path);
            }
            float[] geometry = new float[vertices * 6];
            float[] uvs = new float[vertices * 2];
            float[] weight = new float[vertices];
            float sum = 0;
            for (int i = 0; i < vertices; i++) {
                // X is kept while Y and Z are negated for both positions and normals; only
                // positions are scaled, normals stay unit length.
                float px = in.readFloat() - hx, py = in.readFloat() - hy, pz = in.readFloat() - hz;
                float nx = in.readFloat(), ny = in.readFloat(), nz = in.readFloat();
                geometry[i * 6] = px * scale;
                geometry[i * 6 + 1] = -py * scale;
                geometry[i * 6 + 2] = -pz * scale;
                geometry[i * 6 + 3] = nx;
                geometry[i * 6 + 4] = -ny;
                geometry[i * 6 + 5] = -nz;
                uvs[i * 2] = in.readFloat();
                uvs[i * 2 + 1] = in.readFloat();
                // Weight uses the unscaled, re-centred x against the file's span, capped at 1: px
                // 0.3 with span 0.6 gives 0.5, px 0.9 gives 1.
                weight[i] = Math.min(1F, Math.abs(px) / span);
                sum += px;   // its sign gives the half's side
            }
            int indexCount = in.readInt();
            // The index count must describe whole triangles and stay within its limit.
            if (indexCount < 0 || indexCount % 3 != 0 || indexCount > 600_000) {
                throw new IOException("Damaged wing mesh: " + path);
            }
            int[] triangles = new int[indexCount];
            for (int i = 0; i < indexCount; i++) {
                int index = in.readInt();
                // Each index is checked against this half's own vertex count, so no triangle can
                // reach outside its arrays.
                if (index < 0 || index >= vertices) {
                    throw new IOException("Damaged wing mesh: " + path);
                }
                triangles[i] = index;
            }
            // A negative sum of x positions gives side -1; zero or positive gives +1.
            halves[h] = new Half(sum < 0 ? -1 : 1, geometry, uvs, weight, triangles);
        }
        WingModel model = new WingModel(halves);
        // Bones are read only after the model exists, so the appendix can be attached to its
        // halves.
        readBones(in, model, hinges, scale);   // optional appendix: bones + vertex map
        return model;
    }

    /** Optional VBN1 appendix; a missing or malformed one leaves the model without bones. */
    private static void readBones(DataInputStream in, WingModel model,
            float[] hinges, float scale) {
        // The appendix is the tag VBN1, a mode int, then per half a bone count, per bone a parent,
        // pivot xyz, axis, bend, amp, hz, phase and bob, then one bone byte and one glow byte per
        // vertex.
        try {
            byte[] tag = new byte[4];
            in.readFully(tag);
            // Any other tag returns with no bones; a stream that ends before the tag lands in the
            // catch below.
            if (!"VBN1".equals(new String(tag, StandardCharsets.US_ASCII))) {
                return;
            }
            int mode = in.readInt();
            Bones[] bones = new Bones[model.halves.length];
            byte[][] glows = new byte[model.halves.length][];
            // All halves are parsed into local arrays first and attached only once every half
            // passes, so an early return leaves no half with bones.
            for (int h = 0; h < model.halves.length; h++) {
                int count = in.readInt();
                if (count < 1 || count > 64) {
                    return;
                }
                Bones b = new Bones();
                b.count = count;
                b.parent = new int[count];
                b.axis = new int[count];
                b.pivot = new float[count * 3];
                b.bend = new float[count];
                b.amp = new float[count];
                b.hz = new float[count];
                b.phase = new float[count];
                b.bob = new float[count];
                for (int i = 0; i < count; i++) {
                    b.parent[i] = in.readInt();
                    // Pivots get the same re-centring, Y/Z flip and scale as vertex positions.
                    b.pivot[i * 3] = (in.readFloat() - hinges[h * 3]) * scale;
                    b.pivot[i * 3 + 1] = -(in.readFloat() - hinges[h * 3 + 1]) * scale;
                    b.pivot[i * 3 + 2] = -(in.readFloat() - hinges[h * 3 + 2]) * scale;
                    b.axis[i] = in.readInt();
                    b.bend[i] = in.readFloat();
                    b.amp[i] = in.readFloat();
                    b.hz[i] = in.readFloat();
                    b.phase[i] = in.readFloat();
                    // Only bob is scaled as a distance; bend, amp, hz and phase are used as read.
                    b.bob[i] = in.readFloat() * scale;
                    // Requiring each parent to be -1 or a lower index rules out self-parenting and
                    // cycles.
                    if (b.parent[i] >= i || b.parent[i] < -1) {
                        return;   // malformed tree
                    }
                }
                int vertices = model.halves[h].vertexCount();
                b.vertex = new byte[vertices];
                in.readFully(b.vertex);
                for (byte id : b.vertex) {
                    // Bone ids are read as unsigned bytes (0..255) and must be below the bone
                    // count.
                    if ((id & 0xFF) >= count) {
                        return;
                    }
                }
                glows[h] = new byte[vertices];
                in.readFully(glows[h]);
                // matrix and posed start zero-filled and are only allocated here, not read from
                // the file.
                b.matrix = new float[count * 12];
                b.posed = new float[vertices * 6];
                bones[h] = b;
            }
            for (int h = 0; h < model.halves.length; h++) {
                model.halves[h].bones = bones[h];
                // A negative mode drops the glow bytes even though they were read from the stream.
                model.halves[h].blockGlow = mode >= 0 ? glows[h] : null;
            }
            model.blockGlowMode = mode;
        } catch (IOException e) {
            // The appendix is optional; a truncated read leaves the model without bones.
        }
    }

    /** Block-glow mode from the bone appendix, -1 = none. */
    public int blockGlowMode = -1;
}
