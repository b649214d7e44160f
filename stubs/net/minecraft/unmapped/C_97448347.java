/* Stand-in for the game's item constants (host stub): only the items this mod names. */
package net.minecraft.unmapped;

public class C_97448347 {
    public static final C_98888256 f_79843933 = new C_97645581("diamond_helmet", 363),
            f_28179182 = new C_97645581("diamond_chestplate", 528),
            f_58688586 = new C_97645581("iron_chestplate", 240),
            f_38604565 = new C_97645581("diamond_leggings", 495),
            f_26066323 = new C_97645581("diamond_boots", 429),
            f_77207181 = new C_98888256("diamond_sword", 1561),
            f_09748618 = new C_98888256("bow", 384),
            f_33874951 = new C_98888256("arrow", 0),
            f_31382395 = new C_92086655("potion"),
            f_75193511 = new C_98888256("golden_apple", 0);
}
