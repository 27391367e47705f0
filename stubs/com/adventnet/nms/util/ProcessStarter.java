// Plain stand-in for the host server's start: sets what the host sets, then starts each process named on the command line.
package com.adventnet.nms.util;

public class ProcessStarter {
    public static void main(String[] args) throws Exception {
        System.setProperty("tomcat.version", System.getProperty("tomcat.version", "9.0"));
        for (String className : args) {
            RunProcessInterface process = (RunProcessInterface) Class.forName(className).getDeclaredConstructor().newInstance();
            process.callMain(new String[0]);
            while (!process.isInitialized()) {
                Thread.sleep(100);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(process::shutDown));
        }
    }
}
