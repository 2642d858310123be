package com.renlaza.speawaysdk.hologram.core;

import com.renlaza.speawaysdk.hologram.api.HologramLine;
import com.renlaza.speawaysdk.hologram.api.HologramPage;
import com.renlaza.speawaysdk.hologram.placeholder.HologramPlaceholderContext;
import com.renlaza.speawaysdk.hologram.placeholder.PlaceholderResolver;

import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Estimates how wide a click hitbox over some text lines must be.
 */
public final class TextDisplayHitboxMetrics {

    /** Width of one average glyph at scale 1: 6 pixels at 40 pixels per block. */
    private static final float GLYPH_WIDTH = 0.15f;
    /** A text display wraps at 200 pixels by default, which is 5 blocks at scale 1. */
    private static final float MAX_LINE_WIDTH = 5f;
    private static final float MIN_WIDTH = 0.5f;
    private static final float PADDING = 0.2f;

    private TextDisplayHitboxMetrics() {
    }

    /**
     * The widest line in fromIndex..toIndex (inclusive): the display's own width when it reports
     * one, else the resolved plain text length in glyphs. At least 0.5 blocks, plus padding, all
     * times the scale.
     */
    public static float measureHitboxWidth(
            @NotNull HologramPage page,
            @NotNull Player player,
            @NotNull PlaceholderResolver placeholders,
            @NotNull HologramEntity entity,
            float uniformScale,
            int fromIndex,
            int toIndex,
            @Nullable HologramPlaceholderContext context) {
        List<HologramLine> lines = page.getLines();
        float widest = 0f;
        for (int i = Math.max(0, fromIndex); i <= toIndex && i < lines.size(); i++) {
            Display display = entity.asMap().get(i);
            if (display != null && display.getDisplayWidth() > 0f) {
                widest = Math.max(widest, display.getDisplayWidth());
                continue;
            }
            String plain;
            if (display instanceof TextDisplay text && text.text() != null) {
                plain = PlainTextComponentSerializer.plainText().serialize(text.text());
            } else {
                plain = PlainTextComponentSerializer.plainText()
                        .serialize(placeholders.resolve(lines.get(i).getRawContent(), player, context));
            }
            int longestRow = 0;
            for (String row : plain.split("\n", -1)) {
                longestRow = Math.max(longestRow, row.length());
            }
            widest = Math.max(widest, Math.min(MAX_LINE_WIDTH, longestRow * GLYPH_WIDTH) * uniformScale);
        }
        return Math.max(widest, MIN_WIDTH * uniformScale) + PADDING * uniformScale;
    }
}
