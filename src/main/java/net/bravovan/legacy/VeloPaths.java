/*
 * The Velo folder and the places under it. The root is ~/.velo unless the velo.home system
 * property moves it (tests and tries point it at a temporary folder). Nothing here creates a
 * folder: writers create what they need.
 */
package net.bravovan.legacy;

import java.nio.file.Path;

public final class VeloPaths {

    private VeloPaths() {}

    public static Path root() {
        String home = System.getProperty("velo.home");
        return home != null ? Path.of(home) : Path.of(System.getProperty("user.home"), ".velo");
    }

    public static Path config() {
        return root().resolve("config");
    }

    public static Path cache(String name) {
        return root().resolve("cache").resolve(name);
    }

    /** A per-account file; with no account (null uuid) a path that is never written, so it reads as missing. */
    public static Path accountConfig(String uuid, String file) {
        return config().resolve("accounts").resolve(uuid == null ? "_none" : uuid).resolve(file);
    }
}
