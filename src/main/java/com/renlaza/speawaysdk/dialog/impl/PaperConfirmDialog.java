/*
 * Builds a Paper confirmation dialog with a confirm button and a deny button through a fluent
 * builder. Each setter stores a value and returns this, and nothing is rendered until show or
 * asTarget calls build. build hands the stored fields to DialogRendering, which makes the two
 * callback buttons and the dialog base, so a setter call changes only dialogs built after it.
 */
package com.renlaza.speawaysdk.dialog.impl;

import com.renlaza.speawaysdk.dialog.ConfirmDialog;
import com.renlaza.speawaysdk.dialog.DialogContent;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** Paper implementation of {@link ConfirmDialog}. */
public final class PaperConfirmDialog implements ConfirmDialog {

	private final String title;
	/**
	 * Starts as an empty list, so a dialog built without any body call has no body blocks.
	 */
	private List<DialogContent> body = List.of();
	private String externalTitle;
	private String confirmLabel = "<green>Yes";
	private String denyLabel = "<red>No";
	private String confirmTooltip;
	private String denyTooltip;
	private Integer buttonWidth = 100;
	private boolean canCloseWithEscape = true;
	private boolean pause = false;
	private DialogBase.DialogAfterAction afterAction = DialogBase.DialogAfterAction.CLOSE;
	/**
	 * No-op defaults, so a button with no handler set runs an empty consumer when clicked.
	 */
	private Consumer<Player> confirmAction = p -> {};
	private Consumer<Player> denyAction = p -> {};

	public PaperConfirmDialog(String title) {
		this.title = title;
	}

	@Override
	public ConfirmDialog body(String minimessage) {
		// Wraps the MiniMessage string in a single text block and replaces any earlier body
		// instead of appending to it.
		return body(DialogContent.text(minimessage));
	}

	@Override
	public ConfirmDialog body(DialogContent... blocks) {
		// List.of makes an unmodifiable list and throws on a null block, and each call replaces
		// the previous body.
		this.body = List.of(blocks);
		return this;
	}

	@Override
	public ConfirmDialog confirmLabel(String minimessage) {
		this.confirmLabel = minimessage;
		return this;
	}

	@Override
	public ConfirmDialog denyLabel(String minimessage) {
		this.denyLabel = minimessage;
		return this;
	}

	@Override
	public ConfirmDialog confirmTooltip(String minimessage) {
		this.confirmTooltip = minimessage;
		return this;
	}

	@Override
	public ConfirmDialog denyTooltip(String minimessage) {
		this.denyTooltip = minimessage;
		return this;
	}

	@Override
	public ConfirmDialog buttonWidth(int width) {
		this.buttonWidth = width;
		return this;
	}

	@Override
	public ConfirmDialog canCloseWithEscape(boolean value) {
		this.canCloseWithEscape = value;
		return this;
	}

	@Override
	public ConfirmDialog pause(boolean value) {
		this.pause = value;
		return this;
	}

	@Override
	public ConfirmDialog afterAction(DialogBase.DialogAfterAction action) {
		this.afterAction = action;
		return this;
	}

	@Override
	public ConfirmDialog onConfirm(Consumer<Player> handler) {
		this.confirmAction = handler;
		return this;
	}

	@Override
	public ConfirmDialog onDeny(Consumer<Player> handler) {
		this.denyAction = handler;
		return this;
	}

	@Override
	public ConfirmDialog externalTitle(String minimessage) {
		this.externalTitle = minimessage;
		return this;
	}

	@Override
	public void show(Player player) {
		// Offline players are skipped quietly, so no dialog or buttons are built for them.
		if (!player.isOnline()) {
			return;
		}
		player.showDialog(build(player));
	}

	@Override
	public Dialog asTarget(Player player) {
		// Builds a new dialog on every call and, unlike show, does not check whether the player is
		// online.
		return build(player);
	}

	@NotNull
	private Dialog build(@NotNull Player player) {
		// One click-options value, derived from afterAction, is shared by both buttons so they
		// behave the same after a click, and the player is passed to each button's callback.
		final var options = DialogRendering.clickOptions(afterAction);
		ActionButton confirmBtn = DialogRendering.callbackButton(player, confirmLabel, confirmTooltip,
				buttonWidth, confirmAction, options);
		ActionButton denyBtn = DialogRendering.callbackButton(player, denyLabel, denyTooltip,
				buttonWidth, denyAction, options);
		return Dialog.create(b -> b.empty()
				.base(DialogRendering.base(title, externalTitle, body, canCloseWithEscape,
						pause, afterAction))
				.type(DialogType.confirmation(confirmBtn, denyBtn)));
	}
}
