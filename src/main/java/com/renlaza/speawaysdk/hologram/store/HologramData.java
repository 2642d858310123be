package com.renlaza.speawaysdk.hologram.store;

import com.renlaza.speawaysdk.hologram.api.HologramType;
import com.renlaza.speawaysdk.hologram.api.HologramVisibility;
import com.renlaza.speawaysdk.hologram.core.HologramTransform;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Stored form of one hologram.
 */
public record HologramData(
        String id,
        HologramType type,
        HologramTransform transform,
        List<PageData> pages,
        HologramVisibility visibility,
        double visibilityDistance,
        long updateIntervalMillis,
        String pageTransitionAnim,
        int pageTransitionDurationTicks,
        long pageAutoCycleMs,
        boolean pageCycleProgressBar,
        int pageCycleProgressBarLineIndex,
        int pageTransitionGapTicks,
        int pageTransitionStaggerTicks,
        String spawnAnim,
        @Nullable String viewPermission,
        Map<String, String> defaultState,
        boolean hoverScaleEnabled,
        float hoverScaleFactor,
        boolean hoverGlowEnabled,
        @Nullable String hoverGlowColor,
        int hoverGlowTargetLine) {
}
