/*
 * Copies a built pack into a given directory and then asks Nexo to reload, reaching Nexo only
 * through reflection so this class loads even when Nexo is absent. Callers can check isAvailable
 * first; deployAndReload copies, then reloads.
 */
package com.renlaza.speawaysdk.resourcepack.impl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hooks into Nexo's resource pack system.
 *
 * <p>If Nexo is available on the server:
 * <ol>
 *   <li>Copies the built resource pack into the given Nexo directory</li>
 *   <li>Calls Nexo's plugin reload</li>
 * </ol>
 */
public final class NexoPackHook {

    private static final Logger LOGGER = Logger.getLogger(NexoPackHook.class.getName());

    private NexoPackHook() {}

    /**
     * Only checks that Nexo's main class can be loaded.
     */
    public static boolean isAvailable() {
        try {
            Class.forName("com.nexomc.nexo.NexoPlugin");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }


    public static void deployAndReload(Path builtPack, Path targetDir) {
        try {
            Files.createDirectories(targetDir);
            // The copy keeps the pack's file name and replaces a same-named file; a copy failure
            // is logged and skips the reload.
            Path deployed = targetDir.resolve(builtPack.getFileName());
            Files.copy(builtPack, deployed, StandardCopyOption.REPLACE_EXISTING);
            LOGGER.info("Pack copied to Nexo directory: " + deployed);
            triggerReload();
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Failed to deploy pack to Nexo", e);
        }
    }

    private static void triggerReload() {
        try {
            Class<?> nexo = Class.forName("com.nexomc.nexo.NexoPlugin");
            // Gets the plugin through its static instance method, then calls reload on it; any
            // failure is logged, not thrown.
            Object plugin = nexo.getMethod("instance").invoke(null);
            plugin.getClass().getMethod("reload").invoke(plugin);
            LOGGER.info("Nexo reload triggered.");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to trigger Nexo reload", e);
        }
    }
}
