/* Stand-in for the game's block state (host stub): the block it is a state of. */
package net.minecraft.unmapped;

public record C_15815210(C_81592558 block) {
    public C_81592558 m_41958956() { return block; }
}
