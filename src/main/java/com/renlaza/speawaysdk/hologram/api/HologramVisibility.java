package com.renlaza.speawaysdk.hologram.api;

/**
 * Who gets a view: ALL shows to every player in range (except those hidden with hideFor), MANUAL
 * only to players given showFor. The view permission applies in both modes.
 */
public enum HologramVisibility {
    ALL,
    MANUAL
}
