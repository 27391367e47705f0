// Plain stand-in for the host server's Constants.
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;

public class Constants {
    public static boolean isMSJdbcDriver() {
        return AMConnectionPool.getURL().startsWith("jdbc:sqlserver:");
    }
}
