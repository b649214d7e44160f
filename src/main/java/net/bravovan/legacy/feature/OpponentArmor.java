/*
 * Colours the armour of entities of type C_40996800 by how much durability each piece has left,
 * and can show a HUD row for the one last looked at. Renderers call the static colorFor() and
 * solidLook(), which read settings through the instance the constructor stores, so both report no
 * tint or false until the module has been constructed. frame() records the looked-at entity's id
 * and a timestamp, and render() looks that id up again and shows its four slots for up to four
 * seconds after. durability() maps a fraction left onto a red, orange, yellow and green ramp that
 * both the tint and the HUD numbers use.
 */
package net.bravovan.legacy.feature;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_14999373;
import net.minecraft.unmapped.C_24654288;
import net.minecraft.unmapped.C_29058632;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_40996800;
import net.minecraft.unmapped.C_42232651;
import net.minecraft.unmapped.C_74425583;
import net.minecraft.unmapped.C_88708284;

/**
 * Opponent Armor: tints other players' armour by durability (green to red, flashing
 * when almost broken), and an optional HUD row showing the armour of the player last
 * looked at, for up to four seconds after.
 */
public final class OpponentArmor extends LegacyModule {
    /**
     * Assigned in the constructor. The static hooks read it, so a second instance would replace
     * the first.
     */
    static OpponentArmor instance;

    final Setting.Toggle tint = add(new Setting.Toggle("Durability Tint", true));
    final Setting.Toggle solid = add(new Setting.Toggle("Solid Color Look", true));
    final Setting.Toggle teammates = add(new Setting.Toggle("Tint Teammates Too", false));
    final Setting.Toggle own = add(new Setting.Toggle("Tint Your Own Armor", false));
    final Setting.Slider strength = add(new Setting.Slider("Tint Strength", 10, 100, 5, 75, "%"));
    final Setting.Toggle row = add(new Setting.Toggle("HUD Row", false));

    /**
     * Plain 0xRRGGBB ramp stops with no alpha. render() adds 0xFF000000 where it needs an opaque
     * colour.
     */
    private static final int GREEN = 0x4CFF6A, YELLOW = 0xFFE14A, ORANGE = 0xFF9A2E, RED = 0xFF3B3B;

    /**
     * MIN_VALUE means no target has been seen yet. targetAt is the wall-clock millisecond of the
     * last sighting.
     */
    private int targetId = Integer.MIN_VALUE;
    private long targetAt;

    OpponentArmor() {
        super("opponent-armor", "Opponent Armor", "PvP",
                "Tints other players' armor by durability (green to red, flashing when almost broken); optional HUD row with their armor.",
                true, false, 0.30f, 0.56f);
        instance = this;
    }

    /**
     * The tint for one armour piece: -1 leaves the piece untinted (own armor off,
     * etc.), anything else is the tint colour.
     */
    public static int colorFor(C_74425583 wearer, C_88708284 stack) {
        OpponentArmor mod = instance;
        // Any failed gate returns -1, meaning leave the piece untinted.
        if (mod == null || !mod.enabled || !mod.tint.value || !(wearer instanceof C_40996800) || stack == null) {
            return -1;
        }
        Minecraft mc = Minecraft.m_20213497();
        // A wearer identical to mc.f_28396371 is tinted only when own is on. Any other wearer for
        // which its m_49692479 returns true is skipped unless teammates is on.
        if (wearer == mc.f_28396371) {
            if (!mod.own.value) {
                return -1;
            }
        } else if (!mod.teammates.value && mc.f_28396371 != null && mc.f_28396371.m_49692479(wearer)) {
            return -1;
        }
        // Items for which m_47232453 is false, or whose m_74550539 is not positive, get no tint.
        // This also keeps the division below from dividing by zero.
        if (!stack.m_47232453() || stack.m_74550539() <= 0) {
            return -1;
        }
        // Fraction left: 99 over 330 gives 1 - 0.3 = 0.7.
        float left = 1.0f - (float) stack.m_30227787() / stack.m_74550539();
        if (left >= 0.9995f) {
            return -1; // pristine pieces keep their own colours
        }
        double k = mod.strength.value / 100.0;
        // Below 12% left the strength pulses. The sine runs at 4π radians per second, which is two
        // cycles a second, and scales k between 0.35 and 1.0 of its set value, so 75% swings
        // between about 0.26 and 0.75.
        if (left * 100.0f < 12.0f) {
            // nearly broken: pulse the tint strength
            double pulse = 0.5 + 0.5 * Math.sin(System.nanoTime() / 1e9 * Math.PI * 4.0);
            k *= 0.35 + 0.65 * pulse;
        }
        // Blends from white toward the durability colour by k. For example, k 0.5 at 20% left
        // gives lerp(0xFFFFFF, 0xFF3B3B, 0.5) = 0xFF9D9D. The result carries no alpha.
        return lerp(0xFFFFFF, durability(left), (float) Math.max(0.0, Math.min(1.0, k)));
    }

    /** Whether the Solid Color Look setting is on. */
    public static boolean solidLook() {
        return instance != null && instance.solid.value;
    }

