// Plain stand-in for the host server's SAMLUtil: no SAML sign-in is set up here.
package com.me.apm.usermanagement.util;

import java.util.Properties;

public class SAMLUtil {
    public static Properties getMETrackerSAMLDetails() {
        return new Properties();
    }
}
