/*
 * Checks that sliders clamp to their range, snap to their step and format by step size, that a
 * choice ignores unknown values, and that an unbound key reads as none.
 */
package net.bravovan.legacy.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class SettingTest {

    @Test
    void valuesAreClampedSnappedAndShownByKind() {
        Setting.Slider zoom = new Setting.Slider("Zoom Amount", 2, 10, 0.5, 4, "x");
        // From the minimum 2, 3.26 is 2.52 steps of 0.5, which rounds to 3 steps, giving 3.5.
        zoom.set(3.26);
        assertEquals(3.5, zoom.value);
        assertEquals("3.5x", zoom.shown());
        zoom.set(12);
        assertEquals(10, zoom.value);
        zoom.set(-1);
        assertEquals(2, zoom.value);
        Setting.Slider scale = new Setting.Slider("Scale", 0.5, 1.5, 0.05, 1, "x");
        scale.set(0.549);
        assertEquals(0.55, scale.value);
        assertEquals("0.55x", scale.shown());
        Setting.Slider fov = new Setting.Slider("Field of View", 30, 110, 1, 70, "\u00B0");
        fov.set(89.6);
        assertEquals("90\u00B0", fov.shown());
        Setting.Choice sort = new Setting.Choice("Sort", "Length", "Length", "A-Z");
        // "Size" is not among the options, so the value stays "Length".
        sort.set("Size");
        assertEquals("Length", sort.value);
        sort.set("A-Z");
        assertEquals("A-Z", sort.value);
        Setting.Key key = new Setting.Key("Copy Key", 0);
        assertEquals("None", key.shown());
        assertFalse(key.down());
    }
}