    /** Health colour for a durability fraction left (0 = gone, 1 = new). */
    static int durability(float left) {
        // At or under 20% left the colour is solid red, then it blends red to orange up to 40%,
        // orange to yellow up to 70%, and yellow to green above that. For example, 55% left is
        // halfway from orange to yellow.
        float percent = left * 100.0f;
        if (percent <= 20.0f) {
            return RED;
        }
        if (percent <= 40.0f) {
            return lerp(RED, ORANGE, (percent - 20.0f) / 20.0f);
        }
        if (percent <= 70.0f) {
            return lerp(ORANGE, YELLOW, (percent - 40.0f) / 30.0f);
        }
        return lerp(YELLOW, GREEN, (percent - 70.0f) / 30.0f);
    }

    private static int lerp(int from, int to, float t) {
        // Each channel is blended linearly with t clamped to 0..1. Any alpha bits in the inputs
        // are dropped.
        t = Math.max(0.0f, Math.min(1.0f, t));
        int r = Math.round((from >> 16 & 0xFF) + ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * t);
        int g = Math.round((from >> 8 & 0xFF) + ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * t);
        int blue = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return r << 16 | g << 8 | blue;
    }

    @Override
    public void frame(Minecraft mc) {
        if (!row.value || mc.f_28396371 == null) {
            return;
        }
        C_24654288 hit = mc.f_81460813;
        C_42232651 looked = hit != null && hit.f_92820457 == C_24654288.C_25850426.f_19478796 ? hit.f_38514196 : null;
        // The target is refreshed only on frames where it is actually looked at. Looking away
        // keeps the old id and time, which gives render() its four-second hold.
        if (looked instanceof C_40996800 && looked != mc.f_28396371) {
            // Storing the id rather than the object makes render() look it up through
            // mc.f_26407825 each time, so the row disappears once the lookup returns nothing.
            targetId = looked.m_27036738();
            targetAt = System.currentTimeMillis();
        }
    }

    @Override
    public int[] render(Minecraft mc, int x, int y, boolean preview) {
        if (!row.value) {
            return new int[]{0, 0};
        }
        C_88708284[] pieces = new C_88708284[4];
        // More than 4000 ms after the last sighting, or with no mc.f_26407825, entity stays null.
        C_42232651 entity = targetId != Integer.MIN_VALUE && mc.f_26407825 != null
                && System.currentTimeMillis() - targetAt <= 4000 ? mc.f_26407825.m_99124674(targetId) : null;
        if (entity instanceof C_74425583 living && living.m_48190713()) {
            for (int i = 0; i < 4; i++) {
                // Slot 3 goes into pieces[0] and slot 0 into pieces[3], so the row shows the slots
                // in reverse index order.
                pieces[i] = living.m_37372558(3 - i);
            }
        } else if (!preview) {
            // In preview, a missing target falls through with four empty slots and reaches the
            // placeholder below.
            return new int[]{0, 0};
        }
        int n = 0;
        for (C_88708284 piece : pieces) {
            if (piece != null) {
                n++;
            }
        }
        if (n == 0 && !preview) {
            return new int[]{0, 0};
        }
        // Width is 4 plus 20 per shown piece, with at least one slot: 2 pieces give 44, and none
        // gives 24 before the label may widen it.
        int w = 4 + Math.max(1, n) * 20;
        int h = 32;
        C_29058632.m_57734177(x, y, x + w, y + h, 0xA0101014);
        if (n == 0) {
            // only the preview reaches here: a placeholder label
            String label = "Opponent Armor";
            mc.f_21497584.m_27673420(label, x + 4, y + 12, 0xFFB8B8C0);
            return new int[]{Math.max(w, mc.f_21497584.m_09235706(label) + 8), h};
        }
        C_37925375.m_55305366();
        C_14999373.m_28358909();
        int cx = x + 2;
        for (C_88708284 piece : pieces) {
            if (piece == null) {
                continue;
            }
            mc.m_84598725().m_28591838(piece, cx + 2, y + 2);
            cx += 20;
        }
        C_14999373.m_94129982();
        C_37925375.m_23590488();
        cx = x + 2;
        for (C_88708284 piece : pieces) {
            if (piece == null) {
                continue;
            }
            String label;
            int color;
            // Same fraction and ramp as the tint, shown as a rounded percent in an opaque colour.
            // Pieces without durability show a grey dash.
            if (piece.m_47232453() && piece.m_74550539() > 0) {
                float left = 1.0f - (float) piece.m_30227787() / piece.m_74550539();
                label = String.valueOf(Math.round(left * 100.0f));
                color = 0xFF000000 | durability(left);
            } else {
                label = "-";
                color = 0xFFB8B8C0;
            }
            // Centres each label under its 20-wide icon: cx + 10 minus half the text width.
            mc.f_21497584.m_27673420(label, cx + 10 - mc.f_21497584.m_09235706(label) / 2, y + 21, color);
            cx += 20;
        }
        return new int[]{w, h};
    }
}
