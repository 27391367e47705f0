// Plain stand-in for the host server's AppManagerUtil: the build number is the setting am.build.number.
package com.adventnet.appmanager.util;

public class AppManagerUtil {
    public static String getAPMBuildNumber() {
        return System.getProperty("am.build.number", "1");
    }
}
