/*
 * Handles the GIVE config action. execute parses the trimmed payload into an item token and an
 * amount. It resolves the token to a one-item template and hands out that many copies, split into
 * stacks. Tokens containing a colon are looked up in the context's custom item registry, and other
 * tokens are matched as vanilla materials. An invalid payload or an unresolvable item logs a
 * warning through the context and gives nothing.
 */
package com.renlaza.speawaysdk.action.handler;

import com.renlaza.speawaysdk.action.ActionExecutionContext;
import com.renlaza.speawaysdk.action.ConfigActionHandler;
import com.renlaza.speawaysdk.item.CustomItemRegistry;

import java.util.Locale;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * {@link ConfigActionHandler} that gives item stacks to a player.
 */
public final class GiveActionHandler implements ConfigActionHandler {

    /**
     * Returns stable action identifier used in configs.
     *
     * @return action token
     */
    @Override
    @NotNull
    public String identifier() {
        return "GIVE";
    }

    /**
     * Executes this item give action.
     *
     * @param player target player
     * @param payload action payload
     * @param context action execution context
     */
    @Override
    public void execute(@NotNull final Player player, @NotNull final String payload, @NotNull final ActionExecutionContext context) {
        final GivePayload parsed = parsePayload(payload.trim());
        if (parsed == null) {
            context.warn("Invalid GIVE action payload: " + payload);
            return;
        }

        final Optional<ItemStack> resolved = resolveTemplate(context.customItems(), parsed.itemId());
        if (resolved.isEmpty()) {
            context.warn("Could not resolve item for GIVE action: " + parsed.itemId());
            return;
        }

        giveItems(player, resolved.get(), parsed.amount());
    }

    private static void giveItems(@NotNull final Player player, @NotNull final ItemStack template, final int requestedAmount) {
        // parsePayload already rejects amounts below 1, so the floor of 1 only guards direct
        // calls.
        int remaining = Math.max(1, requestedAmount);
        while (remaining > 0) {
            final ItemStack stack = template.clone();
            // Each pass caps the stack at the item's maximum stack size, so 130 of a 64-stack item
            // is given as 64, 64, then 2.
            final int stackSize = Math.min(remaining, stack.getMaxStackSize());
            stack.setAmount(stackSize);

            // addItem returns whatever did not fit, which is dropped at the player's location, so
            // a full inventory still receives every item.
            for (final ItemStack leftover : player.getInventory().addItem(stack).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }

            remaining -= stackSize;
        }
    }

    @NotNull
    private static Optional<ItemStack> resolveTemplate(@NotNull final CustomItemRegistry customItems,
                                                       @NotNull final String token) {
        final String trimmed = token.trim();

        if (trimmed.contains(":")) {
            return customItems.resolve(trimmed);
        }

        // Uppercasing with Locale.ROOT keeps material matching independent of the server's default
        // locale.
        final Material material = Material.matchMaterial(trimmed.toUpperCase(Locale.ROOT));
        if (material == null || material.isAir()) {
            return Optional.empty();
        }

        return Optional.of(new ItemStack(material, 1));
    }

    private static GivePayload parsePayload(@NotNull final String payload) {
        if (payload.isEmpty()) {
            return null;
        }

        // The last space splits off the amount. "DIAMOND 5" gives DIAMOND ×5, "DIAMOND x" keeps
        // the whole payload as the id with amount 1, and "DIAMOND 0" returns null, which triggers
        // a warning.
        final int split = payload.lastIndexOf(' ');
        if (split <= 0) {
            return new GivePayload(payload, 1);
        }

        final String tail = payload.substring(split + 1).trim();
        try {
            final int amount = Integer.parseInt(tail);
            if (amount < 1) {
                return null;
            }
            return new GivePayload(payload.substring(0, split).trim(), amount);
        } catch (final NumberFormatException ignored) {
            return new GivePayload(payload, 1);
        }
    }

    private record GivePayload(@NotNull String itemId, int amount) { }
}
