/*
 * The cloaks stored on this computer and the one each account wears. Cloaks live in the capes
 * folder under the Velo folder, one per file: <id>.png is the art, a cape texture in the vanilla
 * 64x32 layout (or a 2:1 multiple of it). An optional <id>.json beside it may give
 * {"name": "...", "sourceItemId": "..."}; a cloak with a sourceItemId came from the Store. The
 * equipped id is kept per account in cosmetics-cape.json as {"capeId": id or null}. Both are read
 * every frame on the render thread, so the folder is re-listed and the account file re-read at most
 * every two seconds.
 */
package net.bravovan.legacy.cape;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.bravovan.legacy.Json;
import net.bravovan.legacy.VeloLegacy;
import net.bravovan.legacy.VeloPaths;

public final class LocalCape {

    /** One cloak: its id (the file name without .png), its art file, and the Store item id and name from its JSON (null when absent). */
    public record Bundle(String id, Path file, String sourceItemId, String name) {}

    private static Path listed;
    private static long listedAt;
    private static List<Bundle> bundles = List.of();

    private static Path read;
    private static long readAt;
    private static String equipped;

    private LocalCape() {}

    /** Every cloak in the folder; none when the folder is missing. */
    public static List<Bundle> all() {
        Path dir = VeloPaths.root().resolve("capes");
        long now = System.currentTimeMillis();
        if (dir.equals(listed) && now - listedAt < 2_000L) return bundles;
        List<Bundle> out = new ArrayList<>();
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String n = f.getFileName().toString();
                if (!n.endsWith(".png") || !Files.isRegularFile(f)) continue;
                String id = n.substring(0, n.length() - 4);
                JsonObject meta = Json.read(dir.resolve(id + ".json"));
                out.add(new Bundle(id, f, Json.string(meta, "sourceItemId"), Json.string(meta, "name")));
            }
        } catch (Exception ignored) {
            // A missing or unreadable folder lists no cloaks.
        }
        listed = dir;
        listedAt = now;
        return bundles = out;
    }

    public static String name(Bundle b) {
        return b.name() != null && !b.name().isBlank() ? b.name() : b.id();
    }

    /** The cloak's texture, or null when the file is unreadable, not an image or not 2:1. */
    public static BufferedImage art(Bundle b) {
        try {
            BufferedImage image = ImageIO.read(b.file().toFile());
            if (image != null && image.getWidth() == 2 * image.getHeight()) return image;
        } catch (Exception ignored) {
        }
        VeloLegacy.LOGGER.warn("Cloak {} is not a 64x32-layout image", b.file());
        return null;
    }

    /** The id the account wears, or null for none. */
    public static String equippedId(String uuid) {
        Path file = VeloPaths.accountConfig(uuid, "cosmetics-cape.json");
        long now = System.currentTimeMillis();
        if (!file.equals(read) || now - readAt >= 2_000L) {
            equipped = Json.string(Json.read(file), "capeId");
            read = file;
            readAt = now;
        }
        return equipped;
    }

    /** Wears the cloak with this id, or none when it is null. */
    public static void equip(String uuid, String id) {
        Path file = VeloPaths.accountConfig(uuid, "cosmetics-cape.json");
        JsonObject json = new JsonObject();
        json.addProperty("capeId", id);
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            VeloLegacy.LOGGER.warn("Couldn't save the worn cloak", e);
        }
        equipped = id;
        read = file;
        readAt = System.currentTimeMillis();
    }
}
