package com.renlaza.speawaysdk.nexo;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

/**
 * Background glyph and space advances published next to a rule's glyphs.
 *
 * @param spaceAdvances codepoint -> advance in pixels (e.g. U+F801 -> -1)
 */
public record FontBaseConfig(
        boolean enabled,
        String backgroundTextureKey,
        int backgroundAscent,
        int backgroundHeight,
        int backgroundCharCodePoint,
        Map<Integer, Integer> spaceAdvances
) {

    public FontBaseConfig {
        spaceAdvances = Map.copyOf(spaceAdvances);
    }

    public static FontBaseConfig disabled() {
        return new FontBaseConfig(false, "", 0, 0, 0, Map.of());
    }

    /** Writes one {@code space} font provider to merge into default.json {@code providers[]}. */
    public void writeSpaceAdvancesJson(Path file) throws IOException {
        JsonObject advances = new JsonObject();
        new TreeMap<>(spaceAdvances).forEach((codepoint, advance) ->
                advances.addProperty(Character.toString(codepoint), advance));
        JsonObject provider = new JsonObject();
        provider.addProperty("type", "space");
        provider.add("advances", advances);
        Files.createDirectories(file.getParent());
        Files.writeString(file, new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create().toJson(provider),
                StandardCharsets.UTF_8);
    }
}
