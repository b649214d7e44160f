/*
 * Stand-in for the game's in-game GUI (host stub). The overlay draws the crosshair when
 * m_54933694 allows it, then the sidebar scoreboard (each score's name, then its red number, then
 * the title), then the chat, then the player list while its key is held.
 * Added for the tour's player-list hook: tabList, renderPlayerList.
 */
package net.minecraft.unmapped;

import java.util.Map;

import net.minecraft.client.Minecraft;

public class C_97866173 {
    private final Minecraft mc;
    private final C_51094326 chat = new C_51094326();
    /** Stand-in only: crosshairs drawn. */
    public int crosshairs;
    /** Stand-in only: whether the last overlay drew the player list. */
    public boolean tabList;

    public C_97866173(Minecraft mc) { this.mc = mc; }

    public C_51094326 m_20387035() { return chat; }

    public void m_94668477(float tickDelta) {
        C_43718703 res = new C_43718703(mc);
        if (m_54933694() && mc.f_58088711.f_33865429 < 1) crosshairs++;
        C_30593188 objective = mc.f_26407825 == null ? null : mc.f_26407825.sidebar;
        if (objective != null) m_68540463(objective, res);
        tabList = false;
        if (mc.f_58088711.playerList.m_70603120()) renderPlayerList();
    }

    private void renderPlayerList() {
        tabList = true;
    }

    public boolean m_54933694() {
        return !mc.f_58088711.f_63869242;
    }

    private void m_68540463(C_30593188 objective, C_43718703 res) {
        C_23014920 fr = mc.f_21497584;
        int right = res.m_39119333() - 3, y = res.m_16103615() / 2 + objective.scores.size() * 9 / 2;
        for (Map.Entry<String, Integer> score : objective.scores.entrySet()) {
            String number = "\u00A7c" + score.getValue();
            fr.m_72964882(score.getKey(), right - 80, y, 0x20FFFFFF);
            fr.m_72964882(number, right - fr.m_09235706(number), y, 0x20FFFFFF);
            y -= 9;
        }
        fr.m_72964882(objective.title, right - 40 - fr.m_09235706(objective.title) / 2, y, 0x20FFFFFF);
    }
}
