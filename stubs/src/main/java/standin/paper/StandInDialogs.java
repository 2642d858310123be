// Stand-in runtime (Paper server): what a client does with a shown dialog: find a button by its label, send its click (with the form's values), follow the after-action.
package standin.paper;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class StandInDialogs {

    /** Clicks used per callback, to honour ClickCallback.Options.uses (-1: unlimited). */
    private static final Map<DialogAction.CustomClickAction, Integer> USES = new WeakHashMap<>();

    private StandInDialogs() {
    }

    /**
     * Clicks the button labelled {@code label} (plain text) on the player's shown dialog. A custom
     * click runs its callback with {@code values} as the response (until its uses run out); an
     * entry of a dialog list shows that entry's dialog, as the client does. Afterwards the dialog
     * closes when its after-action is CLOSE. Returns the button's action (null for a list entry).
     */
    public static DialogAction click(StandInPlayer player, String label, Map<String, ?> values) {
        if (!(player.shownDialog() instanceof Dialog dialog) || dialog.type() == null) {
            throw new IllegalStateException(player.getName() + " has no custom dialog open");
        }
        if (dialog.type() instanceof DialogType.DialogListType list) {
            for (Dialog entry : list.dialogs().values()) {
                Component entryLabel = entry.base().externalTitle() != null ? entry.base().externalTitle() : entry.base().title();
                if (plain(entryLabel).equals(label)) {
                    player.showDialog(entry);
                    return null;
                }
            }
        }
        ActionButton button = buttons(dialog.type()).stream()
                .filter(b -> plain(b.label()).equals(label))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No button '" + label + "' on " + dialog));
        if (button.action() instanceof DialogAction.CustomClickAction custom && takeUse(custom)) {
            custom.callback().accept(new Response(values), player);
        }
        if (dialog.base().afterAction() == DialogBase.DialogAfterAction.CLOSE && player.shownDialog() == dialog) {
            player.closeDialog();
        }
        return button.action();
    }

    /** The buttons of a dialog layout, exit button last. */
    public static List<ActionButton> buttons(DialogType type) {
        List<ActionButton> buttons = new ArrayList<>();
        switch (type) {
            case DialogType.ConfirmationType confirmation -> {
                buttons.add(confirmation.yesButton());
                buttons.add(confirmation.noButton());
            }
            case DialogType.NoticeType notice -> buttons.add(notice.action());
            case DialogType.MultiActionType multi -> {
                buttons.addAll(multi.actions());
                if (multi.exitAction() != null) {
                    buttons.add(multi.exitAction());
                }
            }
            case DialogType.DialogListType list -> {
                if (list.exitAction() != null) {
                    buttons.add(list.exitAction());
                }
            }
            case DialogType.ServerLinksType links -> {
                if (links.exitAction() != null) {
                    buttons.add(links.exitAction());
                }
            }
        }
        return buttons;
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    private static synchronized boolean takeUse(DialogAction.CustomClickAction action) {
        int limit = action.options().uses();
        int used = USES.getOrDefault(action, 0);
        if (limit >= 0 && used >= limit) {
            return false;
        }
        USES.put(action, used + 1);
        return true;
    }

    /** The submitted values, read as the client sends them (text, Boolean, Float). */
    private record Response(Map<String, ?> values) implements DialogResponseView {

        @Override
        public String getText(String key) {
            return values.get(key) instanceof String text ? text : null;
        }

        @Override
        public Boolean getBoolean(String key) {
            return values.get(key) instanceof Boolean bool ? bool : null;
        }

        @Override
        public Float getFloat(String key) {
            return values.get(key) instanceof Number number ? number.floatValue() : null;
        }
    }
}
