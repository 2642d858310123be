package com.renlaza.speawaysdk.util;

import com.renlaza.speawaysdk.lang.Palette;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.CommandSender;

/**
 * Parses MiniMessage text with the shared Palette instance (the Paper twin of VelocityTextUtil).
 */
public final class TextUtil {
    private TextUtil() {
    }

    public static Component parse(String text) {
        return Palette.mini().deserialize(text);
    }

    public static Component parse(String text, TagResolver... resolvers) {
        return Palette.mini().deserialize(text, resolvers);
    }

    /** Sends MiniMessage text to a player or the console. */
    public static void send(CommandSender sender, String text) {
        sender.sendMessage(parse(text));
    }
}
