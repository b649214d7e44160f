/* Stand-in for the game's player entity (host stub): profile, inventory, the item in use, abilities. */
package net.minecraft.unmapped;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

/**
 * Item use and spectator mode are plain fields that callers set, not values worked out from game
 * state.
 */
public class C_40996800 extends C_74425583 {
    private final GameProfile profile;
    public final C_87542771 f_29439708 = new C_87542771();
    /** Abilities; f_86452611 is "flying". */
    public final Abilities f_77844715 = new Abilities();
    public int itemInUse;
    public boolean spectator;

    public C_40996800(C_64041439 world, GameProfile profile) {
        super(world);
        this.profile = profile;
    }

    public GameProfile m_37763343() { return profile; }
    public UUID m_90846921() { return profile.getId(); }
    public String m_98997855() { return profile.getName(); }
    @Override public String name() { return profile.getName(); }
    public int m_91163182() { return itemInUse; }
    public boolean m_13836848() { return spectator; }
    @Override public C_88708284 m_37372558(int slot) { return f_29439708.f_52412003[slot]; }
    @Override public C_88708284 m_68650840() { return f_29439708.m_27760697(); }

    public static final class Abilities {
        public boolean f_86452611;
    }
}
