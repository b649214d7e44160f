/*
 * Stand-in for the game's entity render dispatcher (host stub): the viewer, the font and textures,
 * the player renderer, and the debug hitbox flag. renderEntity draws an entity relative to the
 * viewer, then its hitbox when the flag is on.
 */
package net.minecraft.unmapped;

import net.minecraft.client.Minecraft;

public class C_32232284 {
    public final C_23014920 font;
    public final Minecraft.TextureManager textures;
    public final C_34859172 playerRenderer;
    public final C_71252617<C_74425583> livingRenderer;
    public C_42232651 viewer;
    private boolean debugBoxes;
    /** Stand-in only: hitboxes drawn. */
    public int boxes;

    public C_32232284(C_23014920 font, Minecraft.TextureManager textures) {
        this.font = font;
        this.textures = textures;
        this.playerRenderer = new C_34859172(this, false);
        this.livingRenderer = new C_71252617<>(this, new C_06682593(false), 0.5F);
    }

    public boolean m_06540705() { return debugBoxes; }
    public void m_72442377(boolean on) { debugBoxes = on; }

    public void renderEntity(C_42232651 entity, float tickDelta) {
        double x = entity.f_78826675 - (viewer == null ? 0 : viewer.f_78826675);
        double y = entity.f_31030949 - (viewer == null ? 0 : viewer.f_31030949);
        double z = entity.f_97691941 - (viewer == null ? 0 : viewer.f_97691941);
        if (entity instanceof C_23527099 player) playerRenderer.render(player, x, y, z, player.f_80130373, tickDelta);
        else if (entity instanceof C_74425583 living) livingRenderer.render(living, x, y, z, living.f_80130373, tickDelta);
        if (debugBoxes && !entity.m_69151229()) m_36082280(entity, x, y, z, entity.f_80130373, tickDelta);
    }

    private void m_36082280(C_42232651 entity, double x, double y, double z, float yaw, float tickDelta) {
        C_82690114 box = entity.m_41837471();
        C_24384787.m_23609953(new C_82690114(box.f_87518512 - entity.f_78826675 + x, box.f_80314167 - entity.f_31030949 + y,
                box.f_85940458 - entity.f_97691941 + z, box.f_89130367 - entity.f_78826675 + x,
                box.f_98553650 - entity.f_31030949 + y, box.f_24562106 - entity.f_97691941 + z), 255, 255, 255, 255);
        boxes++;
    }
}
