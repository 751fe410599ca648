/*
 * Builds the chat section of the settings page as a vertical stack of checkbox rows with help
 * text, plus two language combo boxes, and moves their values between CopilotSettingsService and
 * the IDE. Each control's listener copies its state into a matching field as soon as it changes,
 * so apply, isModified and the getters read those fields rather than the widgets. The inline popup
 * toggle and both combo boxes are only built when the service reports a login at construction
 * time; otherwise they stay null and reset skips them. apply and isModified check the login state
 * again on each call.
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
import com.tencent.code.intel.common.Language;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.settings.SettingsForm.ComboBoxItem;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.ShortCutUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.stream.IntStream;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;

/**
 * ChatSetting 类用于管理 chat 相关的配置
 *
 */
public class ChatSetting extends JBPanel implements IConfigurable {

    /**
     * Pending values the user has chosen; a listener keeps each in step with its control, and
     * apply writes them to CopilotSettingsService.
     */
    private boolean funcTipsEnable;
    private boolean inlinePopupEnable;
    private JBCheckBox funcTipsToggle;
    private JBCheckBox inlinePopupToggle;

    private boolean inlineChatEnable;
    /**
     * Holds the ComboBoxItem value, not the displayed text, and is only read from the service in
     * the logged-in branch of the constructor.
     */
    private String chatOutputLanguage;
    private String chatDocLanguage;

    private boolean enableWorkspaceRules;
    private JBCheckBox workspaceRulesToggle;
    private JBCheckBox inlineChatToggle;

    private ComboBox<ComboBoxItem> outputLanguageComboBox;
    private ComboBox<ComboBoxItem> chatDocLanguageComboBox;

    /**
     * Shared by both combo boxes, so the order here decides the index that createLanguageComboBox
     * and reset select; each item's value is the Language name that gets saved, and its text is
     * the localized label shown.
     */
    private final ComboBoxItem[] languageItems = new ComboBoxItem[]{
            new ComboBoxItem(LocaleManager.get("ui.settings.chat.language.zh"), Language.Chinese.getName()),
            new ComboBoxItem(LocaleManager.get("ui.settings.chat.language.en"), Language.English.getName())
    };

    public ChatSetting() {
        // Zero gaps, so the separator and rows stack directly in the order they are added below.
        this.setLayout(new VerticalFlowLayout(0, 0));
        TitledSeparator titledSeparator = new TitledSeparator(LocaleManager.get("chat"));
        this.add(titledSeparator);

        // Read before the init methods below run, because each checkbox takes its initial state
        // from these fields.
        funcTipsEnable = CopilotSettingsService.getInstance().isFuncTipsEnable();
        inlineChatEnable = CopilotSettingsService.getInstance().isInlineChatEnable();
        enableWorkspaceRules = CopilotSettingsService.getInstance().isEnableWorkspaceRules();
        // 方法提示配置
        initFuncTipsComponent();
        //内联chat配置
        initInlineChatComponent();
        // 工作空间规则配置
        initWorkspaceRulesComponent();
        // 以下配置仅在登录后显示
        boolean isLogged = CopilotSettingsService.getInstance().isLogin();
        if (isLogged) {
            // 光标弹框配置
            initInlinePopupComponent();
            initChatResponseLanguageComponent();

            inlinePopupEnable = CopilotSettingsService.getInstance().isInlinePopupEnable();
            chatOutputLanguage = CopilotSettingsService.getInstance().getChatModelOutputLanguage();
            chatDocLanguage = CopilotSettingsService.getInstance().getChatModelDocumentLanguage();
        }
    }

