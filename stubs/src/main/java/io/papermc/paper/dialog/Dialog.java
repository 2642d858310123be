// Stand-in for the Paper API type io.papermc.paper.dialog.Dialog: a built dialog (base + type) or a built-in one, shown through Audience.showDialog.
package io.papermc.paper.dialog;

import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import java.util.function.Consumer;
import net.kyori.adventure.dialog.DialogLike;

public final class Dialog implements DialogLike {

    public static final Dialog SERVER_LINKS = new Dialog("minecraft:server_links", null, null);
    public static final Dialog QUICK_ACTIONS = new Dialog("minecraft:quick_actions", null, null);
    public static final Dialog CUSTOM_OPTIONS = new Dialog("minecraft:custom_options", null, null);

    private final String key;
    private final DialogBase base;
    private final DialogType type;

    private Dialog(String key, DialogBase base, DialogType type) {
        this.key = key;
        this.base = base;
        this.type = type;
    }

    /** Builds an inline (unregistered) dialog; base and type must both be set. */
    public static Dialog create(Consumer<RegistryBuilderFactory<Dialog, ? extends DialogRegistryEntry.Builder>> value) {
        DialogRegistryEntry.Builder builder = new DialogRegistryEntry.Builder();
        value.accept(() -> builder);
        if (builder.base() == null || builder.type() == null) {
            throw new IllegalStateException("A dialog needs a base and a type");
        }
        return new Dialog(null, builder.base(), builder.type());
    }

    /** Registry key of a built-in dialog; null for an inline one. */
    public String key() {
        return key;
    }

    public DialogBase base() {
        return base;
    }

    public DialogType type() {
        return type;
    }

    @Override
    public String toString() {
        return key != null ? "Dialog[" + key + "]" : "Dialog[" + type + "]";
    }
}
