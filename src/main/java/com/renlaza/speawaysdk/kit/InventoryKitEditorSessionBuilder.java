/*
 * Collects settings for a kit editor session through chained setters and hands them to an
 * InventoryKitEditorSession in build(). Each setter stores its value and returns the same builder,
 * so calls can come in any order and a later call replaces an earlier one. The content and
 * contents methods instead merge into one slot map, where a repeated slot keeps the last stack
 * given.
 */
package com.renlaza.speawaysdk.kit;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class InventoryKitEditorSessionBuilder {

    private Predicate<ItemStack> categoryFilter;
    private Predicate<KitPlacementContext> placementValidator;
    private Consumer<KitContents> onSave;
    private Consumer<Player> onDiscard;
    private String title;
    private int size;
    private final Map<Integer, ItemStack> initialContents;
    private Integer cancelSlot;
    private static int sessionSeed;

    static {
        sessionSeed = 0x5ffc0e6 ^ new Random(-5128593318699037167L).nextInt();
    }

    private transient int builderMarker;

    /**
     * Starts with the title "Kit Editor", 54 slots and no-op save and discard callbacks, so a
     * session built without onSave or onDiscard still gets callbacks. cancelSlot, categoryFilter
     * and placementValidator stay null unless set.
     */
    public InventoryKitEditorSessionBuilder() {
        builderMarker = 0x72154fc1 ^ sessionSeed;
        title = "Kit Editor";
        size = 54;
        initialContents = new HashMap<>();
        this.onSave = c -> {
        };
        this.onDiscard = p -> {
        };
    }

    public InventoryKitEditorSessionBuilder title(String title) {
        this.title = title;
        return this;
    }

    public InventoryKitEditorSessionBuilder size(int size) {
        this.size = size;
        return this;
    }

    public InventoryKitEditorSessionBuilder content(int slot, ItemStack stack) {
        initialContents.put(slot, stack);
        return this;
    }

    public InventoryKitEditorSessionBuilder contents(Map<Integer, ItemStack> contents) {
        initialContents.putAll(contents);
        return this;
    }

    public InventoryKitEditorSessionBuilder cancelSlot(Integer cancelSlot) {
        this.cancelSlot = cancelSlot;
        return this;
    }

    public InventoryKitEditorSessionBuilder categoryFilter(Predicate<ItemStack> categoryFilter) {
        this.categoryFilter = categoryFilter;
        return this;
    }

    public InventoryKitEditorSessionBuilder placementValidator(Predicate<KitPlacementContext> placementValidator) {
        this.placementValidator = placementValidator;
        return this;
    }

    /**
     * Passing null here replaces the no-op default with null.
     */
    public InventoryKitEditorSessionBuilder onSave(Consumer<KitContents> onSave) {
        this.onSave = onSave;
        return this;
    }

    public InventoryKitEditorSessionBuilder onDiscard(Consumer<Player> onDiscard) {
        this.onDiscard = onDiscard;
        return this;
    }

    public InventoryKitEditorSession build() {
        // Map.copyOf takes a snapshot, so later content calls on this builder leave an already
        // built session unchanged. It throws NullPointerException on any null key or stack, so
        // content(3, null) makes build fail.
        return new InventoryKitEditorSession(title, size, Map.copyOf(initialContents), cancelSlot, categoryFilter, placementValidator, onSave, onDiscard, 119765802);
    }
}
