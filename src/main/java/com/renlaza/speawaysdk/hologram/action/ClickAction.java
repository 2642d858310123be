package com.renlaza.speawaysdk.hologram.action;

import com.renlaza.speawaysdk.hologram.impl.HologramImpl;
import com.renlaza.speawaysdk.messaging.BungeeCordMessenger;

import java.util.Arrays;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * One thing a click does, stored as "TYPE" or "TYPE:value". In values, {player} is the clicker's
 * name.
 * <ul>
 *   <li>MESSAGE:text - sends the text (MiniMessage, hologram placeholders) to the clicker</li>
 *   <li>COMMAND:cmd - the clicker runs the command; CONSOLE:cmd - the console runs it</li>
 *   <li>NEXT_PAGE, PREV_PAGE, PAGE:n (1-based) - change the clicker's page</li>
 *   <li>SET_STATE:key=value, CYCLE_STATE:key=a,b,c - change the clicker's state</li>
 *   <li>SERVER:name - sends the clicker to a server through BungeeCord</li>
 * </ul>
 */
public record ClickAction(Type type, String value) {

    public enum Type {
        MESSAGE, COMMAND, CONSOLE, NEXT_PAGE, PREV_PAGE, PAGE, SET_STATE, CYCLE_STATE, SERVER
    }

    public ClickAction {
        if (type == null) {
            throw new IllegalArgumentException("invalid_action");
        }
        value = value == null ? "" : value;
    }

    /**
     * @throws IllegalArgumentException "invalid_action" for an unknown type
     */
    public static @NotNull ClickAction deserialize(@NotNull String serialized) {
        int colon = serialized.indexOf(':');
        String typeName = (colon < 0 ? serialized : serialized.substring(0, colon)).strip().toUpperCase(Locale.ROOT);
        String value = colon < 0 ? "" : serialized.substring(colon + 1).strip();
        try {
            return new ClickAction(Type.valueOf(typeName.replace('-', '_')), value);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("invalid_action");
        }
    }

    public @NotNull String serialize() {
        return value.isEmpty() ? type.name() : type.name() + ":" + value;
    }

    /** Runs the action for the clicker on the hologram they clicked. Bad values are logged. */
    public void execute(@NotNull Plugin plugin, @NotNull Player player, @NotNull HologramImpl hologram) {
        String text = value.replace("{player}", player.getName());
        try {
            switch (type) {
                case MESSAGE -> player.sendMessage(hologram.placeholders().resolve(text, player,
                        hologram.placeholderContext(player)));
                case COMMAND -> player.performCommand(stripSlash(text));
                case CONSOLE -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), stripSlash(text));
                case NEXT_PAGE -> hologram.nextPage(player);
                case PREV_PAGE -> hologram.prevPage(player);
                case PAGE -> hologram.setPage(player, Integer.parseInt(text.strip()) - 1);
                case SET_STATE -> {
                    int eq = text.indexOf('=');
                    hologram.setState(player, eq < 0 ? text : text.substring(0, eq), eq < 0 ? "" : text.substring(eq + 1));
                    hologram.refreshFor(player);
                }
                case CYCLE_STATE -> {
                    int eq = text.indexOf('=');
                    String[] values = eq < 0 ? new String[0] : Arrays.stream(text.substring(eq + 1).split(","))
                            .map(String::strip).filter(s -> !s.isEmpty()).toArray(String[]::new);
                    hologram.cycleState(player, eq < 0 ? text : text.substring(0, eq), values);
                    hologram.refreshFor(player);
                }
                case SERVER -> BungeeCordMessenger.connect(plugin, player, text.strip());
            }
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Hologram '" + hologram.getId() + "' action " + serialize()
                    + " failed: " + e.getMessage());
        }
    }

    private static String stripSlash(String command) {
        String stripped = command.strip();
        return stripped.startsWith("/") ? stripped.substring(1) : stripped;
    }
}
