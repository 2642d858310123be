package com.renlaza.speawaysdk.storage.impl;

import com.renlaza.speawaysdk.storage.StorageConfig;
import com.renlaza.speawaysdk.storage.StorageProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * SQLite storage provider backed by a single direct JDBC connection.
 *
 * <p>Callers receive a proxy of the connection whose {@code close()} is a no-op;
 * the real connection is only closed by {@link #shutdown()}.</p>
 */
public final class SqliteStorageProvider implements StorageProvider {

    private final Path databasePath;
    private volatile boolean active;
    private Connection realConnection;
    private Connection proxyConnection;

    public SqliteStorageProvider(final Path databasePath) {
        this.databasePath = databasePath;
    }

    @Override
    public synchronized void init(final StorageConfig config) {
        try {
            // The driver is loaded and instantiated through this class's own loader and then
            // called directly, so DriverManager registration is not needed.
            Class<?> driverClass = Class.forName("org.sqlite.JDBC", true, getClass().getClassLoader());
            Driver driver = (Driver) driverClass.getDeclaredConstructor().newInstance();
            realConnection = driver.connect("jdbc:sqlite:" + databasePath, new Properties());
            // Under JDBC, connect returns null when the driver does not accept the URL, so that
            // case becomes an SQLException and is reported like any other open failure.
            if (realConnection == null) {
                throw new SQLException("SQLite driver returned null for: " + databasePath);
            }
            try (Statement stmt = realConnection.createStatement()) {
                stmt.execute("PRAGMA foreign_keys = ON;");
                stmt.execute("PRAGMA journal_mode = WAL;");
                stmt.execute("PRAGMA synchronous = NORMAL;");
                stmt.execute("PRAGMA busy_timeout = 5000;");
            }
            proxyConnection = nonCloseable(realConnection);
            active = true;
        } catch (ReflectiveOperationException | SQLException e) {
            // Reflection and SQL failures are both rethrown unchecked, and a failed init never
            // reaches the line that sets active.
            throw new RuntimeException("Failed to open SQLite connection: " + databasePath, e);
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Not synchronized. It relies on volatile active being written after proxyConnection in
        // init and cleared first in shutdown, and reads proxyConnection once.
        Connection connection = proxyConnection;
        if (!active || connection == null) {
            throw new IllegalStateException(
                    "StorageProvider has not been initialized. Call init() first."
            );
        }
        return connection;
    }

    @Override
    public synchronized void shutdown() {
        active = false;
        proxyConnection = null;
        if (realConnection != null) {
            // A close failure is swallowed so the reference is still cleared and a later init can
            // open a fresh connection.
            try {
                realConnection.close();
            } catch (SQLException ignored) {
            }
            realConnection = null;
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }

    private static Connection nonCloseable(final Connection delegate) {
        return (Connection) Proxy.newProxyInstance(
                Connection.class.getClassLoader(),
                new Class<?>[]{Connection.class},
                (proxy, method, args) -> {
                    // Only close is intercepted, matched by name, so callers using
                    // try-with-resources cannot close the shared connection. Every other method,
                    // including isClosed, reaches the real connection.
                    if ("close".equals(method.getName())) {
                        return null;
                    }
                    try {
                        return method.invoke(delegate, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapping the reflective wrapper lets callers see the driver's own
                        // SQLException or runtime exception instead of an
                        // UndeclaredThrowableException.
                        throw e.getCause();
                    }
                }
        );
    }
}
