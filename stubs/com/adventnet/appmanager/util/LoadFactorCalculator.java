// Plain stand-in for the host server's LoadFactorCalculator: the system load average.
package com.adventnet.appmanager.util;

import java.lang.management.ManagementFactory;

public class LoadFactorCalculator {
    public static String getLoadFactor() {
        return String.valueOf(ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage());
    }
}
