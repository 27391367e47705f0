// Plain stand-in for the host server's FormatUtil: the English text of a message key from the host's
// ApplicationResources bundle where it is on the classpath, else the string itself.
package com.adventnet.appmanager.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class FormatUtil {
    public static String getStringEn(String key) {
        try {
            return ResourceBundle.getBundle("ApplicationResources", Locale.ENGLISH).getString(key);
        } catch (Exception ex) {
            return key;
        }
    }
}
