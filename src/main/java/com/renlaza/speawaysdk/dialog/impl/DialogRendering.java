package com.renlaza.speawaysdk.dialog.impl;

import com.renlaza.speawaysdk.dialog.DialogButtonAction;
import com.renlaza.speawaysdk.dialog.DialogContent;
import com.renlaza.speawaysdk.lang.Palette;

import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogBase.DialogAfterAction;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;

import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.event.ClickCallback;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Shared pieces of the Paper dialogs. All text is MiniMessage, parsed with the palette. */
final class DialogRendering {

    private DialogRendering() {
    }

    /** Callbacks are single-use when the dialog closes after an action, as in PaperFormDialog. */
    static @NotNull ClickCallback.Options clickOptions(@NotNull DialogAfterAction afterAction) {
        return ClickCallback.Options.builder()
                .uses(afterAction == DialogAfterAction.CLOSE ? 1 : ClickCallback.UNLIMITED_USES)
                .build();
    }

    /**
     * A button whose click runs {@code onClick} for {@code viewer} only (matched by UUID). It runs
     * where Paper calls the click callback; only form submissions are moved to the server thread.
     */
    static @NotNull ActionButton callbackButton(
            @NotNull Player viewer,
            @NotNull String label,
            @Nullable String tooltip,
            @Nullable Integer width,
            @NotNull Consumer<Player> onClick,
            @NotNull ClickCallback.Options options) {
        DialogAction action = DialogAction.customClick((view, audience) -> {
            if (audience instanceof Player p && p.getUniqueId().equals(viewer.getUniqueId())) {
                onClick.accept(p);
            }
        }, options);
        return button(label, tooltip, width, action);
    }

    static @NotNull ActionButton button(
            @NotNull String label,
            @Nullable String tooltip,
            @Nullable Integer width,
            @NotNull DialogButtonAction action,
            @NotNull ClickCallback.Options options) {
        return button(label, tooltip, width, action(action, options));
    }

    /** Static actions run on the client, so the click options (use limit) do not apply to them. */
    static @NotNull DialogAction action(@NotNull DialogButtonAction action, @NotNull ClickCallback.Options options) {
        return switch (action) {
            case DialogButtonAction.Click click -> DialogAction.staticAction(click.event());
            case DialogButtonAction.CommandTemplate template -> DialogAction.commandTemplate(template.template());
        };
    }

    /** Same as PaperFormDialog's base, without inputs; the external title only when given. */
    static @NotNull DialogBase base(
            @NotNull String title,
            @Nullable String externalTitle,
            @NotNull List<DialogContent> body,
            boolean canCloseWithEscape,
            boolean pause,
            @NotNull DialogAfterAction afterAction) {
        var base = DialogBase.builder(Palette.mini().deserialize(title))
                .body(body(body))
                .canCloseWithEscape(canCloseWithEscape)
                .pause(pause)
                .afterAction(afterAction);
        if (externalTitle != null) {
            base.externalTitle(Palette.mini().deserialize(externalTitle));
        }
        return base.build();
    }

    static @NotNull List<? extends DialogBody> body(@NotNull List<DialogContent> body) {
        return body.stream().map(DialogRendering::block).toList();
    }

    private static @NotNull DialogBody block(@NotNull DialogContent content) {
        return switch (content) {
            case DialogContent.Text text -> DialogBody.plainMessage(Palette.mini().deserialize(text.miniMessage()));
            case DialogContent.Item item -> DialogBody.item(item.item())
                    .description(DialogBody.plainMessage(Palette.mini().deserialize(item.description())))
                    .build();
        };
    }

    private static @NotNull ActionButton button(
            @NotNull String label,
            @Nullable String tooltip,
            @Nullable Integer width,
            @NotNull DialogAction action) {
        ActionButton.Builder builder = ActionButton.builder(Palette.mini().deserialize(label)).action(action);
        if (tooltip != null) {
            builder.tooltip(Palette.mini().deserialize(tooltip));
        }
        // Without a width Paper's default applies.
        if (width != null) {
            builder.width(width);
        }
        return builder.build();
    }
}
