// Stand-in for the usage-tracking service's client library: the records of one push, one a form, each value kept as its text.
package com.me.tools.zcutil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class ApplicationData {
    final Map<String, Properties> records = new LinkedHashMap<String, Properties>();

    public void addRecord(String form, Properties values) {
        Properties text = new Properties();
        values.forEach((key, value) -> text.setProperty(String.valueOf(key), String.valueOf(value)));
        records.put(form, text);
    }
}
