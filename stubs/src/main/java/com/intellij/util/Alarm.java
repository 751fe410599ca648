// Stand-in for the host API (com.intellij.util.Alarm): only what the plug-in uses.
package com.intellij.util;

public class Alarm {
    public static class ThreadToUse {
    }
}
