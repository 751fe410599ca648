// Stand-in for the host API (com.intellij.util.io.BaseOutputReader): only what the plug-in uses.
package com.intellij.util.io;

public class BaseOutputReader {
    public static class Options {
    }
}
