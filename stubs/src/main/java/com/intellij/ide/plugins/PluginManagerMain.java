// Stand-in for the host API (com.intellij.ide.plugins.PluginManagerMain): only what the plug-in uses.
package com.intellij.ide.plugins;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

public class PluginManagerMain {
    private static final Logger LOG = Logger.getInstance(PluginManagerMain.class);

    /** The stand-in host does not restart itself: it says that the plug-in changes wait for the next start. */
    public static void notifyPluginsUpdated(Project project) {
        LOG.info("Plugins were updated: restart to apply the changes");
    }
}
