/*
 * Tests how TrackerErrorUtil stores error and startup log entries and how it syncs them to an
 * admin server. Each test starts from empty tracker tables. Tests that set am.server.type or
 * am.admin.port clear them in finally, so other tests see the default server type. The sync test
 * starts a local HttpServer on a free loopback port and points am.admin.port at it.
 */
package com.calvodex.metrack.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.nms.util.PureUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TrackerErrorUtilTest {
    /**
     * The first sync call posts here. The second uses /down to get a failing status.
     */
    private static final String SYNC_URI = "/AppManager/json/ApmAdminServices/syncMETrackerErrorDetails";

    @BeforeEach
    void clean() throws Exception {
        TestDB.clearTrackerTables();
    }

    @Test
    void sameErrorIgnoringCaseIsCounted() throws Exception {
        // Two messages that differ only in case must share one row, so the second call raises
        // OCCURRENCECOUNT to 2 instead of adding a row.
        assertTrue(TrackerErrorUtil.insertorUpdateErrorLogDetails("Login failed for admin", TrackerErrorUtil.MODULE_SECURITY_ERRORS));
        assertTrue(TrackerErrorUtil.insertorUpdateErrorLogDetails("LOGIN FAILED FOR ADMIN", TrackerErrorUtil.MODULE_SECURITY_ERRORS));
        assertEquals("1", TestDB.value("SELECT COUNT(*) FROM ErrorLogDetails"));
        assertEquals("2", TestDB.value("SELECT OCCURRENCECOUNT FROM ErrorLogDetails"));
        // A null message is refused with false, and no row is added.
        assertFalse(TrackerErrorUtil.insertorUpdateErrorLogDetails(null, TrackerErrorUtil.MODULE_SECURITY_ERRORS));
    }

    @Test
    void longErrorIsStoredCutAndStillCounted() throws Exception {
        // "Timeout " is 8 characters, so 300 repeats make 2400, more than the 2000 kept. The
        // second call must still match the shortened stored row and raise the count to 2.
        String message = "Timeout ".repeat(300);
        TrackerErrorUtil.insertorUpdateErrorLogDetails(message, TrackerErrorUtil.MODULE_ADDM_ERRORS);
        TrackerErrorUtil.insertorUpdateErrorLogDetails(message, TrackerErrorUtil.MODULE_ADDM_ERRORS);
        assertEquals("2000", TestDB.value("SELECT LENGTH(MESSAGE) FROM ErrorLogDetails"));
        assertEquals("2", TestDB.value("SELECT OCCURRENCECOUNT FROM ErrorLogDetails"));
    }

    @Test
    void monitorAdditionErrorHidesArgumentValues() throws Exception {
        Properties args = new Properties();
        // The host value is expected to be replaced by the word host, while the display name stays
        // in the text. The stored message is prefixed with the monitor type.
        args.setProperty("host", "db1.example.com");
        args.setProperty("displayname", "Orders DB");
        assertTrue(TrackerErrorUtil.insertMonitorAdditionError("MySQL", "Orders DB: cannot reach db1.example.com", args));
        assertEquals("Monitor Type: MySQL :: Error Message: Orders DB: cannot reach host", TestDB.value("SELECT MESSAGE FROM ErrorLogDetails WHERE MODULE='MonitorError'"));
        // An empty error message is refused with false.
        assertFalse(TrackerErrorUtil.insertMonitorAdditionError("MySQL", "", args));
    }

    @Test
    void startupLogFileMovesIntoDatabase() throws Exception {
        File logFile = new File(AMErrorPage.STARTUP_LOGACTION_FILE);
        logFile.getParentFile().mkdirs();
        // Two lines are written, so two Startup rows are expected and the log file must be gone
        // afterwards.
        Files.writeString(logFile.toPath(), "Port 9090 is in use\nDatabase not reachable\n");
        File syncFile = new File(PureUtils.rootDir + "adminsync-queries.txt");
        // The sync file is only ever appended to, so it is deleted first to make its first line
        // the one written by this call.
        syncFile.delete();
        // The managed type makes the update also go to the sync file for the admin server.
        System.setProperty("am.server.type", "managed");
        try {
            TrackerErrorUtil.saveStartupLogsinDB(TrackerErrorUtil.MODULE_STARTUP_ERRORS);
        } finally {
            System.clearProperty("am.server.type");
        }
        assertEquals("2", TestDB.value("SELECT COUNT(*) FROM StartupLogDetails WHERE MODULE='Startup'"));
        assertFalse(logFile.exists());
        String replicated = Files.readAllLines(syncFile.toPath()).get(0);
        // Each sync line is the query, then its values, then their types, all tab-separated. Here
        // the last value is the module Startup and the three types are string, long and string.
        assertTrue(replicated.endsWith("\tStartup\tstring\tlong\tstring"), replicated);
    }

    @Test
    void loadErrorDetailsSetsTextAndTimeOfModulesWithRows() throws Exception {
        // One row for the Startup module and one for the Security module, at times 1000 and 2000
        // ms.
        TestDB.update("INSERT INTO StartupLogDetails (MESSAGE,LASTUPDATEDTIME,MODULE) VALUES ('Port 9090 is in use',1000,'Startup')");
        TestDB.update("INSERT INTO ErrorLogDetails (MESSAGE,MODULE,LASTUPDATEDTIME,OCCURRENCECOUNT) VALUES ('Login failed','Security',2000,3)");
        Properties props = new Properties();
        TrackerErrorUtil.loadErrorDetails(props);
        assertEquals("Port 9090 is in use", props.getProperty("StartupLogDetails"));
        assertEquals(TrackerUtil.convertToMETrackerTimestamp(1000), props.getProperty("StartupLogLastUpdatedTime"));
        String time = TrackerUtil.convertToMETrackerTimestamp(2000);
        // A startup row gives its text as stored, while an error row gives "[time] : message ::
        // Error Occurrence Count: n". Each module that has a row adds a Details key and a
        // LastUpdatedTime key, so two modules give four keys, and modules with no row, such as
        // shutdown, add none.
        assertEquals("[" + time + "] : Login failed :: Error Occurrence Count: 3", props.getProperty("SecurityLogDetails"));
        assertEquals(time, props.getProperty("SecurityLogLastUpdatedTime"));
        assertEquals(4, props.size());
        assertNull(props.getProperty("ShutdownLogDetails"));
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        // The request body is drained before the reply is sent. The length given is the string
        // length, which matches the bytes written for the ASCII bodies used here.
        exchange.getRequestBody().readAllBytes();
        exchange.sendResponseHeaders(status, body.length());
        exchange.getResponseBody().write(body.getBytes());
        exchange.close();
    }

    @Test
    void managedServerSyncsToAdminServer() throws Exception {
        // A one-element array lets the handler lambda hand the posted body back to the test.
        String[] received = new String[1];
        // Port 0 lets the system pick a free port, which is then read back into am.admin.port.
        HttpServer admin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        admin.createContext(SYNC_URI, exchange -> {
            received[0] = new String(exchange.getRequestBody().readAllBytes());
            answer(exchange, 200, "{\"STATUS\":true}");
        });
        // /down answers 503 with STATUS true, so the expected false must come from the HTTP status
        // and not from the body.
        admin.createContext("/down", exchange -> answer(exchange, 503, "{\"STATUS\":true}"));
        admin.start();
        System.setProperty("am.server.type", "managed");
        System.setProperty("am.admin.port", String.valueOf(admin.getAddress().getPort()));
        try {
            assertTrue(TrackerErrorUtil.synchMETrackerDetailsToAdminServer(SYNC_URI, Map.of("moduleName", "Security")));
            // The single parameter is expected to arrive form-encoded as moduleName=Security.
            assertEquals("moduleName=Security", received[0]);
            assertFalse(TrackerErrorUtil.synchMETrackerDetailsToAdminServer("/down", Map.of("moduleName", "Security")));
        } finally {
            System.clearProperty("am.server.type");
            System.clearProperty("am.admin.port");
            // stop(0) shuts the server down at once, without waiting for open exchanges to finish.
            admin.stop(0);
        }
    }
}
