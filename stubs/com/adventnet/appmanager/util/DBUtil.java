// Plain stand-in for the host server's DBUtil: reads and writes of AM_GLOBALCONFIG.
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBUtil {
    public static String getGlobalConfigValue(String name) throws SQLException {
        PreparedStatement ps = AMConnectionPool.getPreparedStatement("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME=?");
        ResultSet rs = null;
        try {
            ps.setString(1, name);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    public static boolean hasGlobalConfigValue(String name) throws SQLException {
        return getGlobalConfigValue(name) != null;
    }

    public static boolean getGlobalConfigValueasBoolean(String name) throws SQLException {
        return Boolean.parseBoolean(getGlobalConfigValue(name));
    }

    public static void insertOrUpdateGlobalConfigValue(String name, String value) throws SQLException {
        String query = hasGlobalConfigValue(name) ? "UPDATE AM_GLOBALCONFIG SET VALUE=? WHERE NAME=?" : "INSERT INTO AM_GLOBALCONFIG (VALUE,NAME) VALUES (?,?)";
        PreparedStatement ps = AMConnectionPool.getPreparedStatement(query);
        try {
            ps.setString(1, value);
            ps.setString(2, name);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
