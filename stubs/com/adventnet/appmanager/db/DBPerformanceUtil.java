// Plain stand-in for the host server's DBPerformanceUtil.
package com.adventnet.appmanager.db;

import com.google.gson.JsonArray;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.json.JSONObject;

public class DBPerformanceUtil {
    public static String getAPMDatabaseVersion() throws SQLException {
        DatabaseMetaData meta = AMConnectionPool.getConnection().getMetaData();
        return meta.getDatabaseProductName() + " " + meta.getDatabaseProductVersion();
    }

    public static JsonArray getMonitorDetailsWithHugeChild() {
        return new JsonArray();
    }

    public static JSONObject getManagedServerMonitorDetails() {
        return new JSONObject();
    }
}
