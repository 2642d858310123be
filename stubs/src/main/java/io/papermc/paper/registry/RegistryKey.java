// Stand-in for the Paper API type io.papermc.paper.registry.RegistryKey: only the registries the project names.
package io.papermc.paper.registry;

import io.papermc.paper.dialog.Dialog;

public final class RegistryKey<T> {

    public static final RegistryKey<Dialog> DIALOG = new RegistryKey<>("minecraft:dialog");

    private final String key;

    private RegistryKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
