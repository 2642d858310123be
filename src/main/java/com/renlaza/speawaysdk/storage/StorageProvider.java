package com.renlaza.speawaysdk.storage;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * JDBC connection source: usable between {@link #init(StorageConfig)} and {@link #shutdown()}.
 */
public interface StorageProvider {

    void init(StorageConfig config);

    Connection getConnection() throws SQLException;

    void shutdown();

    boolean isActive();
}
