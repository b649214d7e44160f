/*
 * Serves a catalog of two bodywear pieces and two wings that share one wing mesh, plus a roster
 * for two UUIDs. It then renders through the game to check that the cosmetics layer builds two
 * display lists per wearer, binds the aura atlas, uploads the expected textures, keeps display
 * lists bounded as wearers come and go, and simplifies an oversized mesh. Props meshes are written
 * in the byte layout that EmoteProps.read parses, and the wing mesh in a separate "VMSH" layout.
 */
package net.bravovan.legacy.cosmetics;

import static net.bravovan.legacy.TestGame.await;
import static net.bravovan.legacy.cosmetics.LegacyCatalogTest.sha;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import host.VeloServer;
import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_23527099;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_54810664;
import net.bravovan.legacy.TestGame;
import net.bravovan.legacy.VeloPaths;
import net.bravovan.velo.client.cosmetics.render.MeshLod;
import net.bravovan.velo.client.emotes.EmoteProps;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.opengl.GL11;

class LegacyCosmeticsLayerTest {

    private static final UUID ALEX = UUID.fromString("0a1b2c3d-0000-4000-8000-00000000abcd");
    private static final UUID BO = UUID.fromString("0a1b2c3d-0000-4000-8000-00000000b0b0");
    private static final C_22168528 ATLAS = new C_22168528("velo-client", "textures/cosmetics/aura/atlas.png");
    /** 6400 triangles, above the 6000 the layer draws. */
    private static final EmoteProps.Mesh HAT = grid(80, 40);

    @TempDir
    static Path dir;
    private static HttpServer server;

