/* Stand-in for the game's armour item (host stub). */
package net.minecraft.unmapped;

public class C_97645581 extends C_98888256 {
    public C_97645581(String name, int maxDamage) { super(name, maxDamage); }
}
