// Plain stand-in for the host server's PluginUtil: the settings am.opm.plus, am.opm.plus.elbased and
// am.plugin, off by default.
package com.calvodex.appmanager.plugin;

public class PluginUtil {
    public static boolean isOPMPlus() {
        return Boolean.getBoolean("am.opm.plus");
    }

    public static boolean isOPMPlusElBasedLic() {
        return Boolean.getBoolean("am.opm.plus.elbased");
    }

    public static boolean isPlugin() {
        return Boolean.getBoolean("am.plugin");
    }
}
