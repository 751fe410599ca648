/*
 * Builds a settings panel for three commit-message preferences: a style chosen from default,
 * conventional or auto, a language chosen from localized options, and a TAPD checkbox. The
 * constructor loads each stored value, falling back to "auto", "zh_CN" or TRUE, and writes the
 * results back. Only after that does it build the widgets, which are preselected from those
 * fields. Each widget's listener copies user changes into its pending field. apply saves the three
 * fields, isModified compares them with the stored ones, and reset reselects the widgets from
 * storage, whose listeners then refresh the fields. Every lifecycle method first checks
 * disabled().
 */
package com.tencent.code.intel.settings;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class CommitMessageStyleSetting extends JBPanel<CommitMessageStyleSetting> implements IConfigurable {

    /**
     * Both combo boxes are assigned in initCommitMessageStyle; reset reads them, so it needs the
     * constructor to have finished.
     */
    private ComboBox<SettingsForm.ComboBoxItem> styleComboBox;
    private ComboBox<SettingsForm.ComboBoxItem> languageComboBox;
    private JBCheckBox tapdEnableToggle;
    /**
     * The three pending fields are non-null after initSetting, which lets isModified call equals
     * on them directly.
     */
    private String commitMessageStyle;
    private String commitMessageLanguage;
    private Boolean commitMessageTAPDEnable;
    /**
     * The values are fixed strings saved as the style setting; only the labels come from the
     * locale bundle.
     */
    SettingsForm.ComboBoxItem[] promptStyleItems = new SettingsForm.ComboBoxItem[]{
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.commitMessageStyle.option.default"), "default"),
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.commitMessageStyle.option.conventional"), "conventional"),
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.commitMessageStyle.option.auto"), "auto"),
    };

    /**
     * Both labels and values come from LocaleManager, so the default "zh_CN" preselects an item
     * only when one of these localized values equals it.
     */
    SettingsForm.ComboBoxItem[] commitMessageLanguageItems = new SettingsForm.ComboBoxItem[]{
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.commitMessageLanguage.option.en.text"), LocaleManager.get("ui.settings.commitMessageLanguage.option.en.value")),
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.commitMessageLanguage.option.zh.text"), LocaleManager.get("ui.settings.commitMessageLanguage.option.zh.value")),
    };

    public CommitMessageStyleSetting() {

        // Must precede widget creation, since createSettingPanel and the checkbox take their
        // initial state from the fields set here.
        initSetting();
        // Stacks the title, the two selector rows and the TAPD block vertically, 10 px apart.
        setLayout(new VerticalFlowLayout(0, 10));
        initCommitMessageStyle();
        initTAPDSettingComponent();
    }

    private void initSetting() {
        // disabled() returns false, so this guard, like the ones in apply, reset and isModified,
        // never stops the method.
        if (disabled()) return;

        String style = CopilotSettingsService.getInstance().getCommitMessageStyle();
        // A blank stored style becomes "auto" and is saved straight away, so field and storage
        // agree and isModified starts out false.
        this.commitMessageStyle = TextUtils.isBlank(style) ? "auto" : style;
        CopilotSettingsService.getInstance().setCommitMessageStyle(this.commitMessageStyle);

        String language = CopilotSettingsService.getInstance().getCommitMessageLanguage();
        this.commitMessageLanguage = TextUtils.isBlank(language) ? "zh_CN" : language;
        CopilotSettingsService.getInstance().setCommitMessageLanguage(this.commitMessageLanguage);

        // null means the flag was never stored; it defaults to enabled.
        Boolean commitMessageTAPDEnable = CopilotSettingsService.getInstance().isCommitMessageTAPDEnable();
        this.commitMessageTAPDEnable = commitMessageTAPDEnable == null ? Boolean.TRUE : commitMessageTAPDEnable;
        CopilotSettingsService.getInstance().setCommitMessageTAPDEnable(this.commitMessageTAPDEnable);
    }

    @Override
    public void apply() throws ConfigurationException {
        if (disabled()) return;
        CopilotSettingsService.getInstance().setCommitMessageStyle(this.commitMessageStyle);
        CopilotSettingsService.getInstance().setCommitMessageLanguage(this.commitMessageLanguage);
        CopilotSettingsService.getInstance().setCommitMessageTAPDEnable(this.commitMessageTAPDEnable);
    }

    @Override
    public void reset() {
        if (disabled()) return;
        // A stored value matching no item leaves that combo, and its pending field, as they were.
        IntStream.range(0, promptStyleItems.length).filter(i -> promptStyleItems[i].getValue().equals(CopilotSettingsService.getInstance().getCommitMessageStyle()))
                .findFirst().ifPresent(styleComboBox::setSelectedIndex);
        IntStream.range(0, commitMessageLanguageItems.length).filter(i -> commitMessageLanguageItems[i].getValue().equals(CopilotSettingsService.getInstance().getCommitMessageLanguage()))
                .findFirst().ifPresent(languageComboBox::setSelectedIndex);
        // setSelected triggers the checkbox's change listener, so commitMessageTAPDEnable follows
        // the stored flag too.
        tapdEnableToggle.setSelected(CopilotSettingsService.getInstance().isCommitMessageTAPDEnable());
    }

    @Override
    public boolean isModified() {
        if (disabled()) return false;
        // True if any pending field differs; for example, picking "conventional" while "auto" is
        // stored makes the first clause true and skips the other two.
        return !this.commitMessageStyle.equals(CopilotSettingsService.getInstance().getCommitMessageStyle()) ||
                !this.commitMessageLanguage.equals(CopilotSettingsService.getInstance().getCommitMessageLanguage()) ||
                !this.commitMessageTAPDEnable.equals(CopilotSettingsService.getInstance().isCommitMessageTAPDEnable());
    }

    private void initCommitMessageStyle() {
        // Add a title for the commit message style
        TitledSeparator titledSeparator = new TitledSeparator(LocaleManager.get("ui.settings.commitMessageStyle.title"));
        add(titledSeparator);

        // Create a selector for the commit message style
        styleComboBox = createComboBox(promptStyleItems, selectedItem -> this.commitMessageStyle = selectedItem.getValue());
        JBPanel panelCommitMessageStyle = createSettingPanel(LocaleManager.get("ui.settings.commitMessageStyle.label"), styleComboBox, promptStyleItems, this.commitMessageStyle);
        add(panelCommitMessageStyle);

        // Create a selector for the commit message language
        languageComboBox = createComboBox(commitMessageLanguageItems, selectedItem -> this.commitMessageLanguage = selectedItem.getValue());
        JBPanel panelLanguageSetting = createSettingPanel(LocaleManager.get("ui.settings.commitMessageLanguage.label"), languageComboBox, commitMessageLanguageItems, this.commitMessageLanguage);
        add(panelLanguageSetting);
    }

    private void initTAPDSettingComponent() {

        // Add a checkbox for the TAPD enable
        this.tapdEnableToggle = new JBCheckBox(LocaleManager.get("ui.settings.commitMessageLanguage.tapd.enable.title"), this.commitMessageTAPDEnable);
        // A ChangeListener fires on every button-model change such as hover or press, not only on
        // toggles; each call just re-reads isSelected, so repeats write the same value.
        tapdEnableToggle.addChangeListener(e -> this.commitMessageTAPDEnable = tapdEnableToggle.isSelected());
        JBPanel tapdEnablePanel = new JBPanel(new BorderLayout());
        tapdEnablePanel.add(tapdEnableToggle, BorderLayout.NORTH);

        // Add a description for the TAPD enable
        JBTextArea textPane = new JBTextArea();
        textPane.setEditable(false);
        textPane.setForeground(Color.GRAY);
        textPane.setBackground(ColorUtils.getBackgroundColor());
        // The 22 px left and right inset indents the description relative to the checkbox above
        // it.
        textPane.setBorder(JBUI.Borders.empty(5, 22));
        textPane.setLineWrap(true);
        textPane.setText(LocaleManager.get("ui.settings.commitMessageLanguage.tapd.enable.description"));
        textPane.setFont(UIUtil.getLabelFont());
        tapdEnablePanel.add(textPane, BorderLayout.CENTER);

        add(tapdEnablePanel);
    }

    /**
     * The label sits at WEST and the combo fills CENTER inside a horizontal BoxLayout with a 10 px
     * left gap. BoxLayout respects the maximum size set in createComboBox, so the combo does not
     * stretch past it.
     */
    private JBPanel<?> createSettingPanel(String labelText, ComboBox<SettingsForm.ComboBoxItem> comboBox, SettingsForm.ComboBoxItem[] items, String selectedValue) {
        JBPanel<?> panel = new JBPanel<>(new BorderLayout());
        JBLabel label = new JBLabel(labelText);
        panel.add(label, BorderLayout.WEST);

        JPanel comboBoxPanel = new JPanel();
        comboBoxPanel.setLayout(new BoxLayout(comboBoxPanel, BoxLayout.X_AXIS));
        comboBoxPanel.setBorder(JBUI.Borders.emptyLeft(10));
        // Preselects the item whose value equals selectedValue; with no match the combo keeps its
        // first item.
        IntStream.range(0, items.length).filter(i -> items[i].getValue().equals(selectedValue))
                .findFirst().ifPresent(comboBox::setSelectedIndex);
        comboBoxPanel.add(comboBox);
        panel.add(comboBoxPanel, BorderLayout.CENTER);

        return panel;
    }

    @NotNull
    private ComboBox<SettingsForm.ComboBoxItem> createComboBox(SettingsForm.ComboBoxItem[] items, Consumer<SettingsForm.ComboBoxItem> onSelectAction) {
        ComboBox<SettingsForm.ComboBoxItem> comboBox = new ComboBox<>(items);
        comboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof SettingsForm.ComboBoxItem) {
                    setText(((SettingsForm.ComboBoxItem) value).getText());
                }
                return this;
            }
        });
        comboBox.addActionListener(e -> {
            SettingsForm.ComboBoxItem selectedItem = (SettingsForm.ComboBoxItem) comboBox.getSelectedItem();
            // Guards against an empty model, where getSelectedItem returns null and the consumer
            // would receive nothing useful.
            if (selectedItem != null) {
                onSelectAction.accept(selectedItem);
            }
        });

        Dimension preferredSize = comboBox.getPreferredSize();
        // Only the maximum size is capped, at 320 px wide with the computed height; the preferred
        // size is left as calculated.
        preferredSize.width = 320;
        comboBox.setMaximumSize(preferredSize);
        return comboBox;
    }

    private boolean disabled() {
        return false;
    }

    /**
     * The getters return the pending values, which may not yet be saved.
     */
    public String getCommitMessageStyle() {
        return this.commitMessageStyle;
    }

    public String getCommitMessageLanguage() {
        return this.commitMessageLanguage;
    }

    public Boolean getCommitMessageTAPDEnable() {
        return this.commitMessageTAPDEnable;
    }
}
