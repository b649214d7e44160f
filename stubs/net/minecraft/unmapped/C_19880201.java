/* Stand-in for the game's render layer interface (host stub): a layer drawn on top of a living entity's model. */
package net.minecraft.unmapped;

public interface C_19880201<T extends C_74425583> {
    boolean m_88635831();

    void m_90564419(T entity, float limbSwing, float limbAmount, float tickDelta, float age, float headYaw, float headPitch, float scale);
}
