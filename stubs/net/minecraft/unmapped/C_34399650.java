/* Stand-in for the game's client world (host stub): entities are added here by id. */
package net.minecraft.unmapped;

public class C_34399650 extends C_64041439 {
    public void m_34714727(int id, C_42232651 entity) {
        entity.setId(id);
        m_09670988(entity);
    }
}
