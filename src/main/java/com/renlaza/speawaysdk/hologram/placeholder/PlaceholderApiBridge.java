package com.renlaza.speawaysdk.hologram.placeholder;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies PlaceholderAPI placeholders by reflection when that plugin is enabled; otherwise the text
 * is returned unchanged. PlaceholderAPI is a soft dependency and is never compiled against.
 */
public final class PlaceholderApiBridge {

    /** The method found last, with the plugin class loader it came from (a reload gives a new one). */
    private static volatile Method cachedMethod;
    private static volatile ClassLoader cachedLoader;

    private PlaceholderApiBridge() {
    }

    @NotNull
    public static String apply(@Nullable Player player, @NotNull String text) {
        // Text without '%' holds no PlaceholderAPI placeholder, so the plugin is not consulted.
        if (text.indexOf('%') < 0) {
            return text;
        }
        Plugin papi = Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
        if (papi == null || !papi.isEnabled()) {
            return text;
        }
        try {
            Method method = setPlaceholders(papi.getClass().getClassLoader());
            if (method == null) {
                return text;
            }
            Object result = method.invoke(null, player, text);
            return result instanceof String s ? s : text;
        } catch (ReflectiveOperationException | LinkageError e) {
            return text;
        }
    }

    /**
     * Finds PlaceholderAPI.setPlaceholders(OfflinePlayer/Player, String) in the plugin's class
     * loader. Returns null when the class or method is missing.
     */
    @Nullable
    private static Method setPlaceholders(@Nullable ClassLoader loader) throws ClassNotFoundException {
        if (cachedMethod != null && cachedLoader == loader) {
            return cachedMethod;
        }
        Class<?> api = Class.forName("me.clip.placeholderapi.PlaceholderAPI", true,
                loader != null ? loader : PlaceholderApiBridge.class.getClassLoader());
        for (Method method : api.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.getName().equals("setPlaceholders") && params.length == 2
                    && params[0].isAssignableFrom(Player.class) && params[1] == String.class) {
                cachedLoader = loader;
                cachedMethod = method;
                return method;
            }
        }
        return null;
    }
}
