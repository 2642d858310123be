/*
 * Re-runs SkinsRestorerSkinSource.probe when a plugin whose name equals PLUGIN_NAME is enabled or
 * disabled, so the source rebuilds or clears its reflective API handles; events for any other
 * plugin are ignored.
 */
package com.renlaza.speawaysdk.skin;

import com.renlaza.speawaysdk.skin.source.SkinsRestorerSkinSource;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;

/**
 * Looks for SkinsRestorer again whenever it is enabled or disabled, since it may start after the
 * SDK or be reloaded.
 */
public final class SkinsRestorerProbeListener implements Listener {

    private final SkinsRestorerSkinSource source;

    public SkinsRestorerProbeListener(SkinsRestorerSkinSource source) {
        this.source = source;
    }

    /**
     * MONITOR runs after handlers of other priorities, so the probe sees the state they leave
     * behind.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEnable(PluginEnableEvent event) {
        if (SkinsRestorerSkinSource.PLUGIN_NAME.equals(event.getPlugin().getName())) {
            source.probe();
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDisable(PluginDisableEvent event) {
        if (SkinsRestorerSkinSource.PLUGIN_NAME.equals(event.getPlugin().getName())) {
            // probe reads the plugin's enabled state itself, so this handler passes nothing along.
            source.probe();
        }
    }
}
