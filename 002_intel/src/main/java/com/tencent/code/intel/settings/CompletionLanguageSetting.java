/*
 * Lists languages with a checkbox each, backed by a language-to-Boolean map from
 * CopilotSettingsService, and lets the user add a language with an enable or disable choice.
 * Checkbox clicks and additions write straight into that map, and the checkbox list is rebuilt
 * from it after each addition. apply, reset and isModified do nothing, so the settings dialog
 * never sees a pending change from this section.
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
     * Keys are language names as typed; a checkbox is shown checked when its value is true.
     */
    private HashMap<String, Boolean> disableLanguages;

    private ComboBox<SettingsForm.ComboBoxItem> newLanguageComboBox;

    private JBTextField textLanguage;

    /**
     * A single-column grid, so each language checkbox takes its own row.
     */
    private JPanel languageCheckboxPane = new RoundPanel(new GridLayout(0, 1));

    /**
     * DISABLE is listed first, so it is the combo's starting choice and the one restored after
     * each addition.
     */
    private final SettingsForm.ComboBoxItem[] selectItems = {
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.completion.language.disable"), ENABLE_ITEM.DISABLE.toString()),
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.completion.language.enable"), ENABLE_ITEM.ENABLE.toString()),
    };

    public CompletionLanguageSetting() {
        initSetting();
        setLayout(new BorderLayout());
        createCodeStylePan();
    }

    private void initSetting() {
        disableLanguages = CopilotSettingsService.getInstance().getDisabledLanguages();
        // "markdown" is always present after start-up, added unchecked (false) when the stored map
        // lacks it.
        if (!disableLanguages.containsKey("markdown")) {
            disableLanguages.put("markdown", false);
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

        // Empty space of 5 pixels above and 10 below separates the description from the title and
        // from the list.
        textPane.setBorder(JBUI.Borders.empty(5, 0,10, 0));

        JPanel languageContainerPane = new JPanel(new BorderLayout());

        JBColor inputBorderColor = new JBColor(new Color(0xADAEB2), new Color(0x939497));
        CompoundBorder border = BorderFactory.createCompoundBorder(new RoundedLineBorder(inputBorderColor, 1, true, 4), JBUI.Borders.empty(6));
        languageCheckboxPane.setBorder(border);
        // The checkbox list is filled before the pane is added, so the first layout already
        // contains every language.
        refreshLanguage();
        languageContainerPane.add(languageCheckboxPane, BorderLayout.NORTH);

        JPanel addLanguagePane = new JPanel(new BorderLayout());
        addLanguagePane.setBorder(JBUI.Borders.emptyTop(10));

        textLanguage = new JBTextField();
        textLanguage.setPreferredSize(new Dimension(300, 30));
        textLanguage.getEmptyText().setText(LocaleManager.get("ui.settings.completion.language.hint"));
        addLanguagePane.add(textLanguage, BorderLayout.WEST);

        addLanguagePane.add(createComboBox(selectItems), BorderLayout.CENTER);

        JButton button = new JButton(LocaleManager.get("ui.settings.completion.language.add"));
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.addActionListener(createAddActionListener());
        addLanguagePane.add(button, BorderLayout.EAST);

        languageContainerPane.add(addLanguagePane, BorderLayout.CENTER);

        add(languageContainerPane, BorderLayout.SOUTH);
    }

    /**
     * Rebuilds every row from the map; because it is a HashMap, row order is unspecified and may
     * change after an addition.
     */
    private void refreshLanguage() {
        languageCheckboxPane.removeAll();
        for (String language : disableLanguages.keySet()) {
            JCheckBox checkBox = new JCheckBox(language);
            checkBox.setSelected(disableLanguages.get(language));
            // Each listener captures its own language key, so toggling a box updates just that
            // entry.
            checkBox.addActionListener(e -> {
                disableLanguages.put(language, checkBox.isSelected());
            });
            languageCheckboxPane.add(checkBox);
        }
        languageCheckboxPane.revalidate();
        languageCheckboxPane.repaint();
    }

    private ActionListener createAddActionListener() {
        return e -> {
            String language = textLanguage.getText();
            // Only a completely empty field is ignored; the text is used as typed and is not
            // trimmed.
            if (TextUtils.isEmpty(language)) {
                return;
            }
            boolean enable = ENABLE_ITEM.ENABLE.toString().equals(((SettingsForm.ComboBoxItem) newLanguageComboBox.getSelectedItem()).getValue());
            // Adding a name that already exists overwrites its value. For example, "go" with
            // enable selected stores go=true, which shows as a checked box.
            disableLanguages.put(language, enable);
            textLanguage.setText("");
            newLanguageComboBox.setSelectedItem(selectItems[0]);
            // The rebuild is posted through ThreadManager's UI-thread runner, after the field and
            // combo have been reset.
            ThreadManager.getInstance().runUiThread(this::refreshLanguage);
        };
    }

    private @NotNull JComboBox<SettingsForm.ComboBoxItem> createComboBox(SettingsForm.ComboBoxItem[] items) {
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

        Dimension preferredSize = newLanguageComboBox.getPreferredSize();
        // The width is fixed at 100 and reused as the maximum size, so the combo does not grow to
        // fill the CENTER area between the field and the button.
        preferredSize.width = 100;
        newLanguageComboBox.setPreferredSize(preferredSize);
        newLanguageComboBox.setMaximumSize(preferredSize);

        return newLanguageComboBox;
    }

    @Override
    public void apply() throws ConfigurationException {

    }

    @Override
    public void reset() {

    }

    @Override
    public boolean isModified() {
        return false;
    }

    /**
     * The lowercase strings are used as the combo item values, and the add listener compares
     * against them to pick true or false.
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
            return name;
        }
    }
}
