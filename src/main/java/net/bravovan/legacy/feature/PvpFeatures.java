/*
 * Three PvP modules that share state with renderers and input code through statics. Each
 * constructor stores itself in a static instance that the static queries read, and Freelook
 * publishes its camera angles in static fields that turn() updates from mouse motion. Freelook's
 * tick() reads its key, and switching on saves the current value of mc.f_58088711.f_33865429, sets
 * it to 1, and later puts the saved value back. HitColor and OldAnimations mostly expose settings,
 * but OldAnimations also rewrites two fields of mc.f_28396371 each tick for block-hitting.
 */
package net.bravovan.legacy.feature;

import net.minecraft.client.Minecraft;

/** PvP modules: free-look camera, hit colour, 1.7 animations. */
public final class PvpFeatures {
    private PvpFeatures() {
    }

    /** Hold Alt (rebindable) to orbit the camera around your player without turning. */
    public static final class Freelook extends LegacyModule {
        static Freelook instance;

        final Setting.Toggle toggleMode = add(new Setting.Toggle("Toggle Instead Of Hold", false));
        final Setting.Toggle invert = add(new Setting.Toggle("Invert Up/Down", false));
        final Setting.Key key = add(new Setting.Key("Free Look Key", 56)); // Left Alt

        /** Camera state while free look is on. */
        public static boolean active;
        /**
         * These start at the entity's angles when free look turns on and afterwards change only
         * through turn().
         */
        public static float yaw, pitch;

        /**
         * Written only when switching on, so switching off restores exactly the value that was
         * there before.
         */
        private int perspectiveBefore;
        /**
         * Key state from the previous tick, used to find the press edge in toggle mode.
         */
        private boolean keyWas;

        Freelook() {
            super("free-look", "Free Look", "Utility",
                    "Hold the free look key (Left Alt) to orbit the camera around your player without turning.",
                    false, false, 0, 0);
            was("freelook");
            instance = this;
        }

        @Override
        public void tick(Minecraft mc) {
            // The key counts as down only with no screen open and mc.f_28396371 present. Opening a
            // screen reads as a release, which in hold mode ends free look.
            boolean down = mc.f_70816363 == null && mc.f_28396371 != null && key.down();
            // Toggle mode flips only on a press edge (down now, up last tick), so holding the key
            // for ten ticks flips once. Hold mode follows the key directly.
            boolean want = toggleMode.value ? active ^ (down && !keyWas) : down;
            keyWas = down;
            if (want != active) {
                set(mc, want);
            }
        }

        private void set(Minecraft mc, boolean on) {
            if (on && mc.f_28396371 != null) {
                // start from the player's angles and switch view, remembering the old one
                yaw = mc.f_28396371.f_80130373;
                pitch = mc.f_28396371.f_03549461;
                perspectiveBefore = mc.f_58088711.f_33865429;
                mc.f_58088711.f_33865429 = 1;
                active = true;
            } else if (!on && active) {
                active = false;
                mc.f_58088711.f_33865429 = perspectiveBefore;
            }
        }

        @Override
        protected void onToggle(boolean on) {
            // Switching the module off ends free look at once and restores the perspective, even
            // while the key is held.
            if (!on) {
                set(Minecraft.m_20213497(), false);
            }
        }

        /** Mouse motion -> free-look camera angles. */
        public static void turn(float dx, float dy) {
            // Motion is scaled by 0.15. Yaw is neither clamped nor wrapped, so it can grow without
            // limit.
            yaw += dx * 0.15f;
            pitch += (instance != null && instance.invert.value ? dy : -dy) * 0.15f;
            // For example, pitch 85 with dy -40 and invert off gives 85 + 6 = 91, which is clamped
            // to 90.
            pitch = Math.max(-90.0f, Math.min(90.0f, pitch));
        }
    }

    /** Hit colour: the colour and strength of the flash when something is hit. */
    public static final class HitColor extends LegacyModule {
        static HitColor instance;

        /**
         * The defaults give a pure red flash at 30% strength.
         */
        final Setting.Slider red = add(new Setting.Slider("Red", 0, 255, 1, 255, ""));
        final Setting.Slider green = add(new Setting.Slider("Green", 0, 255, 1, 0, ""));
        final Setting.Slider blue = add(new Setting.Slider("Blue", 0, 255, 1, 0, ""));
        final Setting.Slider strength = add(new Setting.Slider("Strength", 0, 100, 5, 30, "%"));
        final Setting.Toggle armor = add(new Setting.Toggle("Color Armor Too (1.7)", true));

        HitColor() {
            super("hit-color", "Hit Color", "PvP",
                    "Pick the colour and strength of the flash when something is hit.",
                    false, false, 0, 0);
            instance = this;
        }

        /** Current tint as {r,g,b,strength} or null when the module is off. */
        public static float[] color() {
            HitColor mod = instance;
            if (mod == null || !mod.enabled) {
                return null;
            }
            // Channels are normalised to 0..1, so the defaults give {1, 0, 0, 0.3}. A new array is
            // built on every call.
            return new float[]{(float) mod.red.value / 255f, (float) mod.green.value / 255f,
                    (float) mod.blue.value / 255f, (float) mod.strength.value / 100f};
        }

        /** Whether armour gets the hit tint too - this module's armour toggle, or
         *  Old Animations' red armour on hit. */
        public static boolean tintArmor() {
            // The null guard lets this run before Old Animations has been constructed, and on()
            // treats a null toggle as off.
            return (instance != null && instance.enabled && instance.armor.value)
                    || OldAnimations.on(OldAnimations.instance == null ? null : OldAnimations.instance.armor);
        }
    }

    /** The 1.7 feel: block-hitting and armour flashing red on hits. */
    public static final class OldAnimations extends LegacyModule {
        static OldAnimations instance;

        final Setting.Toggle blockHit = add(new Setting.Toggle("Block-Hitting", true));
        final Setting.Toggle armor = add(new Setting.Toggle("Red Armor On Hit", true));

        /** The current frame's partial tick, for the renderers. */
        public static float tickDelta;

        OldAnimations() {
            super("old-animations", "Old Animations", "PvP",
                    "The 1.7 feel: swing while blocking (block-hitting) and armour flashing red on hits.",
                    false, false, 0, 0);
            instance = this;
        }

        /** Is the module on and the given behaviour toggled on. */
        static boolean on(Setting.Toggle toggle) {
            // A null toggle counts as off, which is how the static callers cover an instance that
            // doesn't exist yet.
            return instance != null && instance.enabled && toggle != null && toggle.value;
        }

        /** Whether block-hitting is on. */
        public static boolean blockHit() {
            return on(instance == null ? null : instance.blockHit);
        }

        @Override
        public void tick(Minecraft mc) {
            // while an item is in use and the key is held, restart the swing whenever
            // it isn't running or has got past its first ticks
            if (blockHit.value && mc.f_28396371 != null && mc.f_70816363 == null
                    && mc.f_28396371.m_91163182() > 0
                    && mc.f_58088711.f_16700522.m_70603120()) {
                // With the flag on and the counter at 0 to 2 the swing is left alone. At 3 or
                // more, below 0, or with the flag off, the counter is set to -1 and the flag to
                // true.
                if (!mc.f_28396371.f_02492148 || mc.f_28396371.f_06061990 >= 3
                        || mc.f_28396371.f_06061990 < 0) {
                    mc.f_28396371.f_06061990 = -1;
                    mc.f_28396371.f_02492148 = true;
                }
            }
        }
    }

}
