/*
 * Stand-in for the game's armour layer (host stub): draws each worn piece, boots to helmet. A
 * piece binds its texture through the renderer and sets the colour before its model is drawn;
 * leather binds its overlay after the tinted base.
 * Added for the armour tint hook: texture, colour (what the last piece's model was drawn with).
 */
package net.minecraft.unmapped;

public class C_02954055 implements C_19880201<C_74425583> {
    private final C_71252617<?> renderer;
    /** Stand-in only: pieces drawn, and the texture and colour the last one's model was drawn with. */
    public int pieces;
    public C_22168528 texture;
    public final float[] colour = new float[4];

    public C_02954055(C_71252617<?> renderer) { this.renderer = renderer; }

    @Override public boolean m_88635831() { return false; }

    @Override
    public void m_90564419(C_74425583 entity, float limbSwing, float limbAmount, float tickDelta, float age, float headYaw, float headPitch, float scale) {
        for (int slot = 4; slot >= 1; slot--) m_67457619(entity, limbSwing, limbAmount, tickDelta, age, headYaw, headPitch, scale, slot);
    }

    private void m_67457619(C_74425583 entity, float limbSwing, float limbAmount, float tickDelta, float age, float headYaw, float headPitch, float scale, int slot) {
        C_88708284 stack = entity.m_37372558(slot - 1);
        if (stack == null || !(stack.m_23235460() instanceof C_97645581 armor)) return;
        String material = armor.name.substring(0, armor.name.indexOf('_'));
        renderer.m_60765443(new C_22168528("textures/models/armor/" + material + "_layer_" + (slot == 2 ? 2 : 1) + ".png"));
        C_37925375.m_64365553(1.0F, 1.0F, 1.0F, 1.0F);
        pieces++;
        texture = renderer.renderManager.textures.bound;
        System.arraycopy(C_37925375.color, 0, colour, 0, 4);
        if (material.equals("leather")) {
            renderer.m_60765443(new C_22168528("textures/models/armor/leather_layer_" + (slot == 2 ? 2 : 1) + "_overlay.png"));
        }
    }
}
