/*
 * Copies every valued EUM row of the tracker details table into the WebTeam form's properties,
 * replacing any keys of the same name.
 */
package com.calvodex.metrack.util;

import java.util.Properties;

public class WEBTableMETrackerUtil {
    /**
     * Puts the end-user-monitoring counts, kept by the server in the tracker details table, into the form.
     */
    public static void loadEUMDetails(Properties inputWebTeam) {
        inputWebTeam.putAll(TrackerUtil.getMetrackDetails("EUM"));
    }
}
