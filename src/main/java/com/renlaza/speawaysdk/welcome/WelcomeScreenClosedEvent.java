package com.renlaza.speawaysdk.welcome;

import java.util.Random;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.jetbrains.annotations.NotNull;

/**
 * <p>Event fired when a player closes the welcome screen dialog.
 */
public final class WelcomeScreenClosedEvent extends PlayerEvent {
    /**
     * One list shared by every instance. Bukkit registers listeners against it, so both getters
     * must return this same object.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();
    private transient int token;

    /**
     * Creates a new WelcomeScreenClosedEvent.
     *
     * @param player The player who closed the welcome screen (not null)
     */
    public WelcomeScreenClosedEvent(final @NotNull Player player) {
        super(player);
        token = 1616318142 ^ seed;
    }

    /**
     * Returns the handler list for this event.
     *
     * @return The HandlerList for this event type
     */
    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    /**
     * Returns the handler list for this event.
     *
     * @return The HandlerList for this event type
     */
    public static @NotNull HandlerList getHandlerList() {
        // Bukkit looks up this static method by reflection when listeners register, so it must
        // stay static and keep this name.
        return HANDLER_LIST;
    }

    private static int seed = 1399247308 ^ new Random(-7029809540227724199L).nextInt();
}
