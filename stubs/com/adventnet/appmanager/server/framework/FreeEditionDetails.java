// Plain stand-in for the host server's FreeEditionDetails: the user type is the setting am.user.type
// ("T" on a trial), by default "F", the free edition, with no add-ons.
package com.adventnet.appmanager.server.framework;

import java.util.Properties;

public class FreeEditionDetails {
    public static FreeEditionDetails getFreeEditionDetails() {
        return new FreeEditionDetails();
    }

    public String getUserType() {
        return System.getProperty("am.user.type", "F");
    }

    public Properties getAddonStatus() {
        return new Properties();
    }
}
