package com.renlaza.speawaysdk.hologram.placeholder;

import com.renlaza.speawaysdk.hologram.animation.global.GlobalAnimationRegistry;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns a raw line into the component one viewer sees. In order: {player} (viewer name),
 * {state:key} (the viewer's state value in this hologram), {anim:name} (current frame of a global
 * animation from animations.yml), PlaceholderAPI %placeholders% when that plugin runs, then
 * MiniMessage tags.
 */
public final class PlaceholderResolver {

    private static final Pattern STATE = Pattern.compile("\\{state:([^{}]+)}");
    private static final Pattern ANIMATION = Pattern.compile("\\{anim:([^{}]+)}");

    @Nullable
    private final GlobalAnimationRegistry animations;

    /** Without global animations: {anim:...} stays as written. */
    public PlaceholderResolver() {
        this(null);
    }

    public PlaceholderResolver(@Nullable GlobalAnimationRegistry animations) {
        this.animations = animations;
    }

    public @NotNull Component resolve(@NotNull String raw, @NotNull Player player,
                                      @Nullable HologramPlaceholderContext context) {
        String text = raw.replace("{player}", player.getName());
        if (context != null) {
            text = replace(STATE, text, key -> context.stateLookup().apply(key.strip()));
        }
        if (animations != null) {
            text = replace(ANIMATION, text, name -> animations.currentFrame(name.strip()));
        }
        text = PlaceholderApiBridge.apply(player, text);
        try {
            return MiniMessage.miniMessage().deserialize(text);
        } catch (RuntimeException e) {
            return Component.text(text);
        }
    }

    /** True when the text names a global animation placeholder. */
    public boolean hasAnimationPlaceholder(@NotNull String raw) {
        return ANIMATION.matcher(raw).find();
    }

    /** A null replacement keeps the placeholder as written. */
    private static String replace(Pattern pattern, String text, Function<String, String> lookup) {
        Matcher matcher = pattern.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String value = lookup.apply(matcher.group(1));
            matcher.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
