/*
 * Checks that CustomItemRegistryFactory picks its item providers by which plugin APIs can be
 * loaded. Each registry comes from a fresh class loader that defines the project's classes again
 * and can hide the Nexo or ItemsAdder packages, and create and resolve are called by reflection.
 * Two ids are then resolved against real Nexo and ItemsAdder items to show which providers
 * answered.
 */
package com.renlaza.speawaysdk.assets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nexomc.nexo.NexoPlugin;
import com.renlaza.speawaysdk.item.CustomItemRegistryFactory;
import dev.lone.itemsadder.api.ItemsAdder;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;
import java.util.logging.Logger;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInServer;

class CustomItemRegistryTest {

    /** The project's classes loaded afresh, with the given plugin APIs missing from the class path. */
    private static Object registryWithout(String... hidden) throws Exception {
        // Refusing every com.renlaza class makes the URLClassLoader below define the project
        // classes itself, so they link against this filter; any hidden prefix fails the same way,
        // and the project code sees that API as absent. All other classes come from the test's
        // loader, so the ItemStack cast in resolve works.
        ClassLoader parent = new ClassLoader(CustomItemRegistryTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("com.renlaza.") || Arrays.stream(hidden).anyMatch(name::startsWith)) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        URL classes = CustomItemRegistryFactory.class.getProtectionDomain().getCodeSource().getLocation();
        // The factory and its result belong to another loader and cannot be cast to the test's
        // types, hence the reflective call.
        return new URLClassLoader(new URL[] {classes}, parent).loadClass(CustomItemRegistryFactory.class.getName())
                .getMethod("create", Logger.class).invoke(null, Logger.getLogger("items"));
    }

    private static String resolve(Object registry, String id) throws Exception {
        Optional<?> item = (Optional<?>) registry.getClass().getMethod("resolve", String.class).invoke(registry, id);
        // An empty Optional maps to "empty", so each check reads as one short string.
        return item.map(stack -> ((ItemStack) stack).getType().name()).orElse("empty");
    }

    @Test
    void resolvesIdsThroughTheProvidersThatArePresent(@TempDir Path root) throws Exception {
        Path nexoItems = root.resolve("plugins/Nexo/items/gems.yml");
        Files.createDirectories(nexoItems.getParent());
        Files.writeString(nexoItems, "ruby:\n  material: PAPER\n");
        Path iaItems = root.resolve("plugins/ItemsAdder/contents/gems/items.yml");
        Files.createDirectories(iaItems.getParent());
        Files.writeString(iaItems, "info:\n  namespace: gems\nitems:\n  opal:\n    resource:\n      material: STONE\n");
        StandInServer server = StandInServer.start(root);
        try {
            server.loadPlugin(NexoPlugin.class);
            ItemsAdder.reloadPackAndMerged();
            Object both = registryWithout();
            // With both APIs visible the multi-provider registry is used: "nexo:ruby" resolves
            // through Nexo and "gems:opal" through its ItemsAdder namespace.
            assertEquals("MultiProviderRegistry", both.getClass().getSimpleName());
            assertEquals(Material.PAPER.name(), resolve(both, "nexo:ruby"));
            assertEquals(Material.STONE.name(), resolve(both, "gems:opal"));
            // Hiding dev.lone leaves only Nexo; hiding com.nexomc leaves only ItemsAdder.
            Object nexoOnly = registryWithout("dev.lone.");
            assertEquals("PAPER empty", resolve(nexoOnly, "nexo:ruby") + " " + resolve(nexoOnly, "gems:opal"));
            Object iaOnly = registryWithout("com.nexomc.");
            assertEquals("empty STONE", resolve(iaOnly, "nexo:ruby") + " " + resolve(iaOnly, "gems:opal"));
            Object neither = registryWithout("com.nexomc.", "dev.lone.");
            assertEquals("empty empty", resolve(neither, "nexo:ruby") + " " + resolve(neither, "gems:opal"));
        } finally {
            server.stop();
        }
    }
}
