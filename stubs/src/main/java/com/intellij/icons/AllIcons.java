// Stand-in for the host API (com.intellij.icons.AllIcons): only what the plug-in uses.
package com.intellij.icons;

public class AllIcons {
    public static class General {
    }
    public static class Actions {
    }
    public static class Debugger {
    }
    public static class FileTypes {
    }
    public static class Nodes {
    }
    public static class Process {
    }
}