    private void initFuncTipsComponent() {
        JBPanel panelCompletion = new JBPanel(new BorderLayout());
        funcTipsToggle = new JBCheckBox(LocaleManager.get("ui.settings.funcTips.toggle.text"), funcTipsEnable);
        // Keeps funcTipsEnable equal to the checkbox; a setSelected call from reset fires this
        // listener too, so the field follows the reset.
        funcTipsToggle.addChangeListener(e -> funcTipsEnable = funcTipsToggle.isSelected());
        panelCompletion.add(funcTipsToggle, BorderLayout.NORTH);
        // Read-only, wrapping text area styled as gray help text, with 5 pixels above and below
        // and 22 on each side so it sits indented under the checkbox.
        JBTextArea textPane = new JBTextArea();
        textPane.setEditable(false);
        textPane.setForeground(Color.GRAY);
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setBorder(JBUI.Borders.empty(5, 22));
        textPane.setLineWrap(true);
        textPane.setText(LocaleManager.get("ui.method.hint.tips"));
        textPane.setFont(UIUtil.getLabelFont());
        panelCompletion.add(textPane, BorderLayout.CENTER);

        this.add(panelCompletion);
    }

    private void initInlinePopupComponent() {
        JBPanel panelInlineChat = new JBPanel(new BorderLayout());
        inlinePopupToggle = new JBCheckBox(LocaleManager.get("ui.settings.inlinePopup.toggle.text"), inlinePopupEnable);
        inlinePopupToggle.addChangeListener(e -> inlinePopupEnable = inlinePopupToggle.isSelected());
        panelInlineChat.add(inlinePopupToggle, BorderLayout.NORTH);
        JBTextArea textPane = new JBTextArea();
        textPane.setEditable(false);
        textPane.setForeground(Color.GRAY);
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setBorder(JBUI.Borders.empty(5, 22));
        textPane.setLineWrap(true);
        textPane.setText(LocaleManager.get("ui.settings.inlinePopup.toggle.desc"));
        textPane.setFont(UIUtil.getLabelFont());
        panelInlineChat.add(textPane, BorderLayout.CENTER);

        this.add(panelInlineChat);
    }

    private void initInlineChatComponent() {
        JBPanel panelInlineChat = new JBPanel(new BorderLayout());
        inlineChatToggle = new JBCheckBox(LocaleManager.get("ui.settings.inlineChat.toggle.text"), inlineChatEnable);
        inlineChatToggle.addChangeListener(e -> inlineChatEnable = inlineChatToggle.isSelected());
        panelInlineChat.add(inlineChatToggle, BorderLayout.NORTH);
        JBTextArea textPane = new JBTextArea();
        textPane.setEditable(false);
        textPane.setForeground(Color.GRAY);
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setBorder(JBUI.Borders.empty(5, 22));
        textPane.setLineWrap(true);
        // The shortcut text from ShortCutUtils is passed as an argument to the localized
        // description, so it is placed into the help text shown below the checkbox.
        String shortcut = ShortCutUtils.getShortcutText("codingcopilot.inlineChat.startalt+k", "");
        textPane.setText(LocaleManager.get("ui.settings.inlineChat.toggle.desc", shortcut));
        textPane.setFont(UIUtil.getLabelFont());
        panelInlineChat.add(textPane, BorderLayout.CENTER);

        this.add(panelInlineChat);
    }

    private void initWorkspaceRulesComponent() {
        JBPanel panelWorkspaceRules = new JBPanel(new BorderLayout());
        workspaceRulesToggle = new JBCheckBox(LocaleManager.get("ui.settings.workspace.rules.toggle.text"), enableWorkspaceRules);
        workspaceRulesToggle.addChangeListener(e -> enableWorkspaceRules = workspaceRulesToggle.isSelected());
        panelWorkspaceRules.add(workspaceRulesToggle, BorderLayout.NORTH);
        JBTextArea textPane = new JBTextArea();
        textPane.setEditable(false);
        textPane.setForeground(Color.GRAY);
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setBorder(JBUI.Borders.empty(5, 22));
        textPane.setLineWrap(true);
        textPane.setText(LocaleManager.get("ui.settings.workspace.rules.toggle.desc"));
        textPane.setFont(UIUtil.getLabelFont());
        panelWorkspaceRules.add(textPane, BorderLayout.CENTER);

        this.add(panelWorkspaceRules);
    }

