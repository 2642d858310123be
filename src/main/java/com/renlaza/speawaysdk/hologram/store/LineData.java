package com.renlaza.speawaysdk.hologram.store;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Stored form of one text line. -1 marks unset opacity and brightness values.
 */
public record LineData(
        int index,
        String content,
        double offsetX,
        double offsetY,
        double offsetZ,
        @Nullable String backgroundColor,
        int backgroundOpacity,
        boolean textShadow,
        @Nullable String textAlignment,
        float shadowStrength,
        float shadowRadius,
        int brightnessBlock,
        int brightnessSky,
        List<String> animationFrames,
        boolean animationLoop) {
}
