/*
 * Assembles font providers in a fixed order: background bitmap, space advances, screen bitmaps,
 * then the caller's extra providers. It serializes them as pretty-printed UTF-8 JSON bytes. Each
 * bitmap's height and ascent pass through ConventionExportValues so they match the Nexo and
 * ItemsAdder exports.
 */
package com.renlaza.speawaysdk.assets;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds {@code assets/minecraft/font/default.json}: the Gizmo background bitmap, the space glyphs
 * and, unless screen glyphs go to Nexo instead, one bitmap per screen.
 */
final class FontJsonBuilder {

    private FontJsonBuilder() {
    }

    /**
     * @param extraProviders further provider objects appended after the generated ones
     */
    static byte[] build(AssetManifest manifest, String pluginKey, List<JsonObject> extraProviders,
            boolean exportScreenGlyphs) {
        JsonArray providers = new JsonArray();
        AssetManifest.BackgroundConfig background = manifest.getBackground();
        // A manifest without a background gets no background provider.
        if (background != null) {
            providers.add(bitmap(pluginKey + "/background.png", background.height(), background.vertical(),
                    background.codepoint()));
        }
        // Sorted by codepoint so the same manifest always gives the same bytes (and pack hash).
        Map<Integer, Integer> advances = new TreeMap<>(manifest.getSpaces().advances());
        // No space provider is written when the manifest has no space glyphs.
        if (!advances.isEmpty()) {
            JsonObject space = new JsonObject();
            space.addProperty("type", "space");
            JsonObject map = new JsonObject();
            // Each key is the codepoint's character; for example, 0xF801 with advance -8 becomes
            // the single character U+F801 mapped to -8.
            advances.forEach((codepoint, advance) -> map.addProperty(Character.toString(codepoint), advance));
            space.add("advances", map);
            providers.add(space);
        }
        // When screen glyphs are exported elsewhere, their bitmaps are left out here.
        if (!exportScreenGlyphs) {
            for (AssetManifest.ScreenAsset screen : manifest.getScreens()) {
                providers.add(bitmap(pluginKey + "/" + screen.id() + ".png", screen.height(), screen.vertical(),
                        screen.codepoint()));
            }
        }
        extraProviders.forEach(providers::add);
        JsonObject root = new JsonObject();
        root.add("providers", providers);
        return new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create().toJson(root)
                .getBytes(StandardCharsets.UTF_8);
    }

    private static JsonObject bitmap(String texture, int height, int vertical, int codepoint) {
        // For example, height 300 with vertical 25 exports as height 256 and ascent 25, while
        // height 0 with vertical 25 exports as height 1 and ascent 1.
        int exportHeight = ConventionExportValues.exportHeight(height);
        JsonObject provider = new JsonObject();
        provider.addProperty("type", "bitmap");
        provider.addProperty("file", "minecraft:" + texture);
        provider.addProperty("height", exportHeight);
        provider.addProperty("ascent", ConventionExportValues.exportAscent(vertical, exportHeight));
        JsonArray chars = new JsonArray();
        chars.add(Character.toString(codepoint));
        provider.add("chars", chars);
        return provider;
    }
}
