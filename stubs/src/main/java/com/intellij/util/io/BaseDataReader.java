// Stand-in for the host API (com.intellij.util.io.BaseDataReader): only what the plug-in uses.
package com.intellij.util.io;

public class BaseDataReader {
    public enum SleepingPolicy {
        /** The reader waits on the stream. */
        BLOCKING,
        /** The reader polls the stream and sleeps between polls. */
        SIMPLE
    }
}
