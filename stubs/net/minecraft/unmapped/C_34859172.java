/*
 * Stand-in for the game's player renderer (host stub): the player model with the armour layer and
 * the cape layer, which binds the player's capeTexture() when there is one.
 */
package net.minecraft.unmapped;

public class C_34859172 extends C_71252617<C_23527099> {
    public C_34859172(C_32232284 renderManager, boolean slim) {
        super(renderManager, new C_06682593(slim), 0.5F);
        m_90184350(new C_02954055(this));
        m_90184350(new C_19880201<C_23527099>() {
            @Override public boolean m_88635831() { return false; }

            @Override
            public void m_90564419(C_23527099 player, float limbSwing, float limbAmount, float tickDelta, float age, float headYaw, float headPitch, float scale) {
                C_22168528 cape = player.capeTexture();
                if (cape != null && !player.m_69151229()) m_60765443(cape);
            }
        });
    }

    public C_06682593 m_01101980() { return model; }
}
