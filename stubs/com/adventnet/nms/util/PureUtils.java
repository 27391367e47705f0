// Plain stand-in for the host server's PureUtils: the server home (setting am.home, by default the current directory).
package com.adventnet.nms.util;

import java.io.File;

public class PureUtils {
    public static String rootDir = new File(System.getProperty("am.home", ".")).getAbsolutePath() + File.separator;
}
