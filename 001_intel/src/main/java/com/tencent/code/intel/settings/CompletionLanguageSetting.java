/*
 * Builds a settings panel that edits a map from language name to Boolean, loaded from and saved to
 * the service's disabled-languages setting. The constructor copies the stored map, adds a
 * "markdown" entry set to false when that key is missing (saving it at once), and then builds a
 * description, a bordered column of checkboxes and an add row. Checkbox clicks and the Add button
 * change only the local copy, and the checkbox column is rebuilt from that copy after each add.
 * apply saves the map, isModified compares it with the stored one, and reset reloads the copy and
 * rebuilds the checkboxes.
 */
package com.tencent.code.intel.settings;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.JBColor;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextArea;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.pane.RoundPanel;
import com.tencent.code.intel.ui.pane.RoundedLineBorder;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class CompletionLanguageSetting extends JBPanel implements IConfigurable {

    /**
     * Working copy of the stored map: each key is a language name exactly as typed, and each value
     * is the state of that language's checkbox.
     */
    private HashMap<String, Boolean> disableLanguages;
    /**
     * Assigned inside createComboBox; the Add listener reads its selection.
     */
    private ComboBox<SettingsForm.ComboBoxItem> newLanguageComboBox;
    /**
     * GridLayout(0, 1) gives a single column that grows by one row for each map key.
     */
    private JPanel languageCheckboxPane = new RoundPanel(new GridLayout(0, 1));
    /**
     * The first item is DISABLE, and the Add listener returns the combo to it after each addition.
     */
    private final SettingsForm.ComboBoxItem[] selectItems = new SettingsForm.ComboBoxItem[]{
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.completion.language.disable"), ENABLE_ITEM.DISABLE.toString()),
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.completion.language.enable"), ENABLE_ITEM.ENABLE.toString())
    };
    private JBTextField textLanguage;

    public CompletionLanguageSetting() {
        initSetting();
        setLayout(new BorderLayout());
        createCodeStylePan();
    }

    private void initSetting() {
        disableLanguages = new HashMap<>(CopilotSettingsService.getInstance().getDisabledLanguages());
        // Only a missing key is filled in; an existing "markdown" entry keeps its stored value,
        // whatever it is.
        if (!disableLanguages.containsKey("markdown")) {
            disableLanguages.put("markdown", false);
            CopilotSettingsService.getInstance().setDisabledLanguages(disableLanguages);
        }
    }

    private void createCodeStylePan() {

        TitledSeparator titledSeparator = new TitledSeparator(LocaleManager.get("ui.settings.completion.language.title"));
        add(titledSeparator, BorderLayout.NORTH);

        JBTextArea textPane = new JBTextArea();
        textPane.setEditable(false);
        textPane.setForeground(JBColor.GRAY);
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setLineWrap(true);
        textPane.setText(LocaleManager.get("ui.settings.completion.language.desc"));
        textPane.setFont(UIUtil.getLabelFont());
        add(textPane, BorderLayout.CENTER);
        textPane.setBorder(JBUI.Borders.empty(5, 0, 10, 0));

        JPanel languageContainerPane = new JPanel(new BorderLayout());
        // A JBColor pairs a light-theme color with a dark-theme color for the list border.
        JBColor inputBorderColor = new JBColor(new Color(0xADAEB2), new Color(0x939497));
        // An outer rounded 1 px line with 6 px of inner padding around the checkbox column.
        CompoundBorder border = BorderFactory.createCompoundBorder(new RoundedLineBorder(inputBorderColor, 1, true, 4), JBUI.Borders.empty(6));
        languageCheckboxPane.setBorder(border);

        // Fills the checkbox column before the column is placed in the container.
        refreshLanguage();
        languageContainerPane.add(languageCheckboxPane, BorderLayout.NORTH);

        JPanel addLanguagePane = new JPanel(new BorderLayout());
        addLanguagePane.setBorder(JBUI.Borders.emptyTop(10));

        this.textLanguage = new JBTextField();
        textLanguage.setPreferredSize(new Dimension(300, 30));
        textLanguage.getEmptyText().setText(LocaleManager.get("ui.settings.completion.language.hint"));
        addLanguagePane.add(this.textLanguage, BorderLayout.WEST);

        addLanguagePane.add(createComboBox(selectItems), BorderLayout.CENTER);

        JButton button = new JButton(LocaleManager.get("ui.settings.completion.language.add"));
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.addActionListener(this.createAddActionListener());
        addLanguagePane.add(button, BorderLayout.EAST);
        languageContainerPane.add(addLanguagePane, BorderLayout.CENTER);

        add(languageContainerPane, BorderLayout.SOUTH);
    }

    /**
     * Rebuilds every checkbox from the map. Rows follow HashMap key order rather than the order of
     * addition, so rows may move after an add. A key with a null value shows unchecked.
     */
    private void refreshLanguage() {
        languageCheckboxPane.removeAll();
        for (String language : disableLanguages.keySet()) {
            JCheckBox checkBox = new JCheckBox(language);
            checkBox.setSelected(Optional.ofNullable(disableLanguages.get(language)).orElse(false));
            // Each listener captures its own language key, so toggling a box updates only that
            // entry.
            checkBox.addActionListener(e -> disableLanguages.put(language, checkBox.isSelected()));
            languageCheckboxPane.add(checkBox);
        }
        languageCheckboxPane.revalidate();
        languageCheckboxPane.repaint();
    }

    private ActionListener createAddActionListener() {
        return e -> {
            String language = this.textLanguage.getText();
            // Only an empty field is ignored; the text is not trimmed, so " go" and "go" become
            // separate keys.
            if (TextUtils.isEmpty(language)) {
                return;
            }
            // The stored value is true only when the ENABLE item is selected; adding a key that
            // already exists overwrites its value.
            boolean enable = ENABLE_ITEM.ENABLE.toString().equals(((SettingsForm.ComboBoxItem) newLanguageComboBox.getSelectedItem()).getValue());
            this.disableLanguages.put(language, enable);
            this.textLanguage.setText("");
            newLanguageComboBox.setSelectedItem(selectItems[0]);
            // The list is rebuilt through ThreadManager's runUiThread after the map and inputs
            // have been updated.
            ThreadManager.getInstance().runUiThread(this::refreshLanguage);
        };
    }

    @NotNull
    private JComboBox<SettingsForm.ComboBoxItem> createComboBox(SettingsForm.ComboBoxItem[] items) {
        newLanguageComboBox = new ComboBox<>(items);
        newLanguageComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof SettingsForm.ComboBoxItem) {
                    setText(((SettingsForm.ComboBoxItem) value).getText());
                }
                return this;
            }
        });
        // Fixes the combo at 100 px wide with its computed height, also used as its maximum.
        Dimension preferredSize = newLanguageComboBox.getPreferredSize();
        preferredSize.width = 100;
        newLanguageComboBox.setPreferredSize(preferredSize);
        newLanguageComboBox.setMaximumSize(preferredSize);
        return newLanguageComboBox;
    }

    @Override
    public void apply() throws ConfigurationException {
        CopilotSettingsService.getInstance().setDisabledLanguages(this.disableLanguages);
    }

    @Override
    public void reset() {
        // Reloading the copy discards unsaved toggles and additions. refreshLanguage already sets
        // every box from the map, and the loop applies the same values again.
        this.disableLanguages = new HashMap<>(CopilotSettingsService.getInstance().getDisabledLanguages());
        refreshLanguage();
        for (Component component : languageCheckboxPane.getComponents()) {
            if (component instanceof JCheckBox) {
                JCheckBox checkBox = (JCheckBox) component;
                checkBox.setSelected(Optional.ofNullable(disableLanguages.get(checkBox.getText())).orElse(false));
            }
        }
    }

    @Override
    public boolean isModified() {
        // HashMap equality needs the same keys with equal values, so checking then unchecking a
        // box returns this to false.
        return !disableLanguages.equals(CopilotSettingsService.getInstance().getDisabledLanguages());
    }

    /**
     * toString gives the lowercase names "enable" and "disable", which serve as the values of the
     * selectItems entries.
     */
    public enum ENABLE_ITEM {
        ENABLE("enable"),
        DISABLE("disable");

        private final String name;

        ENABLE_ITEM(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