    private void initChatResponseLanguageComponent() {
        JBPanel panelLanguage = new JBPanel(new BorderLayout());
        JBLabel labelLanguage = new JBLabel(LocaleManager.get("ui.settings.chat.model.response.language"));
        labelLanguage.setBorder(JBUI.Borders.emptyBottom(5));
        panelLanguage.add(labelLanguage, BorderLayout.NORTH);

        // The initial selection is made inside createLanguageComboBox before this listener is
        // attached, so building the combo does not fire it.
        outputLanguageComboBox = createLanguageComboBox(languageItems, chatOutputLanguage);

        outputLanguageComboBox.addActionListener(e -> {
            // A null selection leaves the previous chatOutputLanguage in place.
            ComboBoxItem selectedItem = (ComboBoxItem) outputLanguageComboBox.getSelectedItem();
            if (selectedItem != null) {
                chatOutputLanguage = selectedItem.getValue();
            }
        });
        panelLanguage.add(outputLanguageComboBox, BorderLayout.WEST);
        this.add(panelLanguage);

        JBPanel commentPanel = new JBPanel(new BorderLayout());
        JBLabel commentLabel = new JBLabel(LocaleManager.get("ui.settings.chat.model.document.language"));
        commentLabel.setBorder(JBUI.Borders.emptyBottom(5));
        commentPanel.add(commentLabel, BorderLayout.NORTH);

        chatDocLanguageComboBox = createLanguageComboBox(languageItems, chatDocLanguage);

        chatDocLanguageComboBox.addActionListener(e -> {
            // Same rule as the output combo: only a non-null selection updates chatDocLanguage.
            ComboBoxItem selectedItem = (ComboBoxItem) chatDocLanguageComboBox.getSelectedItem();
            if (selectedItem != null) {
                chatDocLanguage = selectedItem.getValue();
            }
        });
        commentPanel.add(chatDocLanguageComboBox, BorderLayout.WEST);
        this.add(commentPanel);

    }

