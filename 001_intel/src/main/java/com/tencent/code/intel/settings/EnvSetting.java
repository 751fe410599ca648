/*
 * Builds the environment section of the settings panel: an endpoint text field, a route-mode combo
 * box and a custom-route text field. The three string fields start from CopilotSettingsService,
 * with a null route mode replaced by "production", and the widgets are built from them. The combo
 * box updates envRouteMode as soon as its selection changes, but the text fields are read back
 * only in isModified, which copies all three widget values into the fields. apply writes those
 * fields to the service, so a text edit reaches it only after isModified has run.
 */
package com.tencent.code.intel.settings;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.impl.CopilotSettingsService;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.stream.IntStream;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;

public class EnvSetting extends JBPanel implements IConfigurable {
    private JBTextField endpointField;

    private JBPanel endpointPanel;

    /**
     * Items render by their text, while their value is what gets stored in envRouteMode.
     */
    private ComboBox<SettingsForm.ComboBoxItem> envRouteModeBox;

    private JBPanel envRouteCustomPanel;

    private JBTextField envRouteCustomField;

    /**
     * Fixed route choices; each item's value is the stored and compared string, and here text and
     * value are the same word.
     */
    private final SettingsForm.ComboBoxItem[] routeItems = {
            new SettingsForm.ComboBoxItem("production", "production"),
            new SettingsForm.ComboBoxItem("canary", "canary"),
            new SettingsForm.ComboBoxItem("staging", "staging"),
            new SettingsForm.ComboBoxItem("custom", "custom")};

    /**
     * Pending values, loaded by initEnvSetting, refreshed from the widgets in isModified and
     * written by apply.
     */
    private String endpoint;

    private String envRouteMode;

    private String envRouteCustom;

    public EnvSetting() {
        // Must run before setupUI because the create methods fill the widgets from these fields.
        initEnvSetting();
        setLayout(new VerticalFlowLayout(0, 0));
        setupUI();
    }

    private void initEnvSetting() {
        endpoint = CopilotSettingsService.getInstance().getEnvEndpoint();
        envRouteMode = CopilotSettingsService.getInstance().getEnvRouteMode();
        // A null stored mode falls back to "production" so the combo box can match an item and
        // show a selection.
        if (envRouteMode == null) {
            envRouteMode = "production";
        }
        envRouteCustom = CopilotSettingsService.getInstance().getEnvRouteCustom();
    }

    private void setupUI(){
        // 环境设置标题
        TitledSeparator titledSeparator = new TitledSeparator("环境设置");
        this.add(titledSeparator);
        this.add(createEndpointPanel());
        this.add(createEnvRouteModePan());
        this.add(createEnvRouteCustomPanel());
    }

    private JBPanel createEndpointPanel() {
        endpointPanel = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        endpointPanel.setVisible(true);
        JBLabel labEndpointName = new JBLabel("Endpoint: ");
        endpointPanel.add(labEndpointName);

        JBPanel panTextEndpoint = new JBPanel(new FlowLayout(FlowLayout.LEFT));
        panTextEndpoint.setBorder(JBUI.Borders.empty(0, 10, 0, 0));
        endpointField = new JBTextField(endpoint);
        // Fixed 320 by 30 size, matching the custom-route field and the combo box width so the
        // inputs line up.
        endpointField.setPreferredSize(new Dimension(320, 30));
        endpointField.setMinimumSize(new Dimension(320, 30));
        // Placeholder drawn only while the field is empty; getText still returns an empty string
        // then.
        endpointField.getEmptyText().setText("https://codeassist.example");
        panTextEndpoint.add(endpointField);
        endpointPanel.add(panTextEndpoint);
        return endpointPanel;
    }

    private JBPanel createEnvRouteModePan() {
        JBPanel panEnvRouteMode = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JBLabel labEnvRouteModeName = new JBLabel("Env Route Mode: ");
        panEnvRouteMode.add(labEnvRouteModeName);
        JBPanel panCBEnvRouteMode = new JBPanel(new FlowLayout());
        panCBEnvRouteMode.setBorder(JBUI.Borders.empty(0, 10, 0, 0));
        JComboBox<SettingsForm.ComboBoxItem> cbEnvRouteMode = createEnvRouteModeBox(routeItems);
        panCBEnvRouteMode.add(cbEnvRouteMode);
        panEnvRouteMode.add(panCBEnvRouteMode);
        return panEnvRouteMode;
    }

