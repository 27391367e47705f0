// Plain stand-in for the host server's SWMgmtUtil: the admin server has no managed servers' software here.
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

public class SWMgmtUtil {
    public static void writeDownMASSWInfo() {
        AMLog.logTrackerInfo("SWMgmtUtil :: writeDownMASSWInfo() :: no managed server software to write");
    }
}
