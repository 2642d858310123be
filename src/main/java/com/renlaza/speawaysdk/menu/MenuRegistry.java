/*
 * Holds parsed menu definitions keyed by an id taken from each file's path relative to a menu
 * directory. loadDirectory clears the registry and reloads every .yml file under the directory
 * tree through MenuLoader. Afterwards, get and require look menus up by that id.
 */
package com.renlaza.speawaysdk.menu;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MenuRegistry {

    /**
     * Insertion-ordered, so menus keep the order in which the directory walk found them.
     */
    private final Map<String, MenuDefinition> menus = new LinkedHashMap<>();

    /**
     * Clears the registry first, so a missing directory leaves it empty. Subdirectories are walked
     * recursively. A parse error is rethrown with the file path, and an I/O error during the walk
     * is rethrown as UncheckedIOException.
     */
    public void loadDirectory(@NotNull Path directory) {
        menus.clear();
        if (!Files.isDirectory(directory)) {
            return;
        }
        try (var stream = Files.walk(directory)) {
            stream.filter(Files::isRegularFile)
                    .filter(path -> path.toString().endsWith(".yml"))
                    .forEach(path -> {
                        String id = toId(directory, path);
                        try {
                            menus.put(id, MenuLoader.load(id, path.toFile()));
                        } catch (IllegalArgumentException ex) {
                            throw new IllegalArgumentException("Bad menu file " + path + ": " + ex.getMessage(), ex);
                        }
                    });
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @NotNull
    private static String toId(@NotNull Path root, @NotNull Path file) {
        // Backslashes are normalised and the ".yml" suffix is removed. For example,
        // root/shop/main.yml gives "shop/main" on any platform.
        String relative = root.relativize(file).toString().replace('\\', '/');
        return relative.endsWith(".yml") ? relative.substring(0, relative.length() - 4) : relative;
    }

    @Nullable
    public MenuDefinition get(@NotNull String id) {
        // Returns null for an unknown id, whereas require throws in that case.
        return menus.get(id);
    }

    @NotNull
    public MenuDefinition require(@NotNull String id) {
        MenuDefinition menu = menus.get(id);
        if (menu == null) {
            throw new IllegalStateException("Unknown menu id: " + id);
        }
        return menu;
    }
}
