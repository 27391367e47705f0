/*
 * Runs the tracker's startup, data push, shutdown and plugin-detail steps against the database and
 * a service folder named by the metrack.service.dir system property. Each test starts and ends
 * with emptied tracker tables, an empty service folder and no uninstall file, so one test's output
 * cannot leak into the next. The push is a private method, so the tests reach it by reflection.
 * Expected values such as build number "1" and the Professional edition rely on am.build.number
 * and am.server.type being left unset.
 */
package com.calvodex.metrack.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.DBUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class APMTrackerTest {
    /**
     * If metrack.service.dir is unset, getProperty gives null and new File(null) throws
     * NullPointerException, so the class cannot load.
     */
    private static final File SERVICE = new File(System.getProperty("metrack.service.dir"));
    private static final File UNINSTALL = new File(TrackerUtil.CONF_DIR + "METrackUninstall.properties");

    /**
     * Both annotations apply, so the cleanup runs before and after every test.
     */
    @BeforeEach
    @AfterEach
    void clean() throws Exception {
        TestDB.clearTrackerTables();
        File[] files = SERVICE.listFiles();
        // listFiles gives null while the folder does not exist yet, and that case is treated as
        // empty. Only files directly inside the folder are deleted.
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        UNINSTALL.delete();
    }

    private static void dataUpload() throws Exception {
        Method dataUpload = APMTracker.class.getDeclaredMethod("dataUpload");
        dataUpload.setAccessible(true);
        // Calls the private no-argument dataUpload on a fresh instance. Anything it throws arrives
        // wrapped in InvocationTargetException.
        dataUpload.invoke(new APMTracker());
    }

    private static Properties read(File file) throws IOException {
        Properties props = new Properties();
        try (FileReader reader = new FileReader(file)) {
            props.load(reader);
        }
        return props;
    }

    @Test
    void startOnProfessionalBuild() throws Exception {
        APMTracker tracker = new APMTracker();
        // Starting with no arguments is expected to seed the NewMonitorAddSucceed time stamp row
        // exactly once and to write the uninstall file.
        tracker.callMain(new String[0]);
        assertTrue(tracker.isInitialized());
        assertEquals("1", TestDB.value("SELECT COUNT(*) FROM METrackerDetails WHERE MODULE='TimeStamp' AND NAME='NewMonitorAddSucceed'"));
        assertEquals("Professional Edition", read(UNINSTALL).getProperty("Edition"));
    }

    @Test
    void pushSendsEveryForm() throws Exception {
        SERVICE.mkdirs();
        // The query view is copied in before the push. Files.copy fails if the target already
        // exists, which the cleanup prevents.
        Files.copy(getClass().getResourceAsStream("/METrackQueryView.xml"), new File(SERVICE, "METrackQueryView.xml").toPath());
        // A single security error is stored so that the counts and details below have a known
        // value.
        TrackerErrorUtil.insertorUpdateErrorLogDetails("Certificate expired", TrackerErrorUtil.MODULE_SECURITY_ERRORS);
        dataUpload();
        for (String form : TrackerUtil.TRACKER_FORM_DETAILS) {
            // The form name is passed as the assertion message, so a failure names the form that
            // lacks the build number.
            assertEquals("1", read(new File(SERVICE, form + ".properties")).getProperty("BuildNumber"), form);
        }
        assertEquals("1", read(new File(SERVICE, "inputload.properties")).getProperty("ErrorLogCount"));
        assertTrue(read(new File(SERVICE, "inputErrorLogs.properties")).getProperty("SecurityLogDetails").contains("Certificate expired"));
        // The push is expected to record the query view's version, here 1, in the global config.
        assertEquals("1", DBUtil.getGlobalConfigValue("am.metracker.queryview.version"));
    }

    @Test
    void pushTurnedOff() throws Exception {
        // The setting is put back to true in finally, so later tests still push even if this one
        // fails.
        DBUtil.insertOrUpdateGlobalConfigValue("usagestatistics", "false");
        try {
            dataUpload();
        } finally {
            DBUtil.insertOrUpdateGlobalConfigValue("usagestatistics", "true");
        }
        // With push off, neither the events log nor any form file may be written, yet the
        // uninstall file must still record false.
        assertFalse(new File(SERVICE, "events.log").exists());
        assertFalse(new File(SERVICE, "inputload.properties").exists());
        assertEquals("false", read(UNINSTALL).getProperty("IsDataPushEnabled"));
    }

    @Test
    void shutdownIsRecordedAtTheService() throws Exception {
        new APMTracker().shutDown();
        assertTrue(Files.readString(new File(SERVICE, "events.log").toPath()).contains("shutdown"));
    }

    @Test
    void pluginBuildSendsOPMDetails() throws Exception {
        // Seeds the OPM rows that getOPMDID and getOPMMeTrackerCustomerId read.
        TestDB.update("INSERT INTO METrackerDetails (MODULE,NAME,VALUE) VALUES ('OPM','DID','opm-17'),('OPM','CustomerId','c-42')");
        // am.plugin is cleared in finally so that it cannot turn later tests into plugin builds.
        System.setProperty("am.plugin", "true");
        Properties inputload = new Properties();
        try {
            APMTracker.loadOPMDetails(inputload);
        } finally {
            System.clearProperty("am.plugin");
        }
        assertEquals("true", inputload.getProperty("IsPlugin"));
        assertEquals("opm-17", inputload.getProperty("OPMDID"));
        assertEquals("c-42", inputload.getProperty("OPMCustomerId"));
        assertEquals("0", inputload.getProperty("OPMBuildNumber"));
    }

    @Test
    void editionForEachServerType() {
        // Only the four known types are checked here; any other string is returned unchanged.
        assertEquals("Enterprise Edition - Admin Server", TrackerUninstallUtil.getProductEditionProp("admin"));
        assertEquals("Enterprise Edition - Managed Server", TrackerUninstallUtil.getProductEditionProp("managed"));
        assertEquals("Professional Edition", TrackerUninstallUtil.getProductEditionProp("professional"));
        assertEquals("Cloud Edition", TrackerUninstallUtil.getProductEditionProp("cloud"));
    }
}
