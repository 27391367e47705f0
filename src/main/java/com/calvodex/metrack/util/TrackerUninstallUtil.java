/*
 * Keeps a properties file in the tracker's conf folder that records the build number, edition, did
 * and flags such as whether data push is on. Each public writer builds a small Properties set and
 * passes it to updateUninstallProps. That method reads the existing file, lays the new keys over
 * it and rewrites the whole file, so keys written by earlier calls survive later ones. Every
 * failure ends in updateUninstallProps' or writeUninstallProps' catch, where it is logged, so
 * callers never see an exception from these writes.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

/**
 * Keeps the tracker's uninstall properties file: what would be sent if the product were removed.
 */
public class TrackerUninstallUtil {
    /**
     * The path is built once from TrackerUtil.CONF_DIR. Nothing here creates that folder, so if it
     * is absent, opening the FileWriter fails and the failure is only logged.
     */
    private static final String TRACKER_UNINSTALL_FILE = TrackerUtil.CONF_DIR + "METrackUninstall.properties";

    public static void writeUninstallProps(Properties extraProps) {
        try {
            Properties props = new Properties();
            props.setProperty("BuildNumber", AppManagerUtil.getAPMBuildNumber());
            props.setProperty("Edition", getProductEditionProp(EnterpriseUtil.getServerType()));
            // did is set only when the global config holds one. A missing value therefore leaves
            // any did already in the file untouched, because the merge keeps old keys.
            String did = DBUtil.getGlobalConfigValue("did");
            if (did != null) {
                props.setProperty("did", did);
            }
            // extraProps are applied after the fixed keys, so a caller can override BuildNumber,
            // Edition or did with its own values.
            if (extraProps != null) {
                props.putAll(extraProps);
            }
            updateUninstallProps(props);
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUninstallUtil :: writeUninstallProps() :: Exception occurred while writing the uninstall properties. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * For example, false writes IsDataPushEnabled=false and leaves every other key in the file as
     * it was.
     */
    public static void updateDataPushStatus(boolean isDataPushEnabled) {
        Properties props = new Properties();
        props.setProperty("IsDataPushEnabled", String.valueOf(isDataPushEnabled));
        updateUninstallProps(props);
    }

    /**
     * Sets the given key to "true". Calling it again for the same key just rewrites the same
     * value.
     */
    public static void updateTrackerUninstallFile(String key) {
        Properties props = new Properties();
        props.setProperty(key, "true");
        updateUninstallProps(props);
    }

    /**
     * An unknown type such as "x" comes back unchanged as the label. A null type makes the string
     * switch throw NullPointerException, which writeUninstallProps catches and logs.
     */
    public static String getProductEditionProp(String serverType) {
        switch (serverType) {
            case EnterpriseUtil.ADMIN_SERVER:
                return "Enterprise Edition - Admin Server";
            case "managed":
                return "Enterprise Edition - Managed Server";
            case "professional":
                return "Professional Edition";
            case "cloud":
                return "Cloud Edition";
            default:
                return serverType;
        }
    }

    /**
     * Sets the given values in the uninstall file, keeping the keys already in it.
     */
    private static void updateUninstallProps(Properties values) {
        try {
            Properties props = new Properties();
            File uninstallFile = new File(TRACKER_UNINSTALL_FILE);
            // On the first write there is no file yet, so the result holds only the new values.
            if (uninstallFile.exists()) {
                try (FileReader reader = new FileReader(uninstallFile)) {
                    props.load(reader);
                }
            }
            // For a key present in both, the new value replaces the one read from the file.
            props.putAll(values);
            // The file is rewritten whole, not appended to. Properties.store writes the comment
            // and a date line ahead of the keys.
            try (FileWriter writer = new FileWriter(uninstallFile)) {
                props.store(writer, "METrack uninstall details");
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("TrackerUninstallUtil :: updateUninstallProps() :: Exception occurred while updating " + TRACKER_UNINSTALL_FILE + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
