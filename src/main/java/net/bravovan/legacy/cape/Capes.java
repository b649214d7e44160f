package net.bravovan.legacy.cape;

// SKELETON (lead): to be written for real by the capes task.
public final class Capes {
    public static String ownUuid() { return null; }
}
