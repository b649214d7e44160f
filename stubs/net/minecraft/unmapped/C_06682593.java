/* Stand-in for the game's player model (host stub): head, body, arms and legs. */
package net.minecraft.unmapped;

public class C_06682593 {
    public final C_94760802 f_82157217 = new C_94760802(), f_07735729 = new C_94760802(), f_05228680 = new C_94760802(),
            f_24290848 = new C_94760802(), f_61082756 = new C_94760802(), f_06162269 = new C_94760802();
    public final boolean slim;

    public C_06682593(boolean slim) {
        this.slim = slim;
        f_05228680.pivotX = -5;
        f_24290848.pivotX = 5;
        f_05228680.pivotY = f_24290848.pivotY = 2;
        f_61082756.pivotX = -1.9F;
        f_06162269.pivotX = 1.9F;
        f_61082756.pivotY = f_06162269.pivotY = 12;
    }
}
