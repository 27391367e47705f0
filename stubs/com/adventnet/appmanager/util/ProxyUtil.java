// Plain stand-in for the host server's ProxyUtil: no proxy settings are held here.
package com.adventnet.appmanager.util;

import java.util.Properties;

public class ProxyUtil {
    public static Properties getProxyProps() {
        return new Properties();
    }
}
