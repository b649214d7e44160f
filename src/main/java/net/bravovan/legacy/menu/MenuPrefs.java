/*
 * Keeps the list of pinned module ids and a boolean full flag in static state, backed by a JSON
 * file under VeloPaths.root(). Every accessor calls load() first, which reads the file only once;
 * each setter then rewrites the whole file through save().
 */
package net.bravovan.legacy.menu;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.bravovan.legacy.Json;
import net.bravovan.legacy.VeloPaths;

/**
 * Which modules are pinned and the menu's "Full" display toggle, persisted to
 * the legacy menu file.
 *
 * Seeded on first run with keystrokes, toggle sprint and custom crosshair; loaded lazily.
 */
final class MenuPrefs {

    /**
     * Non-null once load() has run, so it doubles as the loaded flag.
     */
    private static List<String> pinned; // loaded lazily
    /** "Full" display toggle, persisted. */
    private static boolean full;

    private MenuPrefs() {}

    private static Path file() {
        return VeloPaths.root().resolve("legacy-menu.json");
    }

    private static void load() {
        if (pinned != null) return;
        pinned = new ArrayList<>();
        JsonObject json = Json.read(file());
        // Seeded defaults are not written to disk until a setter calls save(), and full stays
        // false.
        if (json == null) {
            // No saved prefs yet: seed with default tiles.
            pinned.add("keystrokes");
            pinned.add("toggle-sprint");
            pinned.add("custom-crosshair");
            return;
        }
        if (json.has("pinned") && json.get("pinned").isJsonArray()) {
            // Order from the file is kept, and so are any duplicates in it.
            for (JsonElement el : json.getAsJsonArray("pinned")) pinned.add(el.getAsString());
        }
        full = Json.bool(json, "full");
    }

    static List<String> pinned() {
        load();
        // Returns the live list, so changes made through it show up here but are only written when
        // a setter calls save().
        return pinned;
    }

    static boolean isPinned(String id) {
        return pinned().contains(id);
    }

    static void setPinned(String id, boolean on) {
        load();
        // Removing first means pinning twice leaves one entry, and re-pinning moves the id to the
        // end.
        pinned.remove(id);
        if (on) pinned.add(id);
        save();
    }

    static boolean full() {
        load();
        return full;
    }

    static void setFull(boolean value) {
        load();
        full = value;
        save();
    }

    private static void save() {
        JsonObject json = new JsonObject();
        JsonArray arr = new JsonArray();
        for (String id : pinned) arr.add(new JsonPrimitive(id));
        json.add("pinned", arr);
        json.addProperty("full", full);
        try {
            Files.createDirectories(file().getParent());
            // Failures are swallowed, so the in-memory state can differ from the file until the
            // next successful save.
            Files.write(file(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
    }
}
