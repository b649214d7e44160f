/* Stand-in for the game's Item (host stub): a name, a max damage and the item registry's name lookup. */
package net.minecraft.unmapped;

public class C_98888256 {
    /** The item registry: item to its resource name. */
    public static final Registry f_01608225 = new Registry();
    public final String name;
    public final int maxDamage;

    public C_98888256(String name, int maxDamage) {
        this.name = name;
        this.maxDamage = maxDamage;
    }

    public static final class Registry {
        public Object m_55287479(Object item) {
            return item instanceof C_98888256 i ? new C_22168528(i.name) : null;
        }
    }
}
