// Plain stand-in for the host server's RequestUtil: the parent product's version is the setting am.opm.version, by default 0.
package com.calvodex.appmanager.plugin;

public class RequestUtil {
    public static int getOPMVersion() {
        return Integer.getInteger("am.opm.version", 0);
    }
}
