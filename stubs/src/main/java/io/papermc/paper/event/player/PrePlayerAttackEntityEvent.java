// Stand-in for the Paper API type io.papermc.paper.event.player.PrePlayerAttackEntityEvent: a player's attack (left click) on an entity, before any damage logic.
package io.papermc.paper.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PrePlayerAttackEntityEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Entity attacked;
    private final boolean willAttack;
    private boolean cancelled;

    public PrePlayerAttackEntityEvent(Player who, Entity attacked, boolean willAttack) {
        super(who);
        this.attacked = attacked;
        this.willAttack = willAttack;
    }

    public Entity getAttacked() {
        return attacked;
    }

    /** False for entities that cannot be hurt, such as interaction entities. */
    public boolean willAttack() {
        return willAttack;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
