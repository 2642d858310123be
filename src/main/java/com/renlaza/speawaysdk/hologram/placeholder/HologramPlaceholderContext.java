package com.renlaza.speawaysdk.hologram.placeholder;

import java.util.function.Function;

/**
 * What a hologram gives the resolver for one viewer: its id and a lookup of that viewer's state
 * values ("" when unset).
 */
public record HologramPlaceholderContext(String hologramId, Function<String, String> stateLookup) {
}
