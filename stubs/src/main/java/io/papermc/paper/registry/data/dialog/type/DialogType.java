// Stand-in for the Paper API type io.papermc.paper.registry.data.dialog.type.DialogType: the button layout of a dialog.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.set.RegistrySet;
import java.util.List;
import net.kyori.adventure.text.Component;

public sealed interface DialogType {

    static ConfirmationType confirmation(ActionButton yesButton, ActionButton noButton) {
        return new ConfirmationType(yesButton, noButton);
    }

    /** A notice with the default "gui.ok" button, which only closes the dialog. */
    static NoticeType notice() {
        return new NoticeType(ActionButton.create(Component.translatable("gui.ok"), null, 150, null));
    }

    static NoticeType notice(ActionButton action) {
        return new NoticeType(action);
    }

    static MultiActionType.Builder multiAction(List<ActionButton> actions) {
        return new MultiActionType.Builder(actions);
    }

    static DialogListType.Builder dialogList(RegistrySet<Dialog> dialogs) {
        return new DialogListType.Builder(dialogs);
    }

    static ServerLinksType serverLinks(ActionButton exitAction, int columns, int buttonWidth) {
        return new ServerLinksType(exitAction, columns, buttonWidth);
    }

    record ConfirmationType(ActionButton yesButton, ActionButton noButton) implements DialogType {
    }

    record NoticeType(ActionButton action) implements DialogType {
    }

    record MultiActionType(List<ActionButton> actions, ActionButton exitAction, int columns) implements DialogType {

        public static final class Builder {

            private final List<ActionButton> actions;
            private ActionButton exitAction;
            private int columns = 2;

            Builder(List<ActionButton> actions) {
                if (actions.isEmpty()) {
                    throw new IllegalArgumentException("actions cannot be empty");
                }
                this.actions = List.copyOf(actions);
            }

            public Builder exitAction(ActionButton exitAction) {
                this.exitAction = exitAction;
                return this;
            }

            /**
             * Unlike Paper, which rejects a column count below 1, this stub stores any int,
             * including zero or negative values.
             */
            public Builder columns(int columns) {
                this.columns = columns;
                return this;
            }

            public MultiActionType build() {
                return new MultiActionType(actions, exitAction, columns);
            }
        }
    }

    record DialogListType(RegistrySet<Dialog> dialogs, ActionButton exitAction, int columns, int buttonWidth)
            implements DialogType {

        public static final class Builder {

            private final RegistrySet<Dialog> dialogs;
            private ActionButton exitAction;
            private int columns = 2;
            private int buttonWidth = 150;

            Builder(RegistrySet<Dialog> dialogs) {
                this.dialogs = dialogs;
            }

            public Builder exitAction(ActionButton exitAction) {
                this.exitAction = exitAction;
                return this;
            }

            public Builder columns(int columns) {
                this.columns = columns;
                return this;
            }

            /**
             * Unlike Paper, which limits the button width to the range 1 to 1024, this stub stores
             * any int.
             */
            public Builder buttonWidth(int buttonWidth) {
                this.buttonWidth = buttonWidth;
                return this;
            }

            public DialogListType build() {
                return new DialogListType(dialogs, exitAction, columns, buttonWidth);
            }
        }
    }

    record ServerLinksType(ActionButton exitAction, int columns, int buttonWidth) implements DialogType {
    }
}
