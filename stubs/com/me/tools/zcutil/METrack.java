// Stand-in for the usage-tracking service's client library: a local folder stands in for the service
// (setting metrack.service.dir, by default metrack-service under the server home).
package com.me.tools.zcutil;

import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Instant;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class METrack {
    private static METrack current;
    private final ZCUtil zcUtil;
    private final int databaseType;

    public METrack(String confDir, String rootDir, String arg3, String arg4, String arg5, boolean arg6, Properties proxy, String arg8, int databaseType) throws IOException {
        Properties conf = new Properties();
        try (FileReader reader = new FileReader(confDir + "metrack.conf")) {
            conf.load(reader);
        }
        this.zcUtil = new ZCUtil(conf);
        this.databaseType = databaseType;
        current = this;
    }

    static File serviceFile(String name) {
        File dir = new File(System.getProperty("metrack.service.dir", PureUtils.rootDir + "metrack-service"));
        dir.mkdirs();
        return new File(dir, name);
    }

    private static void record(String event) throws IOException {
        try (FileWriter writer = new FileWriter(serviceFile("events.log"), true)) {
            writer.write(Instant.now() + " " + event + System.lineSeparator());
        }
    }

    public void appStart() throws IOException {
        record("appStart databaseType=" + databaseType);
    }

    public static void updateUserDetails(Properties proxy) throws IOException {
        record("updateUserDetails user=" + System.getProperty("user.name") + " os=" + System.getProperty("os.name"));
    }

    public static ZCUtil getZCUtil() {
        return current.zcUtil;
    }

    /**
     * Writes each record as the form's file, in place of the last push's, and answers how many values each form took.
     */
    public static String updateMultiFormdData(ApplicationData data, Properties proxy) throws IOException {
        JSONObject answer = new JSONObject();
        for (Map.Entry<String, Properties> record : data.records.entrySet()) {
            try (FileWriter writer = new FileWriter(serviceFile(record.getKey() + ".properties"))) {
                record.getValue().store(writer, record.getKey());
            }
            answer.put(record.getKey(), record.getValue().size());
        }
        return answer.toString();
    }

    public static void shutdown() throws IOException {
        record("shutdown");
    }

    public static void shutdown(Properties proxy) throws IOException {
        shutdown();
    }
}