    @NotNull
    private ComboBox<ComboBoxItem> createLanguageComboBox(ComboBoxItem[] items, String selectedValue) {
        // A combo built from an array selects its first item by default; if no item's value equals
        // selectedValue, including when selectedValue is null, that first item stays selected.
        ComboBox<ComboBoxItem> comboBox = new ComboBox<>(items);
        // Fixes the width at 300 while keeping the height the look and feel asks for.
        comboBox.setPreferredSize(new Dimension(300, comboBox.getPreferredSize().height));
        comboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Shows the item's localized text rather than its toString output.
                if (value instanceof ComboBoxItem) {
                    setText(((ComboBoxItem) value).getText());
                }
                return this;
            }
        });
        // Linear search over the items; the first matching index wins, so with duplicate values
        // the earlier item would be selected.
        IntStream.range(0, items.length)
                .filter(i -> items[i].getValue().equals(selectedValue))
                .findFirst()
                .ifPresent(comboBox::setSelectedIndex);
        return comboBox;
    }

    @Override
    public void apply() throws ConfigurationException {
        // Writes the pending fields. The popup and both language values are written only while the
        // service reports a login, so when logged out their stored settings stay untouched;
        // function tips, workspace rules and inline chat are written on every call.
        CopilotSettingsService.getInstance().setFuncTipsEnable(funcTipsEnable);
        CopilotSettingsService.getInstance().setEnableWorkspaceRules(enableWorkspaceRules);
        if (CopilotSettingsService.getInstance().isLogin()) {
            CopilotSettingsService.getInstance().setInlinePopupEnable(inlinePopupEnable);
            CopilotSettingsService.getInstance().setChatModelOutputLanguage(chatOutputLanguage);
            CopilotSettingsService.getInstance().setChatModelDocumentLanguage(chatDocLanguage);
        }
        CopilotSettingsService.getInstance().setInlineChatEnable(inlineChatEnable);
    }

    @Override
    public void reset() {
        // Each setSelected fires the checkbox listener, which copies the stored value back into
        // its field, so isModified reports false afterwards; funcTipsToggle is built in every case
        // and needs no null check.
        funcTipsToggle.setSelected(CopilotSettingsService.getInstance().isFuncTipsEnable());

        if (inlinePopupToggle != null) {
            inlinePopupToggle.setSelected(CopilotSettingsService.getInstance().isInlinePopupEnable());
        }
        if (inlineChatToggle != null) {
            inlineChatToggle.setSelected(CopilotSettingsService.getInstance().isInlineChatEnable());
        }
        if (outputLanguageComboBox != null) {
            String outputLanguage = CopilotSettingsService.getInstance().getChatModelOutputLanguage();
            // setSelectedIndex fires the combo's action listener, which updates
            // chatOutputLanguage; if the stored value matches no item, the current selection
            // stays.
            IntStream.range(0, languageItems.length)
                    .filter(i -> languageItems[i].getValue().equals(outputLanguage))
                    .findFirst()
                    .ifPresent(outputLanguageComboBox::setSelectedIndex);
        }

        if (chatDocLanguageComboBox != null) {
            String docLanguage = CopilotSettingsService.getInstance().getChatModelDocumentLanguage();
            IntStream.range(0, languageItems.length)
                    .filter(i -> languageItems[i].getValue().equals(docLanguage))
                    .findFirst()
                    .ifPresent(chatDocLanguageComboBox::setSelectedIndex);
        }
        if (workspaceRulesToggle != null) {
            // The field is set directly and again through the listener fired by setSelected; both
            // end at the stored value.
            enableWorkspaceRules = CopilotSettingsService.getInstance().isEnableWorkspaceRules();
            workspaceRulesToggle.setSelected(CopilotSettingsService.getInstance().isEnableWorkspaceRules());
        }
    }

    @Override
    public boolean isModified() {
        // The login-only flags stay false when logged out, so those values cannot mark the page
        // modified then. The language checks read the combo selection rather than the fields and
        // count a change only when an item is selected and its value differs from the stored one:
        // with the stored output language equal to the second item's value and the first item
        // selected, isChatOutputLanguageModified becomes true.
        boolean isInlinePopupEnableModified = false;
        boolean isInlineChatEnableModified = false;
        boolean isChatOutputLanguageModified = false;
        boolean isChatDocumentLanguageModified = false;
        boolean isLogged = CopilotSettingsService.getInstance().isLogin();
        if (isLogged) {
            isInlinePopupEnableModified = inlinePopupEnable != CopilotSettingsService.getInstance().isInlinePopupEnable();
            String currentOutputLanguage = null;
            if (outputLanguageComboBox != null && outputLanguageComboBox.getSelectedItem() != null) {
                currentOutputLanguage = ((ComboBoxItem) outputLanguageComboBox.getSelectedItem()).getValue();
            }
            isChatOutputLanguageModified = currentOutputLanguage != null && !currentOutputLanguage.equals(CopilotSettingsService.getInstance().getChatModelOutputLanguage());

            String currentDocLanguage = null;
            if (chatDocLanguageComboBox != null && chatDocLanguageComboBox.getSelectedItem() != null) {
                currentDocLanguage = ((ComboBoxItem) chatDocLanguageComboBox.getSelectedItem()).getValue();
            }
            isChatDocumentLanguageModified = currentDocLanguage != null && !currentDocLanguage.equals(CopilotSettingsService.getInstance().getChatModelDocumentLanguage());
        }
        // Compared whatever the login state, matching apply, which writes inline chat on every
        // call.
        isInlineChatEnableModified = inlineChatEnable != CopilotSettingsService.getInstance().isInlineChatEnable();
        return funcTipsEnable != CopilotSettingsService.getInstance().isFuncTipsEnable()
                || isInlinePopupEnableModified
                || isInlineChatEnableModified
                || isChatOutputLanguageModified
                || isChatDocumentLanguageModified
                || enableWorkspaceRules != CopilotSettingsService.getInstance().isEnableWorkspaceRules();
    }

    /**
     * The getters return the pending values, which can differ from what CopilotSettingsService
     * holds until apply runs.
     */
    public boolean isFuncTipsEnable() {
        return funcTipsEnable;
    }

    public boolean isInlinePopupEnable() {
        return inlinePopupEnable;
    }

    public boolean isInlineChatEnable() {
        return inlineChatEnable;
    }

    public String getChatOutputLanguage() {
        return chatOutputLanguage;
    }

    public String getChatDocLanguage() {
        return chatDocLanguage;
    }

    public boolean isEnableWorkspaceRules() {
        return enableWorkspaceRules;
    }
}
