// Stand-in for the host API (com.intellij.openapi.options.ShowSettingsUtil): only what the plug-in uses.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import java.awt.GraphicsEnvironment;

/** Shows one settings page in a modal dialog: OK applies it, Cancel drops the changes. */
public class ShowSettingsUtil {
    private static final Logger LOG = Logger.getInstance(ShowSettingsUtil.class);
    private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

    public static ShowSettingsUtil getInstance() {
        return INSTANCE;
    }

    public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass) {
        Configurable configurable;
        try {
            configurable = configurableClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            LOG.warn("cannot create settings page " + configurableClass.getName() + ": " + e);
            return;
        }
        JComponent component = configurable.createComponent();
        configurable.reset();
        LOG.info("settings dialog: " + configurable.getDisplayName());
        try {
            if (GraphicsEnvironment.isHeadless()) {
                return;
            }
            int answer = JOptionPane.showConfirmDialog(null, component, "Settings - " + configurable.getDisplayName(),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (answer == JOptionPane.OK_OPTION && configurable.isModified()) {
                configurable.apply();
            }
        } catch (ConfigurationException e) {
            LOG.warn("settings not applied: " + e.getMessage());
        } finally {
            if (configurable instanceof Disposable) {
                ((Disposable) configurable).dispose();
            }
        }
    }

    /** The stand-in host has only the plug-in's own pages, so pages of the host named here are not shown. */
    public void showSettingsDialog(Project project, String nameToSelect) {
        LOG.info("settings dialog: the host page '" + nameToSelect + "' is not part of the stand-in host");
    }
}
