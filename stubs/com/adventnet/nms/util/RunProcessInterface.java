// Plain stand-in for the host server's RunProcessInterface: a process that the server starts.
package com.adventnet.nms.util;

public interface RunProcessInterface {
    void callMain(String[] args);

    boolean isInitialized();

    void shutDown();
}
