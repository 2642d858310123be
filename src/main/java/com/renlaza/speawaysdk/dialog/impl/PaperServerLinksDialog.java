/*
 * Builds a Paper server-links dialog, which has a body, a grid of link buttons laid out in a
 * configurable number of columns, and one exit button. Fluent setters store fields and return
 * this. The only checked value is columns, which is clamped to at least one. Both show and
 * asTarget call build, which makes the exit button through DialogRendering.callbackButton and the
 * base through DialogRendering.base, then wraps them with DialogType.serverLinks. Every call
 * produces a new Dialog from the current settings.
 */
package com.renlaza.speawaysdk.dialog.impl;

import com.renlaza.speawaysdk.dialog.DialogContent;
import com.renlaza.speawaysdk.dialog.ServerLinksDialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class PaperServerLinksDialog implements ServerLinksDialog {

    private static final int DEFAULT_BUTTON_WIDTH = 150;

    private final String title;
    private String externalTitle;
    /**
     * Empty immutable list by default; each body call replaces it.
     */
    private List<DialogContent> body = List.of();
    private String exitLabel = "Back";
    /**
     * Default no-op exit action, so build always has a consumer to give the exit button.
     */
    private Consumer<Player> exitAction = player -> {
    };
    /**
     * Always at least 1 once set through columns(int); the default is 2.
     */
    private int columns = 2;
    /**
     * Not range-checked; any int given to buttonWidth is passed to DialogType.serverLinks as is.
     */
    private int buttonWidth = DEFAULT_BUTTON_WIDTH;
    private boolean canCloseWithEscape = true;
    private DialogBase.DialogAfterAction afterAction = DialogBase.DialogAfterAction.CLOSE;

    public PaperServerLinksDialog(String title) {
        this.title = title;
    }

    @Override
    public ServerLinksDialog body(String text) {
        return body(DialogContent.text(text));
    }

    @Override
    public ServerLinksDialog body(DialogContent... contents) {
        this.body = List.of(contents);
        return this;
    }

    @Override
    public ServerLinksDialog exitLabel(String label) {
        this.exitLabel = label;
        return this;
    }

    @Override
    public ServerLinksDialog onExit(Consumer<Player> action) {
        this.exitAction = action;
        return this;
    }

    @Override
    public ServerLinksDialog columns(int columns) {
        // Clamps the column count. For example, columns(0) and columns(-3) both store 1, while
        // columns(4) stores 4.
        this.columns = Math.max(1, columns);
        return this;
    }

    @Override
    public ServerLinksDialog buttonWidth(int width) {
        this.buttonWidth = width;
        return this;
    }

    @Override
    public ServerLinksDialog externalTitle(String text) {
        this.externalTitle = text;
        return this;
    }

    @Override
    public ServerLinksDialog canCloseWithEscape(boolean allow) {
        this.canCloseWithEscape = allow;
        return this;
    }

    @Override
    public ServerLinksDialog afterAction(DialogBase.DialogAfterAction action) {
        this.afterAction = action;
        return this;
    }

    @Override
    public void show(Player player) {
        // Offline players get nothing, and build is never called for them.
        if (!player.isOnline()) return;
        player.showDialog(build(player));
    }

    @Override
    public Dialog asTarget(Player viewer) {
        // No online check and nothing sent; this returns a fresh Dialog for the viewer.
        return build(viewer);
    }

    @NotNull
    private Dialog build(@NotNull Player viewer) {
        // The exit button has neither a tooltip nor a width, so both are passed as null; its click
        // behaviour follows afterAction.
        ActionButton exit = DialogRendering.callbackButton(
                viewer, exitLabel, null, null, exitAction, DialogRendering.clickOptions(afterAction)
        );
        // Pause is always passed as false because this class has no pause setting.
        DialogBase base = DialogRendering.base(title, externalTitle, body, canCloseWithEscape, false, afterAction);
        return Dialog.create(factory -> factory.empty()
                .base(base)
                .type(DialogType.serverLinks(exit, columns, buttonWidth)));
    }
}
