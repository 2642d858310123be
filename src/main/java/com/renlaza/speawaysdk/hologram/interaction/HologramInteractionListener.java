package com.renlaza.speawaysdk.hologram.interaction;

import com.renlaza.speawaysdk.hologram.action.ClickAction;
import com.renlaza.speawaysdk.hologram.action.ClickType;
import com.renlaza.speawaysdk.hologram.api.HologramPage;
import com.renlaza.speawaysdk.hologram.core.HologramEntityTags;
import com.renlaza.speawaysdk.hologram.core.PlayerHologramView;
import com.renlaza.speawaysdk.hologram.impl.HologramImpl;
import com.renlaza.speawaysdk.hologram.impl.HologramRegistryImpl;
import io.papermc.paper.event.player.PrePlayerAttackEntityEvent;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.jetbrains.annotations.NotNull;

/**
 * Clicks on hologram hitboxes: a right click arrives as an interact-at event, a left click as
 * Paper's pre-attack event (interaction entities take no damage, so no damage event follows). The clicker's own hitbox runs the action list of its zone (or of the page) for that click
 * type on the page the clicker sees.
 */
public final class HologramInteractionListener implements Listener {

    private final HologramRegistryImpl registry;

    public HologramInteractionListener(@NotNull HologramRegistryImpl registry) {
        this.registry = registry;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteractAt(PlayerInteractAtEntityEvent event) {
        // The off-hand copy of the same click is ignored.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        if (handleClick(event.getPlayer(), event.getRightClicked(), false)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onAttack(PrePlayerAttackEntityEvent event) {
        if (handleClick(event.getPlayer(), event.getAttacked(), true)) {
            event.setCancelled(true);
        }
    }

    /** True when the entity is a hologram hitbox, whether or not any action ran. */
    private boolean handleClick(@NotNull Player player, @NotNull Entity entity, boolean left) {
        if (!(entity instanceof Interaction)) {
            return false;
        }
        HologramEntityTags tags = registry.entityTags();
        String hologramId = tags.readHologramId(entity).orElse(null);
        if (hologramId == null) {
            return false;
        }
        UUID owner = tags.readOwnerUuid(entity);
        HologramImpl hologram = registry.resolveHologramImpl(hologramId).orElse(null);
        if (hologram == null || !player.getUniqueId().equals(owner)) {
            return true;
        }
        PlayerHologramView view = hologram.getView(player.getUniqueId());
        if (view == null || view.isTransitionActive()) {
            return true;
        }
        HologramPage page = hologram.getPage(view.currentPageIndex());
        ClickType type = ClickType.of(left, player.isSneaking());
        String zoneId = tags.readZoneId(entity).orElse(null);
        List<ClickAction> actions = zoneId != null
                ? page.getZoneActionList(zoneId, type)
                : page.getActionList(type);
        for (ClickAction action : actions) {
            action.execute(registry.plugin(), player, hologram);
        }
        return true;
    }
}
