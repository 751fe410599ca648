/*
 * Builds the network proxy section of the settings UI: a proxy-type combo box and a proxy address
 * field that is visible only in manual mode. The constructor first fills missing stored values,
 * then builds the widgets. The combo's action listener keeps proxyType and the address panel's
 * visibility in sync. isModified copies the widget values into proxyType and proxyAddress, and
 * apply stores those fields. reset pushes the stored values back into the widgets.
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
import com.tencent.code.intel.bean.proxy.ProxyConfiguration;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;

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

    /**
     * Holds the selected item's value. The combo listener and isModified both write it, and apply
     * persists it, so it may lag the UI until one of those runs.
     */
    private String proxyType;

    /**
     * Written only by initSetting (when the stored address is blank) and by isModified. Text typed
     * in the field reaches apply only after isModified has read it.
     */
    private String proxyAddress;

    private JBPanel panProxyAddress;

    /**
     * The display text is localized, while the value is the ProxyConfiguration setting string that
     * is stored and compared.
     */
    private final SettingsForm.ComboBoxItem[] netItems = {
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.network.proxy.system"),
                    ProxyConfiguration.HttpProxySettings.SYSTEM.getValue()),
            new SettingsForm.ComboBoxItem(LocaleManager.get("ui.settings.network.proxy.manual"),
                    ProxyConfiguration.HttpProxySettings.MANUAL.getValue())
    };

    public NetworkProxySetting() {
        // Runs before the widgets are built because the combo's default selection matches against
        // proxyType.
        initSetting();
        setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 10));
        this.init();
    }

    private void initSetting() {
        String srcProxyAddress = CopilotSettingsService.getInstance().getNetworkProxyAddress();
        String srcProxyType = CopilotSettingsService.getInstance().getNetworkProxyType();
        // Fields are assigned only when the stored value is blank. Otherwise proxyType and
        // proxyAddress keep their defaults until the combo listener or isModified sets them.
        if (TextUtils.isBlank(srcProxyType)) {
            proxyType = ProxyConfiguration.HttpProxySettings.MANUAL.getValue();
            CopilotSettingsService.getInstance().setNetworkProxyType(proxyType);
        }
        if (TextUtils.isBlank(srcProxyAddress)) {
            proxyAddress = "";
            CopilotSettingsService.getInstance().setNetworkProxyAddress(proxyAddress);
        }
    }

    private void init() {
        TitledSeparator titledSeparator = new TitledSeparator(LocaleManager.get("ui.settings.network.proxy.title"));
        this.add(titledSeparator);
        // The address panel must exist before the combo box is created, because selecting the
        // default item can fire the listener that toggles this panel's visibility.
        panProxyAddress = createManualProxyAddressPan();
        this.add(createProxyTypePan());
        this.add(panProxyAddress);
    }

    private JBPanel createProxyTypePan() {
        JBPanel panProxyType = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JBLabel labProxyTypeName = new JBLabel(LocaleManager.get("ui.settings.network.proxy.type.title"));
        panProxyType.add(labProxyTypeName);
        JBPanel panCBProxyType = new JBPanel(new FlowLayout());
        panCBProxyType.setBorder(JBUI.Borders.empty(0, 10, 0, 0));
        JComboBox<SettingsForm.ComboBoxItem> cbProxyType = createProxyTypeComboBox(netItems);
        panCBProxyType.add(cbProxyType);
        panProxyType.add(panCBProxyType);
        return panProxyType;
    }

    @NotNull
    private JComboBox<SettingsForm.ComboBoxItem> createProxyTypeComboBox(SettingsForm.ComboBoxItem[] items) {
        proxyComboBox = new ComboBox<>(items);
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

        // Fires on every selection, including the programmatic ones in createProxyTypeComboBox and
        // reset, so those calls also update proxyType and the panel.
        proxyComboBox.addActionListener(e -> {
            SettingsForm.ComboBoxItem selectedItem = (SettingsForm.ComboBoxItem) proxyComboBox.getSelectedItem();
            if (selectedItem != null) {
                proxyType = selectedItem.getValue(); // 使用 ComboBoxItem 的 value 记录变量
                this.toggleManualProxyPan();
            }
        });
        // Only the width is fixed at 320; the look-and-feel height is kept, and the maximum is
        // capped to the same size so layouts cannot stretch the combo.
        Dimension preferredSize = proxyComboBox.getPreferredSize();
        preferredSize.width = 320;
        proxyComboBox.setPreferredSize(preferredSize);
        proxyComboBox.setMaximumSize(preferredSize);

        // 设置默认选中项
        IntStream.range(0, items.length)
                .filter(i -> items[i].getValue().equals(proxyType))
                .findFirst()
                .ifPresent(proxyComboBox::setSelectedIndex);
        return proxyComboBox;
    }

    private JBPanel createManualProxyAddressPan() {
        panProxyAddress = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Starts hidden and is shown only through toggleManualProxyPan when the selected value
        // equals MANUAL.
        panProxyAddress.setVisible(false);
        JBLabel labProxyName = new JBLabel(LocaleManager.get("ui.settings.network.proxy.path"));
        panProxyAddress.add(labProxyName);
        JBPanel panTextProxy = new JBPanel(new FlowLayout(FlowLayout.LEFT));
        panTextProxy.setBorder(JBUI.Borders.empty(0, 10, 0, 0));
        textProxyAddress = new JBTextField(proxyAddress);
        textProxyAddress.setPreferredSize(new Dimension(320, 30));
        textProxyAddress.setMinimumSize(new Dimension(320, 30));
        textProxyAddress.getEmptyText().setText(LocaleManager.get("ui.settings.network.proxy.path.desc"));
        panTextProxy.add(textProxyAddress);
        panProxyAddress.add(panTextProxy);
        return panProxyAddress;
    }

    private void toggleManualProxyPan() {
        // Any value other than MANUAL, such as SYSTEM, hides the address field.
        if (proxyType.equals(ProxyConfiguration.HttpProxySettings.MANUAL.getValue())) {
            panProxyAddress.setVisible(true);
        } else {
            panProxyAddress.setVisible(false);
        }
    }


    @Override
    public void apply() throws ConfigurationException {
        // Persists the fields rather than reading the widgets, relying on isModified having
        // captured the current UI state.
        CopilotSettingsService.getInstance().setNetworkProxyType(proxyType);
        CopilotSettingsService.getInstance().setNetworkProxyAddress(proxyAddress);
    }

    @Override
    public void reset() {
        String srcProxyType = CopilotSettingsService.getInstance().getNetworkProxyType();
        // If the stored type matches no item, the current selection is kept; a match fires the
        // listener and refreshes visibility.
        IntStream.range(0,netItems.length)
                .filter(i -> netItems[i].getValue().equals(srcProxyType))
                .findFirst()
                .ifPresent(proxyComboBox::setSelectedIndex);
        String srcProxyPath = CopilotSettingsService.getInstance().getNetworkProxyAddress();
        textProxyAddress.setText(srcProxyPath);
    }

    @Override
    public boolean isModified() {
        String srcProxyType = CopilotSettingsService.getInstance().getNetworkProxyType();
        // Side effect: refreshes proxyType and proxyAddress from the widgets on every check.
        proxyType = ((SettingsForm.ComboBoxItem) proxyComboBox.getSelectedItem()).getValue();
        String srcProxyPath = CopilotSettingsService.getInstance().getNetworkProxyAddress();
        proxyAddress = textProxyAddress.getText();
        // When either stored value is null, the panel reports no change, so the user's edits are
        // not applied.
        if (srcProxyType == null || srcProxyPath == null) {
            return false;
        }
        return !srcProxyType.equals(proxyType)
                || !srcProxyPath.equals(proxyAddress);
    }
}
