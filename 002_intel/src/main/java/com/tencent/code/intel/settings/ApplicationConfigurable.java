/*
 * Registers the plugin's page in the IDE settings and forwards all of its life-cycle calls to a
 * single SettingsForm. The page title comes from the localized key "gf_copilot".
 */
package com.tencent.code.intel.settings;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.util.NlsContexts;
import com.tencent.code.intel.manager.LocaleManager;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class ApplicationConfigurable implements Configurable, Disposable {

    /**
     * Created once per configurable instance, and the same form is returned every time
     * createComponent is called.
     */
    private final SettingsForm form;

    public ApplicationConfigurable() {
        form = new SettingsForm();
    }

    @Override
    public @NlsContexts.ConfigurableName String getDisplayName() {
        return LocaleManager.get("gf_copilot");
    }

    @Override
    public @Nullable JComponent createComponent() {
        return form;
    }

    @Override
    public boolean isModified() {
        return form.isModified();
    }

    @Override
    public void apply() throws ConfigurationException {
        form.apply();
    }

    @Override
    public void reset() {
        form.reset();
    }

    /**
     * There are no resources of its own to release.
     */
    @Override
    public void dispose() {
    }
}
