/* Stand-in for the game's title screen (host stub). */
package net.minecraft.unmapped;

public class C_95462098 extends C_85740840 {
    @Override public boolean m_94022149() { return false; }
}
