/*
 * Describes form inputs as four immutable records under one sealed interface, each made through a
 * fluent builder that a static factory returns. A builder keeps its settings in its own mutable
 * fields, and build() copies them into a new record, so one builder can be built more than once
 * and later setter calls only reach later builds. No builder checks its arguments: an empty key, a
 * negative length or a min above max goes into the record unchanged. Width and label visibility
 * have no setters, so every built Text, Range and Options field gets DEFAULT_WIDTH and a visible
 * label.
 */
package com.renlaza.speawaysdk.dialog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A form field. Widths and formats start at values Paper accepts: width 200, label shown, booleans
 * submitted as "true"/"false", ranges labelled with the vanilla "options.generic_value" format.
 */
public sealed interface DialogField {

    /**
     * Shared by the Text, Range and Options builders; Bool has no width component.
     */
    int DEFAULT_WIDTH = 200;

    String key();

    static TextBuilder text(String key, String label) {
        return new TextBuilder(key, label);
    }

    static BoolBuilder bool(String key, String label) {
        return new BoolBuilder(key, label);
    }

    static RangeBuilder range(String key, String label, float min, float max) {
        return new RangeBuilder(key, label, min, max);
    }

    static OptionsBuilder options(String key, String label) {
        return new OptionsBuilder(key, label);
    }

    /**
     * A null multiline is what the builder passes when multiline() was never called.
     */
    record Text(String key, String label, String initial, int maxLength, boolean labelVisible, int width,
                @Nullable Multiline multiline) implements DialogField {

        public record Multiline(int maxLines, int height) {
        }
    }

    /**
     * The builder gives no way to change onTrue and onFalse.
     */
    record Bool(String key, String label, boolean initial, String onTrue, String onFalse) implements DialogField {
    }

    /**
     * initial and step are boxed so null can mean unset; the builder leaves both null unless their
     * setters are called.
     */
    record Range(String key, String label, float min, float max, @Nullable Float initial, @Nullable Float step,
                 String labelFormat, int width) implements DialogField {
    }

    record Options(String key, String label, List<Choice> choices, boolean labelVisible, int width)
            implements DialogField {

        /**
         * Choices built through OptionsBuilder all have initial false, so none is marked as
         * preselected.
         */
        public record Choice(String id, String display, boolean initial) {
        }
    }

    final class TextBuilder {
        private final String key;
        private final String label;
        private String initial = "";
        private int maxLength = 32;
        /**
         * Stays null until multiline() is called; a second call replaces the first pair.
         */
        private Text.Multiline multiline;

        private TextBuilder(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public TextBuilder initial(String initial) {
            this.initial = initial;
            return this;
        }

        public TextBuilder maxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public TextBuilder multiline(int maxLines, int height) {
            this.multiline = new Text.Multiline(maxLines, height);
            return this;
        }

        public DialogField build() {
            return new Text(key, label, initial, maxLength, true, DEFAULT_WIDTH, multiline);
        }
    }

    final class BoolBuilder {
        private final String key;
        private final String label;
        private boolean initial;

        private BoolBuilder(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public BoolBuilder initial(boolean initial) {
            this.initial = initial;
            return this;
        }

        public DialogField build() {
            return new Bool(key, label, initial, "true", "false");
        }
    }

    final class RangeBuilder {
        private final String key;
        private final String label;
        private final float min;
        private final float max;
        /**
         * Null until initial() is called; no check keeps the value between min and max.
         */
        private Float initial;
        private Float step;
        private String labelFormat = "options.generic_value";

        private RangeBuilder(String key, String label, float min, float max) {
            this.key = key;
            this.label = label;
            this.min = min;
            this.max = max;
        }

        public RangeBuilder initial(float initial) {
            this.initial = initial;
            return this;
        }

        public RangeBuilder step(float step) {
            this.step = step;
            return this;
        }

        public RangeBuilder labelFormat(String labelFormat) {
            this.labelFormat = labelFormat;
            return this;
        }

        public DialogField build() {
            return new Range(key, label, min, max, initial, step, labelFormat, DEFAULT_WIDTH);
        }
    }

    final class OptionsBuilder {
        private final String key;
        private final String label;
        /**
         * Call order of option() is kept, and a repeated option is added again, giving two choices
         * with the same id.
         */
        private final List<Options.Choice> choices = new ArrayList<>();

        private OptionsBuilder(String key, String label) {
            this.key = key;
            this.label = label;
        }

        /** Adds a choice whose id and display text are both {@code option}. */
        public OptionsBuilder option(String option) {
            choices.add(new Options.Choice(option, option, false));
            return this;
        }

        public DialogField build() {
            // List.copyOf takes an unmodifiable snapshot, so option() calls after build() do not
            // reach the built field.
            return new Options(key, label, List.copyOf(choices), true, DEFAULT_WIDTH);
        }
    }
}
