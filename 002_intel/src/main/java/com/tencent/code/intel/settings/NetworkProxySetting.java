/*
 * Builds a settings panel for choosing how network traffic is proxied. A combo box picks between
 * the system proxy and a manual one, and a text field for the manual address is shown only while
 * the manual type is selected. Stored values are read from CopilotSettingsService when the panel
 * is built and again by reset. isModified copies the current widget values into proxyType and
 * proxyAddress, and apply writes those two fields back, pushes the proxy change to the language
 * server manager and rebuilds the telemetry client. So apply saves whatever isModified last
 * captured.
 */
package com.tencent.code.intel.settings;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.proxy.ProxyConfiguration;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.telemetry.TelemetryService;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.stream.IntStream;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class NetworkProxySetting extends JBPanel implements IConfigurable {
    private JBTextField textProxyAddress;
    private ComboBox<SettingsForm.ComboBoxItem> proxyComboBox;
    private String proxyType;
    private String proxyAddress;
    private JBPanel panProxyAddress;
    /**
     * Order matters: index 0 is the system proxy and index 1 is the manual proxy. Selection is
     * made by searching this array for an item whose value matches.
     */
    private final SettingsForm.ComboBoxItem[] netItems = new SettingsForm.ComboBoxItem[]{
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.network.proxy.system"),ProxyConfiguration.HttpProxySettings.SYSTEM.getValue()),
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.network.proxy.manual"), ProxyConfiguration.HttpProxySettings.MANUAL.getValue())
    };

    public NetworkProxySetting() {
        // Must run before init, because the combo box selection and the address field are seeded
        // from proxyType and proxyAddress.
        initSetting();
        setLayout(new VerticalFlowLayout(0, 10));
        init();
    }

    /***
     * 初始化设置
     */
    private void initSetting() {
        String srcProxyAddress = CopilotSettingsService.getInstance().getNetworkProxyAddress();
        String srcProxyType = CopilotSettingsService.getInstance().getNetworkProxyType();
        // Only blank stored values are replaced and saved: the type becomes manual and the address
        // becomes empty. A non-blank stored value leaves the matching field unset here.
        if(TextUtils.isBlank(srcProxyType)) {
            this.proxyType = ProxyConfiguration.HttpProxySettings.MANUAL.getValue();
            CopilotSettingsService.getInstance().setNetworkProxyType(proxyType);
        }
        if(TextUtils.isBlank(srcProxyAddress)){
            this.proxyAddress = "";
            CopilotSettingsService.getInstance().setNetworkProxyAddress(proxyAddress);
        }
    }

    /***
     * 初始化界面
     */
    private void init() {
        // 标题
        TitledSeparator titledSeparator = new TitledSeparator(LocaleManager.get("ui.settings.network.proxy.title"));
        add(titledSeparator);
        // Built before the type combo box because selecting an item there runs
        // toggleManualProxyPan, which needs panProxyAddress to exist. It is still added below the
        // type row.
        panProxyAddress = this.createManualProxyAddressPan();
        add(this.createProxyTypePan());
        add(panProxyAddress);
    }

    /***
     * 创建代理类型界面
     */
    private JBPanel createProxyTypePan(){
        JBPanel panProxyType = new JBPanel(new FlowLayout(0,0,0));

        JBLabel labProxyTypeName = new JBLabel(LocaleManager.get("ui.settings.network.proxy.type.title"));
        panProxyType.add(labProxyTypeName);

        JBPanel panCBProxyType = new JBPanel(new FlowLayout());
        // Indents the combo box 10 pixels from its label. The address field uses the same indent,
        // so the two rows line up.
        panCBProxyType.setBorder(JBUI.Borders.empty(0, 10, 0, 0));

        JComboBox<SettingsForm.ComboBoxItem> cbProxyType = createProxyTypeComboBox(netItems);
        panCBProxyType.add(cbProxyType);

        panProxyType.add(panCBProxyType);
        return panProxyType;
    }

    /***
     * 创建代理类型选中框
     */
    private @NotNull JComboBox<SettingsForm.ComboBoxItem> createProxyTypeComboBox(SettingsForm.ComboBoxItem[] items) {
        proxyComboBox = new ComboBox<>(items);
        // Shows each item's display text instead of its toString.
        proxyComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof SettingsForm.ComboBoxItem) {
                    setText(((SettingsForm.ComboBoxItem) value).getText());
                }
                return this;
            }
        });
        // Keeps proxyType and the address panel's visibility in step with each selection,
        // including selections made through setSelectedIndex below and in reset.
        proxyComboBox.addActionListener(e -> {
            SettingsForm.ComboBoxItem selectedItem = (SettingsForm.ComboBoxItem)proxyComboBox.getSelectedItem();
            if(null != selectedItem){
                proxyType = selectedItem.getValue();
                toggleManualProxyPan();
            }
        });
        Dimension preferredSize = proxyComboBox.getPreferredSize();
        // Fixed at 320 pixels, the same width as the address field, and also used as the maximum
        // so the layout cannot stretch it.
        preferredSize.width = 320;
        proxyComboBox.setPreferredSize(preferredSize);
        proxyComboBox.setMaximumSize(preferredSize);

        // Preselects the item whose value equals proxyType. With no match, for example while
        // proxyType is still null, the combo box keeps its first item selected.
        IntStream.range(0, items.length)
                .filter(i -> items[i].getValue().equals(proxyType))
                .findFirst()
                .ifPresent(proxyComboBox::setSelectedIndex);

        return proxyComboBox;
    }

    /***
     * 创建自定义代理路径设置界面
     */
    private JBPanel createManualProxyAddressPan(){
        panProxyAddress = new JBPanel(new FlowLayout(0,0,0));
        // Hidden until the action listener sees the manual type selected.
        panProxyAddress.setVisible(false);
        JBLabel labProxyName = new JBLabel(LocaleManager.get("ui.settings.network.proxy.path"));
        panProxyAddress.add(labProxyName);

        JBPanel panTextProxy = new JBPanel(new FlowLayout(0));
        panTextProxy.setBorder(JBUI.Borders.empty(0, 10, 0, 0));
        // Starts from proxyAddress, which has only been set at this point when the stored address
        // was blank.
        textProxyAddress = new JBTextField(proxyAddress);
        textProxyAddress.setPreferredSize(new Dimension(320, 30));
        textProxyAddress.setMinimumSize(new Dimension(320,30));
        // Placeholder text shown while the field is empty.
        textProxyAddress.getEmptyText().setText(LocaleManager.get("ui.settings.network.proxy.path.desc"));
        panTextProxy.add(textProxyAddress);
        panProxyAddress.add(panTextProxy);
        return panProxyAddress;
    }

    /***
     * 根据不同类型展示不同的界面
     */
    private void toggleManualProxyPan() {
        // Any value other than manual, including the system value, hides the address row. The
        // typed address is kept, not cleared.
        if(proxyType.equals(ProxyConfiguration.HttpProxySettings.MANUAL.getValue()))
        {
            panProxyAddress.setVisible(true);
        }else{
            panProxyAddress.setVisible(false);
        }
    }

    /***
     * 点击Apply之后回调
     * @throws ConfigurationException
     */
    @Override
    public void apply() throws ConfigurationException {
        CopilotSettingsService.getInstance().setNetworkProxyType(proxyType);
        CopilotSettingsService.getInstance().setNetworkProxyAddress(proxyAddress);

        // The proxy update goes through the default project with a no-op callback.
        Project project = ProjectManager.getInstance().getDefaultProject();
        LspManager.getInstance().updateProxySettings(project, () -> {
        });
        // Reinitialises the telemetry client after the proxy settings are saved.
        TelemetryService.getInstance().initClient();
    }

    /***
     * 重置配置
     */
    @Override
    public void reset() {
        String srcProxyType = CopilotSettingsService.getInstance().getNetworkProxyType();
        // If the stored type matches neither item, the current selection is left unchanged.
        IntStream.range(0, netItems.length)
                .filter(i -> netItems[i].getValue().equals(srcProxyType))
                .findFirst()
                .ifPresent(proxyComboBox::setSelectedIndex);
        String srcProxyPath = CopilotSettingsService.getInstance().getNetworkProxyAddress();
        textProxyAddress.setText(srcProxyPath);
    }

    /****
     * 是否有设置内容改变
     */
    @Override
    public boolean isModified() {
        String srcProxyType = CopilotSettingsService.getInstance().getNetworkProxyType();
        // Side effect: the selected value and the typed address are copied into the fields that
        // apply later saves.
        this.proxyType = ((SettingsForm.ComboBoxItem) proxyComboBox.getSelectedItem()).getValue();
        String srcProxyPath = CopilotSettingsService.getInstance().getNetworkProxyAddress();
        this.proxyAddress = textProxyAddress.getText();

        // A missing stored value counts as unmodified. initSetting normally prevents this by
        // saving defaults for blank values.
        if (null == srcProxyType || null == srcProxyPath) return false;

        // Example: the stored type is system and the address is empty, then the user picks manual
        // and types nothing. The types differ, so this returns true.
        return !srcProxyType.equals(proxyType) || !srcProxyPath.equals(proxyAddress);
    }
}
