package com.renlaza.speawaysdk.resourcepack.impl;

import com.renlaza.speawaysdk.resourcepack.ResourcePackBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.bukkit.plugin.Plugin;

/**
 * Reads resource-pack files bundled in a plugin's jar (or its classes folder when run unpacked).
 */
public final class PluginResourcePackLoader {

    private PluginResourcePackLoader() {
    }

    /**
     * Adds every file under {@code jarDir/} in the plugin jar to the builder, with that prefix
     * removed: {@code resource-pack/pack.mcmeta} becomes {@code pack.mcmeta}. Files the predicate
     * rejects are left out.
     */
    public static void addResourceDirectory(Plugin plugin, String jarDir, ResourcePackBuilder builder,
            Predicate<String> keep) throws IOException {
        for (Map.Entry<String, byte[]> file : readFiles(plugin, jarDir).entrySet()) {
            if (keep.test(file.getKey())) {
                builder.addFile(file.getKey(), file.getValue());
            }
        }
    }

    /**
     * Every file below {@code prefix} in the plugin's jar, keyed by its path relative to the
     * prefix, in jar (or sorted folder) order. Empty when the prefix does not exist.
     */
    public static Map<String, byte[]> readFiles(Plugin plugin, String prefix) throws IOException {
        Objects.requireNonNull(plugin, "plugin");
        String dir = prefix.replace('\\', '/');
        dir = dir.endsWith("/") ? dir : dir + "/";
        Map<String, byte[]> files = new LinkedHashMap<>();
        Path source;
        try {
            source = Path.of(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IOException("Cannot locate the jar of " + plugin.getName(), e);
        }
        if (Files.isDirectory(source)) {
            Path root = source.resolve(dir);
            if (Files.isDirectory(root)) {
                try (Stream<Path> walk = Files.walk(root)) {
                    for (Path file : walk.filter(Files::isRegularFile).sorted().toList()) {
                        files.put(root.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
                    }
                }
            }
            return files;
        }
        try (JarFile jar = new JarFile(source.toFile())) {
            for (JarEntry entry : jar.stream().toList()) {
                String name = entry.getName().replace('\\', '/');
                if (!entry.isDirectory() && name.startsWith(dir) && name.length() > dir.length()) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        files.put(name.substring(dir.length()), in.readAllBytes());
                    }
                }
            }
        }
        return files;
    }
}
