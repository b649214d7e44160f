/*
 * Stand-in for the game's entity renderer base (host stub). render draws the model (nothing
 * visible here) and then the name tag when m_03922611 allows it; the name tag draw keeps the
 * order of vanilla's label: background, text, lighting back on.
 */
package net.minecraft.unmapped;

public class C_53593123<T extends C_42232651> {
    protected final C_32232284 renderManager;

    public C_53593123(C_32232284 renderManager) { this.renderManager = renderManager; }

    public C_23014920 m_43404092() { return renderManager.font; }

    public void m_60765443(C_22168528 texture) { renderManager.textures.m_69671809(texture); }

    public void render(T entity, double x, double y, double z, float yaw, float tickDelta) {
        if (m_03922611(entity)) m_98607533(entity, x, y, z);
    }

    protected boolean m_03922611(C_42232651 entity) { return false; }

    public void m_98607533(C_42232651 entity, double x, double y, double z) {
        m_28017159(entity, entity.name(), x, y, z, 64);
    }

    /** Draws a name label over the entity when it is within maxDistance of the viewer. */
    protected void m_28017159(C_42232651 entity, String str, double x, double y, double z, int maxDistance) {
        C_42232651 viewer = renderManager.viewer;
        if (viewer != null && entity.m_22973163(viewer) > maxDistance) return;
        C_23014920 fr = m_43404092();
        C_37925375.m_55305366();
        C_37925375.m_36201038((float) x, (float) y + entity.height + 0.5F, (float) z);
        C_37925375.m_77345436(-0.025F, -0.025F, 0.025F);
        int yOffset = str.equals("deadmau5") ? -10 : 0;
        int halfWidth = fr.m_09235706(str) / 2;
        C_37925375.m_94088189();
        fr.m_72964882(str, -halfWidth, yOffset, 553648127);
        fr.m_72964882(str, -halfWidth, yOffset, -1);
        C_37925375.m_58735801();
        C_37925375.m_72824863();
        C_37925375.m_64365553(1.0F, 1.0F, 1.0F, 1.0F);
        C_37925375.m_23590488();
    }
}
