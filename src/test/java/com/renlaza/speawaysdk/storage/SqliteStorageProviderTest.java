/*
 * Checks the lifecycle of SqliteStorageProvider against a temporary database file: getConnection
 * fails before init and after shutdown, and in between every call returns one shared connection
 * with write-ahead logging and foreign keys on.
 */
package com.renlaza.speawaysdk.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.storage.impl.SqliteStorageProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SqliteStorageProviderTest {

    @TempDir
    Path dir;

    static String query(Connection c, String sql) throws SQLException {
        try (Statement s = c.createStatement(); ResultSet r = s.executeQuery(sql)) {
            return r.next() ? r.getString(1) : null;
        }
    }

    @Test
    void oneSharedConnectionFromInitUntilShutdown() throws SQLException {
        Path file = dir.resolve("data.db");
        SqliteStorageProvider provider = new SqliteStorageProvider(file);
        // A provider that is built but not yet initialised must refuse to hand out a connection.
        assertThrows(IllegalStateException.class, provider::getConnection);

        provider.init(new StorageConfig("sqlite", file.toString()));
        assertTrue(provider.isActive());
        Connection c = provider.getConnection();
        assertSame(c, provider.getConnection());
        assertEquals("wal", query(c, "PRAGMA journal_mode"));
        assertEquals("1", query(c, "PRAGMA foreign_keys"));
        try (Statement s = c.createStatement()) {
            s.execute("CREATE TABLE kit(id INTEGER PRIMARY KEY)");
            s.execute("CREATE TABLE slot(kit INTEGER REFERENCES kit(id))");
            // Slot 7 points at no kit row, so the insert fails only because foreign key checks are
            // enabled on this connection.
            assertThrows(SQLException.class, () -> s.execute("INSERT INTO slot VALUES (7)"));
        }
        // A caller's close leaves the shared connection open.
        c.close();
        assertFalse(provider.getConnection().isClosed());
        assertTrue(Files.exists(file));

        provider.shutdown();
        assertFalse(provider.isActive());
        // After shutdown the provider is inactive and refuses connections just as it did before
        // init.
        assertThrows(IllegalStateException.class, provider::getConnection);
    }
}
