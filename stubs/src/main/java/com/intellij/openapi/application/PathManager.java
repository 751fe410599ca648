// Stand-in for the host API (com.intellij.openapi.application.PathManager): only what the plug-in uses.
package com.intellij.openapi.application;

import java.io.File;

/** Folders of the stand-in host under ~/.standin-host (or the folder in system property standin.host.home). */
public class PathManager {
    private static String path(String name) {
        File dir = new File(getHomePath(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getHomePath() {
        return System.getProperty("standin.host.home", System.getProperty("user.home") + File.separator + ".standin-host");
    }

    /** Where the host keeps its settings, the saved states of components and the password safe. */
    public static String getConfigPath() {
        return path("config");
    }

    public static String getPluginsPath() {
        return path("plugins");
    }

    public static String getLogPath() {
        return path("log");
    }

    public static String getPluginTempPath() {
        return path("plugins-temp");
    }
}
