/*
 * A footer label that shows the current chat model and opens a popup for switching or configuring
 * models. The model list comes from the language server. If settings hold configured models, they
 * are sent with the set-current-model request and the response supplies the list; otherwise the
 * product config is fetched and filtered to "chat" models. The chosen model is stored in
 * CopilotSettingsService and matched by name, both for the label text and for the popup check
 * mark. Updates on ChatModelConfigUpdateNotifier replace the list and the selection. The bus
 * connection is tied to this Disposable.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.bean.product.Model;
import com.tencent.code.intel.bean.request.Rpc.ProductConfigRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.SetCurrentChatModelRpcRequest;
import com.tencent.code.intel.bean.response.Rpc.ProductConfigRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.SetCurrentChatModelRpcResponse;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ChatPagePanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatModelConfigUpdateNotifier;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class ModelSelectComponent extends JBLabel implements ChatModelConfigUpdateNotifier, Disposable {

    private Project project;

    /**
     * Stays null until a response arrives. handleLabelClick treats null or empty as not loaded and
     * fetches instead of showing the popup.
     */
    private List<Model> models;

    /**
     * Reset in finally as soon as the gfProductConfig call returns, regardless of when its
     * callback runs.
     */
    private boolean isLoading = false;

    /**
     * The most recently built popup; cancelPopupIfVisible only acts on this one.
     */
    private JBPopup popup;

    /**
     * Maps model ids to display names, and is consulted only when the model name is exactly
     * "deepseek".
     */
    public static final Map<String, String> deepSeekModelMap = Map.of("deepseek-chat", "DeepSeek-V3", "deepseek-reasoner", "DeepSeek-R1");

    private MessageBusConnection messageBusConnection;

    /**
     * Hover background for the label, with separate light and dark theme colours.
     */
    private final JBColor checkedColor = new JBColor(new Color(255, 255, 255), new Color(90, 93, 99));

    private final JBColor normalBgColor = ColorUtils.getChatInputBackgroundColor();

    public ModelSelectComponent(Project project) {
        this.project = project;

        initStyle();

        // 初始化选中的模型和模型列表
        initSelectedModel();

        // Hovering makes the label opaque so the background swap is visible. Clicking either shows
        // the popup or fetches models when none are loaded.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                handleLabelClick();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                ModelSelectComponent.this.setOpaque(true);
                ModelSelectComponent.this.setBackground(checkedColor);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                ModelSelectComponent.this.setOpaque(true);
                ModelSelectComponent.this.setBackground(normalBgColor);
            }
        });

        // Passing this as the parent ties the connection's lifetime to this component's disposal.
        messageBusConnection = ApplicationManager.getApplication().getMessageBus().connect(this);
        messageBusConnection.subscribe(ChatModelConfigUpdateNotifier.TOPIC, this);
    }

    private void initStyle() {
        // 透明
        setOpaque(false);

        setBorder(JBUI.Borders.empty(4, 8));

        // 设置展开去图标
        setIcon(AllIcons.General.ChevronUp);

        setHorizontalTextPosition(LEFT);
        setVerticalTextPosition(CENTER);
    }

    /**
     * With configured models, all of them go to the server, and the response's list becomes
     * models. A failure only logs and leaves models null, so a later click falls back to
     * loadModelsAsync.
     */
    private void initSelectedModel() {
        Map<String, Model> configuredChatModelMap = CopilotSettingsService.getInstance().getConfiguredChatModelMap();
        if(configuredChatModelMap.isEmpty()) {
            loadModelsAsync();
        } else {
            List<Model> configuredModels = new ArrayList<>(configuredChatModelMap.values());
            SetCurrentChatModelRpcRequest request = SetCurrentChatModelRpcRequest.create(project, configuredModels);
            LspManager.getLsp().gfSetCurrentChatModel(request, new LspCallback<SetCurrentChatModelRpcResponse>() {
                @Override
                public void onSuccess(SetCurrentChatModelRpcResponse result) {
                    SetCurrentChatModelRpcResponse.SetCurrentChatModelRpcResult rpcResult = result.getChatModels();
                    // A null list becomes empty, so setSelectedModel returns early and the label
                    // text is left as it was.
                    models = Optional.ofNullable(rpcResult.getModels()).orElse(Collections.emptyList());
                    setSelectedModel();
                }

                @Override
                public void onFailed(int code, String msg, Object data, SetCurrentChatModelRpcResponse result) {
                    LogManager.warn(ModelSelectComponent.class, "Set current chat model failed, code: " + code + ", msg: " + msg);
                }
            });
        }
    }

    private void loadModelsAsync() {
        if (isLoading) return;
        isLoading = true;
        try {
            // Only models whose type is "chat" are kept.
            LspManager.getLsp().gfProductConfig(ProductConfigRpcRequest.getProductConfigRpcRequest(project, true), new LspCallback<ProductConfigRpcResponse>() {
                @Override
                public void onSuccess(ProductConfigRpcResponse result) {
                    // 过滤出type为chat的模型
                    models = result.getProductConfig().getModels().stream()
                            .filter(model -> "chat".equals(model.getType()))
                            .collect(Collectors.toList());

                    setSelectedModel();
                }
            });
        } catch (Exception e) {
            LogManager.warn(ModelSelectComponent.class, e.toString());
        } finally {
            isLoading = false;
        }
    }

    private void handleLabelClick() {
        if (CollectionUtils.isNotEmpty(models)) {
            showModelsPopup();
        } else {
            loadModelsAsync();
        }
    }

    /**
     * A saved model is looked up by name only. If it is no longer in the list, the result is null
     * and there is no fallback to the default model.
     */
    private Model getSelectedModel() {
        // 获取上一次选中的模型
        Model lastSelectedModel = CopilotSettingsService.getInstance().getSelectChatModel();

        if (lastSelectedModel != null) {
            return models.stream()
                    .filter(model -> lastSelectedModel.getName().equals(model.getName()))
                    .findFirst()
                    .orElse(null);
        }

        // 如果没有上一次选中的模型，则选择默认模型
        return models.stream().filter(model -> Boolean.TRUE.equals(model.getIsDefault())).findFirst().orElse(null);
    }

    /**
     * Default models show their name. Others show the request body's model id, mapped through
     * getDisplayModelId and lowercased. For example, name "deepseek" with id "deepseek-reasoner"
     * shows "deepseek-r1". A null selection leaves the label unchanged.
     */
    private void setSelectedModel() {
        if (models == null || models.isEmpty()) {
            return;
        }
        Model selectedModel = getSelectedModel();

        if (selectedModel != null) {
            if (Boolean.TRUE.equals(selectedModel.getIsDefault())) {
                setText(selectedModel.getName());
            } else {
                final String modelName = selectedModel.getName();
                String modelId = selectedModel.getRequestBody().getModel();

                String displayModelId = getDisplayModelId(modelName, modelId);
                setText(displayModelId.toLowerCase());
            }
        }
    }

    private void cancelPopupIfVisible() {
        if (popup != null && popup.isVisible()) {
            popup.cancel();
        }
    }

    private void showModelsPopup() {
        if (models == null || models.isEmpty()) {
            return;
        }
        // The popup content is rebuilt on every open, so check marks reflect the current saved
        // selection.
        ThreadManager.getInstance().runUiThread(() -> {
            JPanel contentPanel = createPopupContentPanel();

            popup = JBPopupFactory.getInstance()
                    .createComponentPopupBuilder(contentPanel, null)
                    .setMinSize(new Dimension(250, 0))
                    .setRequestFocus(false)
                    .createPopup();

            // 使用组件在屏幕上的位置
            Point location = getLocationOnScreen();

            // 向上偏移popup高度和一些额外的间距
            location.y -= (popup.getContent().getPreferredSize().height + 5);  // 5px额外间距

            // 使用相对于组件的位置显示
            popup.showInScreenCoordinates(this, location);
        });
    }

    /**
     * Follows the same rule as getSelectedModel: name match against the saved model, or the
     * default flag when nothing is saved.
     */
    private boolean isSelectedModel(Model model) {
        // 获取上一次选中的模型
        Model lastSelectedModel = CopilotSettingsService.getInstance().getSelectChatModel();
        if(lastSelectedModel == null) {
            // 如果没有上一次选中的模型，则选择默认模型
            return Boolean.TRUE.equals(model.getIsDefault());
        }
        return model.getName().equals(lastSelectedModel.getName());
    }

    /**
     * For example, ("deepseek", "deepseek-chat") gives "DeepSeek-V3". An unknown deepseek id, or
     * any other model name, returns modelId unchanged.
     */
    public static String getDisplayModelId(String modelName, String modelId) {
        return "deepseek".equals(modelName) && deepSeekModelMap.containsKey(modelId) ? deepSeekModelMap.get(modelId) : modelId;
    }

    private JPanel createPopupContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        if (CollectionUtils.isEmpty(models)) {
            return panel;
        }

        // 创建模型列表
        for (Model model : models) {
            // 创建单个模型的布局面板
            JPanel modelItemPanel = new JPanel(new GridBagLayout());
            modelItemPanel.setBorder(JBUI.Borders.empty(2, 4));
            modelItemPanel.setOpaque(false);

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;

            JPanel checkedPanel = new JPanel();
            checkedPanel.setOpaque(false);
            JBLabel checkedLabel = new JBLabel();
            // Unselected rows get a blank label in place of the check mark.
            if (isSelectedModel(model)) {
                checkedLabel.setText("✓");
            } else {
                checkedPanel.add(new JBLabel(" "));
            }

            // 左侧打钩标记
            checkedPanel.add(checkedLabel);
            gbc.gridx = 0;
            gbc.weightx = 0;
            gbc.insets = JBUI.insetsRight(8);
            modelItemPanel.add(checkedPanel, gbc);

            String modelName = model.getName();
            // Configured rows show "name:id", e.g. "deepseek:deepseek-v3".
            if (model.isConfigured()) {
                String modelId = model.getRequestBody().getModel();
                String displayModelId = getDisplayModelId(modelName, modelId);
                modelName += ":" + displayModelId.toLowerCase();
            }
            // 模型名称
            JBLabel nameLabel = new JBLabel(modelName);
            nameLabel.setHorizontalTextPosition(LEFT);

            gbc.gridx = 1;
            gbc.weightx = 1;
            gbc.insets = JBUI.insetsRight(10);
            modelItemPanel.add(nameLabel, gbc);

            // 右侧配置按钮区域
            JPanel actionPanel = createActionPanel(model);
            gbc.gridx = 2;
            gbc.weightx = 0;
            gbc.anchor = GridBagConstraints.EAST;
            modelItemPanel.add(actionPanel, gbc);

            // 添加鼠标事件
            modelItemPanel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    modelItemPanel.setOpaque(true);
                    modelItemPanel.setBackground(UIUtil.getListSelectionBackground());
                    modelItemPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    modelItemPanel.repaint();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    modelItemPanel.setOpaque(false);
                    modelItemPanel.setBackground(UIUtil.getListBackground());
                    modelItemPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    modelItemPanel.repaint();
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    String modelName = model.getName();
                    String modelId = model.getRequestBody().getModel();
                    // 如果是configured的模型，展示modelId
                    if (model.isConfigured()) {
                        String displayModelId = getDisplayModelId(modelName, modelId);
                        setText(displayModelId.toLowerCase());
                        // 设置选中的模型到上下文状态
                        CopilotSettingsService.getInstance().setSelectChatModel(model);
                    } else if (model.isConfigurable()) {
                        // 如果是未配置但可配置的模型，跳转到配置页对当前模型进行配置
                        redirectConfigModel(model);
                    } else {
                        // 普通模型
                        setText(modelName);
                        // 设置选中的模型到上下文状态
                        CopilotSettingsService.getInstance().setSelectChatModel(model);
                    }
                    // Closes the popup in every branch, including after a redirect.
                    cancelPopupIfVisible();
                }
            });

            panel.add(modelItemPanel);
        }
        return panel;
    }

    /**
     * Non-configurable models get an empty panel. Configurable ones get a gear icon if already
     * configured, or a hint label otherwise; both open the config page.
     */
    private JPanel createActionPanel(Model model) {
        JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        actionPanel.setOpaque(false);

        if (model.isConfigurable()) {
            if (model.isConfigured()) {
                // 如果已配置，显示设置图标
                JBLabel settingsIcon = new JBLabel(AllIcons.General.Gear);
                settingsIcon.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                settingsIcon.addMouseListener(createConfigMouseListener(settingsIcon, model));
                actionPanel.add(settingsIcon);
            } else {
                // 如果未配置，显示配置提示文本
                JBLabel configureLabel = new JBLabel(LocaleManager.get("ui.chat.switch.model.config.tip") + " →");
                configureLabel.setForeground(Color.GRAY);
                configureLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                configureLabel.addMouseListener(createConfigMouseListener(configureLabel, model));
                actionPanel.add(configureLabel);
            }
        }
        return actionPanel;
    }

    private MouseAdapter createConfigMouseListener(JBLabel label, Model model) {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // 触发配置模型的事件
                if (model.isConfigurable()) {
                    redirectConfigModel(model);
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                label.setForeground(Color.LIGHT_GRAY);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                label.setForeground(Color.GRAY);
            }
        };
    }

    /**
     * Casts the conversation tool window's component to ChatPagePanel, hands it the model, and
     * switches it to the "chatModelConfig" state.
     */
    private void redirectConfigModel(Model model) {
        ChatPagePanel chatPagePanel = (ChatPagePanel) CopilotToolWindowFactory.getConversation(project).getComponent(null);
        chatPagePanel.setChatConfigModel(model);
        chatPagePanel.switchState("chatModelConfig");
        cancelPopupIfVisible();
    }

    @Override
    public void updateChatModels(List<Model> models, Model selectedModel) {
        this.models = models;
        CopilotSettingsService.getInstance().setSelectChatModel(selectedModel);
        CopilotSettingsService.getInstance().setConfiguredChatModelMap(selectedModel.getName(), selectedModel);
        setSelectedModel();

        ChatPagePanel chatPagePanel = (ChatPagePanel) CopilotToolWindowFactory.getConversation(project).getComponent(null);
        chatPagePanel.switchState("conversation");
    }

    @Override
    public void dispose() {
        // Disconnects explicitly, in addition to the disposal parent given at connect time.
        if (messageBusConnection != null) {
            messageBusConnection.disconnect();
        }
    }
}
