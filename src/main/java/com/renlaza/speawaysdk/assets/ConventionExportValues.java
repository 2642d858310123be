package com.renlaza.speawaysdk.assets;

/**
 * Font glyph height and ascent from a manifest height and vertical offset, shared by default.json
 * and the Nexo / ItemsAdder exports. Minecraft bitmap glyphs are at most 256 px high and their
 * ascent may not exceed their height.
 */
final class ConventionExportValues {

    private static final int MAX_HEIGHT = 256;

    private ConventionExportValues() {
    }

    static int exportHeight(int height) {
        return Math.max(1, Math.min(MAX_HEIGHT, height));
    }

    static int exportAscent(int vertical, int exportHeight) {
        return Math.min(vertical, exportHeight);
    }
}
