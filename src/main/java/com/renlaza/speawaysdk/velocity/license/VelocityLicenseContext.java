package com.renlaza.speawaysdk.velocity.license;

import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.file.Path;
import java.util.logging.Logger;

/**
 * What a {@link VelocityLicenseBootstrap} needs from its plugin. {@code pluginInstance} owns the
 * proxy tasks; {@code classLoader} is where {@code bbb_license.key} is read from.
 */
public record VelocityLicenseContext(
        Object pluginInstance,
        Class<?> pluginClass,
        ClassLoader classLoader,
        String pluginKey,
        Path dataDirectory,
        Logger logger,
        ProxyServer server,
        String pluginVersion
) {
}
