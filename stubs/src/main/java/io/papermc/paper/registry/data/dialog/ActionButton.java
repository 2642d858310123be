// Stand-in for the Paper API type io.papermc.paper.registry.data.dialog.ActionButton: a dialog button (label, tooltip, width, action).
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;
import net.kyori.adventure.text.Component;

public record ActionButton(Component label, Component tooltip, int width, DialogAction action) {

    public ActionButton {
        if (width < 1 || width > 1024) {
            throw new IllegalArgumentException("width must be between 1 and 1024: " + width);
        }
    }

    public static ActionButton create(Component label, Component tooltip, int width, DialogAction action) {
        return new ActionButton(label, tooltip, width, action);
    }

    public static Builder builder(Component label) {
        return new Builder(label);
    }

    public static final class Builder {

        private final Component label;
        private Component tooltip;
        private int width = 150;
        private DialogAction action;

        private Builder(Component label) {
            this.label = label;
        }

        public Builder tooltip(Component tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder action(DialogAction action) {
            this.action = action;
            return this;
        }

        public ActionButton build() {
            return new ActionButton(label, tooltip, width, action);
        }
    }
}
