// Stand-in for the Nexo API type com.nexomc.nexo.api.NexoItems: item lookup in the loaded Nexo catalog.
package com.nexomc.nexo.api;

import com.nexomc.nexo.NexoPlugin;
import com.nexomc.nexo.items.ItemBuilder;

public final class NexoItems {

    private NexoItems() {
    }

    /** The item of that Nexo id, or null when unknown (or Nexo is not running). */
    public static ItemBuilder itemFromId(String id) {
        NexoPlugin nexo = NexoPlugin.instance();
        return nexo == null || id == null ? null : nexo.items().get(id);
    }
}
