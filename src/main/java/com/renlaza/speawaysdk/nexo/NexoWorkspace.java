package com.renlaza.speawaysdk.nexo;

import java.nio.file.Path;

/**
 * Path helpers for the Nexo workspace below a plugins folder.
 */
public final class NexoWorkspace {

    private NexoWorkspace() {
    }

    public static Path nexoRoot(final Path pluginsFolder) {
        return pluginsFolder.resolve("Nexo");
    }

    /** {@code Nexo/glyphs/renlaza}: glyph files written by Renlaza plugins. */
    public static Path glyphsRenlaza(final Path pluginsFolder) {
        return nexoRoot(pluginsFolder).resolve("glyphs").resolve("renlaza");
    }

    /** {@code Nexo/items/renlaza}: item files written by Renlaza plugins. */
    public static Path itemsRenlaza(final Path pluginsFolder) {
        return nexoRoot(pluginsFolder).resolve("items").resolve("renlaza");
    }

    /** {@code Nexo/pack/external_packs}: zips Nexo merges into its own pack. */
    public static Path externalPacks(final Path pluginsFolder) {
        return nexoRoot(pluginsFolder).resolve("pack").resolve("external_packs");
    }

    /** {@code Nexo/pack/assets}: loose files Nexo merges into its own pack. */
    public static Path packAssets(final Path pluginsFolder) {
        return nexoRoot(pluginsFolder).resolve("pack").resolve("assets");
    }
}
