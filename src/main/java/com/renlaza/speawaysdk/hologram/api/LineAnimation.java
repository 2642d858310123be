package com.renlaza.speawaysdk.hologram.api;

import org.jetbrains.annotations.NotNull;

/**
 * Frames of one line, shown in turn. The current frame is shared by every viewer of the line.
 */
public interface LineAnimation {

    @NotNull String getCurrentText();

    /**
     * Moves to the next frame. A non-looping animation stays on its last frame. Returns true when
     * the current frame changed.
     */
    boolean advance();
}
