// Plain stand-in for the host server's AMLog: prints the tracker's log lines with their time.
package com.adventnet.appmanager.logging;

import java.time.LocalDateTime;

public class AMLog {
    public static void logTrackerInfo(String message) {
        System.out.println("[" + LocalDateTime.now() + "] " + message);
    }
}
