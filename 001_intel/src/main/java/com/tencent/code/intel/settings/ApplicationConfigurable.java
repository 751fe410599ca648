/*
 * Exposes the plugin's general settings page to the IDE: one SettingsForm panel is the page's
 * component, and isModified, apply and reset are each forwarded to it, so the form holds all state
 * and does the saving. The title comes from LocaleManager, and dispose releases nothing.
 */
package com.tencent.code.intel.settings;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.util.NlsContexts;
import com.tencent.code.intel.manager.LocaleManager;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * 通用配置
 *
 */
public class ApplicationConfigurable implements Configurable, Disposable {

    private final SettingsForm form = new SettingsForm();

    @Override
    public @NlsContexts.ConfigurableName String getDisplayName() {
        return LocaleManager.get("gf_copilot");
    }

    @Override
    public @Nullable
    JComponent createComponent() {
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

    @Override
    public void dispose() {
    }
}
