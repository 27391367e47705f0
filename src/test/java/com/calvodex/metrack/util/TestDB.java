/*
 * Runs raw SQL for tests without going through the tracker code. value returns the first column of
 * the first row as a string, or null when no row comes back. clearTrackerTables empties the three
 * tables the tracker writes.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Direct reads and writes of the test database.
 */
class TestDB {
    static void update(String sql) throws SQLException {
        // Only the statement is closed; the connection from getConnection stays open for reuse.
        try (Statement st = AMConnectionPool.getConnection().createStatement()) {
            st.executeUpdate(sql);
        }
    }

    static String value(String sql) throws SQLException {
        try (Statement st = AMConnectionPool.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static void clearTrackerTables() throws SQLException {
        update("DELETE FROM ErrorLogDetails");
        update("DELETE FROM StartupLogDetails");
        update("DELETE FROM METrackerDetails");
    }
}
