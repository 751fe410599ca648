/*
 * Tests the settings page by finding the ApplicationConfigurable among the instances the loader
 * creates for the applicationConfigurable extension. Each test resets the form on the EDT and then
 * either edits it and applies, or leaves it untouched. It compares isModified and the values the
 * settings service returns. Any setting a test changes is put back in a finally block.
 */
package com.tencent.code.intel.settings;

import com.intellij.openapi.options.Configurable;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;
import org.junit.jupiter.api.Test;
import standin.PluginXmlLoader;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ApplicationConfigurableTest {

    /** Settings: what is changed in the form of the registered configurable is, after apply, what the settings service returns. */
    @Test
    void applyStoresWhatTheFormShows() throws Exception {
        LspJobs.project();
        Configurable configurable = PluginXmlLoader.instances("applicationConfigurable", Configurable.class).stream()
                .filter(c -> c instanceof ApplicationConfigurable).findFirst().orElseThrow();
        // The activation flag and code style are saved so the finally block can undo what apply
        // stores.
        boolean activated = CopilotSettingsService.getInstance().isActivate();
        String style = CopilotSettingsService.getInstance().getCodeStyle();
        try {
            LspJobs.onEdt(() -> {
                // reset loads the stored settings into the form before anything is read or
                // changed, so the only differences are the test's own edits.
                configurable.reset();
                // Both searches call createComponent, so the test relies on that call returning
                // the same component tree each time; otherwise the toggle and the combo box would
                // belong to different forms. The toggle is found by its localized text.
                AbstractButton toggle = LspJobs.find(configurable.createComponent(),
                        c -> c instanceof AbstractButton b && LocaleManager.get("ui.settings.autoComplete.toggle.text").equals(b.getText()));
                JComboBox<?> codeStyle = LspJobs.find(LspJobs.find(configurable.createComponent(), c -> c instanceof CodeStyleSetting),
                        c -> c instanceof JComboBox);
                toggle.doClick();
                // Moves to the next entry and wraps around: with 3 entries and index 2 selected,
                // (2 + 1) % 3 gives 0. With a single entry the selection would not change, and the
                // later assertNotEquals would fail.
                codeStyle.setSelectedIndex((codeStyle.getSelectedIndex() + 1) % codeStyle.getItemCount());
                assertTrue(configurable.isModified());
                try {
                    configurable.apply();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // After apply the form matches what is stored, so the page must no longer report a
                // change.
                assertFalse(configurable.isModified());
            });
            // The click flipped the toggle, so the stored activation is expected to be the inverse
            // of the saved value.
            assertEquals(!activated, CopilotSettingsService.getInstance().isActivate());
            assertNotEquals(style, CopilotSettingsService.getInstance().getCodeStyle());
        } finally {
            CopilotSettingsService.getInstance().setActivate(activated);
            CopilotSettingsService.getInstance().setCodeStyle(style);
        }
    }

    /** Settings: the page shows the stored completion style, so left untouched it is not modified (OK applies nothing) and the bridge keeps its multi-line mode. */
    @Test
    void untouchedCodeStyleIsNoChange() {
        LspJobs.project();
        Configurable configurable = PluginXmlLoader.instances("applicationConfigurable", Configurable.class).stream()
                .filter(c -> c instanceof ApplicationConfigurable).findFirst().orElseThrow();
        LspJobs.onEdt(() -> {
            configurable.reset();
            CodeStyleSetting codeStyle = LspJobs.find(configurable.createComponent(), c -> c instanceof CodeStyleSetting);
            // Right after reset, the code style control must match the stored style.
            assertFalse(codeStyle.isModified());
        });
        // The generationPreference key must still hold intelligentMode after the page was only
        // shown.
        assertEquals("intelligentMode", CopilotSettingsService.getInstance().getValueForKey("generationPreference"));
    }

    /** Settings: with no custom endpoint stored yet, the page left untouched is not modified. */
    @Test
    void noStoredEndpointIsNoChange() {
        LspJobs.project();
        Configurable configurable = PluginXmlLoader.instances("applicationConfigurable", Configurable.class).stream()
                .filter(c -> c instanceof ApplicationConfigurable).findFirst().orElseThrow();
        String endpoint = CopilotSettingsService.getInstance().getCustomEndpoint();
        try {
            // Null stands for no endpoint stored. The form built from it by reset must still
            // compare as unmodified.
            CopilotSettingsService.getInstance().setCustomEndpoint(null);
            LspJobs.onEdt(() -> {
                configurable.reset();
                assertFalse(configurable.isModified());
            });
        } finally {
            CopilotSettingsService.getInstance().setCustomEndpoint(endpoint);
        }
    }
}
