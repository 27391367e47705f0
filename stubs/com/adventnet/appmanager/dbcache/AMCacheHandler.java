// Plain stand-in for the host server's AMCacheHandler: database, JVM and thread settings read from
// properties files under the server home's conf folder, where they exist.
package com.adventnet.appmanager.dbcache;

import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class AMCacheHandler {
    public static HashMap<String, HashMap<String, String>> dbparamsMap = new HashMap<String, HashMap<String, String>>();
    public static HashMap<String, HashMap<String, String>> jvmParamsMap = new HashMap<String, HashMap<String, String>>();
    public static HashMap<String, HashMap<String, String>> threadsMap = new HashMap<String, HashMap<String, String>>();

    public static void getDBParamsProps() throws IOException {
        load(dbparamsMap, "database_params.conf");
    }

    public static void readJVMparamsFromStartupFile() throws IOException {
        load(jvmParamsMap, "jvm_params.conf");
    }

    public static void readThreadsConfFileProps() throws IOException {
        load(threadsMap, "threads.conf");
    }

    private static void load(HashMap<String, HashMap<String, String>> map, String fileName) throws IOException {
        Properties props = new Properties();
        File file = new File(PureUtils.rootDir + "conf" + File.separator + fileName);
        if (file.exists()) {
            try (FileReader reader = new FileReader(file)) {
                props.load(reader);
            }
        }
        HashMap<String, String> values = new HashMap<String, String>();
        props.stringPropertyNames().forEach(name -> values.put(name, props.getProperty(name)));
        map.put("0", values);
    }
}
