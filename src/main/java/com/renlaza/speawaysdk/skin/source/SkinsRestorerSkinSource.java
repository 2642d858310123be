package com.renlaza.speawaysdk.skin.source;

import com.renlaza.speawaysdk.skin.SkinTexture;
import com.renlaza.speawaysdk.skin.config.SkinConfig;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/**
 * Reads a player's skin from SkinsRestorer's API (v15) by reflection, as the API is not on the
 * class path at build time: {@code SkinsRestorerProvider.get().getPlayerStorage()
 * .getSkinForPlayer(uuid, name)} gives an {@code Optional<SkinProperty>} with value and signature.
 */
public final class SkinsRestorerSkinSource implements SkinSource {

    public static final String PLUGIN_NAME = "SkinsRestorer";

    private final Plugin plugin;
    private final SkinConfig.SkinsRestorer settings;
    /** The API's PlayerStorage while SkinsRestorer is enabled, else null. */
    private volatile Object playerStorage;
    private volatile Method getSkinForPlayer;
    private volatile Method getValue;
    private volatile Method getSignature;

    public SkinsRestorerSkinSource(Plugin plugin, SkinConfig.SkinsRestorer settings) {
        this.plugin = plugin;
        this.settings = settings;
        probe();
    }

    /** Finds SkinsRestorer's API again (after it was enabled or disabled). */
    public void probe() {
        Plugin restorer = plugin.getServer().getPluginManager().getPlugin(PLUGIN_NAME);
        if (!settings.enabled() || restorer == null || !restorer.isEnabled()) {
            playerStorage = null;
            return;
        }
        try {
            // Methods are taken from the API types, not the implementation classes, which may not be public.
            ClassLoader loader = restorer.getClass().getClassLoader();
            Class<?> provider = Class.forName("net.skinsrestorer.api.SkinsRestorerProvider", true, loader);
            Class<?> apiType = Class.forName("net.skinsrestorer.api.SkinsRestorer", true, loader);
            Class<?> storageType = Class.forName("net.skinsrestorer.api.storage.PlayerStorage", true, loader);
            Class<?> propertyType = Class.forName("net.skinsrestorer.api.property.SkinProperty", true, loader);
            getSkinForPlayer = storageType.getMethod("getSkinForPlayer", UUID.class, String.class);
            getValue = propertyType.getMethod("getValue");
            getSignature = propertyType.getMethod("getSignature");
            Object api = provider.getMethod("get").invoke(null);
            playerStorage = apiType.getMethod("getPlayerStorage").invoke(api);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            playerStorage = null;
            plugin.getLogger().log(Level.FINE, "SkinsRestorer API not usable", e);
        }
    }

    @Override
    public boolean isAvailable() {
        return playerStorage != null;
    }

    @Override
    public Optional<SkinTexture> fetch(String username, UUID uuid) {
        Object storage = playerStorage;
        // SkinsRestorer keeps skins per player UUID; a name alone cannot be asked.
        if (storage == null || uuid == null) {
            return Optional.empty();
        }
        try {
            Optional<?> property = (Optional<?>) getSkinForPlayer.invoke(storage, uuid, username);
            if (property.isEmpty()) {
                return Optional.empty();
            }
            Object skin = property.get();
            String value = (String) getValue.invoke(skin);
            String signature = (String) getSignature.invoke(skin);
            return SkinTexture.fromProperty(value, signature);
        } catch (ReflectiveOperationException | RuntimeException e) {
            plugin.getLogger().log(Level.WARNING, "SkinsRestorer lookup failed for " + username + "/" + uuid, e);
            return Optional.empty();
        }
    }
}
