// Stand-in for the host API (com.intellij.openapi.updateSettings.impl.UpdateChecker): only what the plug-in uses.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.List;

/** The stand-in host has no update service of its own: it finds no plug-in updates. */
public class UpdateChecker {
    private static final Logger LOG = Logger.getInstance(UpdateChecker.class);

    public static Collection<PluginDownloader> getPluginUpdates() {
        return List.of();
    }

    public static void updateAndShowResult(Project project, UpdateSettings settings) {
        LOG.info("update check (" + settings.getState() + "): the stand-in host has no update service");
    }
}
