/*
 * Provides the settings section that turns code indexing for completion on or off, stacking a
 * title, gray help text and one checkbox in a BorderLayout. The checkbox listener copies its state
 * into codeIndexEnable, and apply writes that value to CopilotSettingsService. When the value
 * actually changes, apply asks whether to restart the IDE and, if the user agrees, schedules the
 * restart.
 */
package com.tencent.code.intel.settings;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;

import java.awt.BorderLayout;
import java.awt.Color;

public class CodeIndexSetting extends JBPanel implements IConfigurable {

    private boolean codeIndexEnable;
    private JBCheckBox codeIndexEnableToggle;


    public CodeIndexSetting() {
        // Read before the panel is built, because the checkbox takes its initial state from
        // codeIndexEnable.
        initSetting();
        this.setLayout(new BorderLayout());
        createCodeStylePan();
    }

    private void initSetting() {
        codeIndexEnable = CopilotSettingsService.getInstance().isEnableCodeIndexingForCompletion();
    }

    private void createCodeStylePan() {
        TitledSeparator titledSeparator = new TitledSeparator(LocaleManager.get("ui.code.index.enable.title"));
        this.add(titledSeparator, BorderLayout.NORTH);

        JBTextArea textPane = new JBTextArea();
        textPane.setEditable(false);
        textPane.setForeground(Color.GRAY);
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setBorder(JBUI.Borders.empty(5, 0));
        textPane.setLineWrap(true);
        textPane.setText(LocaleManager.get("ui.code.index.enable.tips"));
        this.add(textPane, BorderLayout.CENTER);

        codeIndexEnableToggle = new JBCheckBox(LocaleManager.get("ui.code.index.enable.toggle"), codeIndexEnable);
        codeIndexEnableToggle.addChangeListener(e -> codeIndexEnable = codeIndexEnableToggle.isSelected());
        this.add(codeIndexEnableToggle, BorderLayout.SOUTH);

    }

    @Override
    public void apply() throws ConfigurationException {
        // The old value is captured before the write so the check below can tell whether anything
        // changed; applying an unchanged value shows no dialog.
        boolean codeIndexOld = CopilotSettingsService.getInstance().isEnableCodeIndexingForCompletion();
        CopilotSettingsService.getInstance().setEnableCodeIndexingForCompletion(codeIndexEnable);

        if(codeIndexOld != codeIndexEnable) {
            // 需重启IDE
            Project project = CopilotEditorUtils.getFirstProject();
            String content = codeIndexEnable ? LocaleManager.get("ui.code.index.enable.and.reboot") : LocaleManager.get("ui.code.index.disable.and.reboot");
            // The buttons are restart and cancel, with the first as default. A result of 0 means
            // restart was chosen; cancel or closing the dialog gives another value, and the new
            // setting stays saved without a restart.
            int result = Messages.showDialog(project, content, LocaleManager.get("ui.code.index.enable.title"), new String[]{
                    LocaleManager.get("restart_now"),
                    LocaleManager.get("cancel")
            }, 0, Messages.getInformationIcon());
            if (result == 0) {
                // invokeLater runs the restart later on the event queue rather than inside this
                // apply call.
                ApplicationManager.getApplication().invokeLater(() -> ApplicationManager.getApplication().restart());
            }

        }
    }

    @Override
    public void reset() {
        boolean codeIndexOld = CopilotSettingsService.getInstance().isEnableCodeIndexingForCompletion();
        // setSelected fires the checkbox listener, so codeIndexEnable returns to the stored value
        // as well.
        codeIndexEnableToggle.setSelected(codeIndexOld);
    }

    @Override
    public boolean isModified() {
        boolean codeIndexOld = CopilotSettingsService.getInstance().isEnableCodeIndexingForCompletion();
        // Also resyncs codeIndexEnable from the checkbox, so apply writes what the checkbox shows.
        codeIndexEnable = codeIndexEnableToggle.isSelected();
        return codeIndexOld != codeIndexEnable;
    }

}
