/*
 * Bootstraps the server-side SDK plugin: onEnable loads skins.yml and holograms.yml from the data
 * folder, builds the skin services, starts the hologram platform, runs the asset bootstrap,
 * registers the BungeeCord outgoing channel and a command-send filter. The skin objects are wired
 * so that the texture cache, profile resolver and head service all share one SkinTextureResolver.
 * Other plugins reach these services only through the static accessors, which go through
 * requireInstance and throw until enabling has built the head service. onDisable shuts down the
 * stateful pieces and nulls every field, so the accessors fail again afterwards.
 */
package com.renlaza.speawaysdk;

import com.renlaza.speawaysdk.assets.AssetBootstrap;
import com.renlaza.speawaysdk.command.impl.NamespacedCommandSendFilter;
import com.renlaza.speawaysdk.config.impl.ConfigLibManager;
import com.renlaza.speawaysdk.hologram.HologramPlatform;
import com.renlaza.speawaysdk.hologram.api.HologramRegistry;
import com.renlaza.speawaysdk.hologram.config.HologramConfig;
import com.renlaza.speawaysdk.skin.MojangSkinFetcher;
import com.renlaza.speawaysdk.skin.PlayerHeadService;
import com.renlaza.speawaysdk.skin.PlayerProfileResolver;
import com.renlaza.speawaysdk.skin.SessionProfileCaptureListener;
import com.renlaza.speawaysdk.skin.SkinTextureCache;
import com.renlaza.speawaysdk.skin.SkinTextureResolver;
import com.renlaza.speawaysdk.skin.SkinsRestorerProbeListener;
import com.renlaza.speawaysdk.skin.config.SkinConfig;
import com.renlaza.speawaysdk.skin.source.PaperProfileSkinSource;
import com.renlaza.speawaysdk.skin.source.SkinsRestorerSkinSource;
import com.renlaza.speawaysdk.skin.store.SkinDiskStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Arayüzsüz çekirdek eklenti. Diğer eklentiler API üzerinden yararlanır.
 */
public final class RenlazaSDK extends JavaPlugin {

    /**
     * Set at the start of onEnable and cleared in onDisable; the static accessors read it through
     * requireInstance.
     */
    private static RenlazaSDK instance;

    /**
     * These fields are assigned only by bootstrapSkinPlatform and all reset to null in onDisable.
     */
    private SkinConfig skinConfig;
    private SkinDiskStore skinDiskStore;
    private MojangSkinFetcher mojangSkinFetcher;
    private SkinsRestorerSkinSource skinsRestorerSource;
    private SkinTextureResolver skinTextureResolver;
    private SkinTextureCache skinTextureCache;
    private PlayerProfileResolver playerProfileResolver;
    private PlayerHeadService playerHeadService;

    /** BungeeCord plugin mesajları gönderebilmek için kaydedilen giden kanal. */
    private static final String BUNGEE_CORD_CHANNEL = "BungeeCord";

