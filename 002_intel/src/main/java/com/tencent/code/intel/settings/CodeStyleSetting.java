/*
 * Edits the code-style preference through a combo box of two choices, AUTO and LINE, with a grey
 * description below it. The selected value is held in codeStyle, which the combo listener and
 * isModified keep in step with the combo. apply writes it to CopilotSettingsService, and reset
 * reselects the stored value.
 */
package com.tencent.code.intel.settings;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.JBColor;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.common.CodeStyle;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.stream.IntStream;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * The constructor must run initSetting before createCodeStylePan, because building the combo
 * selects the item that matches codeStyle.
 */
public class CodeStyleSetting extends JBPanel implements IConfigurable {

    private ComboBox<SettingsForm.ComboBoxItem> codeStyleComboBox;

    /**
     * Holds the value string of the current selection, not its localized display text.
     */
    private String codeStyle;

    /**
     * Each item pairs localized display text with the CodeStyle name that is stored in settings.
     */
    private final SettingsForm.ComboBoxItem[] codeStyleItems = {
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.codestyle.auto"), CodeStyle.AUTO.getName()),
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.codestyle.line"), CodeStyle.LINE.getName()),
    };

    public CodeStyleSetting() {
        initSetting();
        setLayout(new BorderLayout());
        createCodeStylePan();
    }

    private void initSetting() {
        codeStyle = CopilotSettingsService.getInstance().getCodeStyle();
        // A blank stored value is replaced by AUTO and written back straight away, before any
        // apply, so later reads of the setting see AUTO.
        if (TextUtils.isBlank(codeStyle)) {
            codeStyle = CodeStyle.AUTO.getName();
            CopilotSettingsService.getInstance().setCodeStyle(codeStyle);
        }
    }

    private void createCodeStylePan() {
        TitledSeparator titledSeparator = new TitledSeparator(LocaleManager.get("ui.settings.codestyle.title"));
        add(titledSeparator, BorderLayout.NORTH);

        JBPanel panelCodeStyle = new JBPanel(new BorderLayout());

        JBPanel panCBProxyType = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JComboBox<SettingsForm.ComboBoxItem> cbCodeStyle = createCodeStyleComboBox(codeStyleItems);
        panCBProxyType.add(cbCodeStyle);
        panelCodeStyle.add(panCBProxyType, BorderLayout.NORTH);

        JBTextArea textPane = new JBTextArea();
        textPane.setEditable(false);
        textPane.setForeground(JBColor.GRAY);
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setBorder(JBUI.Borders.empty(5, 5, 0, 0));
        textPane.setLineWrap(true);
        textPane.setText(LocaleManager.get("ui.settings.codestyle.toggle.desc"));
        textPane.setFont(UIUtil.getLabelFont());
        panelCodeStyle.add(textPane, BorderLayout.CENTER);

        add(panelCodeStyle, BorderLayout.CENTER);
    }

    private @NotNull JComboBox<SettingsForm.ComboBoxItem> createCodeStyleComboBox(SettingsForm.ComboBoxItem[] items) {
        codeStyleComboBox = new ComboBox<>(items);
        // The renderer shows each item's localized text rather than ComboBoxItem's own string
        // form.
        codeStyleComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof SettingsForm.ComboBoxItem) {
                    setText(((SettingsForm.ComboBoxItem) value).getText());
                }
                return this;
            }
        });
        // Every selection change copies the item's value into codeStyle, so apply can persist it
        // without reading the combo.
        codeStyleComboBox.addActionListener(e -> {
            SettingsForm.ComboBoxItem selectedItem = (SettingsForm.ComboBoxItem) codeStyleComboBox.getSelectedItem();
            if (selectedItem != null) {
                codeStyle = selectedItem.getValue();
            }
        });

        Dimension preferredSize = codeStyleComboBox.getPreferredSize();
        // Only the width is fixed, at 360; the height stays at the look-and-feel's preferred
        // value. Setting the same size as maximum stops layouts from stretching it.
        preferredSize.width = 360;
        codeStyleComboBox.setPreferredSize(preferredSize);
        codeStyleComboBox.setMaximumSize(preferredSize);

        // Selects the first item whose value equals codeStyle; if nothing matches, the combo keeps
        // the selection it was created with.
        IntStream.range(0, items.length)
                .filter(i -> items[i].getValue().equals(codeStyle))
                .findFirst()
                .ifPresent(codeStyleComboBox::setSelectedIndex);

        return codeStyleComboBox;
    }

    @Override
    public void apply() throws ConfigurationException {
        CopilotSettingsService.getInstance().setCodeStyle(codeStyle);
    }

    @Override
    public void reset() {
        // Reselecting by the stored value drives the action listener, which brings codeStyle back
        // in line. A stored value matching no item leaves the selection unchanged.
        String codeStyleOld = CopilotSettingsService.getInstance().getCodeStyle();
        IntStream.range(0, codeStyleItems.length)
                .filter(i -> codeStyleItems[i].getValue().equals(codeStyleOld))
                .findFirst()
                .ifPresent(codeStyleComboBox::setSelectedIndex);
    }

    @Override
    public boolean isModified() {
        // Also refreshes codeStyle from the current selection. For example, stored "auto" with the
        // LINE item selected returns true, and codeStyle becomes LINE's value.
        String codeStyleOld = CopilotSettingsService.getInstance().getCodeStyle();
        codeStyle = ((SettingsForm.ComboBoxItem) codeStyleComboBox.getSelectedItem()).getValue();
        return !codeStyleOld.equals(codeStyle);
    }
}
