/*
 * Defines the typed option rows a feature exposes: each subclass holds a public mutable value plus
 * whatever bounds it needs, while the shared base carries the row name, an optional section and a
 * visibility predicate. Callers build a setting and may chain in(...) to file it under a section.
 * They then read or write value directly, or go through the subclass helpers that clamp, check or
 * format it.
 */
package net.bravovan.legacy.feature;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.lwjgl.input.Keyboard;

/**
 * One editable option of a feature. {@link #visible} decides whether the row
 * is currently shown.
 */
public abstract class Setting {
    public final String name;
    /** Optional section this row belongs to (see {@link #in}); null = top level. */
    public String group;
    /**
     * Evaluated by whoever draws the row; the default keeps every row visible until it is replaced
     * with a condition.
     */
    public BooleanSupplier visible = () -> true;

    /**
     * Package-private, so only the nested subclasses and code in this package can create settings.
     */
    Setting(String name) { this.name = name; }

    /** Files this setting under a section. */
    public Setting in(String section) {
        this.group = section;
        return this;
    }

    public static final class Toggle extends Setting {
        public boolean value;
        public Toggle(String name, boolean value) { super(name); this.value = value; }
    }

    /** A bound keyboard key; a value of 0 or less means unbound. */
    public static final class Key extends Setting {
        public int value;
        public Key(String name, int key) { super(name); this.value = key; }
        /** True while the bound key is held down. */
        public boolean down() {
            // The sign check runs first, so an unbound key (0 or less) is never passed to
            // Keyboard.isKeyDown.
            return value > 0 && Keyboard.isKeyDown(value);
        }
        public String shown() {
            if (value <= 0) return "None";
            String n = Keyboard.getKeyName(value);
            // Falls back to "#" followed by the raw key code when Keyboard has no name for it.
            return n != null ? n : "#" + value;
        }
    }

    public static final class Slider extends Setting {
        public final double min, max, step;
        public final String unit;
        public double value;
        public Slider(String name, double min, double max, double step, double value, String unit) {
            super(name); this.min = min; this.max = max; this.step = step; this.value = value; this.unit = unit;
        }

        public void set(double raw) {
            // Snaps to the nearest multiple of step, then clamps to [min, max], so a bound that is
            // no multiple of step still holds: with min 0, max 10, step 0.5 and raw 3.26,
            // 3.26 / 0.5 = 6.52 rounds to 7, giving 3.5; a raw of 12 clamps to 10.
            double stepped = Math.max(min, Math.min(max, Math.round(raw / step) * step));
            this.value = Math.round(stepped * 1000.0) / 1000.0; // quantize float drift
        }

        public String shown() {
            // Whole steps print as a rounded integer, steps of 0.1 or more with one decimal and
            // finer steps with two; Locale.ROOT keeps the decimal point a dot in every locale, so
            // 3.5 with unit "x" shows as "3.5x".
            String s = step >= 1 ? String.valueOf((int) Math.round(value))
                    : String.format(Locale.ROOT, step >= 0.1 ? "%.1f" : "%.2f", value);
            return s + unit;
        }
    }

    /** Single-select among named options. */
    public static final class Choice extends Setting {
        public final List<String> options;
        public String value;
        public Choice(String name, String value, String... options) {
            // List.of copies the varargs into an unmodifiable list; the initial value is stored as
            // given.
            super(name); this.options = List.of(options); this.value = value;
        }
        /**
         * Names not in options are ignored, leaving the current value unchanged.
         */
        public void set(String option) { if (options.contains(option)) value = option; }
        /**
         * Calls equals on value, so value must be non-null here.
         */
        public boolean is(String option) { return value.equals(option); }
    }

    /** Editable text with a maximum length. */
    public static final class Text extends Setting {
        public String value;
        public final int max;
        public Text(String name, String value, int max) {
            super(name); this.value = value; this.max = max;
        }
    }

    /** Free ARGB color. */
    public static final class Color extends Setting {
        public int value;
        public Color(String name, int argb) { super(name); this.value = argb; }
    }
}