    @BeforeAll
    static void serve() throws Exception {
        // The file names are arbitrary, because the catalog refers to files only by hash.
        Files.createDirectories(dir.resolve("files"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 2x2 PNG is the single texture all four items share.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        String texture = file("texture", png.toByteArray()), wing = file("wing", wing());
        // The ears mesh is 24 floats, so three vertices, with the one triangle 0, 1, 2; being
        // under the limit, it is drawn unchanged.
        Files.writeString(dir.resolve("catalog.json"), "{\"items\":[" + item("wear_tophat", file("hat", props(HAT)), texture)
                + "," + item("wear_ears", file("ears", props(new EmoteProps.Mesh(new float[24], new int[] {0, 1, 2}))), texture)
                + "," + item("wings_seraph", wing, texture) + "," + item("wings_umbra", wing, texture) + "]}");
        // Alex names the local cloak aurora, ears as wear, umbra wings and the ember aura. Bo
        // names the cloak "nope", which no file in capes/ matches.
        Files.writeString(dir.resolve("roster.json"), "{\"users\":[{\"uuid\":\"" + ALEX + "\",\"username\":\"Alex\",\"capeId\":\"aurora\","
                + "\"wear\":\"ears:120\",\"wings\":\"umbra;100;0;0;6;100;100;0\",\"aura\":\"ember\"},"
                + "{\"uuid\":\"" + BO + "\",\"username\":\"Bo\",\"capeId\":\"nope\"}]}");
        // Port 0 lets the system choose a free port, and base gives the URL that velo.api then
        // points to.
        server = VeloServer.start(dir, 0);
        System.setProperty("velo.api", VeloServer.base(server));
    }

    @AfterAll
    static void close() {
        server.stop(0);
    }

    @Test
    void drawsEachPlayersBodywearWingsAuraAndCloak() throws Exception {
        Minecraft mc = TestGame.world();
        TestGame.cloak("aurora", 0xFF3366CC, null);
        // These account files give the game's own wearer a tophat, seraph wings with a colour and
        // the orbit aura.
        write(mc, "cosmetics-wear.json", "{\"slots\":{\"head\":\"tophat\"}}");
        write(mc, "cosmetics-wings.json", "{\"wingsId\":\"seraph\",\"perWing\":{\"seraph\":{\"color\":120}}}");
        write(mc, "cosmetics-aura.json", "{\"auraId\":\"orbit\"}");
        // The profile uses ALEX's UUID, so this wearer matches Alex's roster entry.
        C_23527099 alex = new C_54810664(mc.f_26407825, new GameProfile(ALEX, "Alex"));
        alex.m_70517412(0.5, 4, 3.5);
        for (C_23527099 player : List.of(mc.f_28396371, alex)) {
            // Bodywear and wings are a display list each; the aura binds its atlas last.
            await(() -> {
                // Rendering is retried because the catalog, meshes and textures load in the
                // background. A pass counts only when one render calls exactly two lists and
                // leaves the atlas bound.
                int lists = C_37925375.listsCalled;
                mc.m_64046137().renderEntity(player, 1F);
                return C_37925375.listsCalled - lists == 2 && ATLAS.equals(mc.m_65924382().bound) ? player : null;
            });
        }
        // The textures of both pieces, both wings and Alex's cloak; the hat's lists hold it simplified, the ears as they are.
        assertEquals(5, mc.m_65924382().dynamic.size());
        assertEquals(0xFF3366CC, mc.m_65924382().dynamic.get(alex.capeTexture()).getRGB(1, 1));
        // A roster cloak id that names no local cloak keeps the host's cape (none in the stand-in).
        assertNull(new C_54810664(mc.f_26407825, new GameProfile(BO, "Bo")).capeTexture());
        // Wearers coming and going leave no display list behind once 128 are kept.
        for (int i = 0; i < 140; i++) mc.m_64046137().renderEntity(new C_54810664(mc.f_26407825, new GameProfile(ALEX, "Alex")), 1F);
        // recorded only stays below 140 if lists belonging to earlier wearers are freed.
        assertTrue(GL11.recorded.size() < 140, "lists " + GL11.recorded.size());
        // Simplifying to 6000 triangles caps the index array at 18000. The recorded values must
        // include that length and the ears' 3 indices.
        int hat = MeshLod.simplify(HAT, 6000).triangles().length;
        assertTrue(hat <= 3 * 6000 && GL11.recorded.containsValue(hat) && GL11.recorded.containsValue(3));
    }

    /**
     * Every item uses the head slot and refers to its mesh and texture by hash.
     */
    private static String item(String id, String mesh, String texture) {
        return "{\"id\":\"" + id + "\",\"slot\":\"head\",\"files\":{\"mesh\":\"" + mesh + "\",\"texture\":\"" + texture + "\"}}";
    }

    /** A file the server serves, by its hash. */
    private static String file(String name, byte[] bytes) throws IOException {
        // The file is stored under its plain name, and the returned hash is how the catalog refers
        // to it.
        Files.write(dir.resolve("files").resolve(name), bytes);
        return sha(bytes);
    }

    private static void write(Minecraft mc, String name, String text) throws IOException {
        // Resolves the same account path the code under test reads, keyed by
        // mc.m_69521290().m_27174212().
        Path file = VeloPaths.accountConfig(mc.m_69521290().m_27174212(), name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /** A flat w x h grid of quads, two triangles each. */
    private static EmoteProps.Mesh grid(int w, int h) {
        // There are (w + 1) * (h + 1) vertices, with x = column * 0.1 and y = row * -0.1, and
        // normals and UVs left at zero. With w = 80, vertex 81 is column 0, row 1: x 0, y -0.1.
        float[] v = new float[(w + 1) * (h + 1) * 8];
        for (int i = 0; i < v.length; i += 8) {
            v[i] = i / 8 % (w + 1) * 0.1F;
            v[i + 1] = i / 8 / (w + 1) * -0.1F;
        }
        int[] t = new int[w * h * 6];
        for (int y = 0, i = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // a is a quad's top-left vertex and b the one below it. For x = 0, y = 0, w = 80
                // this gives a = 0 and b = 81, so the triangles are 0, 1, 81 and 81, 1, 82.
                int a = y * (w + 1) + x, b = a + w + 1;
                for (int k : new int[] {a, a + 1, b, b, a + 1, b + 1}) t[i++] = k;
            }
        }
        return new EmoteProps.Mesh(v, t);
    }

    private static byte[] props(EmoteProps.Mesh mesh) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeBytes keeps the low byte of each char, giving the ASCII magic. The fields then
        // follow the order EmoteProps.read expects: version, vertex count (floats / 8), floats,
        // index count, indices.
        out.writeBytes("VPRP");
        out.writeInt(1);
        out.writeInt(mesh.vertices().length / 8);
        for (float f : mesh.vertices()) out.writeFloat(f);
        out.writeInt(mesh.triangles().length);
        for (int i : mesh.triangles()) out.writeInt(i);
        return bytes.toByteArray();
    }

    /** Two halves of one triangle each. */
    private static byte[] wing() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Two halves follow, each with four floats, a vertex count of 3, 24 floats, then indices
        // 0..2. side flips the second and third vertices' x, so the halves mirror each other.
        out.writeBytes("VMSH");
        out.writeInt(1);
        out.writeInt(2);
        for (int side : new int[] {-1, 1}) {
            for (float f : new float[] {0, 0, 0, 1}) out.writeFloat(f);
            out.writeInt(3);
            for (float f : new float[] {0, 0, 0, 0, 0, 1, 0, 0, side, 0, 0, 0, 0, 1, 0, 0, side, -1, 0, 0, 0, 1, 0, 0}) out.writeFloat(f);
            out.writeInt(3);
            for (int i = 0; i < 3; i++) out.writeInt(i);
        }
        return bytes.toByteArray();
    }
}
