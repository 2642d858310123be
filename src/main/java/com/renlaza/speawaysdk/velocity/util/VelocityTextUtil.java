/*
 * Turns MiniMessage-style text into Adventure components with the parser from Palette, and sends
 * the result to one player or to every player on the proxy.
 */
package com.renlaza.speawaysdk.velocity.util;

import com.renlaza.speawaysdk.lang.Palette;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

public final class VelocityTextUtil {
    private VelocityTextUtil() {
    }

    public static Component parse(String text) {
        return Palette.mini().deserialize(text);
    }

    /**
     * The resolvers supply extra tags, such as placeholders, for this parse only.
     */
    public static Component parse(String text, TagResolver... resolvers) {
        return Palette.mini().deserialize(text, resolvers);
    }

    public static void send(Player player, String text) {
        player.sendMessage(parse(text));
    }

    /**
     * Parses once and reuses the same component for every player rather than parsing per
     * recipient.
     */
    public static void broadcast(ProxyServer server, String text) {
        Component component = parse(text);
        for (Player player : server.getAllPlayers()) {
            player.sendMessage(component);
        }
    }

    public static void broadcast(ProxyServer server, String text, TagResolver... resolvers) {
        Component component = parse(text, resolvers);
        for (Player player : server.getAllPlayers()) {
            player.sendMessage(component);
        }
    }
}
