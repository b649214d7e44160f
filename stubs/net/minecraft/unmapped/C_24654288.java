/* Stand-in for the game's ray hit result (host stub): what the crosshair is over - a block, an entity or nothing. */
package net.minecraft.unmapped;

public class C_24654288 {
    public final C_25850426 f_92820457;
    public final C_94584382 f_94083482;
    public final C_42232651 f_38514196;
    private final C_32594356 pos;

    public C_24654288(C_25850426 type, C_94584382 hitVec, C_32594356 pos, C_42232651 entity) {
        f_92820457 = type;
        f_94083482 = hitVec;
        this.pos = pos;
        f_38514196 = entity;
    }

    public C_32594356 m_76126067() { return pos; }

    public enum C_25850426 { MISS, f_13890456, f_19478796 }
}
