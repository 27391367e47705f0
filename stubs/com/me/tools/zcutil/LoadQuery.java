// Stand-in for the usage-tracking service's client library: the query groups of a query view,
// <group name="..."><query key="...">SQL</query></group>.
package com.me.tools.zcutil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoadQuery {
    private final Map<String, Properties> groups = new HashMap<String, Properties>();

    public LoadQuery(Element view) {
        NodeList groupElements = view.getElementsByTagName("group");
        for (int i = 0; i < groupElements.getLength(); i++) {
            Element group = (Element) groupElements.item(i);
            Properties queries = new Properties();
            NodeList queryElements = group.getElementsByTagName("query");
            for (int j = 0; j < queryElements.getLength(); j++) {
                Element query = (Element) queryElements.item(j);
                queries.setProperty(query.getAttribute("key"), query.getTextContent().trim());
            }
            groups.put(group.getAttribute("name"), queries);
        }
    }

    public Properties getLoadQuery(String group) {
        return groups.getOrDefault(group, new Properties());
    }
}
