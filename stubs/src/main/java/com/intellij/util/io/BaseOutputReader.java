// Stand-in for the host API (com.intellij.util.io.BaseOutputReader): only what the plug-in uses.
package com.intellij.util.io;

public class BaseOutputReader extends BaseDataReader {
    public static class Options {
        public SleepingPolicy policy() {
            return SleepingPolicy.SIMPLE;
        }

        /** True: text is handed on line by line; false: as it arrives. */
        public boolean splitToLines() {
            return true;
        }
    }
}
