/*
 * Builds a settings panel for picking one of two code-style values and keeps it in step with the
 * code style stored in CopilotSettingsService. The constructor first loads the stored value,
 * saving the EAGER name when nothing is stored. It then builds a title, the combo box and a gray
 * read-only description. Because the combo box preselects from the codeStyle field, loading must
 * come before building. The combo listener copies each selection into codeStyle. apply writes that
 * field back, reset reselects the stored value, and isModified compares the combo's selection with
 * the stored value.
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

public class CodeStyleSetting extends JBPanel implements IConfigurable {

    /**
     * Created in createCodeStyleComboBox during construction; reset and isModified dereference it,
     * so they rely on the constructor having run.
     */
    private ComboBox<SettingsForm.ComboBoxItem> codeStyleComboBox;

    /**
     * Pending value, taken from the value of the selected item; it reaches the settings service
     * only through apply.
     */
    private String codeStyle;
    /**
     * The item order fixes the combo indexes that the preselection and reset streams select by.
     */
    private final SettingsForm.ComboBoxItem[] codeStyleItems = new SettingsForm.ComboBoxItem[]{
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.codestyle.eager"), CodeStyle.EAGER.getName()),
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.codestyle.line"), CodeStyle.LINE.getName())
    };

    public CodeStyleSetting() {
        // Runs before createCodeStylePan because the combo box preselects whichever item matches
        // codeStyle.
        initSetting();
        setLayout(new BorderLayout());
        createCodeStylePan();
    }

    private void initSetting() {
        codeStyle = CopilotSettingsService.getInstance().getCodeStyle();
        // isBlank treats null, empty and whitespace-only as unset; the default is stored at once,
        // so the service holds a value even if apply is never called.
        if (TextUtils.isBlank(codeStyle)) {
            codeStyle = CodeStyle.EAGER.getName();
            CopilotSettingsService.getInstance().setCodeStyle(codeStyle);
        }
    }

    private void createCodeStylePan() {

        TitledSeparator titledSeparator = new TitledSeparator(LocaleManager.get("ui.settings.codestyle.title"));
        add(titledSeparator, BorderLayout.NORTH);

        JBPanel panelCodeStyle = new JBPanel(new BorderLayout());

        // The left-aligned FlowLayout wrapper keeps the combo at its preferred width instead of
        // letting the NORTH slot stretch it across the panel.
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

    @NotNull
    private JComboBox<SettingsForm.ComboBoxItem> createCodeStyleComboBox(SettingsForm.ComboBoxItem[] items) {
        codeStyleComboBox = new ComboBox<>(items);
        // Without this renderer the list would show each item's toString; it shows the item's text
        // instead.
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
        // Also fires when the selection is set from code, so the preselection below and reset both
        // refresh codeStyle through this listener.
        codeStyleComboBox.addActionListener(e -> {
            SettingsForm.ComboBoxItem selectedItem = (SettingsForm.ComboBoxItem) codeStyleComboBox.getSelectedItem();
            if (selectedItem != null) {
                this.codeStyle = selectedItem.getValue();
            }
        });
        // Fixes the width at 360 px and keeps the computed height; reusing the same size as the
        // maximum stops layouts from widening it.
        Dimension preferredSize = codeStyleComboBox.getPreferredSize();
        preferredSize.width = 360;
        codeStyleComboBox.setPreferredSize(preferredSize);
        codeStyleComboBox.setMaximumSize(preferredSize);

        // Selects the first item whose value equals codeStyle; if the stored value matches neither
        // item, the combo stays on its initial first item.
        IntStream.range(0, items.length).filter(i -> items[i].getValue().equals(this.codeStyle))
                .findFirst().ifPresent(codeStyleComboBox::setSelectedIndex);
        return codeStyleComboBox;
    }

    @Override
    public void apply() throws ConfigurationException {
        CopilotSettingsService.getInstance().setCodeStyle(this.codeStyle);
    }

    @Override
    public void reset() {
        // A stored value that matches no item leaves the selection, and so codeStyle, unchanged.
        String codeStyleOld = CopilotSettingsService.getInstance().getCodeStyle();
        IntStream.range(0, codeStyleItems.length).filter(i -> codeStyleItems[i].getValue().equals(codeStyleOld))
                .findFirst().ifPresent(codeStyleComboBox::setSelectedIndex);
    }

    @Override
    public boolean isModified() {
        String codeStyleOld = CopilotSettingsService.getInstance().getCodeStyle();
        // Besides comparing, this copies the current selection into codeStyle, so a following
        // apply saves what the combo shows; it assumes a selection exists.
        codeStyle = ((SettingsForm.ComboBoxItem) codeStyleComboBox.getSelectedItem()).getValue();
        return !codeStyleOld.equals(codeStyle);
    }
}
