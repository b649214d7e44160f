/* Stand-in for the game's player renderer (host stub): the player model with the armour layer. */
package net.minecraft.unmapped;

public class C_34859172 extends C_71252617<C_23527099> {
    public C_34859172(C_32232284 renderManager, boolean slim) {
        super(renderManager, new C_06682593(slim), 0.5F);
        m_90184350(new C_02954055(this));
    }

    public C_06682593 m_01101980() { return model; }
}
