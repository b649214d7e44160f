/*
 * Runs five kill-effect kinds for 240 frames of 1/60 s, four seconds in all. It checks that
 * sprites drawn below height 0.045, and sprites of shape 522, do not come back. A key of shape and
 * height whose summed alpha was 0 in an earlier frame must not return above 0.3.
 */
package net.bravovan.velo.client.cosmetics.killfx;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.HashMap;
import java.util.Map;

import net.bravovan.velo.client.cosmetics.aura.AuraEffects;
import org.junit.jupiter.api.Test;

class KillFxEffectsTest {

    @Test
    void groundMarksHoldUntilTheirFadeInsteadOfVanishingAndReturning() {
        for (KillFxEffects.Kind kind : new KillFxEffects.Kind[] {KillFxEffects.Kind.PHOENIX, KillFxEffects.Kind.REAPER,
                KillFxEffects.Kind.ORBITAL, KillFxEffects.Kind.METEOR, KillFxEffects.Kind.THUNDER}) {
            // Every kind is built with the same 7L.
            KillFxEffects.Burst burst = new KillFxEffects.Burst(kind, 7L);
            // Per low sprite (shape and height), its alpha in the last frame.
            Map<String, Float> last = new HashMap<>();
            for (int i = 0; i < 240; i++) {
                int frame = i;
                burst.update(1 / 60F, AuraEffects.Settings.DEFAULT);
                Map<String, Float> alpha = new HashMap<>();
                burst.draw(AuraEffects.Settings.DEFAULT, new AuraEffects.Out() {
                    public void sprite(float x, float y, float z, float size, int rgb, float a, int shape) {
                        // Alphas are summed per key because several sprites may share a shape and
                        // height.
                        if (y < 0.045F || shape == 522) alpha.merge(shape + "@" + y, a, Float::sum);
                    }
                    public void beam(float x1, float y1, float z1, float x2, float y2, float z2, float width, int rgb, float a) {}
                    public void panel(float cx, float cy, float cz, float w, float h, float nx, float nz, int cell, int rgb, float a) {}
                });
                alpha.forEach((key, a) -> assertFalse(last.get(key) != null && last.get(key) == 0F && a > 0.3F,
                        kind + " " + key + " popped up at frame " + frame));
                // putAll never removes keys, so a mark that faded to 0 and stopped being drawn is
                // still caught if it later reappears.
                last.putAll(alpha);
            }
        }
    }
}