    @Override
    public void onEnable() {
        // Assigned first, but requireInstance also checks playerHeadService, so accessors called
        // before the skin platform is built still throw.
        instance = this;

        // Looks up the locale classes by name; any Throwable, including a missing class, leaves
        // the reference null instead of aborting the enable.
        Class<?> localeApp = null;
        Class<?> localeBootstrap = null;
        try {
            localeApp = Class.forName("com.renlaza.speawaysdk.locale.PluginLocaleApplicator");
        } catch (Throwable t) {
            localeApp = null;
        }
        try {
            localeBootstrap = Class.forName("com.renlaza.speawaysdk.locale.PluginLocaleBootstrap");
        } catch (Throwable t) {
            localeBootstrap = null;
        }
        // #region agent log
        try {
            long ts = System.currentTimeMillis();
            String json = "{\"sessionId\":\"139e6b\",\"runId\":\"pre-fix\",\"hypothesisId\":\"B\",\"location\":\"RenlazaSDK.java:onEnable\",\"message\":\"locale classpath probe\",\"data\":{\"applicatorPresent\":" + (localeApp != null) + ",\"bootstrapPresent\":" + (localeBootstrap != null) + ",\"sdkVersion\":\"" + getPluginMeta().getVersion() + "\",\"sdkJar\":\"" + String.valueOf(getFile()).replace("\\", "/") + "\"},\"timestamp\":" + ts + "}\n";
            Files.writeString(Path.of("c:/Users/devuser/OneDrive/Masaüstü/RenlazaSDK/RenlazaSDK/debug-139e6b.log"), json, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Throwable ignored) {
        }
        // #endregion

        bootstrapSkinPlatform();
        // The hologram config comes from holograms.yml in the data folder and is handed on to the
        // platform rather than stored in a field.
        HologramConfig hologramConfig = new ConfigLibManager<>(
                HologramConfig.class,
                getDataFolder().toPath().resolve("holograms.yml")
        ).load();
        HologramPlatform.bootstrap(this, getDataFolder().toPath(), hologramConfig);

        AssetBootstrap.run(this, null, false, true);
        // Without this registration the server refuses outgoing messages on the BungeeCord
        // channel; onDisable unregisters the same channel name.
        getServer().getMessenger().registerOutgoingPluginChannel(this, BUNGEE_CORD_CHANNEL);
        getServer().getPluginManager().registerEvents(new NamespacedCommandSendFilter(this), this);
        getLogger().info("RenlazaSDK v" + getPluginMeta().getVersion() + " loaded.");
    }

    /**
     * Builds the skin services in dependency order: config first, then disk store and Mojang
     * fetcher, then the resolver that takes both sources, and finally the cache, profile resolver
     * and head service that wrap that resolver.
     */
    private void bootstrapSkinPlatform() {
        this.skinConfig = new ConfigLibManager<>(
                SkinConfig.class,
                getDataFolder().toPath().resolve("skins.yml")
        ).load();
        this.skinDiskStore = new SkinDiskStore(getDataFolder().toPath(), skinConfig.diskCache());
        // The timeout and both endpoint URLs come from the mojang section of skins.yml.
        this.mojangSkinFetcher = new MojangSkinFetcher("renlaza-sdk", skinConfig.mojang().maxWaitSeconds(),
                skinConfig.mojang().profileApiUrl(), skinConfig.mojang().sessionServerUrl());
        this.skinsRestorerSource = new SkinsRestorerSkinSource(this, skinConfig.skinsRestorer());
        PaperProfileSkinSource paperProfileSource = new PaperProfileSkinSource();

        this.skinTextureResolver = new SkinTextureResolver(
                skinConfig,
                skinDiskStore,
                skinsRestorerSource,
                paperProfileSource,
                mojangSkinFetcher
        );
        // The cache, profile resolver and head service all receive the same resolver instance, so
        // they share its disk store and sources.
        this.skinTextureCache = new SkinTextureCache(skinTextureResolver);
        this.playerProfileResolver = new PlayerProfileResolver(skinTextureResolver);
        this.playerHeadService = new PlayerHeadService(playerProfileResolver, skinTextureResolver);

        // The services above are built even when skins are disabled, so the accessors still return
        // objects; only the event listeners depend on this flag.
        if (skinConfig.enabled()) {
            getServer().getPluginManager().registerEvents(
                    new SkinsRestorerProbeListener(skinsRestorerSource),
                    this
            );
            // Session capture needs both the enabled flag and joinWarmup; with warmup off, no
            // listener is registered for it.
            if (skinConfig.joinWarmup()) {
                getServer().getPluginManager().registerEvents(
                        new SessionProfileCaptureListener(this, skinTextureResolver),
                        this
                );
            }
        }
        getLogger().info(
                "Skin platform ready (disk=" + skinConfig.diskCache().enabled()
                        + ", session-capture=" + skinConfig.joinWarmup()
                        + ", skinsrestorer=" + skinsRestorerSource.isAvailable() + ")."
        );
    }

    @Override
    public void onDisable() {
        // Teardown mirrors enable: the channel first, then the hologram platform, then the skin
        // components that need shutdown.
        getServer().getMessenger().unregisterOutgoingPluginChannel(this, BUNGEE_CORD_CHANNEL);
        HologramPlatform.shutdown();
        // These null checks cover an onEnable that failed before the fetcher or disk store was
        // created.
        if (mojangSkinFetcher != null) {
            mojangSkinFetcher.shutdown();
        }
        if (skinDiskStore != null) {
            skinDiskStore.shutdown();
        }
        // Clearing the instance makes every static accessor throw IllegalStateException after
        // disable.
        instance = null;
        skinConfig = null;
        skinDiskStore = null;
        mojangSkinFetcher = null;
        skinsRestorerSource = null;
        skinTextureResolver = null;
        skinTextureCache = null;
        playerProfileResolver = null;
        playerHeadService = null;
        getLogger().info("RenlazaSDK disabled.");
    }

    /**
     * Hologram API'sinin tek girişi (SDK sunar, eklenti sadece tüketir).
     */
    public static HologramRegistry holograms() {
        // Called only for its check; the registry itself comes from HologramPlatform, not from a
        // field of this class.
        requireInstance();
        return HologramPlatform.registry();
    }

    /**
     * Oyuncu kafası API'si (SDK sunar, eklenti sadece tüketir).
     */
    public static PlayerHeadService playerHeads() {
        return requireInstance().playerHeadService;
    }

    /**
     * Mojang skin çekicisi.
     */
    public static MojangSkinFetcher mojangSkins() {
        return requireInstance().mojangSkinFetcher;
    }

    /**
     * Doku önbelleği.
     */
    public static SkinTextureCache skinCache() {
        return requireInstance().skinTextureCache;
    }

    @Deprecated
    public static PlayerProfileResolver playerProfiles() {
        return requireInstance().playerProfileResolver;
    }

    /**
     * Requires a non-null head service as well as the instance, because that service is assigned
     * last in bootstrapSkinPlatform; a partial or failed enable therefore counts as not enabled.
     */
    private static RenlazaSDK requireInstance() {
        if (instance == null || instance.playerHeadService == null) {
            throw new IllegalStateException("RenlazaSDK is not enabled");
        }
        return instance;
    }
}
