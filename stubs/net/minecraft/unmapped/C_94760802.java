/* Stand-in for the game's model part (host stub): a pivot and rotation; postRender moves the matrix onto the part. */
package net.minecraft.unmapped;

public class C_94760802 {
    public float pivotX, pivotY, pivotZ, pitch, yaw, roll;

    public void m_33570678(float scale) {
        C_37925375.m_36201038(pivotX * scale, pivotY * scale, pivotZ * scale);
    }
}
