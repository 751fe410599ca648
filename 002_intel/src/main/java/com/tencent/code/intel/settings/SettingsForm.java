/*
 * Builds the plugin's settings panel and connects its Swing controls to CopilotSettingsService.
 * The constructor first copies the stored values into private fields (initConfig) and then builds
 * controls seeded from those fields (initUI). Each control's listener writes its state back to the
 * matching field, so between saves the fields hold the pending, unsaved edits. isModified compares
 * those fields with the stored values, apply persists them and reset reloads them, and all three
 * forward to the nested proxy, code-style and completion-language panels. The inline chat, device
 * OAuth, custom endpoint and commit-message sections exist only when ProductService enables them,
 * and later methods check the same flags before touching them.
 */
package com.tencent.code.intel.settings;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextArea;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.bean.request.Rpc.SetRuntimeEndpointRpcRequest;
import com.tencent.code.intel.bean.response.Rpc.SetRuntimeEndpointRpcResponse;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.StatusBarService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.ShortCutUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.stream.IntStream;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lombok.Data;
import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class SettingsForm extends JBPanel {
    /**
     * Pending values edited by the controls. They start from CopilotSettingsService in initConfig,
     * change through listeners and reach the store only in apply.
     */
    private boolean autoCompletionEnabled;
    private boolean funcTipsEnable;
    private boolean sideBySideEnable;
    private boolean inlayTipsEnable;
    private boolean inlineChatEnable;
    private boolean inlayToolEnable;
    /**
     * deviceOauthEnable is loaded, compared and saved unconditionally, even when isGFAuth is false
     * and no toggle exists for it. In that case apply writes back the value it read.
     */
    private boolean deviceOauthEnable;
    private boolean preferInlineCompletionEnable;
    /**
     * customEndpoint, commitMessageStyle and commitMessageLanguage stay null while their product
     * feature is off. Every method that dereferences them first checks the same ProductService
     * flag.
     */
    private String customEndpoint;
    private String commitMessageStyle;
    private String commitMessageLanguage;

    /**
     * Controls are kept as fields so reset can push reloaded values into them. The toggles for
     * optional sections stay null when their section is not built.
     */
    private JBCheckBox autoCompletionToggle;

    private JBCheckBox funcTipsToggle;
    private JBCheckBox sideBySideToggle;
    private JBCheckBox preferInlineCompletionToggle;
    private JBCheckBox inlayTipCloseToggle;
    private JBCheckBox inlayToolToggle;
    private JBCheckBox deviceOauthToggle;
    private JBCheckBox inlineChatToggle;

    private JBTextField customEndpointField;
    /**
     * Assigned inside getCommitMessageStyleComponent and getCommitMessageLanguageComponent; reset
     * selects entries through these fields.
     */
    JComboBox<ComboBoxItem> styleComboBox;
    JComboBox<ComboBoxItem> languageComboBox;

    /**
     * Nested setting panels; each keeps its own reset, isModified and apply, which this form calls
     * in turn.
     */
    private NetworkProxySetting networkProxySetting;
    private CodeStyleSetting codeStyleSetting;
    private AccountInfoSetting accountInfoSetting;
    private CompletionLanguageSetting completionLanguageSetting;

    /**
     * The first argument is localized display text. The second is the value stored in settings and
     * matched against commitMessageStyle, so "auto" selects index 2.
     */
    ComboBoxItem[] items = {
            new ComboBoxItem(LocaleManager.get("ui.settings.commitMessageStyle.option.default"), "default"),
            new ComboBoxItem(LocaleManager.get("ui.settings.commitMessageStyle.option.conventional"), "conventional"),
            new ComboBoxItem(LocaleManager.get("ui.settings.commitMessageStyle.option.auto"), "auto")
    };

    /**
     * Both the text and the stored value come from LocaleManager. The initConfig fallback language
     * selects an entry only if it equals one of these values.
     */
    ComboBoxItem[] commitMessageLanguageItems = {
            new ComboBoxItem(
                    LocaleManager.get("ui.settings.commitMessageLanguage.option.en.text"),
                    LocaleManager.get("ui.settings.commitMessageLanguage.option.en.value")),
            new ComboBoxItem(
                    LocaleManager.get("ui.settings.commitMessageLanguage.option.zh.text"),
                    LocaleManager.get("ui.settings.commitMessageLanguage.option.zh.value"))
    };

    /**
     * initConfig must run before initUI, because every control is built from the fields it fills.
     */
    public SettingsForm() {
        initConfig();

        initUI();
    }

    /**
     * Reads every setting into the pending fields. reset calls it again to discard edits. Optional
     * values are read only when their feature flag is on, and blank strings are replaced by
     * defaults.
     */
    private void initConfig() {

        autoCompletionEnabled = CopilotSettingsService.getInstance().isActivate();

        funcTipsEnable = CopilotSettingsService.getInstance().isFuncTipsEnable();

        sideBySideEnable = CopilotSettingsService.getInstance().isSideBySideEnable();

        inlayTipsEnable = CopilotSettingsService.getInstance().isInlayTipEnable();

        inlayToolEnable = CopilotSettingsService.getInstance().isShowInlayTool();

        deviceOauthEnable = CopilotSettingsService.getInstance().isDeviceOauthEnable();
        preferInlineCompletionEnable = CopilotSettingsService.getInstance().isPreferInlineCompletionEnable();

        // When inline chat is disabled, inlineChatEnable is not reloaded and keeps its previous
        // value, which is false on first construction.
        if(ProductService.getInstance().isInlineChatEnabled()) {
            inlineChatEnable = CopilotSettingsService.getInstance().isInlineChatEnable();
        }

        if (ProductService.getInstance().isCustomEndpointEnabled()) {
            String endpoint = CopilotSettingsService.getInstance().getCustomEndpoint();
            // A null or whitespace-only endpoint becomes "", so customEndpoint is never null while
            // the feature is on and can safely be passed to setText and equals.
            customEndpoint = TextUtils.isBlank(endpoint) ? "" : endpoint;
        }

        if (ProductService.getInstance().isCommitMessageGenerateEnabled()) {
            String style = CopilotSettingsService.getInstance().getCommitMessageStyle();
            // For example, a stored null or "  " becomes "auto", the value of the third style
            // entry. The language falls back to "zh_CN" in the same way.
            commitMessageStyle = TextUtils.isBlank(style) ? "auto" : style;

            String language = CopilotSettingsService.getInstance().getCommitMessageLanguage();
            commitMessageLanguage = TextUtils.isBlank(language) ? "zh_CN" : language;
        }
    }

    /**
     * The order of the add calls sets the vertical order: account info on top, then the toggle
     * rows, the optional sections, and finally proxy, code style and completion language. Rows are
     * spaced 10 pixels apart.
     */
    public void initUI() {
        setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10));

        accountInfoSetting = new AccountInfoSetting();
        add(accountInfoSetting);

        initCompletionComponent();
        initFuncTipsComponent();
        initSideBySideComponent();
        initInlayComponent();
        initInlayToolComponent();

        if(ProductService.getInstance().isInlineChatEnabled()) {
            initInlineChatComponent();
        }

        if (ProductService.getInstance().isGFAuth()) {
            initInDeviceOauthComponent();
        }

        if (ProductService.getInstance().isCustomEndpointEnabled()) {
            initCustomEndpoint();
        }

        if (ProductService.getInstance().isCommitMessageGenerateEnabled()) {
            initCommitMessageStyle();
        }

        networkProxySetting = new NetworkProxySetting();
        add(networkProxySetting);

        codeStyleSetting = new CodeStyleSetting();
        add(codeStyleSetting);

        completionLanguageSetting = new CompletionLanguageSetting();
        add(completionLanguageSetting);
    }

    /**
     * Each toggle row puts the checkbox at NORTH and a read-only, gray, wrapping description at
     * CENTER. The 22-pixel side inset lines the text up under the checkbox label.
     */
    private void initCompletionComponent() {
        JBPanel panelCompletion = new JBPanel(new BorderLayout());

        //Toggle switch
        autoCompletionToggle = new JBCheckBox(LocaleManager.get("ui.settings.autoComplete.toggle.text"), autoCompletionEnabled);
        // ChangeListener also fires on rollover and press, but it only reassigns the current
        // selection, so extra events leave the field unchanged.
        autoCompletionToggle.addChangeListener(e -> autoCompletionEnabled = autoCompletionToggle.isSelected());
        panelCompletion.add(autoCompletionToggle, BorderLayout.NORTH);

        // toggle switch description
        JBTextArea textPane = new JBTextArea();
        textPane.setEditable(false);
        textPane.setForeground(Color.GRAY);
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setBorder(JBUI.Borders.empty(5, 22));
        textPane.setLineWrap(true);
        textPane.setText(LocaleManager.get("ui.settings.autoComplete.toggle.desc"));
        textPane.setFont(UIUtil.getLabelFont());
        panelCompletion.add(textPane, BorderLayout.CENTER);

        add(panelCompletion);
    }

    /**
     * Same layout as the auto-completion row, bound to funcTipsEnable, with the method-hint
     * description text.
     */
    private void initFuncTipsComponent() {
        JBPanel panelCompletion = new JBPanel(new BorderLayout());

        //Toggle switch
        funcTipsToggle = new JBCheckBox(LocaleManager.get("ui.settings.funcTips.toggle.text"), funcTipsEnable);
        funcTipsToggle.addChangeListener(e -> funcTipsEnable = funcTipsToggle.isSelected());
        panelCompletion.add(funcTipsToggle, BorderLayout.NORTH);

        // toggle switch description
        JBTextArea textPane = new JBTextArea();
        textPane.setEditable(false);
        textPane.setForeground(Color.GRAY);
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setBorder(JBUI.Borders.empty(5, 22));
        textPane.setLineWrap(true);
        textPane.setText(LocaleManager.get("ui.method.hint.tips"));
        textPane.setFont(UIUtil.getLabelFont());
        panelCompletion.add(textPane, BorderLayout.CENTER);

        add(panelCompletion);
    }

    /**
     * This checkbox reads as "close tips", so its selection is the inverse of inlayTipsEnable. For
     * example, a stored true shows the box unchecked, and checking it sets inlayTipsEnable to
     * false. reset and isModified keep the same inversion.
     */
    private void initInlayComponent() {
        JBPanel panelInlayTips = new JBPanel(new BorderLayout());

        inlayTipCloseToggle = new JBCheckBox(LocaleManager.get("inlay.accept.tips.close"), !inlayTipsEnable);
        inlayTipCloseToggle.addChangeListener(e -> inlayTipsEnable = !inlayTipCloseToggle.isSelected());

        panelInlayTips.add(inlayTipCloseToggle, BorderLayout.NORTH);
        add(panelInlayTips);
    }

    /**
     * Plain checkbox bound to inlayToolEnable, with no description text.
     */
    private void initInlayToolComponent() {
        JBPanel panelInlayTool = new JBPanel(new BorderLayout());

        inlayToolToggle = new JBCheckBox(LocaleManager.get("inlay.tool.completion.tips"), inlayToolEnable);
        inlayToolToggle.addChangeListener(e -> inlayToolEnable = inlayToolToggle.isSelected());

        panelInlayTool.add(inlayToolToggle, BorderLayout.NORTH);
        add(panelInlayTool);
    }

    /**
     * Built only when inline chat is enabled. inlineChatToggle stays null otherwise, which is why
     * reset checks the same flag before using it.
     */
    private void initInlineChatComponent() {
        JBPanel panelInlineChat = new JBPanel(new BorderLayout());

        //Toggle switch
        inlineChatToggle = new JBCheckBox(LocaleManager.get("ui.settings.inlineChat.toggle.text"), inlineChatEnable);
        inlineChatToggle.addChangeListener(e -> inlineChatEnable = inlineChatToggle.isSelected());
        panelInlineChat.add(inlineChatToggle, BorderLayout.NORTH);

        // toggle switch description
        JBTextArea textPane = new JBTextArea();
        textPane.setEditable(false);
        textPane.setForeground(Color.GRAY);
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setBorder(JBUI.Borders.empty(5, 22));
        textPane.setLineWrap(true);
        // The shortcut currently bound to the inline-chat action is looked up once, when the panel
        // is built, and inserted as a format argument into the localized description.
        String shortcut = ShortCutUtils.getShortcutText("com.tencent.code.intel.action.chat.inline.OpenInlineChatAction", "");
        textPane.setText(LocaleManager.get("ui.settings.inlineChat.toggle.desc", shortcut));
        textPane.setFont(UIUtil.getLabelFont());
        panelInlineChat.add(textPane, BorderLayout.CENTER);

        add(panelInlineChat);
    }

    /**
     * Built only under isGFAuth. deviceOauthToggle stays null otherwise, so reset tests it for
     * null.
     */
    private void initInDeviceOauthComponent() {
        JBPanel panelDeviceOauth = new JBPanel(new BorderLayout());

        deviceOauthToggle = new JBCheckBox(LocaleManager.get("oauth.device.tips"), deviceOauthEnable);
        deviceOauthToggle.addChangeListener(e -> deviceOauthEnable = deviceOauthToggle.isSelected());

        panelDeviceOauth.add(deviceOauthToggle, BorderLayout.NORTH);
        add(panelDeviceOauth);
    }

    /**
     * The nested prefer-inline toggle sits at SOUTH only while side-by-side is enabled. The
     * listener adds or removes it live, and the initial placement below follows the stored state.
     */
    private void initSideBySideComponent() {
        JBPanel panelSideBySide = new JBPanel(new BorderLayout());

        //Toggle switch
        sideBySideToggle = new JBCheckBox(LocaleManager.get("ui.settings.sideBySide.toggle.text"), sideBySideEnable);
        // The lambda reads preferInlineCompletionToggle only when an event fires. The field is
        // assigned later in this method, before any user event can occur. Adding a component that
        // is already in the panel replaces it rather than duplicating it.
        sideBySideToggle.addChangeListener(e -> {
            sideBySideEnable = sideBySideToggle.isSelected();
            if(sideBySideEnable) {
                panelSideBySide.add(preferInlineCompletionToggle, BorderLayout.SOUTH);
            } else {
                panelSideBySide.remove(preferInlineCompletionToggle);
            }
            panelSideBySide.revalidate();
            panelSideBySide.repaint();
        });
        panelSideBySide.add(sideBySideToggle, BorderLayout.NORTH);

        // toggle switch description
        JTextPane textSideBySidePane = new JTextPane();
        textSideBySidePane.setEditable(false);
        textSideBySidePane.setForeground(Color.GRAY);
        textSideBySidePane.setBackground(ColorUtils.getBackgroundColor());
        textSideBySidePane.setBorder(JBUI.Borders.empty(5, 22));
        textSideBySidePane.setText(LocaleManager.get("ui.settings.sideBySide.toggle.desc"));
        panelSideBySide.add(textSideBySidePane, BorderLayout.CENTER);

        // Created after the side-by-side listener on purpose. Its own listener keeps
        // preferInlineCompletionEnable in sync even while the toggle is hidden from the panel.
        preferInlineCompletionToggle = new JBCheckBox(LocaleManager.get("ui.settings.sideBySide.acceptCopilot.toggle.text"), preferInlineCompletionEnable);
        preferInlineCompletionToggle.addChangeListener(e -> preferInlineCompletionEnable = preferInlineCompletionToggle.isSelected());
        // The 22-pixel left inset indents this option under the side-by-side checkbox.
        preferInlineCompletionToggle.setBorder(JBUI.Borders.emptyLeft(22));

        if (sideBySideEnable) {
            panelSideBySide.add(preferInlineCompletionToggle, BorderLayout.SOUTH);
        }
        add(panelSideBySide);
    }

    /**
     * Section with a titled separator, a label, a fixed-size text field at WEST and a gray
     * description at SOUTH. It is built only when custom endpoints are enabled.
     */
    private void initCustomEndpoint() {
        TitledSeparator titledSeparator = new TitledSeparator(LocaleManager.get("ui.settings.customEndpoint.title"));
        add(titledSeparator);

        JBPanel panelCustomEndpoint = new JBPanel(new BorderLayout());

        JBLabel labelCustomEndpoint = new JBLabel(LocaleManager.get("ui.settings.customEndpoint.input.label"));
        labelCustomEndpoint.setBorder(JBUI.Borders.empty(0, 0, 6, 0));
        panelCustomEndpoint.add(labelCustomEndpoint, BorderLayout.NORTH);

        customEndpointField = new JBTextField(customEndpoint);
        // Every insert, remove or attribute change re-reads the whole text into customEndpoint.
        // This includes the setText call in reset, which rewrites the same value.
        customEndpointField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateCustomEndpoint();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateCustomEndpoint();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateCustomEndpoint();
            }

            private void updateCustomEndpoint() {
                String text = customEndpointField.getText();
                // Whitespace-only input such as "   " is stored as "", matching the normalization
                // in initConfig. Other text is kept as typed, including surrounding spaces.
                customEndpoint = TextUtils.isBlank(text) ? "" : text;
            }
        });
        // A preferred size of 320 by 28 keeps the field at a fixed width at WEST instead of
        // stretching across the panel.
        customEndpointField.setPreferredSize(new Dimension(320, 28));
        panelCustomEndpoint.add(customEndpointField, BorderLayout.WEST);

        JTextPane textCustomEndpointPane = new JTextPane();
        textCustomEndpointPane.setEditable(false);
        textCustomEndpointPane.setForeground(Color.GRAY);
        textCustomEndpointPane.setBackground(ColorUtils.getBackgroundColor());
        textCustomEndpointPane.setBorder(JBUI.Borders.empty(5, 3));
        textCustomEndpointPane.setText(LocaleManager.get("ui.settings.customEndpoint.desc"));
        panelCustomEndpoint.add(textCustomEndpointPane, BorderLayout.SOUTH);

        add(panelCustomEndpoint);
    }

    /**
     * Two rows, one for style and one for language. Each has a label at WEST and a combo box
     * inside an X-axis box panel with 10 pixels of left padding.
     */
    private void initCommitMessageStyle() {
        TitledSeparator titledSeparator = new TitledSeparator(LocaleManager.get("ui.settings.commitMessageStyle.title"));
        add(titledSeparator);

        JBPanel panelCommitMessageStyle = new JBPanel(new BorderLayout());

        JBLabel commitMessageStyleLabel = new JBLabel(LocaleManager.get("ui.settings.commitMessageStyle.label"));
        panelCommitMessageStyle.add(commitMessageStyleLabel, BorderLayout.WEST);

        JPanel comboBoxPanel = new JPanel();
        comboBoxPanel.setLayout(new BoxLayout(comboBoxPanel, BoxLayout.X_AXIS));
        comboBoxPanel.setBorder(JBUI.Borders.empty(0, 10, 0, 0));

        // The local variable holds the same box that the helper also stores in the styleComboBox
        // field.
        JComboBox<ComboBoxItem> styleComboBox = getCommitMessageStyleComponent(items);

        // Selects the first entry whose value equals the pending style; for example,
        // "conventional" selects index 1. If nothing matches, the box keeps its default first
        // entry and commitMessageStyle keeps the stored string. setSelectedIndex fires the action
        // listener, which rewrites the same value.
        IntStream.range(0, items.length)
                .filter(i -> items[i].getValue().equals(commitMessageStyle))
                .findFirst()
                .ifPresent(styleComboBox::setSelectedIndex);

        comboBoxPanel.add(styleComboBox);

        panelCommitMessageStyle.add(comboBoxPanel, BorderLayout.CENTER);

        add(panelCommitMessageStyle);

        JBPanel panelLanguageSetting = new JBPanel(new BorderLayout());

        JBLabel languageSettingLabel = new JBLabel(LocaleManager.get("ui.settings.commitMessageLanguage.label"));
        panelLanguageSetting.add(languageSettingLabel, BorderLayout.WEST);

        JPanel languageComboBoxPanel = new JPanel();
        languageComboBoxPanel.setLayout(new BoxLayout(languageComboBoxPanel, BoxLayout.X_AXIS));
        languageComboBoxPanel.setBorder(JBUI.Borders.empty(0, 10, 0, 0));

        // Same preselection rule as the style box, matched against commitMessageLanguage.
        JComboBox<ComboBoxItem> languageComboBox = getCommitMessageLanguageComponent(commitMessageLanguageItems);

        IntStream.range(0, commitMessageLanguageItems.length)
                .filter(i -> commitMessageLanguageItems[i].getValue().equals(commitMessageLanguage))
                .findFirst()
                .ifPresent(languageComboBox::setSelectedIndex);

        languageComboBoxPanel.add(languageComboBox);

        panelLanguageSetting.add(languageComboBoxPanel, BorderLayout.CENTER);

        add(panelLanguageSetting);
    }

    /**
     * Creates the style box and stores it in the field. It installs a renderer that shows the
     * localized text, and an action listener that copies the chosen entry's value into
     * commitMessageStyle. The maximum width is capped at 320 so the box does not stretch in the
     * BoxLayout.
     */
    @NotNull
    private JComboBox<ComboBoxItem> getCommitMessageStyleComponent(ComboBoxItem[] items) {
        styleComboBox = new JComboBox<>(items);
        styleComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                // The super call applies the list's colors and selection state. The text is then
                // replaced, because the default would show ComboBoxItem's Lombok-generated
                // toString.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof ComboBoxItem) {
                    setText(((ComboBoxItem) value).getText());
                }
                return this;
            }
        });
        styleComboBox.addActionListener(e -> {
            ComboBoxItem selectedItem = (ComboBoxItem) styleComboBox.getSelectedItem();
            // getSelectedItem can be null when the box has no selection; the pending value is then
            // left as it is.
            if (selectedItem != null) {
                commitMessageStyle = selectedItem.getValue();
            }
        });
        // The preferred height is kept and only the width is forced to 320, so the maximum size
        // limits horizontal growth alone.
        Dimension preferredSize = styleComboBox.getPreferredSize();
        preferredSize.width = 320;
        styleComboBox.setMaximumSize(preferredSize);
        return styleComboBox;
    }

    /**
     * Same construction as the style box, but uses IntelliJ's ComboBox and writes
     * commitMessageLanguage.
     */
    @NotNull
    private JComboBox<ComboBoxItem> getCommitMessageLanguageComponent(ComboBoxItem[] items) {
        languageComboBox = new ComboBox<>(items);
        languageComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof ComboBoxItem) {
                    setText(((ComboBoxItem) value).getText());
                }
                return this;
            }
        });
        languageComboBox.addActionListener(e -> {
            ComboBoxItem selectedItem = (ComboBoxItem) languageComboBox.getSelectedItem();
            if (selectedItem != null) {
                commitMessageLanguage = selectedItem.getValue();
            }
        });
        Dimension preferredSize = languageComboBox.getPreferredSize();
        preferredSize.width = 320;
        languageComboBox.setMaximumSize(preferredSize);
        return languageComboBox;
    }

    /**
     * Discards pending edits by re-running initConfig, then pushes each value into its control.
     * Setting a control fires its listener, which writes back the same value. Toggling
     * side-by-side also adds or removes the nested prefer-inline checkbox.
     */
    public void reset() {
        initConfig();

        autoCompletionToggle.setSelected(autoCompletionEnabled);

        funcTipsToggle.setSelected(funcTipsEnable);

        sideBySideToggle.setSelected(sideBySideEnable);

        // The close-tips checkbox is inverted, so it is selected when inlay tips are disabled.
        inlayTipCloseToggle.setSelected(!inlayTipsEnable);

        inlayToolToggle.setSelected(inlayToolEnable);

        if (ProductService.getInstance().isInlineChatEnabled()) {
            inlineChatToggle.setSelected(inlineChatEnable);
        }

        if(deviceOauthToggle != null ) {
            deviceOauthToggle.setSelected(deviceOauthEnable);
        }

        if (ProductService.getInstance().isCustomEndpointEnabled()) {
            customEndpointField.setText(customEndpoint);
        }

        if (ProductService.getInstance().isCommitMessageGenerateEnabled()) {
            // Re-selects the style and language entries. If a reloaded value matches no entry, the
            // box keeps whatever it showed before.
            IntStream.range(0, items.length)
                    .filter(i -> items[i].getValue().equals(commitMessageStyle))
                    .findFirst()
                    .ifPresent(styleComboBox::setSelectedIndex);

            IntStream.range(0, commitMessageLanguageItems.length)
                    .filter(i -> commitMessageLanguageItems[i].getValue().equals(commitMessageLanguage))
                    .findFirst()
                    .ifPresent(languageComboBox::setSelectedIndex);
        }

        // The nested panels reload their own state independently of this form's fields.
        networkProxySetting.reset();
        codeStyleSetting.reset();
        completionLanguageSetting.reset();
    }

    /**
     * Compares each pending field with the value currently stored. Gated comparisons stay false
     * while their feature is off. For example, checking the close-tips box makes inlayTipsEnable
     * false; against a stored true, that reports a change.
     */
    public boolean isModified() {
        boolean isCustomEndpointModified = false;
        boolean isCommitMessageGenerateModified = false;
        boolean isCommitMessageLanguageModified = false;
        boolean isInlineChatEnableModified = false;
        boolean isCompletionModified = autoCompletionEnabled != CopilotSettingsService.getInstance().isActivate();

        boolean isFuncTipsModified = funcTipsEnable != CopilotSettingsService.getInstance().isFuncTipsEnable();

        boolean isSideBySideModified = sideBySideEnable != CopilotSettingsService.getInstance().isSideBySideEnable();

        boolean isInlayTipsModified = inlayTipsEnable != CopilotSettingsService.getInstance().isInlayTipEnable();

        boolean isInlayToolModified = inlayToolEnable != CopilotSettingsService.getInstance().isShowInlayTool();

        boolean isDeviceOauthModified = deviceOauthEnable != CopilotSettingsService.getInstance().isDeviceOauthEnable();

        boolean isSideBySideAcceptCopilotModified = preferInlineCompletionEnable != CopilotSettingsService.getInstance().isPreferInlineCompletionEnable();

        if(ProductService.getInstance().isInlineChatEnabled()) {
            isInlineChatEnableModified = inlineChatEnable != CopilotSettingsService.getInstance().isInlineChatEnable();
        }

        if (ProductService.getInstance().isCustomEndpointEnabled()) {
            // customEndpoint is non-null here because initConfig and the document listener set it
            // to "" or text whenever this feature is on.
            String storedEndpoint = CopilotSettingsService.getInstance().getCustomEndpoint();
            isCustomEndpointModified = !customEndpoint.equals(TextUtils.isBlank(storedEndpoint) ? "" : storedEndpoint);
        }

        if (ProductService.getInstance().isCommitMessageGenerateEnabled()) {
            // Both commit-message fields were filled by initConfig under the same flag, so equals
            // is called on a non-null string.
            isCommitMessageGenerateModified = !commitMessageStyle.equals(CopilotSettingsService.getInstance().getCommitMessageStyle());
            isCommitMessageLanguageModified = !commitMessageLanguage.equals(CopilotSettingsService.getInstance().getCommitMessageLanguage());
        }
        // Also true when any nested panel reports its own change, so edits made only in those
        // panels count.
        return isCompletionModified || isDeviceOauthModified || isInlayToolModified ||
                isFuncTipsModified || isInlayTipsModified || isSideBySideModified || isCustomEndpointModified || isCommitMessageGenerateModified ||
                isCommitMessageLanguageModified || isSideBySideAcceptCopilotModified || isInlineChatEnableModified || networkProxySetting.isModified() || codeStyleSetting.isModified() || completionLanguageSetting.isModified();
    }

    /**
     * Writes the pending values in a fixed order: core toggles first, then a status-bar refresh,
     * then the feature-gated settings, and last the nested panels.
     */
    public void apply() throws ConfigurationException {
        CopilotSettingsService.getInstance().setActivate(autoCompletionEnabled);

        CopilotSettingsService.getInstance().setFuncTipsEnable(funcTipsEnable);

        CopilotSettingsService.getInstance().setSideBySideEnable(sideBySideEnable);

        CopilotSettingsService.getInstance().setInlayTipEnable(inlayTipsEnable);

        CopilotSettingsService.getInstance().setShowInlayTool(inlayToolEnable);

        CopilotSettingsService.getInstance().setDeviceOauthEnable(deviceOauthEnable);

        CopilotSettingsService.getInstance().setPreferInlineCompletionEnable(preferInlineCompletionEnable);

        // Runs after the core toggles, including activation, are stored, and before the inline
        // chat, endpoint and commit-message values are written.
        StatusBarService.getInstance().updateState();

        if (ProductService.getInstance().isInlineChatEnabled()) {
            CopilotSettingsService.getInstance().setInlineChatEnable(inlineChatEnable);
        }

        // Only the endpoint save also notifies the language server; the other settings are just
        // stored.
        if (ProductService.getInstance().isCustomEndpointEnabled()) {
            saveCustomEndpoint();
        }

        if (ProductService.getInstance().isCommitMessageGenerateEnabled()) {
            CopilotSettingsService.getInstance().setCommitMessageStyle(commitMessageStyle);
            CopilotSettingsService.getInstance().setCommitMessageLanguage(commitMessageLanguage);
        }

        networkProxySetting.apply();
        codeStyleSetting.apply();
        completionLanguageSetting.apply();
    }

    /**
     * Stores the endpoint first and then sends it to the language server asynchronously for the
     * default project. On success the product configuration is reloaded. On failure only a warning
     * is logged, and the stored endpoint remains saved.
     */
    private void saveCustomEndpoint() {
        CopilotSettingsService.getInstance().setCustomEndpoint(customEndpoint);

        // LSP call
        Project project = ProjectManager.getInstance().getDefaultProject();
        // customEndpoint may be "" here, when the field was left blank; it is passed on unchanged.
        SetRuntimeEndpointRpcRequest request = SetRuntimeEndpointRpcRequest.getSetRuntimeEndpointRpcRequest(project, customEndpoint);
        LspManager.getLsp().gfSetRuntimeEndpoint(request, new LspCallback<SetRuntimeEndpointRpcResponse>() {
            @Override
            public void onSuccess(SetRuntimeEndpointRpcResponse result) {
                LogManager.info(SettingsForm.class, "set runtime endpoint success");
                // refresh product config
                LspManager.getInstance().loadProductConfig(project);
            }

            @Override
            public void onFailed(int code, String msg, Object data, SetRuntimeEndpointRpcResponse result) {
                LogManager.warn(SettingsForm.class, "set runtime endpoint error: " + msg);
            }
        });
    }

    /**
     * These getters return the pending, possibly unsaved, values held by the form, not the stored
     * settings.
     */
    public boolean isAutoCompletionEnabled() {
        return autoCompletionEnabled;
    }

    public boolean isFuncTipsEnable() {
        return funcTipsEnable;
    }

    public boolean isSideBySideEnable() {
        return sideBySideEnable;
    }

    public boolean isInlayTipsEnable() {
        return inlayTipsEnable;
    }

    public boolean isInlineChatEnable() {
        return inlineChatEnable;
    }

    public boolean isInlayToolEnable() {
        return inlayToolEnable;
    }

    public boolean isDeviceOauthEnable() {
        return deviceOauthEnable;
    }

    public boolean isPreferInlineCompletionEnable() {
        return preferInlineCompletionEnable;
    }

    public String getCustomEndpoint() {
        return customEndpoint;
    }

    public String getCommitMessageStyle() {
        return commitMessageStyle;
    }

    public String getCommitMessageLanguage() {
        return commitMessageLanguage;
    }

    @Data
    static class ComboBoxItem {
        private String text;
        private String value;

        public ComboBoxItem(String text, String value) {
            this.text = text;
            this.value = value;
        }
    }
}
