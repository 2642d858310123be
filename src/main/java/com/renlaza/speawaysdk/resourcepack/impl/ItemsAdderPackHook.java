package com.renlaza.speawaysdk.resourcepack.impl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hooks into ItemsAdder's resource pack system.
 *
 * <p>If ItemsAdder is available on the server:
 * <ol>
 *     <li>Copies the built resource pack into the given ItemsAdder directory</li>
 *     <li>Calls {@code ItemsAdder.reloadPackAndMerged()} to trigger a reload</li>
 * </ol>
 */
public final class ItemsAdderPackHook {

    private static final Logger LOGGER = Logger.getLogger(ItemsAdderPackHook.class.getName());

    private ItemsAdderPackHook() {}

    /**
     * The check goes by class name, so this class loads and runs without ItemsAdder present.
     */
    public static boolean isAvailable() {
        try {
            Class.forName("dev.lone.itemsadder.api.ItemsAdder");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Copies the built pack into the ItemsAdder directory and triggers a reload.
     *
     * @param builtPack     the compiled resource pack ZIP
     * @param targetDir       the ItemsAdder directory where the pack should be placed.
     */
    public static void deployAndReload(Path builtPack, Path targetDir) {
        try {
            Files.createDirectories(targetDir);
            // The deployed file keeps the built pack's file name and replaces any file of that
            // name.
            Path deployed = targetDir.resolve(builtPack.getFileName());
            Files.copy(builtPack, deployed, StandardCopyOption.REPLACE_EXISTING);
            LOGGER.info("Pack copied to ItemsAdder directory: " + deployed);
            // The reload runs only after the copy succeeds. A copy failure is logged and the
            // reload is skipped.
            triggerReload();
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Failed to deploy pack to ItemsAdder", e);
        }
    }

    private static void triggerReload() {
        try {
            Class<?> api = Class.forName("dev.lone.itemsadder.api.ItemsAdder");
            java.lang.reflect.Method reload = api.getMethod("reloadPackAndMerged");
            // The receiver is null because the method is called statically. Any failure is logged
            // rather than thrown, so callers never see it.
            reload.invoke(null);
            LOGGER.info("ItemsAdder reload triggered.");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to trigger ItemsAdder reload", e);
        }
    }
}
