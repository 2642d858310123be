package com.renlaza.speawaysdk.arena.model;

/**
 * Lifecycle of an {@link ArenaInstance}: pasting, then ready for play.
 */
public enum ArenaState {
    PROVISIONING,
    ACTIVE
}
