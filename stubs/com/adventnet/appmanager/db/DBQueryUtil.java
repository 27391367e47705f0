// Plain stand-in for the host server's DBQueryUtil: the database type from the JDBC URL, and the named
// queries of metrack-queries.properties.
package com.adventnet.appmanager.db;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DBQueryUtil {
    public static boolean isPgsql() {
        return AMConnectionPool.getURL().startsWith("jdbc:postgresql:");
    }

    public static boolean isMssql() {
        return AMConnectionPool.getURL().matches("jdbc:(sqlserver|jtds):.*");
    }

    public static String getDBQuery(String name, String[] args) throws IOException {
        Properties queries = new Properties();
        try (InputStream in = DBQueryUtil.class.getResourceAsStream("/metrack-queries.properties")) {
            queries.load(in);
        }
        String query = queries.getProperty(name);
        for (int i = 0; i < args.length; i++) {
            query = query.replace("{" + i + "}", args[i]);
        }
        return query;
    }
}
