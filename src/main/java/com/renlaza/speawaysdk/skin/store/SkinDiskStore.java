/*
 * Keeps three concurrent maps, keyed by lower-cased username, UUID string and URL, that are filled
 * once in the constructor and then answer every load. Each save updates its map and, unless a
 * write is already queued, schedules one full rewrite of the file on a single daemon writer
 * thread. write serialises the whole Entries object to a temporary file and moves it over the
 * cache file. The enabled flag, fixed at construction, gates loads and saves alike; when it is off
 * no writer thread exists.
 */
package com.renlaza.speawaysdk.skin.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.renlaza.speawaysdk.skin.SkinTexture;
import com.renlaza.speawaysdk.skin.SkinTextureSource;
import com.renlaza.speawaysdk.skin.config.SkinConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Textures by username, UUID and URL in {@code skins/skin-cache.json}. The file is read once at
 * start; saves go to memory at once and are written by one background thread, and shutdown waits
 * for the last write. With the disk cache off, nothing is read or written and loads are empty.
 */
public final class SkinDiskStore {

    private static final Logger LOGGER = Logger.getLogger(SkinDiskStore.class.getName());
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final boolean enabled;
    private final Path file;
    private final Entries entries;
    /**
     * True from the moment a write is queued until that write starts, so a burst of saves produces
     * one file rewrite.
     */
    private final AtomicBoolean writeQueued = new AtomicBoolean();
    private final ExecutorService writer;

    public SkinDiskStore(Path dataFolder, SkinConfig.DiskCache settings) {
        this.enabled = settings.enabled();
        this.file = dataFolder.resolve("skins").resolve("skin-cache.json");
        // A disabled store starts with empty maps and never touches the file.
        this.entries = enabled ? read(file) : new Entries();
        this.writer = enabled ? Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "RenlazaSDK skin cache writer");
            thread.setDaemon(true);
            return thread;
        }) : null;
    }

    /** One stored texture; savedAt is epoch milliseconds. */
    record Entry(String value, String signature, String url, SkinTextureSource source, long savedAt) {
    }

    /** The file's layout: one map per key kind. */
    static final class Entries {
        Map<String, Entry> usernames = new ConcurrentHashMap<>();
        Map<String, Entry> uuids = new ConcurrentHashMap<>();
        Map<String, Entry> urls = new ConcurrentHashMap<>();
    }

    private static Entries read(Path file) {
        // A missing file, as on first start, simply gives empty maps without a warning.
        if (!Files.isRegularFile(file)) {
            return new Entries();
        }
        try {
            // Gson returns null for an empty file, which the null check below turns into empty
            // maps.
            Entries loaded = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Entries.class);
            Entries out = new Entries();
            if (loaded != null) {
                // Gson fills plain maps; copy them into concurrent ones, leaving out broken entries.
                copyValid(loaded.usernames, out.usernames);
                copyValid(loaded.uuids, out.uuids);
                copyValid(loaded.urls, out.urls);
            }
            return out;
        } catch (IOException | JsonParseException e) {
            // The broken file is left in place; the next write replaces it with what memory then
            // holds.
            LOGGER.log(Level.WARNING, "Skin cache " + file + " could not be read; starting empty", e);
            return new Entries();
        }
    }

    private static void copyValid(Map<String, Entry> from, Map<String, Entry> to) {
        if (from == null) {
            return;
        }
        from.forEach((key, entry) -> {
            // Entries without a value are dropped because they cannot form a texture; a null
            // signature or url is kept.
            if (key != null && entry != null && entry.value() != null) {
                to.put(key, entry);
            }
        });
    }

    public Optional<SkinTexture> loadByUsername(String username) {
        // Lower-cased with Locale.ROOT, so "Notch" and "notch" share one entry and the server's
        // locale cannot change how letters map.
        return load(entries.usernames, username.toLowerCase(Locale.ROOT));
    }

    public Optional<SkinTexture> loadByUuid(UUID uuid) {
        return load(entries.uuids, uuid.toString());
    }

    public Optional<SkinTexture> loadByUrl(String url) {
        return load(entries.urls, url);
    }

    public void saveByUsername(String username, SkinTexture texture, SkinTextureSource source) {
        save(entries.usernames, username.toLowerCase(Locale.ROOT), texture, source);
    }

    public void saveByUuid(UUID uuid, SkinTexture texture, SkinTextureSource source) {
        save(entries.uuids, uuid.toString(), texture, source);
    }

    public void saveByUrl(String url, SkinTexture texture, SkinTextureSource source) {
        save(entries.urls, url, texture, source);
    }

    private Optional<SkinTexture> load(Map<String, Entry> map, String key) {
        if (!enabled) {
            return Optional.empty();
        }
        Entry entry = map.get(key);
        // Only value, signature and url come back; source and savedAt are kept on disk alone.
        return entry == null ? Optional.empty() : Optional.of(new SkinTexture(entry.value(), entry.signature(), entry.url()));
    }

    private void save(Map<String, Entry> map, String key, SkinTexture texture, SkinTextureSource source) {
        // The enabled check comes first because writer is null when the store is disabled.
        if (!enabled || writer.isShutdown()) {
            return;
        }
        // Replaces any earlier entry for the same key and stamps it with the current time.
        map.put(key, new Entry(texture.value(), texture.signature(), texture.url(), source, System.currentTimeMillis()));
        // Saves made while a write is queued are picked up by that write.
        if (writeQueued.compareAndSet(false, true)) {
            try {
                writer.execute(this::write);
            } catch (RejectedExecutionException e) {
                // Shut down between the check above and here: the save stays in memory only.
            }
        }
    }

    private void write() {
        // Cleared before serialising, so a save that lands during this write queues another one
        // and its entry is written by that next write.
        writeQueued.set(false);
        try {
            Files.createDirectories(file.getParent());
            // The temporary file sits beside the target, e.g. "skin-cache.json.tmp", so the move
            // stays within one directory.
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temp, GSON.toJson(entries), StandardCharsets.UTF_8);
            // The atomic move means a reader sees either the old file or the new one in full,
            // never a half-written file.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Skin cache " + file + " could not be written", e);
        }
    }

    /** Writes what is queued and stops the writer; later saves are dropped. */
    public void shutdown() {
        if (writer == null) {
            return;
        }
        // Lets an already queued write still run while rejecting new tasks.
        writer.shutdown();
        try {
            // Waits at most five seconds, so a slow disk cannot stall shutdown for longer.
            if (!writer.awaitTermination(5, TimeUnit.SECONDS)) {
                LOGGER.warning("Skin cache writer did not finish within 5 seconds");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
