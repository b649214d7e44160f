/*
 * Chooses the game folder screenshots are saved under. gameDirFor reads the folder style from
 * screenshots.json in the config folder. Unless the style is "instance", it returns the shared
 * folder that minecraftDir derives from system properties and the environment. Any failure falls
 * back to the instance folder.
 */
package net.bravovan.legacy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Where screenshots get filed. The style — "the shared .minecraft folder" or
 * "the instance's folder" — is a user setting, not something detected here.
 * Detection just finds the shared folder and verifies the path with an actual
 * folder operation instead of trusting hardcoded values. Any failure lands
 * on the instance folder.
 */
public final class ScreenshotFolder {

    private ScreenshotFolder() {}

    /** The game folder screenshots are saved under. Anything that is not
     *  explicitly "instance" gets the shared folder, as long as its
     *  screenshots folder can be created and written.
     * @param gameDir the launcher's instance folder, the fallback */
    public static File gameDirFor(File gameDir) {
        try {
            String folder = Json.string(Json.read(
                    VeloPaths.config().resolve("screenshots.json")), "folder");
            if ("instance".equals(folder)) return gameDir;
            Path mine = minecraftDir().toAbsolutePath().normalize();
            // When the instance already is the shared folder, it is returned without touching the
            // disk.
            if (mine.equals(gameDir.toPath().toAbsolutePath().normalize())) return gameDir;
            Path shots = mine.resolve("screenshots");
            // Throws if the folder cannot be created, and the catch turns that into the instance
            // folder.
            Files.createDirectories(shots);
            return Files.isWritable(shots) ? mine.toFile() : gameDir;
        } catch (Throwable improbable) {
            return gameDir;
        }
    }

    /** The shared-installation folder, derived from the roots a normal JVM
     *  knows: ``%APPDATA%``/``~/Library/Application Support``/``~``, plus
     *  ``.minecraft`` (``minecraft`` on macOS). */
    public static Path minecraftDir() {
        // The empty default keeps toLowerCase from failing when os.name is unset.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String home = System.getProperty("user.home");
        if (os.contains("win")) {
            String appData = System.getenv("APPDATA");
            // An unset or empty APPDATA falls back to AppData\Roaming under the home folder.
            Path roaming = appData != null && !appData.isEmpty()
                    ? Path.of(appData) : Path.of(home, "AppData", "Roaming");
            return roaming.resolve(".minecraft");
        }
        if (os.contains("mac") || os.contains("darwin"))
            return Path.of(home, "Library", "Application Support", "minecraft");
        // Every other system, Linux included, uses .minecraft directly under the home folder.
        return Path.of(home, ".minecraft");
    }

}
