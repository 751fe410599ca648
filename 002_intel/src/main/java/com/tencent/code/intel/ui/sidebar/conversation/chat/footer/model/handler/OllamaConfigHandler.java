/*
 * Drives the chat-model settings form for the "ollama" entry. It builds the provider combo box,
 * the base URL and model ID fields, a tip and a warning into a shared ConfigUIState, then lays
 * them out, and keeps the baseUrl and modelId fields in step with what the user types. Every edit
 * republishes, on the application message bus, whether both values are non-blank.
 * configureComponents has to run before layoutComponents, since layout reads back the components
 * stored in the state. loadConfig prefills the form from saved settings, and saveConfig sends the
 * values to the language server and broadcasts the returned model list on the UI thread.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.model.handler;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.messages.MessageBus;
import com.tencent.code.intel.bean.item.ComboBoxItem;
import com.tencent.code.intel.bean.product.Model;
import com.tencent.code.intel.bean.request.Rpc.SetCurrentChatModelRpcRequest;
import com.tencent.code.intel.bean.response.Rpc.SetCurrentChatModelRpcResponse;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.model.ConfigUIState;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.model.factory.ComponentFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatModelConfigNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatModelConfigUpdateNotifier;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;

public class OllamaConfigHandler implements ConfigHandler {
    private Project project;
    private ComponentFactory factory = new ComponentFactory();
    /**
     * The combo box is filled from this one entry, and its value is what saveConfig sends as the
     * API provider.
     */
    private final ComboBoxItem[] providers = {
        new ComboBoxItem("Ollama", "ollama")
    };

    /**
     * These hold the current form values, written by the document listeners, by loadConfig and by
     * saveConfig. modelId starts null, so validation fails until it gets text.
     */
    private String baseUrl;
    private String modelId;
    private MessageBus messageBus;

    public OllamaConfigHandler(Project project) {
        this.project = project;
        this.messageBus = ApplicationManager.getApplication().getMessageBus();
    }

    @Override
    public void configureComponents(ConfigUIState state) {
        // Builds new components and hands them to the state, where layoutComponents later reads
        // them back.
        state.setApiProviderComboBox(factory.createComboBox(providers));
        state.setBaseUrlField(factory.createInputField(
                LocaleManager.get("ui.chat.switch.model.config.baseUrl.placeholder")));
        state.setModelIdField(factory.createInputField(
                LocaleManager.get("ui.chat.switch.model.config.modelId.placeholder")));

        // The tip panel combines a localized sentence, this link target, the link text and a
        // trailing full-width full stop.
        String modelUrl = "https://docs.example/doc/ollama-model-setup";
        state.setModelIdTipPanel(factory.createHyperLinkTip(
                LocaleManager.get("ui.chat.switch.model.config.ollama.modelId.tip"),
                modelUrl,
                LocaleManager.get("ui.chat.switch.model.config.ollama.modelId.link"),
                "。"));

        state.setWarningLabel(factory.createWarningLabel(
                LocaleManager.get("ui.chat.switch.model.config.ollama..modelId.warning"), 10));
    }

    @Override
    public void layoutComponents(ConfigUIState state) {
        state.addComponent(factory.createSectionLabel("API Provider", 0, 5));
        state.addComponent(state.getApiProviderComboBox());

        state.addComponent(factory.createSectionLabel("Base URL", 15, 5));
        JBTextField baseUrlField = state.getBaseUrlField();
        // The default is assigned to both the field and the text box before the listener is
        // attached, so this setText fires no callback and publishes no validity event.
        baseUrl = "http://localhost:11434/api/chat";
        baseUrlField.setText(baseUrl);
        // Each edit stores the box's full text in baseUrl and republishes validity; for example,
        // clearing the box makes baseUrl empty and publishes false.
        addTextFieldListener(baseUrlField, text -> {
            baseUrl = text;
            validateInputs();
        });
        state.addComponent(baseUrlField);

        state.addComponent(factory.createSectionLabel("Model ID", 15, 5));
        JBTextField modelIdField = state.getModelIdField();
        // No default model ID is set, so with the default base URL the form stays invalid until a
        // model ID is typed; typing "q" then publishes true.
        addTextFieldListener(modelIdField, text -> {
            modelId = text;
            validateInputs();
        });
        state.addComponent(modelIdField);
        state.addComponent(state.getModelIdTipPanel());

        state.addComponent(state.getWarningLabel());
    }

    /**
     * True only when both values contain a non-whitespace character, so null, "" and "  " all
     * count as missing. syncPublisher delivers to subscribers before this method returns.
     */
    private void validateInputs() {
        boolean isValid = StringUtils.isNotBlank(baseUrl) && StringUtils.isNotBlank(modelId);
        messageBus.syncPublisher(ChatModelConfigNotifier.TOPIC).validate(isValid);
    }

    /**
     * Routes insert, remove and attribute-change events to one callback that receives the field's
     * whole current text, so callers never deal with offsets. A setText on a non-empty field can
     * arrive as a remove and then an insert, calling the callback twice, the first time with empty
     * text.
     */
    private void addTextFieldListener(JTextField field, Consumer<String> callback) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                textChanged();
            }

            private void textChanged() {
                String text = field.getText();
                callback.accept(text);
            }
        });
    }

    @Override
    public void saveConfig(ConfigUIState state) {
        // The cast relies on the combo box holding ComboBoxItem entries, as configureComponents
        // builds it.
        ComboBoxItem apiProviderItem = (ComboBoxItem) state.getApiProviderComboBox().getSelectedItem();
        String apiProvider = apiProviderItem.getValue();
        // Values are trimmed here, unlike in the listeners, so surrounding spaces are not sent and
        // the stored fields end up trimmed.
        baseUrl = state.getBaseUrlField().getText().trim();
        modelId = state.getModelIdField().getText().trim();
        SetCurrentChatModelRpcRequest request = SetCurrentChatModelRpcRequest.create(project, "ollama", apiProvider, baseUrl, "", modelId);
        // The request completes asynchronously through this callback; saveConfig returns at once
        // and reports nothing to its caller.
        LspManager.getLsp().gfSetCurrentChatModel(request, new LspCallback<SetCurrentChatModelRpcResponse>() {
            @Override
            public void onSuccess(SetCurrentChatModelRpcResponse result) {
                SetCurrentChatModelRpcResponse.SetCurrentChatModelRpcResult rpcResult = result.getChatModels();
                // A missing model list is treated as empty, so the update below still fires, with
                // a null selection.
                List<Model> models = Optional.ofNullable(rpcResult.getModels())
                  .orElse(Collections.emptyList());
                // Picks the first returned model whose name is "ollama"; if none matches,
                // selectedModel is null.
                Model selectedModel = models.stream()
                    .filter(model -> "ollama".equals(model.getName()))
                    .findFirst()
                    .orElse(null);
                // Publishing is handed to ThreadManager's UI-thread runner, so subscribers run
                // there whichever thread delivered the response.
                ThreadManager.getInstance().runUiThread(() -> messageBus.syncPublisher(ChatModelConfigUpdateNotifier.TOPIC)
                  .updateChatModels(models, selectedModel));
            }

            @Override
            public void onFailed(int code, String msg, Object data, SetCurrentChatModelRpcResponse result) {
                // A failure is only logged with its code and message; no update is published, so
                // the chat UI keeps its previous model list.
                LogManager.warn(OllamaConfigHandler.class, "Set current chat model failed, code: " + code + ", msg: " + msg);
            }
        });
    }

    @Override
    public void loadConfig(ConfigUIState state) {
        // 获取已配置的模型列表
        Map<String, Model> configuredModelMap = CopilotSettingsService.getInstance().getConfiguredChatModelMap();
        // Nothing is filled unless a saved entry exists under "ollama" and reports itself
        // configured; otherwise the fields keep what they held, such as the default base URL.
        if (configuredModelMap.containsKey("ollama")) {
            Model model = configuredModelMap.get("ollama");
            if (model.isConfigured()) {
                JBTextField baseUrlField = state.getBaseUrlField();
                // The saved request path becomes the base URL, and the request body's model
                // becomes the model ID. If listeners are already attached, each setText also fires
                // them with the same values.
                baseUrl = model.getRequestPath();
                baseUrlField.setText(baseUrl);

                JBTextField modelIdField = state.getModelIdField();
                modelId = model.getRequestBody().getModel();
                modelIdField.setText(modelId);
                // 验证用户的配置是否完整, 判断"确定"是否置灰
                validateInputs();
            }
        }
    }
}
