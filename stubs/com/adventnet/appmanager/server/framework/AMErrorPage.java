// Plain stand-in for the host server's AMErrorPage: where the server logs its startup and shutdown errors.
package com.adventnet.appmanager.server.framework;

import com.adventnet.nms.util.PureUtils;

import java.io.File;

public class AMErrorPage {
    public static final String STARTUP_LOGACTION_FILE = PureUtils.rootDir + "logs" + File.separator + "StartupLogs.txt";
    public static final String SHUTDOWN_LOGACTION_FILE = PureUtils.rootDir + "logs" + File.separator + "ShutdownLogs.txt";
}
