package com.renlaza.speawaysdk.arena.session;

/**
 * Stage of an admin's arena setup flow.
 */
public enum ArenaSetupState {
    IDLE
}
