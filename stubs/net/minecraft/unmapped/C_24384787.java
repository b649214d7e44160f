/*
 * Stand-in for the game's world renderer (host stub): draws the world's entities and the outline
 * of the block under the crosshair; box lines go through the tessellator.
 */
package net.minecraft.unmapped;

import net.minecraft.client.Minecraft;

public class C_24384787 {
    private final Minecraft mc;
    /** Stand-in only: renderer reloads and block outlines drawn. */
    public int reloads, outlines;

    public C_24384787(Minecraft mc) { this.mc = mc; }

    public void m_12518137() { reloads++; }

    public void m_75596854(C_42232651 camera, C_93187338 frustum, float tickDelta) {
        if (mc.f_26407825 == null) return;
        mc.m_64046137().viewer = camera;
        for (C_42232651 e : mc.f_26407825.entities) {
            if (e != camera || mc.f_58088711.f_33865429 != 0) mc.m_64046137().renderEntity(e, tickDelta);
        }
    }

    public void m_89199588(C_40996800 player, C_24654288 hit, int mode, float tickDelta) {
        if (mode != 0 || hit.f_92820457 != C_24654288.C_25850426.f_13890456) return;
        C_37925375.m_94088189();
        C_37925375.m_64365553(0.0F, 0.0F, 0.0F, 0.4F);
        C_64041439 world = mc.f_26407825;
        C_32594356 pos = hit.m_76126067();
        C_81592558 block = world.m_77852500(pos).m_41958956();
        if (block.m_80029306() != C_89604096.f_74758574 && world.m_03846112().m_17500029(pos)) {
            block.m_98737217(world, pos);
            double x = player.f_09368719 + (player.f_78826675 - player.f_09368719) * tickDelta;
            double y = player.f_93723721 + (player.f_31030949 - player.f_93723721) * tickDelta;
            double z = player.f_84066837 + (player.f_97691941 - player.f_84066837) * tickDelta;
            m_15065293(block.m_25332652(world, pos).m_76425512(0.002, 0.002, 0.002).m_64578311(-x, -y, -z));
            outlines++;
        }
        C_37925375.m_72824863();
    }

    public static void m_15065293(C_82690114 box) { m_23609953(box, -1, -1, -1, -1); }

    public static void m_23609953(C_82690114 box, int r, int g, int b, int a) {
        C_96603444 t = C_96603444.m_23865043();
        C_93396801 buf = t.m_74061400();
        buf.m_90389466(1, C_90362304.f_58409821);
        double[] xs = {box.f_87518512, box.f_89130367}, ys = {box.f_80314167, box.f_98553650}, zs = {box.f_85940458, box.f_24562106};
        for (double y : ys) for (double x : xs) for (double z : zs) buf.m_07150154(x, y, z).m_78017585(r, g, b, a).m_27858740();
        t.m_70070273();
    }
}
