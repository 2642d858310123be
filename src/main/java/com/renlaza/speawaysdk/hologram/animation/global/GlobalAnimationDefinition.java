package com.renlaza.speawaysdk.hologram.animation.global;

import java.util.List;

/**
 * One global animation of animations.yml: its texts shown in turn, each for changeInterval ticks.
 */
public record GlobalAnimationDefinition(String name, long changeInterval, List<String> texts) {

    public GlobalAnimationDefinition {
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("name must not be blank");
        }
        if (changeInterval <= 0L) {
            throw new IllegalArgumentException("change-interval must be positive");
        }
        if (texts == null || texts.isEmpty()) {
            throw new IllegalArgumentException("texts list is empty");
        }
        texts = List.copyOf(texts);
    }
}
