/* Stand-in for the game's skull item (host stub). */
package net.minecraft.unmapped;

public class C_71827890 extends C_98888256 {
    public C_71827890(String name) { super(name, 0); }
}
