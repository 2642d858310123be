package com.renlaza.speawaysdk.hologram.api;

import org.bukkit.entity.TextDisplay;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One text line of a page with its display style. -1 marks unset brightness values.
 */
public interface HologramLine {

    @NotNull String getRawContent();

    void setContent(@NotNull String content);

    boolean hasAnimation();

    /** Frame animation of this line, or null when it has no frames. */
    @Nullable LineAnimation getAnimation();

    double getOffsetX();

    double getOffsetY();

    double getOffsetZ();

    @NotNull TextDisplay.TextAlignment getTextAlignment();

    int getBrightnessBlock();

    int getBrightnessSky();

    boolean isBackgroundTransparent();

    /** Explicit background colour, or null for the default background. */
    @Nullable ArgbColor getBackgroundColor();

    /** Background opacity in percent; values outside 1..100 keep the colour's own alpha. */
    int getBackgroundOpacity();

    boolean isTextShadow();

    float getShadowStrength();

    float getShadowRadius();
}
