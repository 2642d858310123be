package com.renlaza.speawaysdk.action.handler;

import com.renlaza.speawaysdk.action.ActionExecutionContext;
import com.renlaza.speawaysdk.action.ConfigActionHandler;
import com.renlaza.speawaysdk.util.TextUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Broadcasts the rendered payload to all players and console.
 */
public final class BroadcastActionHandler implements ConfigActionHandler {

    /**
     * Returns stable action identifier used in configs.
     *
     * @return action token
     */
    @Override
    @NotNull
    public String identifier() {
        return "BROADCAST";
    }

    /**
     * Sends payload to each online player and console sender.
     *
     * @param player   triggering player
     * @param payload  raw payload
     * @param context  execution context
     */
    @Override
    public void execute(@NotNull final Player player, @NotNull final String payload, @NotNull final ActionExecutionContext context) {
        // The payload is rendered once, against the triggering player, so every recipient sees the
        // same text, including that player's placeholders.
        final String message = context.render(player, payload);
        for (final Player online : Bukkit.getOnlinePlayers()) {
            TextUtil.send(online, message);
        }
        // The console gets its own copy after all players, so the broadcast also shows in the
        // server log.
        TextUtil.send(Bukkit.getConsoleSender(), message);
    }
}