    @NotNull
    private JComboBox<SettingsForm.ComboBoxItem> createEnvRouteModeBox(SettingsForm.ComboBoxItem[] items) {
        envRouteModeBox = new ComboBox<>(items);
        // Without this renderer the list would show each item's toString; here it shows getText.
        envRouteModeBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof SettingsForm.ComboBoxItem) {
                    setText(((SettingsForm.ComboBoxItem) value).getText());
                }
                return this;
            }
        });
        // Keeps envRouteMode in step with the selection at once, unlike the text fields.
        envRouteModeBox.addActionListener(e -> {
            SettingsForm.ComboBoxItem selectedItem = (SettingsForm.ComboBoxItem) envRouteModeBox.getSelectedItem();
            if (selectedItem != null) {
                envRouteMode = selectedItem.getValue();
            }
        });
        // Keeps the box's own preferred height but forces width 320, and caps the maximum size so
        // the layout does not stretch it.
        Dimension preferredSize = envRouteModeBox.getPreferredSize();
        preferredSize.width = 320;
        envRouteModeBox.setPreferredSize(preferredSize);
        envRouteModeBox.setMaximumSize(preferredSize);
        // Selects the first item whose value equals the loaded mode, e.g. "canary" gives index 1;
        // with no match the box keeps its first item, and envRouteMode keeps the stored string
        // until isModified reads the box.
        IntStream.range(0, items.length)
                .filter(i -> items[i].getValue().equals(envRouteMode))
                .findFirst()
                .ifPresent(envRouteModeBox::setSelectedIndex);
        return envRouteModeBox;
    }

    private JBPanel createEnvRouteCustomPanel() {
        envRouteCustomPanel = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        envRouteCustomPanel.setVisible(true);
        JBLabel labEnvRouteCustomName = new JBLabel("Env Route Custom: ");
        envRouteCustomPanel.add(labEnvRouteCustomName);

        JBPanel panTextEnvRouteCustom = new JBPanel(new FlowLayout(FlowLayout.LEFT));
        panTextEnvRouteCustom.setBorder(JBUI.Borders.empty(0, 10, 0, 0));
        envRouteCustomField = new JBTextField(envRouteCustom);
        envRouteCustomField.setPreferredSize(new Dimension(320, 30));
        envRouteCustomField.setMinimumSize(new Dimension(320, 30));
        envRouteCustomField.getEmptyText().setText("");
        panTextEnvRouteCustom.add(envRouteCustomField);
        envRouteCustomPanel.add(panTextEnvRouteCustom);
        return envRouteCustomPanel;
    }

    @Override
    public void apply() throws ConfigurationException {
        CopilotSettingsService.getInstance().setEnvEndpoint(endpoint);
        CopilotSettingsService.getInstance().setEnvRouteMode(envRouteMode);
        CopilotSettingsService.getInstance().setEnvRouteCustom(envRouteCustom);

    }

    @Override
    public void reset() {
        // Reloads the fields from the service first, so the widgets below show stored values, not
        // pending edits.
        initEnvSetting();
        endpointField.setText(endpoint);
        // Matches by value rather than by object, since the stored mode is a plain string.
        envRouteModeBox.setSelectedItem(Arrays.stream(routeItems)
                .filter(item -> item.getValue().equals(envRouteMode))
                .findFirst()
                .orElse(null));
        envRouteCustomField.setText(envRouteCustom);
    }

    @Override
    public boolean isModified() {
        // 获取当前设置中的值
        String srcEndpoint = CopilotSettingsService.getInstance().getEnvEndpoint();
        String srcEnvRouteMode = CopilotSettingsService.getInstance().getEnvRouteMode();
        String srcEnvRouteCustom = CopilotSettingsService.getInstance().getEnvRouteCustom();

        // Side effect: overwrites the pending fields with the current widget values, which is what
        // apply later saves.
        endpoint = endpointField.getText();
        envRouteMode = ((SettingsForm.ComboBoxItem) envRouteModeBox.getSelectedItem()).getValue();
        envRouteCustom = envRouteCustomField.getText();
        // 逐一比较各个输入框的值
        if (endpoint != null && !endpoint.equals(srcEndpoint)) {
            return true;
        }
        if (envRouteMode != null && !envRouteMode.equals(srcEnvRouteMode)) {
            return true;
        }
        return envRouteCustom != null && !envRouteCustom.equals(srcEnvRouteCustom);
    }

    /**
     * Getters return values as of the last isModified or reset, not the live widget text.
     */
    public String getEndpoint() {
        return endpoint;
    }

    public String getEnvRouteMode() {
        return envRouteMode;
    }

    public String getEnvRouteCustom() {
        return envRouteCustom;
    }
}
