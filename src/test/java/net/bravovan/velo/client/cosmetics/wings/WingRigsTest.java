/*
 * Writes a two-half wing mesh in memory, reads it with WingModel.read and rigs it with withRig. It
 * then drives it through WingAnimator and WingRigs. The tests check that plain wings flap over
 * time and that the rig built with true writhes. They check that gears spin while the body and a
 * gear's centre stay put, and that tints follow the colour code. WingRigs.pose must write every
 * output value, copy the input at zero writhe, and keep the root and the seam in place.
 */
package net.bravovan.velo.client.cosmetics.wings;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import net.bravovan.velo.client.cosmetics.wear.WearTint;
import org.junit.jupiter.api.Test;

class WingRigsTest {

    private static final WingsManager.Settings FIT = WingsManager.Settings.DEFAULT;

    /** Two mirrored halves, each a strip of two quads from the hinge out to |x| = 1, split at the seam. */
    private static WingModel mesh() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("VMSH");
        out.writeInt(1);
        // The loop below writes two halves, side -1 and then side +1.
        out.writeInt(2);
        for (int side = -1; side <= 1; side += 2) {
            for (float f : new float[]{0, 0, 0, 1}) out.writeFloat(f);   // hinge, span
            out.writeInt(8);
            for (int v = 0; v < 8; v++) {
                // v 0..3 give x 0, 0, 0.5, 0.5 and v 4..7 give 0.5, 0.5, 1, 1, each at y 0 or 0.4.
                // Vertices 2/3 and 4/5 therefore sit on the same seam at x = 0.5, and each half
                // mirrors x by side.
                float x = (v < 4 ? v / 2 : v / 2 - 1) * 0.5f;
                for (float f : new float[]{side * x, v % 2 * 0.4f, 0, 0, 0, 1, x, v % 2}) out.writeFloat(f);
            }
            out.writeInt(12);
            // Vertices 0..3 and 4..7 each form one quad of two triangles. No index is shared, so
            // the seam is split into duplicate vertices.
            for (int i : new int[]{0, 1, 2, 2, 1, 3, 4, 5, 6, 6, 5, 7}) out.writeInt(i);
        }
        return WingModel.read(new ByteArrayInputStream(bytes.toByteArray()), "test", 1f);
    }

    /**
     * Copies the pose with only the gear value replaced.
     */
    private static WingAnimator.Pose turned(WingAnimator.Pose p, float gear) {
        return new WingAnimator.Pose(p.sweep(), p.lift(), p.bend(), p.writhe(), p.writheTime(), gear, p.seconds());
    }

    @Test
    void animatorPosesPlainWrithingGearedAndTintedWings() throws Exception {
        WingAnimator.Motion walk = new WingAnimator.Motion(0.2, 0, true, false, false, false, false);
        WingAnimator.Pose first = WingAnimator.pose(8, walk, WingsManager.Style.FEATHERED, FIT, "falcon");
        // The sleep lets the animator's clock run between two calls with the same arguments. The
        // two poses therefore differ, which both the writhe check and the flap check below need.
        Thread.sleep(120);
        WingAnimator.Pose pose = WingAnimator.pose(8, walk, WingsManager.Style.FEATHERED, FIT, "falcon");
        assertTrue(pose.writhe() > 0.001f);

        WingModel plain = mesh().withRig("falcon", 1f, false, null);
        assertNull(plain.halves[0].arms);
        assertFalse(Arrays.deepEquals(WingAnimator.deform(plain, first, FIT, null),
            WingAnimator.deform(plain, pose, FIT, null)));   // it flaps

        WingModel tentacle = mesh().withRig("falcon", 1f, true, null);
        assertFalse(Arrays.deepEquals(WingAnimator.deform(tentacle, pose, FIT, null),
            WingAnimator.deform(tentacle, WingAnimator.plain(pose), FIT, null)));

        WingModel geared = mesh().withRig("solar", 1f, false, null);
        // Index 1 is the second half's deformed vertex array.
        float[] still = WingAnimator.deform(geared, turned(pose, 0f), FIT, null)[1];
        float[] spun = WingAnimator.deform(geared, turned(pose, 1f), FIT, null)[1];
        // 8 * 6 is the mesh's 8 vertices at 6 floats each. A geared rig must add vertices after
        // them, and only those extra vertices may move when the gear goes from 0 to 1.
        assertTrue(still.length > 8 * 6);
        assertArrayEquals(Arrays.copyOf(still, 8 * 6), Arrays.copyOf(spun, 8 * 6));   // the body stays
        assertFalse(Arrays.equals(still, spun));
        WingsManager.Settings big = new WingsManager.Settings(2f, 0f, 0f, 6f, 1f, 1f);   // a gear's centre holds at any scale
        // Floats 48..53 are the first vertex after the body, which the test treats as a gear's
        // centre. Under the larger settings it must not move between gear 0 and gear 1, within
        // 1e-5.
        assertArrayEquals(Arrays.copyOfRange(WingAnimator.deform(geared, turned(pose, 0f), big, null)[1], 8 * 6, 9 * 6),
            Arrays.copyOfRange(WingAnimator.deform(geared, turned(pose, 1f), big, null)[1], 8 * 6, 9 * 6), 1e-5f);

        assertTrue(WingRigs.recolorable("seraph"));
        assertFalse(WingRigs.recolorable("falcon") || WingRigs.recolorable(null));
        // For this code the second argument makes no difference: the tint is exactly
        // WearTint.rgb(120).
        assertEquals(WearTint.rgb(120), WingRigs.tint(120, 7f));
    }

    @Test
    void tintIsNoneAtZeroFixedForHuesAndAnimatedPastThem() {
        // Code 0 means no tint and gives -1.
        assertEquals(-1, WingRigs.tint(0, 1f));
        assertEquals(WingRigs.tint(200, 1f), WingRigs.tint(200, 1.5f));
        // Codes 361 and 362 must change with the second argument, yet stay a 24-bit RGB value even
        // at -5000.3.
        for (int code : new int[]{361, 362}) {
            int a = WingRigs.tint(code, 1f);
            assertNotEquals(a, WingRigs.tint(code, 1.5f));
            for (int c : new int[]{a, WingRigs.tint(code, -5000.3f)}) assertTrue(c >= 0 && c <= 0xFFFFFF);
        }
    }

    @Test
    void poseWritesEveryValueAndRestsAtZeroWrithe() throws IOException {
        WingModel.Half half = mesh().withRig("falcon", 1f, true, null).halves[0];
        float[] dst = new float[half.geometry.length];
        // The NaN fill makes any value pose leaves unwritten fail the comparison.
        Arrays.fill(dst, Float.NaN);
        // Stride 6 matches the 6-float vertices of the geometry. With writhe 0 the output must
        // equal the input exactly.
        WingRigs.pose(half.arms, 0f, 3.7f, half.geometry, 6, dst, half.side);
        assertArrayEquals(half.geometry, dst);

        Arrays.fill(dst, Float.NaN);
        WingRigs.pose(half.arms, 1f, 3.7f, half.geometry, 6, dst, half.side);
        for (float f : dst) assertTrue(Float.isFinite(f));
        assertArrayEquals(Arrays.copyOf(half.geometry, 6), Arrays.copyOf(dst, 6));   // the root holds
        // Floats 12..14 and 24..26 are the first three values of vertices 2 and 4. Both start at x
        // 0.5, y 0 on the seam, so they must still coincide after posing.
        assertArrayEquals(Arrays.copyOfRange(dst, 12, 15), Arrays.copyOfRange(dst, 24, 27));   // the seam holds
        assertFalse(Arrays.equals(half.geometry, dst));
    }
}
