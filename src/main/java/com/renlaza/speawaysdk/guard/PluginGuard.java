package com.renlaza.speawaysdk.guard;

import com.renlaza.speawaysdk.dialog.DialogFactory;
import com.renlaza.speawaysdk.gui.GuiFactory;
import com.renlaza.speawaysdk.messaging.MessagingBackend;

import java.nio.file.Path;

/**
 * Public face of {@link PluginGuardEngine}. Besides registration it hands out a plugin's GUI,
 * dialog and messaging services: the real ones the plugin passes in while its gate is open, inert
 * stand-ins while it is closed (or the plugin is not registered).
 */
public final class PluginGuard {

    private PluginGuard() {
        throw new AssertionError("PluginGuard is a static utility");
    }

    public static void register(String pluginId, Path cacheFile, String activationToken) {
        PluginGuardEngine.register(pluginId, cacheFile, activationToken);
    }

    public static void recheck(String pluginId) {
        PluginGuardEngine.recheck(pluginId);
    }

    public static void unregister(String pluginId) {
        PluginGuardEngine.unregister(pluginId);
    }

    public static boolean isOpen(String pluginId) {
        return PluginGuardEngine.isOpen(pluginId);
    }

    public static GuiFactory guiFactory(String pluginId, GuiFactory real) {
        return isOpen(pluginId) ? real : NoopGuiFactory.INSTANCE;
    }

    public static DialogFactory dialogs(String pluginId, DialogFactory real) {
        return isOpen(pluginId) ? real : NoopDialogFactory.INSTANCE;
    }

    public static MessagingBackend messaging(String pluginId, MessagingBackend real) {
        return isOpen(pluginId) ? real : NoopMessagingBackend.INSTANCE;
    }
}
