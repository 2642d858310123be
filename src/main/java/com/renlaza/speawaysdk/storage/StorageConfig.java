package com.renlaza.speawaysdk.storage;

/**
 * Storage settings handed to {@link StorageProvider#init(StorageConfig)}; a provider may ignore
 * settings it takes elsewhere, as the SQLite provider does with its file path.
 *
 * @param type backend name, for example {@code "sqlite"}
 * @param file database file for file-backed backends
 */
public record StorageConfig(String type, String file) {
}
