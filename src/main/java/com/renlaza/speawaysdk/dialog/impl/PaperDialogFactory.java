/*
 * Creates Paper-backed dialog builders and opens the server's predefined dialogs. The confirm and
 * notice builders come back with their body already set from the given string, and only form
 * dialogs receive the plugin. The show methods open the built-in server-links, quick-actions or
 * custom-options dialog and do nothing for offline players.
 */
package com.renlaza.speawaysdk.dialog.impl;

import com.renlaza.speawaysdk.dialog.ConfirmDialog;
import com.renlaza.speawaysdk.dialog.DialogFactory;
import com.renlaza.speawaysdk.dialog.FormDialog;
import com.renlaza.speawaysdk.dialog.ListDialog;
import com.renlaza.speawaysdk.dialog.MultiActionDialog;
import com.renlaza.speawaysdk.dialog.NoticeDialog;
import com.renlaza.speawaysdk.dialog.ServerLinksDialog;

import io.papermc.paper.dialog.Dialog;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Paper implementation of {@link DialogFactory}. */
public class PaperDialogFactory implements DialogFactory {

	/**
	 * Kept only to pass on to form dialogs.
	 */
	private final Plugin plugin;

	public PaperDialogFactory(Plugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public ConfirmDialog createConfirm(String title, String body) {
		// The builder is returned after body(), so callers can keep chaining, and a later body
		// call replaces this text.
		return new PaperConfirmDialog(title).body(body);
	}

	@Override
	public MultiActionDialog createMultiAction(String title) {
		return new PaperMultiActionDialog(title);
	}

	@Override
	public NoticeDialog createNotice(String title, String body) {
		return new PaperNoticeDialog(title).body(body);
	}

	@Override
	public FormDialog createForm(String title) {
		return new PaperFormDialog(title, plugin);
	}

	@Override
	public ListDialog createList(String title) {
		return new PaperListDialog(title);
	}

	@Override
	public ServerLinksDialog createServerLinks(String title) {
		return new PaperServerLinksDialog(title);
	}

	@Override
	public void showServerLinks(Player player) {
		// Offline players are skipped, so showDialog reaches only connected players.
		if (player.isOnline()) {
			player.showDialog(Dialog.SERVER_LINKS);
		}
	}

	@Override
	public void showQuickActions(Player player) {
		if (player.isOnline()) {
			player.showDialog(Dialog.QUICK_ACTIONS);
		}
	}

	@Override
	public void showCustomOptions(Player player) {
		if (player.isOnline()) {
			player.showDialog(Dialog.CUSTOM_OPTIONS);
		}
	}
}
