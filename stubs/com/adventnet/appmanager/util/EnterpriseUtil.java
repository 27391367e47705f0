// Plain stand-in for the host server's EnterpriseUtil: the server type is the setting am.server.type
// (admin, managed, professional or cloud; by default professional), the admin server is at the settings
// am.admin.host (by default localhost) and am.admin.port (by default 9090).
package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import com.adventnet.nms.util.PureUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class EnterpriseUtil {
    public static final String ADMIN_SERVER = "admin";
    private static boolean adminServerStatus = true;

    public static String getServerType() {
        return System.getProperty("am.server.type", "professional");
    }

    public static boolean isAdminServer() {
        return ADMIN_SERVER.equals(getServerType());
    }

    public static boolean isManagedServer() {
        return "managed".equals(getServerType());
    }

    public static boolean isProfEdition() {
        return "professional".equals(getServerType());
    }

    public static boolean isCloudEdition() {
        return "cloud".equals(getServerType());
    }

    /**
     * On a managed server, appends the update to adminsync-queries.txt under the server home, for the admin server to replay.
     */
    public static void addUpdateQueryToFile(String query, String[] values, String[] types) throws IOException {
        if (isManagedServer()) {
            try (FileWriter writer = new FileWriter(PureUtils.rootDir + "adminsync-queries.txt", true)) {
                writer.write(query + "\t" + String.join("\t", values) + "\t" + String.join("\t", types) + System.lineSeparator());
            }
        }
    }

    public static HTTPResponse getResponseFromAdminUsingPostMethod(String uri, Map<String, String> params) throws Exception {
        HTTPConnection connection = new HTTPConnection(System.getProperty("am.admin.host", "localhost"), Integer.getInteger("am.admin.port", 9090));
        NVPair[] form = params.entrySet().stream().map(e -> new NVPair(e.getKey(), e.getValue())).toArray(NVPair[]::new);
        return connection.Post(uri, form);
    }

    public static void setAdminServerStatus(boolean status) {
        adminServerStatus = status;
    }
}
