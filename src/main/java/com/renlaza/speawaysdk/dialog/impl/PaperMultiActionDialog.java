/*
 * Builds a dialog with several buttons laid out in columns, plus an optional exit button, for one
 * target player. Each button is an Entry, either a per-player callback or a fixed
 * DialogButtonAction, and build renders them all with click options derived from afterAction. The
 * layout depends on what was added: no buttons gives an empty notice, only an exit gives a notice
 * with that button, and otherwise a multi-action grid is used. Actions accumulate in call order,
 * while the exit button and settings are replaced.
 */
package com.renlaza.speawaysdk.dialog.impl;

import com.renlaza.speawaysdk.dialog.DialogButtonAction;
import com.renlaza.speawaysdk.dialog.DialogContent;
import com.renlaza.speawaysdk.dialog.MultiActionDialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogBase.DialogAfterAction;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.event.ClickCallback;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@link MultiActionDialog} implementation for Paper. */
public final class PaperMultiActionDialog implements MultiActionDialog {

    private final String title;
    private List<DialogContent> body = List.of();
    /**
     * Buttons in the order they were added, which is the order they appear in the grid.
     */
    private final List<Entry> actions = new ArrayList<>();
    private String externalTitle;
    private int columns = 2;
    /**
     * Null until exitAction is called; it changes which layout build picks.
     */
    private Entry exit;
    private boolean canCloseWithEscape = true;
    private boolean pause;
    private DialogAfterAction afterAction = DialogAfterAction.CLOSE;

    public PaperMultiActionDialog(@NotNull String title) {
        this.title = title;
    }

    @Override
    public @NotNull MultiActionDialog body(@NotNull String miniMessage) {
        return body(DialogContent.text(miniMessage));
    }

    @Override
    public @NotNull MultiActionDialog body(@NotNull DialogContent... body) {
        this.body = List.of(body);
        return this;
    }

    @Override
    public @NotNull MultiActionDialog addAction(@NotNull String label, @NotNull Consumer<Player> onClick) {
        return addAction(label, null, null, onClick);
    }

    @Override
    public @NotNull MultiActionDialog addAction(
            @NotNull String label,
            @Nullable String tooltip,
            @Nullable Integer width,
            @NotNull Consumer<Player> onClick) {
        actions.add(Entry.callback(label, tooltip, width, onClick));
        return this;
    }

    @Override
    public @NotNull MultiActionDialog addStaticAction(@NotNull String label, @NotNull DialogButtonAction action) {
        return addStaticAction(label, null, null, action);
    }

    @Override
    public @NotNull MultiActionDialog addStaticAction(
            @NotNull String label,
            @Nullable String tooltip,
            @Nullable Integer width,
            @NotNull DialogButtonAction action) {
        actions.add(Entry.staticAction(label, tooltip, width, action));
        return this;
    }

    @Override
    public @NotNull MultiActionDialog columns(int columns) {
        // Zero or negative counts become 1.
        this.columns = Math.max(1, columns);
        return this;
    }

    @Override
    public @NotNull MultiActionDialog exitAction(@NotNull String label, @NotNull Consumer<Player> onClick) {
        // Replaces any earlier exit button; the exit never has a tooltip or width.
        this.exit = Entry.callback(label, null, null, onClick);
        return this;
    }

    @Override
    public @NotNull MultiActionDialog canCloseWithEscape(boolean value) {
        canCloseWithEscape = value;
        return this;
    }

    @Override
    public @NotNull MultiActionDialog pause(boolean value) {
        pause = value;
        return this;
    }

    @Override
    public @NotNull MultiActionDialog afterAction(@NotNull DialogAfterAction action) {
        afterAction = action;
        return this;
    }

    @Override
    public @NotNull MultiActionDialog externalTitle(@NotNull String externalTitle) {
        this.externalTitle = externalTitle;
        return this;
    }

    @Override
    public void show(@NotNull Player player) {
        if (!player.isOnline()) return;
        player.showDialog(build(player));
    }

    @Override
    public @NotNull Dialog asTarget(@NotNull Player player) {
        return build(player);
    }

    private @NotNull Dialog build(@NotNull Player player) {
        // One base holds title, body and behaviour flags for all three layouts.
        DialogBase base = DialogRendering.base(title, externalTitle, body, canCloseWithEscape, pause, afterAction);
        // With no buttons at all, a plain notice type is used instead of a multi-action layout,
        // whose button list must not be empty. If only an exit button is set, it is the notice's
        // button.
        if (actions.isEmpty() && exit == null) {
            return Dialog.create(factory -> factory.empty().base(base).type(DialogType.notice()));
        }

        // Shared by every button built below, so callbacks fire once under CLOSE and without limit
        // otherwise.
        ClickCallback.Options options = DialogRendering.clickOptions(afterAction);
        if (actions.isEmpty()) {
            return Dialog.create(factory -> factory.empty().base(base).type(DialogType.notice(exit.build(player, options))));
        }
        // Each button is rendered for this player in insertion order.
        List<ActionButton> buttons = actions.stream()
                .map(entry -> entry.build(player, options))
                .toList();
        return Dialog.create(factory -> {
            var multiAction = DialogType.multiAction(buttons).columns(columns);
            // The exit button is optional in the grid layout.
            if (exit != null) {
                multiAction.exitAction(exit.build(player, options));
            }
            factory.empty().base(base).type(multiAction.build());
        });
    }

    /**
     * Sealed to the two shown records, which defer button rendering until build, when the player
     * and click options are known.
     */
    private sealed interface Entry permits Entry.Callback, Entry.Static {
        ActionButton build(Player player, ClickCallback.Options options);

        static Entry callback(String label, String tooltip, Integer width, Consumer<Player> onClick) {
            return new Callback(label, tooltip, width, onClick);
        }

        static Entry staticAction(String label, String tooltip, Integer width, DialogButtonAction action) {
            return new Static(label, tooltip, width, action);
        }

        /**
         * Rendered with the player, so the click runs onClick for that player.
         */
        record Callback(String label, String tooltip, Integer width, Consumer<Player> onClick) implements Entry {
            @Override
            public ActionButton build(Player player, ClickCallback.Options options) {
                return DialogRendering.callbackButton(player, label, tooltip, width, onClick, options);
            }
        }

        /**
         * Rendered without the player; the fixed action is passed through with the shared click
         * options.
         */
        record Static(String label, String tooltip, Integer width, DialogButtonAction action) implements Entry {
            @Override
            public ActionButton build(Player player, ClickCallback.Options options) {
                return DialogRendering.button(label, tooltip, width, action, options);
            }
        }
    }
}
