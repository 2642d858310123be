package com.renlaza.speawaysdk.itemsadder;

import java.nio.file.Path;

/**
 * Path helpers for the ItemsAdder workspace below a data folder.
 */
public final class ItemsAdderWorkspace {

    private ItemsAdderWorkspace() {
    }

    public static Path itemsAdderRoot(final Path dataFolder) {
        return dataFolder.resolve("ItemsAdder");
    }

    /**
     * Example: data folder "data" and namespace "foo" give data/ItemsAdder/contents/foo; namespace
     * is not checked.
     */
    public static Path contentsNamespace(final Path dataFolder, final String namespace) {
        return itemsAdderRoot(dataFolder).resolve("contents").resolve(namespace);
    }
}
