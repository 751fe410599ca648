/*
 * Builds a model-settings form inside the chat footer and swaps its contents whenever a different
 * model is chosen. Each supported model name maps to a ConfigHandler, which creates and lays out
 * widgets into one shared ConfigUIState, loads stored values into them and saves them later. The
 * panel adds the handler's components followed by a Save button. The button stays disabled until a
 * validation result arrives over the application message bus.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.model;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.panels.VerticalLayout;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.product.Model;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.model.factory.ComponentFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.model.handler.ConfigHandler;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.model.handler.DeepSeekConfigHandler;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.model.handler.OllamaConfigHandler;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatModelConfigNotifier;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ChatModelConfigPanel extends JPanel implements ChatModelConfigNotifier, Disposable {
    
    private Project project;
    /**
     * Last model passed to setChatConfigModel; the Save listener reads it at click time, not at
     * button creation.
     */
    private Model model;
    
    /**
     * UI组件状态管理
     */
    private ConfigUIState uiState = new ConfigUIState();
    
    /**
     * 模型配置处理器映射
     */
    private Map<String, ConfigHandler> handlers = new HashMap<>();
    
    /**
     * 组件工厂
     */
    private ComponentFactory factory = new ComponentFactory();

    /**
     * Recreated on every model switch that finds a handler; it stays null before the first one, so
     * validate ignores earlier notifications.
     */
    private JButton saveButton;

    /**
     * 消息总线连接
     */
    private MessageBusConnection messageBusConnection;

    /**
     * 构造函数
     *
     * @param project 项目实例
     */
    public ChatModelConfigPanel(Project project) {
        this.project = project;
        setLayout(new VerticalLayout(0));
        setBorder(JBUI.Borders.empty(10, 20));
        
        // 初始化处理器
        initHandlers();
        
        // 注册通知
        messageBusConnection = ApplicationManager.getApplication().getMessageBus().connect(this);
        // The connection is parented to this panel, so it also ends when the panel is disposed.
        messageBusConnection.subscribe(ChatModelConfigNotifier.TOPIC, this);
    }
    
    /**
     * 初始化处理器
     */
    private void initHandlers() {
        // Keys are compared with Model.getName() by exact, case-sensitive string equality.
        handlers.put("deepseek", new DeepSeekConfigHandler(project));
        handlers.put("ollama", new OllamaConfigHandler(project));
    }
    
    /**
     * 设置聊天配置模型
     *
     * @param model 模型
     */
    public void setChatConfigModel(Model model) {
        this.model = model;
        
        // 清除旧组件
        removeAll();
        // A fresh list is needed because handlers append to it, and the previous model's
        // components would otherwise be re-added.
        uiState.setComponents(new ArrayList<>());
        
        // 获取处理器
        String modelName = model.getName();
        ConfigHandler handler = handlers.get(modelName);
        if (handler == null) {
            // An unknown name leaves the panel empty with no Save button, although the model field
            // has already been updated.
            return;
        }
        
        // 配置组件
        handler.configureComponents(uiState);
        // Configuring must come first so that layout has the created fields to arrange into the
        // components list.
        handler.layoutComponents(uiState);
        
        // 添加组件到面板
        uiState.getComponents().forEach(this::add);
        
        // The button is added after the handler's components, so the vertical layout shows it
        // last.
        createSaveButton();
        
        // 加载配置
        handler.loadConfig(uiState);
        
        // 刷新UI
        revalidate();
        // removeAll and add on a visible container need revalidate and repaint to show the new
        // form.
        repaint();
    }

    private JButton createSaveButton() {
        JBPanel savePanel = new JBPanel(new BorderLayout());
        savePanel.setBorder(JBUI.Borders.empty(25, 3, 0, 0));
        saveButton = new JButton(LocaleManager.get("ui.chat.switch.model.config.button.save"));
        saveButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        saveButton.addActionListener(e -> {
            String modelName = model.getName();
            ConfigHandler handler = handlers.get(modelName);
            if (handler != null) {
                handler.saveConfig(uiState);
            }
        });
        // Starts disabled; only a validate(true) notification enables it.
        saveButton.setEnabled(false);
        savePanel.add(saveButton, BorderLayout.WEST);
        this.add(savePanel);
        return saveButton;
    }

    @Override
    public void validate(boolean isValid) {
        if (saveButton != null) {
            saveButton.setEnabled(isValid);
        }
    }

    @Override
    public void dispose() {
        if (messageBusConnection != null) {
            messageBusConnection.disconnect();
        }
    }
}
