/*
 * Records error and log messages in the ErrorLogDetails and StartupLogDetails tables, and reads
 * them back into a Properties object for a tracker push. On the write side,
 * insertorUpdateErrorLogDetails merges repeats of a message within a module by raising its
 * occurrence count, and on a managed server it also forwards the message to the admin server.
 * insertMonitorAdditionError replaces argument values in the message with their key names before
 * storing it. saveStartupLogsinDB copies the startup or shutdown log file into the database line
 * by line and then deletes the file. On the read side, loadErrorDetails runs one query per module
 * and adds a details key and a timestamp key only for modules that have rows.
 */
package com.calvodex.metrack.util;

import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class TrackerErrorUtil {
    /**
     * Both insert paths cut messages to this length, so a 2500-character message is stored as its
     * first 2000 characters.
     */
    private static final Integer ERROR_MAX_LENGTH = 2000;
    public static final String MODULE_STARTUP_ERRORS = "Startup";
    public static final String MODULE_SHUTDOWN_ERRORS = "Shutdown";
    public static final String MODULE_MONITOR_ERRORS = "MonitorError";
    public static final String MODULE_SECURITY_ERRORS = "Security";
    public static final String MODULE_ADDM_ERRORS = "ADDM";
    /**
     * Keys, compared in lower case, whose values are never replaced by the key name in
     * insertMonitorAdditionError.
     */
    private static List<String> dcSkipParmList = new ArrayList<String>(Arrays.asList("timeout", "port", "prompt",
            "error", "errormessage", "version", "mode", "pollinginterval", "displayname", "protocol", "addvms",
            "cmsshvalue"));
//    MODULE_MONITOR_ERRORS is a separate module for handling Monitor Addition Errors alone.

    public static void loadErrorDetails(Properties inputErrorLogs) {
        // The two startup and shutdown loads take every row the named query returns, while the
        // other three pass 50 as a second query argument.
        loadStartupLogDetails(inputErrorLogs, MODULE_STARTUP_ERRORS, "StartupLogDetails", "StartupLogLastUpdatedTime");
        loadStartupLogDetails(inputErrorLogs, MODULE_SHUTDOWN_ERRORS, "ShutdownLogDetails", "ShutdownLogLastUpdatedTime");
        loadErrorLogDetails(inputErrorLogs, MODULE_SECURITY_ERRORS, 50, "SecurityLogDetails", "SecurityLogLastUpdatedTime");
        loadErrorLogDetails(inputErrorLogs, MODULE_ADDM_ERRORS, 50, "AutoDiscoveryLogDetails", "AutoDiscoveryLogLastUpdatedTime");
        loadErrorLogDetails(inputErrorLogs, MODULE_MONITOR_ERRORS, 50, "MonitorErrorLogDetails", "MonitorErrorLogLastUpdatedTime");
    }

    /**
     * Joins the MESSAGE of each row with ", " and takes the timestamp from the first row the named
     * query returns.
     */
    private static void loadStartupLogDetails(Properties resultProps, String moduleName, String moduleKeyName, String timestampKeyName) {
        ResultSet rs = null;
        long lastUpdatedTime = 0L;
        StringBuilder str  = new StringBuilder();
        try {
            String query = DBQueryUtil.getDBQuery("am.metracker.startuplog.details", new String[]{moduleName});
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                // A zero lastUpdatedTime marks the first row, so the separator is only added
                // before the second and later rows.
                if (lastUpdatedTime == 0L) {
                    lastUpdatedTime = rs.getLong("LASTUPDATEDTIME");
                } else {
                    str.append(", ");
                }
                str.append(rs.getString("MESSAGE"));
            }

            // When the query returns no rows, neither key is set, and any value already in
            // resultProps under those keys stays.
            if (lastUpdatedTime > 0L) {
                resultProps.setProperty(moduleKeyName, str.toString());
                resultProps.setProperty(timestampKeyName, TrackerUtil.convertToMETrackerTimestamp(lastUpdatedTime));
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerErrorUtil :: loadStartupLogDetails() :: Exception occurred while fetching the " + moduleName + " log details for tracker push. :: Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Each row becomes "[time] : message :: Error Occurrence Count: n" and rows are joined by ",
     * ". For example, two rows give "[t1] : A :: Error Occurrence Count: 3, [t2] : B :: Error
     * Occurrence Count: 1". The count argument goes to the query as its second string parameter.
     */
    private static void loadErrorLogDetails(Properties resultProps, String moduleName, int errorMessageCount, String moduleKeyName, String timestampKeyName) {
        ResultSet rs = null;
        long lastUpdatedTime = 0L;
        StringBuilder str  = new StringBuilder();
        try {
            String query = DBQueryUtil.getDBQuery("am.metracker.error.log.details", new String[]{moduleName,String.valueOf(errorMessageCount)});
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                if (lastUpdatedTime == 0L) {
                    lastUpdatedTime = rs.getLong("LASTUPDATEDTIME");
                } else {
                    str.append(", ");
                }
                // Every entry carries its own row time, while the timestamp key uses only the
                // first row's time.
                String errorTimeStamp = TrackerUtil.convertToMETrackerTimestamp(rs.getLong("LASTUPDATEDTIME"));
                str.append("[").append(errorTimeStamp).append("] : ");
                str.append(rs.getString("MESSAGE"));
                str.append(" :: Error Occurrence Count: ").append(rs.getLong("OCCURRENCECOUNT"));
            }

            if (lastUpdatedTime > 0L) {
                resultProps.setProperty(moduleKeyName, str.toString());
                resultProps.setProperty(timestampKeyName, TrackerUtil.convertToMETrackerTimestamp(lastUpdatedTime));
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerErrorUtil :: loadErrorLogDetails() :: Exception occurred while fetching the " + moduleName + " security module error log details for tracker push. :: Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Always inserts a new row with no duplicate check and does not set OCCURRENCECOUNT. Returns
     * false when either argument is null or the insert throws.
     */
    public static Boolean insertErrorLogDetails(String errorMessage, String moduleName) {
        Boolean toReturn = false;
        PreparedStatement ps = null;
        try {
            if (errorMessage != null && moduleName != null) {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO ErrorLogDetails (MESSAGE,MODULE,LASTUPDATEDTIME) VALUES(?,?,?)");
                if (errorMessage.length() > ERROR_MAX_LENGTH) {//Substring the string if it exceeds the limit.
                    errorMessage = errorMessage.substring(0, ERROR_MAX_LENGTH);
                }
                ps.setString(1, errorMessage);
                ps.setString(2, moduleName);
                // Epoch milliseconds, the same unit the loaders read back from LASTUPDATEDTIME.
                ps.setLong(3, System.currentTimeMillis());
                AMConnectionPool.executeUpdateStmt(ps);
                toReturn = true;
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerErrorUtil :: insertErrorLogDetails() :: An exception occurred while inserting the message: " + errorMessage + " :: in the ErrorLogDetails table. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toReturn;
    }

    /**
     * This method will insert or update an error log.
     *
     * @param errorMessage
     * @param moduleName
     * @return
     */
//    Here, only 2000 characters are allowed in error messages.
    public static Boolean insertorUpdateErrorLogDetails(String errorMessage, String moduleName) {
        // Returns true only when the local update or insert succeeds; the admin server sync result
        // does not affect it.
        Boolean toReturn = false;
        PreparedStatement ps = null;
        try {
            if (errorMessage != null && moduleName != null) {
                // Truncating before the lookup means the duplicate check compares the same text
                // that gets stored.
                if (errorMessage.length() > ERROR_MAX_LENGTH) {//Substring the string if it exceeds the limit.
                    errorMessage = errorMessage.substring(0, ERROR_MAX_LENGTH);
                }
                // Matching ignores case on the message but is exact on the module. If "Timeout" is
                // stored and "TIMEOUT" arrives, the existing row's count goes up and its stored
                // text keeps the original case.
                if (isErrorLogPresentinDB(errorMessage, moduleName)) {
                    ps = AMConnectionPool.getPreparedStatement("UPDATE ErrorLogDetails SET LASTUPDATEDTIME=?, OCCURRENCECOUNT=OCCURRENCECOUNT+1 WHERE UPPER(MESSAGE)=? AND MODULE=?");
                    ps.setLong(1, System.currentTimeMillis());
                    ps.setString(2, errorMessage.toUpperCase());
                    ps.setString(3, moduleName);
                    AMConnectionPool.executeUpdateStmt(ps);
                    toReturn = true;
                } else {
                    // The existence check and the insert are separate statements, and the insert
                    // path uses its own prepared statement.
                    toReturn = insertErrorLogDetails(errorMessage, moduleName);
                }
                // Forwarding happens after the local write, whatever its result, and it sends the
                // already-truncated message.
                if (EnterpriseUtil.isManagedServer()) {
                    Map<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("errorMessage", errorMessage);
                    paramMap.put("moduleName", moduleName);
                    synchMETrackerDetailsToAdminServer("/AppManager/json/ApmAdminServices/syncMETrackerErrorDetails", paramMap);
                }
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerErrorUtil :: insertErrorLogDetails() :: An exception occurred while insert or update the message: " + errorMessage + " :: in the ErrorLogDetails table. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toReturn;
    }

    /**
     * This method will check whether error message is present in DB.
     *
     * @param errorMessage
     * @param moduleName
     */
    public static boolean isErrorLogPresentinDB(String errorMessage, String moduleName) {
        // Returns false when no row matches, and also on any exception. A null errorMessage throws
        // inside the try, so it also gives false.
        boolean toReturn = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT ID from ErrorLogDetails where UPPER(MESSAGE)=? AND MODULE=?");
            ps.setString(1, errorMessage.toUpperCase());
            ps.setString(2, moduleName);
            rs = AMConnectionPool.executeQuery(ps);
            // One matching row is enough, and only the ID column is read.
            if (rs.next()) {
                toReturn = true;
            }
        } catch (Exception e) {
            AMLog.logTrackerInfo("TrackerErrorUtil :: isErrorLogPresentinDB() :: Exception occured while checking whether error message is present in ErrorLogDetails table. Error Message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toReturn;
    }

    /**
     * This method will save the StartupLogs.txt and Shutdownlogs.txt logs in DB and then delete such logs from file system.
     *
     * @param moduleName to decide whether startup or shutdown.
     */
    public static void saveStartupLogsinDB(String moduleName) {
        // The batch and the deletion only run when the log file exists, so a missing file makes
        // this a no-op.
        BufferedReader br = null;
        PreparedStatement ps = null;
        try {
            // Any module name other than "Startup" selects the shutdown log file.
            String logFile = MODULE_STARTUP_ERRORS.equals(moduleName) ? AMErrorPage.STARTUP_LOGACTION_FILE : AMErrorPage.SHUTDOWN_LOGACTION_FILE;
            File startupLogFile = new File(logFile);
            if (startupLogFile.exists()) {
                br = new BufferedReader(new FileReader(startupLogFile));
                String line = null;
                String query = "INSERT INTO StartupLogDetails(MESSAGE,LASTUPDATEDTIME,MODULE) VALUES(?,?,?)";
                ps = AMConnectionPool.getPreparedStatement(query);
                while ((line = br.readLine()) != null) {
                    // Lines are cut to their first 500 characters before being stored.
                    if (line.length() > 500) {//Substring the string if it exceeds the limit.
                        line = line.substring(0, 500);
                    }
                    // Each line takes the current time when it is read, so rows from one file can
                    // have slightly different timestamps.
                    long timestamp = System.currentTimeMillis();
                    ps.setString(1, line);
                    ps.setLong(2, timestamp);
                    ps.setString(3, moduleName);
                    ps.addBatch();
                    // Each line is also passed to addUpdateQueryToFile with a "Error from Managed
                    // Server: " prefix and the same timestamp and module as the batched row.
                    EnterpriseUtil.addUpdateQueryToFile(query, new String[]{"Error from Managed Server: " + line, String.valueOf(timestamp), moduleName}, new String[]{"string", "long", "string"});
                }
                // The whole batch runs once after the file has been read. The file is deleted only
                // when every step before this returns without an exception; otherwise it stays for
                // the next call.
                AMConnectionPool.executeBatch(ps);
                deleteStartupLogActionFile(moduleName);
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerErrorUtil :: saveStartupLogsinDB() :: An exception occurred while moving the " + moduleName + "Logs.txt Logs prints to StartupLogDetails table. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            // The reader is closed here so that it is released on both the success path and the
            // exception path.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * This method will delete the the StartupLogs.txt and Shutdownlogs.txt file.
     *
     * @param moduleName to decide whether startup or shutdown.
     */
    private static void deleteStartupLogActionFile(String moduleName) {
        // The result of delete() is not checked, so the log message is written whether or not the
        // file was actually removed.
        try {
            File startupLogFile = new File(MODULE_STARTUP_ERRORS.equals(moduleName) ? AMErrorPage.STARTUP_LOGACTION_FILE : AMErrorPage.SHUTDOWN_LOGACTION_FILE);
            if (startupLogFile.exists()) {
                startupLogFile.delete();
                AMLog.logTrackerInfo("TrackerErrorUtil :: deleteStartupLogActionFile() :: Delete " + moduleName + " related Logs");
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerErrorUtil :: deleteStartupLogActionFile() :: An exception occurred while deleting the " + moduleName + "Logs.txt Logs. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * This method performs  synch up of the ME Tracker details from managed server to admin server.
     *
     * @param requestUri
     * @param paramMap
     * @return
     */
    public static Boolean synchMETrackerDetailsToAdminServer(String requestUri, Map<String, String> paramMap) {
        Boolean toReturn = false;
        // Nothing is sent unless this is a managed server and the URI and a non-empty parameter
        // map are given; otherwise the method returns false.
        if (EnterpriseUtil.isManagedServer() && requestUri != null && paramMap != null && !paramMap.isEmpty()) {
            HTTPResponse rsp = null;
            try {
                rsp = EnterpriseUtil.getResponseFromAdminUsingPostMethod(requestUri, paramMap);
                if (rsp != null && rsp.getStatusCode() == 200 && rsp.getData() != null) {
                    String res = new String(rsp.getData());
                    // The result is the STATUS boolean from the JSON response body. A non-200
                    // status or an empty body gives false. A missing STATUS key throws, and the
                    // general catch leaves the result false.
                    toReturn = new JSONObject(res).getBoolean("STATUS");
                }
            } catch (IOException e) {
                // An IOException marks the admin server as unavailable; other exceptions are only
                // printed.
                EnterpriseUtil.setAdminServerStatus(false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (rsp != null) {
                        // The response input stream is closed even when parsing fails.
                        rsp.getInputStream().close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return toReturn;
    }

    /**
     * Insert the Monitor Addition Error Details.
     *
     * @param monitorType
     * @param errorMessage
     * @param argsasprops
     * @return
     */
    //Remove the DC Details Like DC Name, DC IP Address, Port & Credentials from Error Message.
    public static Boolean insertMonitorAdditionError(String monitorType, String errorMessage, Properties argsasprops) {
        Boolean toReturn = false;
        try {
            // Invalid input is logged and returns false before anything is written.
            if (!SecurityUtil.isValid(monitorType) || !SecurityUtil.isValid(errorMessage)) {
                AMLog.logTrackerInfo("TrackerErrorUtil :: " + "insertMonitorAdditionError() :: Error Message validation failed during the Monitor Addition Error Handling. MonitorType: " + monitorType + " : ErrorMessage: " + errorMessage);
                return toReturn;
            }
            // The replacements below work on the text returned by FormatUtil.getStringEn, not on
            // the raw message.
            errorMessage = FormatUtil.getStringEn(errorMessage);
            if (argsasprops != null && !argsasprops.isEmpty()) {
                // Properties has no fixed iteration order, so when one value is contained in
                // another, the result can depend on which entry is replaced first.
                for (Map.Entry<Object, Object> entry : argsasprops.entrySet()) {
                    String keyName = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    // Skips listed keys, invalid values, "-" and all-digit values, then replaces
                    // every occurrence of the value with its key name. For example, with
                    // host=db01, port=5432 and username=admin, "Cannot reach db01 as admin"
                    // becomes "Cannot reach host as username". A non-String key or value throws
                    // and returns false.
                    if (!dcSkipParmList.contains(keyName.toLowerCase()) && SecurityUtil.isValid(value) && !"-".equals(value) && !value.matches("^[0-9]+$*")) {
                        errorMessage = errorMessage.replace(value, keyName);
                    }
                }
            }
            // The prefix is added before insertorUpdateErrorLogDetails truncates the message, so
            // the 2000-character limit includes the prefix.
            errorMessage = "Monitor Type: " + monitorType + " :: Error Message: " + errorMessage;
            toReturn = TrackerErrorUtil.insertorUpdateErrorLogDetails(errorMessage, TrackerErrorUtil.MODULE_MONITOR_ERRORS);
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerErrorUtil :: " + "insertMonitorAdditionError() :: An exception occurred while inserting the monitor error details in ErrorLogDetails table. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return toReturn;
    }
}
