package com.renlaza.speawaysdk.assets;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps Nexo's item catalog loadable when item YML files under Nexo's items tree declare ids that
 * the pack now ships itself.
 *
 * <p>The rule, applied to every {@code *.yml} found under the scanned tree:</p>
 *
 * <ul>
 *   <li>the file declares <em>only</em> ids the pack now ships itself → rename it out of the way
 *       ({@code *.disabled-by-<pack>}).</li>
 *   <li>the file also declares other ids → the file is left untouched; the overlap is logged
 *       so an operator can remove those ids by hand.</li>
 * </ul>
 */
final class NexoItemIdGuard {

    private NexoItemIdGuard() {
    }

    /**
     * @param itemsDir     Nexo {@code items/} tree to scan
     * @param excludedPath path skipped during the scan, with any file below it
     * @param selfIds      the ids the pack ships
     * @param packName     name used in log messages and the disabled-file suffix
     */
    static void resolveConflicts(
        Logger logger,
        Path itemsDir,
        Path excludedPath,
        Set<String> selfIds,
        String packName
    ) {
        // With no pack ids nothing can overlap, and a missing items tree has nothing to scan, so
        // both return before touching the disk.
        if (selfIds.isEmpty() || !Files.isDirectory(itemsDir)) {
            return;
        }
        // Paths are collected first and renamed only after the walk stream is closed, so no file
        // is moved while the tree is still being listed.
        List<Path> candidates = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(itemsDir)) {
            walk.filter(Files::isRegularFile)
                .filter(file -> file.getFileName().toString().endsWith(".yml"))
                .filter(file -> !file.startsWith(excludedPath) && !sameFile(file, excludedPath))
                .forEach(candidates::add);
        } catch (IOException ex) {
            logger.warning("[Assets] Could not scan " + itemsDir
                + " for duplicate Nexo item ids: " + ex.getMessage());
            return;
        }

        for (Path file : candidates) {
            Set<String> declared = topLevelIds(file);
            // Empty, unreadable or malformed files yield no ids and are never renamed.
            if (declared.isEmpty()) {
                continue;
            }
            // A copy, so declared keeps its full size for the comparison below; insertion order
            // keeps the log in file order.
            Set<String> overlap = new LinkedHashSet<>(declared);
            overlap.retainAll(selfIds);
            if (overlap.isEmpty()) {
                continue;
            }
            // overlap is a subset of declared, so equal sizes mean the pack ships every id in the
            // file. With selfIds {a, b}, a file declaring {a, b} is renamed; one declaring {a, x}
            // is only logged.
            if (overlap.size() == declared.size()) {
                disable(logger, file, overlap, packName);
            } else {
                logger.severe("[Assets] Nexo item id conflict: " + file + " also defines "
                    + overlap + ", which " + packName + " now ships. Nexo will refuse to load"
                    + " its item catalog until one copy is removed. That file defines other"
                    + " items too, so it was left untouched — remove just those ids from it by hand.");
            }
        }
    }

    /** Top-level keys of a Nexo item YML — each one is an item id. */
    static Set<String> topLevelIds(Path file) {
        try {
            // getKeys(false) returns top-level keys only, so nested item settings are never
            // counted as ids.
            return new LinkedHashSet<>(YamlConfiguration.loadConfiguration(file.toFile()).getKeys(false));
        } catch (Exception malformed) {
            return Set.of();
        }
    }

    static Set<String> topLevelIds(String yamlContent) {
        try {
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.loadFromString(yamlContent);
            return new LinkedHashSet<>(yaml.getKeys(false));
        } catch (Exception malformed) {
            return Set.of();
        }
    }

    private static void disable(Logger logger, Path file, Set<String> ids, String packName) {
        // Appending the suffix drops the .yml ending, so later scans skip the renamed file.
        // Example: swords.yml becomes swords.yml.disabled-by-Demo.
        Path disabled = file.resolveSibling(file.getFileName() + ".disabled-by-" + packName);
        try {
            // Overwrites a copy disabled on an earlier run.
            Files.move(file, disabled, StandardCopyOption.REPLACE_EXISTING);
            logger.warning("[Assets] " + file.getFileName() + " declared " + ids
                + ", which " + packName + " now ships itself."
                + " Renamed it to " + disabled.getFileName()
                + " so Nexo does not see the same item id twice — delete that file"
                + " once you have confirmed the bundled copy works.");
        } catch (IOException ex) {
            logger.severe("[Assets] Nexo item id conflict: " + file + " also defines "
                + ids + " and could not be disabled automatically (" + ex.getMessage()
                + "). Remove it by hand or Nexo will refuse to load its item catalog.");
        }
    }

    private static boolean sameFile(Path file, Path excluded) {
        try {
            // isSameFile is only called when both paths exist; a missing path never matches.
            return Files.exists(file) && Files.exists(excluded) && Files.isSameFile(file, excluded);
        } catch (IOException ex) {
            // When the file system cannot compare them, fall back to comparing normalized absolute
            // paths.
            return file.toAbsolutePath().normalize().equals(excluded.toAbsolutePath().normalize());
        }
    }
}
