/* Stand-in for the game's plain text chat component (host stub). */
package net.minecraft.unmapped;

public class C_69136080 extends C_95231345 {
    public C_69136080(String text) { super(text); }
}
