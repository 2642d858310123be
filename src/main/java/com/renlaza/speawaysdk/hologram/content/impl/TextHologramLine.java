/*
 * Keeps one text line's content, offsets and style as mutable fields and converts them to and from
 * the stored LineData record. The style getters interpret stored strings: alignment text becomes a
 * TextDisplay alignment, and background text becomes an ArgbColor or null. The inner animation
 * reads the same frame list and loop flag as the line, so frames loaded by fromData apply to it at
 * once. It is handed out only when at least one frame exists.
 */
package com.renlaza.speawaysdk.hologram.content.impl;

import com.renlaza.speawaysdk.hologram.api.ArgbColor;
import com.renlaza.speawaysdk.hologram.api.HologramLine;
import com.renlaza.speawaysdk.hologram.api.LineAnimation;
import com.renlaza.speawaysdk.hologram.store.LineData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.TextDisplay;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text line with its style. The background colour is kept as written ("#RRGGBB", "#AARRGGBB",
 * a colour name, or "transparent"/"none"); an unknown alignment shows as CENTER.
 */
public final class TextHologramLine implements HologramLine {

    private int index;
    private String content;
    private double offsetX;
    private double offsetY;
    private double offsetZ;
    @Nullable
    private String backgroundColor;
    /**
     * Starts at -1 for a line made by the constructor; fromData copies the stored value over it,
     * as it does for the two brightness fields.
     */
    private int backgroundOpacity = -1;
    private boolean textShadow;
    @Nullable
    private String textAlignment;
    private float shadowStrength;
    private float shadowRadius;
    private int brightnessBlock = -1;
    private int brightnessSky = -1;
    /**
     * Filled only by fromData. It is final, so the inner animation always reads this same list
     * object.
     */
    private final List<String> animationFrames = new ArrayList<>();
    private boolean animationLoop = true;
    /**
     * There is one animation object per line, so every caller of getAnimation shares its frame
     * position.
     */
    private final FrameAnimation animation = new FrameAnimation();

    public TextHologramLine(int index, @NotNull String content) {
        this.index = index;
        this.content = content;
    }

    public static @NotNull TextHologramLine fromData(@NotNull LineData data) {
        // A null stored content becomes an empty string, so getRawContent never sees null from
        // loaded data.
        TextHologramLine line = new TextHologramLine(data.index(), data.content() != null ? data.content() : "");
        line.offsetX = data.offsetX();
        line.offsetY = data.offsetY();
        line.offsetZ = data.offsetZ();
        line.backgroundColor = data.backgroundColor();
        line.backgroundOpacity = data.backgroundOpacity();
        line.textShadow = data.textShadow();
        line.textAlignment = data.textAlignment();
        line.shadowStrength = data.shadowStrength();
        line.shadowRadius = data.shadowRadius();
        line.brightnessBlock = data.brightnessBlock();
        line.brightnessSky = data.brightnessSky();
        // A null frame list counts as having no animation.
        if (data.animationFrames() != null) {
            line.animationFrames.addAll(data.animationFrames());
        }
        line.animationLoop = data.animationLoop();
        return line;
    }

    public @NotNull LineData toData() {
        // Frames are copied with List.copyOf, so the record does not follow later changes to this
        // line. The current frame position is not part of the record.
        return new LineData(index, content, offsetX, offsetY, offsetZ, backgroundColor, backgroundOpacity, textShadow,
                textAlignment, shadowStrength, shadowRadius, brightnessBlock, brightnessSky,
                List.copyOf(animationFrames), animationLoop);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public @NotNull String getRawContent() {
        return content;
    }

    @Override
    public void setContent(@NotNull String content) {
        this.content = content;
    }

    @Override
    public boolean hasAnimation() {
        return !animationFrames.isEmpty();
    }

    @Override
    public @Nullable LineAnimation getAnimation() {
        return hasAnimation() ? animation : null;
    }

    @Override
    public double getOffsetX() {
        return offsetX;
    }

    @Override
    public double getOffsetY() {
        return offsetY;
    }

    @Override
    public double getOffsetZ() {
        return offsetZ;
    }

    @Override
    public @NotNull TextDisplay.TextAlignment getTextAlignment() {
        // Null gives CENTER. Matching ignores case and surrounding spaces, so " left " gives LEFT;
        // any text that is not a constant name, blank text included, also falls back to CENTER.
        if (textAlignment == null) {
            return TextDisplay.TextAlignment.CENTER;
        }
        try {
            return TextDisplay.TextAlignment.valueOf(textAlignment.strip().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return TextDisplay.TextAlignment.CENTER;
        }
    }

    @Override
    public int getBrightnessBlock() {
        return brightnessBlock;
    }

    @Override
    public int getBrightnessSky() {
        return brightnessSky;
    }

    @Override
    public boolean isBackgroundTransparent() {
        // Only the words transparent and none count, in any case and with spaces stripped; a null
        // colour is not transparent.
        return backgroundColor != null && (backgroundColor.strip().equalsIgnoreCase("transparent")
                || backgroundColor.strip().equalsIgnoreCase("none"));
    }

    @Override
    public @Nullable ArgbColor getBackgroundColor() {
        // A transparent background gives null without parsing; any other value, null included, is
        // left to ArgbColor.parse.
        return isBackgroundTransparent() ? null : ArgbColor.parse(backgroundColor);
    }

    @Override
    public int getBackgroundOpacity() {
        return backgroundOpacity;
    }

    @Override
    public boolean isTextShadow() {
        return textShadow;
    }

    @Override
    public float getShadowStrength() {
        return shadowStrength;
    }

    @Override
    public float getShadowRadius() {
        return shadowRadius;
    }

    /** Frames over the line's animation-frames list; the line content is not one of them. */
    private final class FrameAnimation implements LineAnimation {
        /**
         * Index into animationFrames; it starts at 0 and is never reset here.
         */
        private int frame;

        @Override
        public @NotNull String getCurrentText() {
            // With no frames, the line's own content is shown.
            if (animationFrames.isEmpty()) {
                return content;
            }
            // Clamped to the last frame so that an index past the end never reaches get.
            return animationFrames.get(Math.min(frame, animationFrames.size() - 1));
        }

        @Override
        public boolean advance() {
            int size = animationFrames.size();
            // Fewer than two frames never change. A non-looping animation stops once it reaches
            // the last index: with 3 frames and no loop it goes 0, 1, 2, and every later call
            // returns false.
            if (size < 2 || (!animationLoop && frame >= size - 1)) {
                return false;
            }
            // When looping it wraps after the last frame: with 3 frames, 2 goes to 0.
            frame = (frame + 1) % size;
            return true;
        }
    }
}
