// Stand-in for the host API (com.intellij.util.io.BaseDataReader): only what the plug-in uses.
package com.intellij.util.io;

public class BaseDataReader {
    public interface SleepingPolicy {
    }
}
