// Stand-in for the usage-tracking service's client library: the conf values, and the service's views
// read from <view>.xml in the service folder.
package com.me.tools.zcutil;

import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class ZCUtil {
    private final Properties conf;

    ZCUtil(Properties conf) {
        this.conf = conf;
    }

    public Properties getConfValue() {
        return conf;
    }

    public Document viewRecord(String view, String criteria, Properties proxy) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(METrack.serviceFile(view + ".xml"));
    }
}
