// Stand-in for the Paper API type io.papermc.paper.registry.data.dialog.body.DialogBody: a block of a dialog's body (text or item).
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;
import org.bukkit.inventory.ItemStack;

public sealed interface DialogBody {

    static PlainMessageDialogBody plainMessage(Component contents) {
        return new PlainMessageDialogBody(contents, 200);
    }

    static ItemDialogBody.Builder item(ItemStack item) {
        return new ItemDialogBody.Builder(item);
    }

    record PlainMessageDialogBody(Component contents, int width) implements DialogBody {
    }

    record ItemDialogBody(ItemStack item, PlainMessageDialogBody description, boolean showDecorations,
                          boolean showTooltip, int width, int height) implements DialogBody {

        public static final class Builder {

            private final ItemStack item;
            private PlainMessageDialogBody description;

            Builder(ItemStack item) {
                this.item = item.clone();
            }

            public Builder description(PlainMessageDialogBody description) {
                this.description = description;
                return this;
            }

            public ItemDialogBody build() {
                return new ItemDialogBody(item, description, true, true, 16, 16);
            }
        }
    }
}
