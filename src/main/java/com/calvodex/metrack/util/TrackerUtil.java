/*
 * Shared helpers for the tracker: the config paths, the form and query-group lookups, a time-stamp
 * formatter, and reads of the METrackerDetails table keyed by MODULE and NAME.
 * insertMETrackerTimeStampDetails seeds TimeStamp rows with no value. The readers only see rows
 * whose VALUE is set, so a seeded but unset time stamp reads back as null. getMetrackDetails is
 * the single query path; the per-module getters and WEBTableMETrackerUtil all build on it, and a
 * database error gives an empty or partial result rather than an exception. The class also writes
 * the proxy settings file and hands the startup and shutdown logs to TrackerErrorUtil.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class TrackerUtil {
    /**
     * PureUtils.rootDir is joined with no separator added, so it must already end with one.
     */
    public static final String CONF_DIR = PureUtils.rootDir + "conf" + File.separator + "metracker" + File.separator;
    public static final String TRACKER_PROXY_FILE = CONF_DIR + "METrackProxy.properties";
    /**
     * Each name is also the base name of the .properties file that a push writes into the service
     * folder, as APMTrackerTest checks for every entry.
     */
    public static final List<String> TRACKER_FORM_DETAILS = Arrays.asList("inputload", "inputConfigDetails", "inputDiscoveryDetails", "inputlicense", "inputWebTeam", "inputErrorLogs");
    /**
     * Query group of the query view to the form that its values go to. The form inputload takes the group All.
     */
    public static final Map<String, String> queryFormMapping = Map.of("ConfigDetails", "inputConfigDetails", "DiscoveryDetails", "inputDiscoveryDetails",
            "License", "inputlicense", "WebTeam", "inputWebTeam", "ErrorLogs", "inputErrorLogs");
    /**
     * Keys of the All group whose query returns one column, named as the key.
     */
    public static final List<String> singleColumnQuery = Arrays.asList("ErrorLogCount", "StartupLogCount");
    /**
     * The module under which insertMETrackerTimeStampDetails seeds its rows and getTimeStampValue
     * reads them.
     */
    private static final String MODULE_TIMESTAMP = "TimeStamp";
    /**
     * Adding a name here adds one seeded row for it on the next call to
     * insertMETrackerTimeStampDetails.
     */
    private static final List<String> TIMESTAMP_NAMES = Arrays.asList("NewMonitorAddSucceed");

    /**
     * Uses the JVM's default time zone. A new formatter is made on each call because
     * SimpleDateFormat is not thread-safe. For example, 0 in a UTC zone gives 1970-01-01 00:00:00.
     */
    public static String convertToMETrackerTimestamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /**
     * Adds a row, with no value yet, for each time stamp the tracker reports that has none.
     */
    public static void insertMETrackerTimeStampDetails() {
        PreparedStatement ps = null;
        try {
            // The NOT EXISTS guard makes the call repeatable: a second call finds the row and
            // inserts nothing, which is why the startup test expects a count of 1. MODULE and NAME
            // are bound twice, once for the new row and once for the existence check.
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO METrackerDetails (MODULE,NAME) SELECT ?,? WHERE NOT EXISTS (SELECT 1 FROM METrackerDetails WHERE MODULE=? AND NAME=?)");
            // One prepared statement is rebound and run once for each name.
            for (String name : TIMESTAMP_NAMES) {
                ps.setString(1, MODULE_TIMESTAMP);
                ps.setString(2, name);
                ps.setString(3, MODULE_TIMESTAMP);
                ps.setString(4, name);
                AMConnectionPool.executeUpdateStmt(ps);
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: insertMETrackerTimeStampDetails() :: Exception occurred while inserting the time stamp details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Runs even when binding or the update throws, so the statement is never left open.
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static String getTimeStampValue(String name) {
        return getMetrackDetailsValue(MODULE_TIMESTAMP, name);
    }

    /**
     * Loads every valued row of the module and then picks one name. The result is null when the
     * row is absent, has no value yet, or the query failed.
     */
    public static String getMetrackDetailsValue(String module, String name) {
        return getMetrackDetails(module).getProperty(name);
    }

    /**
     * The names and values of the module's rows in the tracker details table, rows with no value left out.
     */
    static Properties getMetrackDetails(String module) {
        Properties details = new Properties();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // VALUE IS NOT NULL drops seeded rows that have no value yet, so they never appear as
            // keys.
            ps = AMConnectionPool.getPreparedStatement("SELECT NAME, VALUE FROM METrackerDetails WHERE MODULE=? AND VALUE IS NOT NULL");
            ps.setString(1, module);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // If the module has two rows with the same NAME, the value of the last row read
                // wins.
                details.setProperty(rs.getString("NAME"), rs.getString("VALUE"));
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: getMetrackDetails() :: Exception occurred while fetching the " + module + " details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return details;
    }

    public static String getOPMDID() {
        return getMetrackDetailsValue("OPM", "DID");
    }

    public static String getOPMMeTrackerCustomerId() {
        return getMetrackDetailsValue("OPM", "CustomerId");
    }

    public static JSONObject getMonitorsCountAddedViaAutoDiscovery() {
        return getMonitorsCount("AutoDiscovery");
    }

    public static JSONObject getMonitorsCountAddedViaADDM() {
        return getMonitorsCount("ADDM");
    }

    private static JSONObject getMonitorsCount(String module) {
        JSONObject counts = new JSONObject();
        // Every VALUE must parse as an int. A non-numeric one throws NumberFormatException out of
        // this method, since only getMetrackDetails' own errors are caught. For example, the row
        // (AutoDiscovery, MySQL, "3") gives {"MySQL":3}.
        getMetrackDetails(module).forEach((type, count) -> counts.put((String) type, Integer.parseInt((String) count)));
        return counts;
    }

    public static void writeProxyprops() {
        // Each call replaces METrackProxy.properties with the current proxy settings. A failure is
        // only logged.
        try (FileWriter writer = new FileWriter(TRACKER_PROXY_FILE)) {
            ProxyUtil.getProxyProps().store(writer, "METrack proxy");
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUtil :: writeProxyprops() :: Exception occurred while writing METrackProxy.properties. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Moves the startup and shutdown log files into the database.
     */
    public static void saveProcessStartupDetailsinDB() {
        // Startup logs are saved before shutdown logs; each call handles one module.
        TrackerErrorUtil.saveStartupLogsinDB(TrackerErrorUtil.MODULE_STARTUP_ERRORS);
        TrackerErrorUtil.saveStartupLogsinDB(TrackerErrorUtil.MODULE_SHUTDOWN_ERRORS);
    }
}
