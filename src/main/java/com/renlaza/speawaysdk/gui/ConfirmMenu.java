package com.renlaza.speawaysdk.gui;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A yes/no chest menu; a click on either button closes it and runs its action for the clicker. */
public interface ConfirmMenu {

    ConfirmMenu onConfirm(Consumer<Player> action);

    ConfirmMenu onCancel(Consumer<Player> action);

    ConfirmMenu confirmItem(ItemStack itemStack);

    ConfirmMenu cancelItem(ItemStack itemStack);

    void open(Player player);
}
