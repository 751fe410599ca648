/*
 * Shared holder for the form widgets that config handlers create, fill, read and save. Lombok
 * @Data generates its accessors, and the panel gives one instance to whichever handler matches the
 * model.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.model;

import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPasswordField;
import com.intellij.ui.components.JBTextField;
import com.tencent.code.intel.bean.item.ComboBoxItem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;

import lombok.Data;

/**
 * 配置UI状态类
 * 包含所有UI组件的引用和状态
 */
@Data
public class ConfigUIState {
    private JComboBox<ComboBoxItem> apiProviderComboBox;
    private JBTextField baseUrlField;
    private JBPasswordField apiKeyField;
    private JBTextField modelIdField;
    private JComboBox<ComboBoxItem> modelComboBox;
    private JEditorPane apiKeyTipPanel;
    private JEditorPane modelComboBoxTipPanel;
    private JEditorPane modelIdTipPanel;
    private JBLabel warningLabel;
    /**
     * Insertion order becomes display order, because the panel adds these components to its
     * vertical layout one by one.
     */
    private List<JComponent> components = new ArrayList<>();
    
    /**
     * Handlers append here while building the form; the panel replaces the list before each
     * rebuild.
     */
    public void addComponent(JComponent component) {
        components.add(component);
    }
}
