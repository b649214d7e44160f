/*
 * Stand-in for the game's living-entity renderer (host stub): a model and its layers. render
 * draws the model, then each layer (with the hurt tint over layers that ask to combine with it),
 * then the name tag.
 * Added for the hit-colour hook: hurtColor.
 */
package net.minecraft.unmapped;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class C_71252617<T extends C_74425583> extends C_53593123<T> {
    protected final C_06682593 model;
    public final List<C_19880201<T>> layers = new ArrayList<>();

    public C_71252617(C_32232284 renderManager, C_06682593 model, float shadowRadius) {
        super(renderManager);
        this.model = model;
    }

    @SuppressWarnings("unchecked")
    public <V extends C_74425583, U extends C_19880201<V>> boolean m_90184350(U layer) {
        return layers.add((C_19880201<T>) layer);
    }

    @Override
    public void render(T entity, double x, double y, double z, float yaw, float tickDelta) {
        C_37925375.m_55305366();
        C_37925375.m_36201038((float) x, (float) y, (float) z);
        for (C_19880201<T> layer : layers) {
            boolean tinted = layer.m_88635831() && entity.f_51635995 > 0;
            if (tinted) hurtColor();
            layer.m_90564419(entity, 0, 0, tickDelta, 0, 0, 0, 0.0625F);
            if (tinted) C_37925375.m_64365553(1.0F, 1.0F, 1.0F, 1.0F);
        }
        C_37925375.m_23590488();
        super.render(entity, x, y, z, yaw, tickDelta);
    }

    /** The hurt flash: red at 30%. */
    protected void hurtColor() {
        C_37925375.m_64365553(1.0F, 0.0F, 0.0F, 0.3F);
    }

    public boolean m_00180693(C_74425583 entity) {
        return entity != renderManager.viewer && !entity.m_69151229() && !Minecraft.m_20213497().f_58088711.f_06955029;
    }

    public void m_57999929(C_74425583 entity, double x, double y, double z) {
        m_28017159(entity, entity.name(), x, y, z, 64);
    }
}
