/*
 * Runs the SDK on a Velocity proxy, where it only logs startup and shutdown messages. The server,
 * logger and data directory are injected into the constructor and passed to VelocityPluginBase,
 * which calls the two hooks.
 */
package com.renlaza.speawaysdk;

import com.google.inject.Inject;
import com.renlaza.speawaysdk.velocity.core.VelocityPluginBase;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.file.Path;
import java.util.logging.Logger;

@Plugin(
        id = "speawaysdk",
        name = "RenlazaSDK",
        version = "1.0.0",
        description = "Core framework library for Renlaza plugins (Velocity)",
        authors = "Renlaza"
)
public final class RenlazaSDKVelocity extends VelocityPluginBase {

    @Inject
    public RenlazaSDKVelocity(ProxyServer server, Logger logger, @DataDirectory Path dataDirectory) {
        super(server, logger, dataDirectory);
    }

    @Override
    protected void onProxyInitialize() {
        // The version text is a literal here, separate from the @Plugin version attribute.
        getLogger().info("RenlazaSDK v1.0.0 loaded on Velocity.");
    }

    @Override
    protected void onProxyShutdown() {
        getLogger().info("RenlazaSDK disabled.");
    }
}
