/*
 * Builds a single-button Paper notice dialog from fluent setters. Each setter only stores a field
 * and returns this, so calls can be chained in any order. Both show and asTarget call build, which
 * assembles a fresh Dialog from the current field values on every call. Build passes those values
 * to DialogRendering.callbackButton for the button, to DialogRendering.base for the shared header
 * and body, and to DialogType.notice for the layout. A change made after one show therefore takes
 * effect on the next show.
 */
package com.renlaza.speawaysdk.dialog.impl;

import com.renlaza.speawaysdk.dialog.DialogContent;
import com.renlaza.speawaysdk.dialog.NoticeDialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class PaperNoticeDialog implements NoticeDialog {

    private final String title;
    /**
     * Starts as an empty immutable list. Each body call replaces it rather than appending, and
     * List.of throws NullPointerException on a null element.
     */
    private List<DialogContent> body = List.of();
    private String externalTitle;
    private String buttonLabel = "OK";
    private String buttonTooltip;
    /**
     * Boxed Integer, which matches the width argument of DialogRendering.callbackButton;
     * PaperServerLinksDialog passes null for that argument.
     */
    private Integer buttonWidth = 200;
    private boolean canCloseWithEscape = true;
    private boolean pause;
    /**
     * Read twice in build, once for the dialog base and once for the button's click options, so
     * both always agree.
     */
    private DialogBase.DialogAfterAction afterAction = DialogBase.DialogAfterAction.CLOSE;
    /**
     * Defaults to a no-op, so a dialog built without onAcknowledge still has a consumer to attach
     * to the button.
     */
    private Consumer<Player> acknowledgeAction = player -> {
    };

    public PaperNoticeDialog(String title) {
        this.title = title;
    }

    @Override
    public NoticeDialog body(String text) {
        // Wraps the text as one DialogContent and delegates, so this also replaces any earlier
        // body.
        return body(DialogContent.text(text));
    }

    @Override
    public NoticeDialog body(DialogContent... contents) {
        this.body = List.of(contents);
        return this;
    }

    @Override
    public NoticeDialog buttonLabel(String label) {
        this.buttonLabel = label;
        return this;
    }

    @Override
    public NoticeDialog buttonTooltip(String tooltip) {
        this.buttonTooltip = tooltip;
        return this;
    }

    @Override
    public NoticeDialog buttonWidth(int width) {
        this.buttonWidth = width;
        return this;
    }

    @Override
    public NoticeDialog onAcknowledge(Consumer<Player> action) {
        this.acknowledgeAction = action;
        return this;
    }

    @Override
    public NoticeDialog canCloseWithEscape(boolean allow) {
        this.canCloseWithEscape = allow;
        return this;
    }

    @Override
    public NoticeDialog pause(boolean pause) {
        this.pause = pause;
        return this;
    }

    @Override
    public NoticeDialog afterAction(DialogBase.DialogAfterAction action) {
        this.afterAction = action;
        return this;
    }

    @Override
    public NoticeDialog externalTitle(String text) {
        this.externalTitle = text;
        return this;
    }

    @Override
    public void show(Player player) {
        // An offline player is skipped silently, and build is not run at all for them.
        if (!player.isOnline()) return;
        player.showDialog(build(player));
    }

    @Override
    public Dialog asTarget(Player viewer) {
        // Unlike show, this does no online check and sends nothing; the caller receives a newly
        // built Dialog.
        return build(viewer);
    }

    @NotNull
    private Dialog build(@NotNull Player viewer) {
        // The button is built per viewer because callbackButton takes the viewer, and its click
        // options come from afterAction.
        ActionButton button = DialogRendering.callbackButton(
                viewer, buttonLabel, buttonTooltip, buttonWidth, acknowledgeAction, DialogRendering.clickOptions(afterAction)
        );
        // Starts from an empty builder, sets the base, then sets the notice type around the single
        // button.
        return Dialog.create(factory -> factory.empty()
                .base(DialogRendering.base(title, externalTitle, body, canCloseWithEscape, pause, afterAction))
                .type(DialogType.notice(button)));
    }
}
