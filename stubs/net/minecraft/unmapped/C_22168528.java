/* Stand-in for the game's resource location (host stub): a namespace and a path. */
package net.minecraft.unmapped;

public class C_22168528 {
    private final String namespace, path;

    public C_22168528(String path) { this("minecraft", path); }
    public C_22168528(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof C_22168528 r && r.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
}
