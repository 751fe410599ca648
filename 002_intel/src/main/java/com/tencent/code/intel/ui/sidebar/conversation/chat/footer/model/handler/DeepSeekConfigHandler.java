/*
 * Drives a chat model settings panel with two provider modes: an official endpoint with a fixed
 * URL and a model picked from a list, and a compatible mode where the user types the base URL, API
 * key and model ID. configureComponents stores new widgets in the shared ConfigUIState, and
 * layoutComponents must run after it because it reads those widgets back, attaches listeners and
 * toggles visibility for each mode. Typed values are kept in two per-mode maps, so switching modes
 * restores earlier input, and every change publishes a validity flag on the application message
 * bus. loadConfig fills the maps from stored settings; saveConfig sends the widget values over an
 * LSP call and broadcasts the returned model list on the UI thread.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.model.handler;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPasswordField;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.TextUtils;

public class DeepSeekConfigHandler implements ConfigHandler {
    private Project project;
    private ComponentFactory factory = new ComponentFactory();
    /**
     * The values "official" and "compatible" are what the listeners, validation and saving compare
     * against, and what loadConfig matches the stored provider to.
     */
    private final ComboBoxItem[] providers = new ComboBoxItem[]{
        new ComboBoxItem("DeepSeek", "official"),
        new ComboBoxItem("DeepSeek - Compatible", "compatible")
    };

    /**
     * The text is displayed and also compared with "DeepSeek-R1" to choose which tip to show. The
     * value is the model ID that saveConfig sends.
     */
    private final ComboBoxItem[] models = new ComboBoxItem[]{
        new ComboBoxItem("DeepSeek-R1", "deepseek-reasoner"),
        new ComboBoxItem("DeepSeek-V3", "deepseek-chat")
    };

    /**
     * saveConfig uses this URL in official mode instead of the base URL field, which stays hidden
     * in that mode.
     */
    private String OFFICIAL_BASE_URL = "https://api.deepseek.com/chat/completions";
    /**
     * This is the application-level bus, so the validity flag and model updates reach subscribers
     * anywhere in the application, not just this project.
     */
    private MessageBus messageBus;
    // {modelId, apiKey}
    private Map<String, String> officialProviderConfig = new HashMap<>();
    // {baseUrl, modelId, apiKey}
    private Map<String, String> compatibleProviderConfig = new HashMap<>();

    public DeepSeekConfigHandler(Project project) {
        this.project = project;
        this.messageBus = ApplicationManager.getApplication().getMessageBus();
    }

    @Override
    public void configureComponents(ConfigUIState state) {
        // Every call replaces the widgets held in the state, so layoutComponents must follow to
        // attach its listeners to these same instances.
        state.setApiProviderComboBox(factory.createComboBox(providers));
        state.setBaseUrlField(factory.createInputField(LocaleManager.get("ui.chat.switch.model.config.baseUrl.placeholder")));
        state.setApiKeyField(factory.createSecretField(LocaleManager.get("ui.chat.switch.model.config.apiKey.placeholder")));
        state.setModelIdField(factory.createInputField(LocaleManager.get("ui.chat.switch.model.config.modelId.placeholder")));
        state.setModelComboBox(factory.createComboBox(models));
    }

    @Override
    public void layoutComponents(ConfigUIState state) {
        JComboBox<ComboBoxItem> providerCombo = state.getApiProviderComboBox();
        providerCombo.setSelectedItem(0);

        JBLabel baseUrlLabel = factory.createSectionLabel("Base URL", 15, 5);
        JBTextField baseUrlField = state.getBaseUrlField();
        // The base URL and model ID exist only in compatible mode, so their listeners always write
        // into compatibleProviderConfig, whatever provider is selected.
        addTextFieldListener(baseUrlField, text -> {
            compatibleProviderConfig.put("baseUrl", text);
            validateInputs(state);
        });
        // The initial visibility matches official mode; the provider listener below changes it on
        // each switch.
        baseUrlLabel.setVisible(false);
        baseUrlField.setVisible(false);

        JEditorPane apikeyTipForOfficial = factory.createHyperLinkTip(
            LocaleManager.get("ui.chat.switch.model.config.apiKey.official.tip.prev"),
            "https://platform.deepseek.com/api_keys",
            LocaleManager.get("ui.chat.switch.model.config.apiKey.official.tip.link"),
            LocaleManager.get("ui.chat.switch.model.config.apiKey.official.tip.suffix")
        );
        apikeyTipForOfficial.setVisible(true);
        // The link parts are empty, so this tip shows only its preview text.
        JEditorPane apikeyTipForCompatible = factory.createHyperLinkTip(
            LocaleManager.get("ui.chat.switch.model.config.apiKey.compatible.tip.prev"),
            "",
            "",
            ""
        );
        apikeyTipForCompatible.setVisible(false);

        JBLabel modelLabel = factory.createSectionLabel("Model", 15, 5);
        JComboBox<ComboBoxItem> modelCombo = state.getModelComboBox();
        modelCombo.setSelectedItem(0);
        modelLabel.setVisible(true);
        modelCombo.setVisible(true);
        JEditorPane modelComboTipForR1 = factory.createHyperLinkTip(
            LocaleManager.get("ui.chat.switch.model.config.deepseek.model.r1.tip"),
            "",
            "",
            ""
        );
        // The R1 tip starts visible and the V3 tip hidden, matching the first entry of models.
        modelComboTipForR1.setVisible(true);
        JEditorPane modelComboTipForV3 = factory.createHyperLinkTip(
            LocaleManager.get("ui.chat.switch.model.config.deepseek.model.v3.tip"),
            "",
            "",
            ""
        );
        modelComboTipForV3.setVisible(false);

        JBLabel modelIdLabel = factory.createSectionLabel("Model ID", 15, 5);
        JBTextField modelIdField = state.getModelIdField();
        addTextFieldListener(modelIdField, text -> {
            compatibleProviderConfig.put("modelId", text);
            validateInputs(state);
        });
        modelIdLabel.setVisible(false);
        modelIdField.setVisible(false);

        // This listener first restores the stored inputs of the newly chosen mode, then shows the
        // official widgets when isOfficial is true and the compatible ones otherwise.
        providerCombo.addActionListener(e -> {
            ComboBoxItem selectedProvider = (ComboBoxItem) providerCombo.getSelectedItem();
            boolean isOfficial = "official".equals(selectedProvider.getValue());
            // The setText calls inside resetInputs fire the document listeners. Because the combo
            // already reports the new provider, the API key listener writes the restored key back
            // into the new mode's map, not the old one.
            resetInputs(state, isOfficial);

            // official mode
            modelLabel.setVisible(isOfficial);
            modelCombo.setVisible(isOfficial);
            // For example, with "DeepSeek-V3" selected in official mode only the V3 tip shows; in
            // compatible mode both model tips are hidden.
            ComboBoxItem selectedModel = (ComboBoxItem) modelCombo.getSelectedItem();
            boolean isR1 = "DeepSeek-R1".equals(selectedModel.getText());
            modelComboTipForR1.setVisible(isOfficial && isR1);
            modelComboTipForV3.setVisible(isOfficial && !isR1);

            // compatible mode
            baseUrlLabel.setVisible(!isOfficial);
            baseUrlField.setVisible(!isOfficial);

            apikeyTipForOfficial.setVisible(isOfficial);
            apikeyTipForCompatible.setVisible(!isOfficial);

            modelIdLabel.setVisible(!isOfficial);
            modelIdField.setVisible(!isOfficial);
        });

        // This also fires when resetInputs selects a model from code, so the official modelId
        // entry always follows the combo's current value.
        modelCombo.addActionListener(e -> {
            ComboBoxItem selectedItem = (ComboBoxItem) modelCombo.getSelectedItem();
            String modelId = selectedItem.getValue();
            officialProviderConfig.put("modelId", modelId);

            boolean isR1 = "DeepSeek-R1".equals(selectedItem.getText());
            modelComboTipForR1.setVisible(isR1);
            modelComboTipForV3.setVisible(!isR1);
        });

        // The order of addComponent calls is the vertical order: provider, base URL, API key with
        // its two tips, model with its two tips, then model ID. Hidden widgets are added too, and
        // only their visibility changes later.
        state.addComponent(factory.createSectionLabel("API Provider", 0, 5));
        state.addComponent(providerCombo);
        state.addComponent(baseUrlLabel);
        state.addComponent(baseUrlField);

        state.addComponent(factory.createSectionLabel("API Key", 15, 5));
        JBPasswordField apiKeyField = state.getApiKeyField();
        // One API key field serves both modes, so the text is routed to the map of whichever
        // provider is selected at the moment of the edit.
        addTextFieldListener(apiKeyField, text -> {
            ComboBoxItem selectedProvider = (ComboBoxItem) providerCombo.getSelectedItem();
            boolean isOfficial = "official".equals(selectedProvider.getValue());
            if (isOfficial) {
                officialProviderConfig.put("apiKey", text);
            } else {
                compatibleProviderConfig.put("apiKey", text);
            }
            validateInputs(state);
        });
        state.addComponent(apiKeyField);
        state.addComponent(apikeyTipForOfficial);
        state.addComponent(apikeyTipForCompatible);

        state.addComponent(modelLabel);
        state.addComponent(modelCombo);
        state.addComponent(modelComboTipForR1);
        state.addComponent(modelComboTipForV3);

        state.addComponent(modelIdLabel);
        state.addComponent(modelIdField);

    }

    /**
     * Copies one mode's stored values into the widgets, with missing keys becoming "". In official
     * mode the model whose value equals the stored modelId is selected; when none matches, for
     * example an empty ID, the current selection stays.
     */
    private void resetInputs(ConfigUIState state, boolean isOfficial) {
        if (isOfficial) {
            String apiKey = officialProviderConfig.getOrDefault("apiKey", "");
            state.getApiKeyField().setText(apiKey);
            String officialModelId = officialProviderConfig.getOrDefault("modelId", "");
            Arrays.stream(models)
                .filter(item -> item.getValue().equals(officialModelId))
                .findFirst()
                .ifPresent(state.getModelComboBox()::setSelectedItem);
        } else {
            String baseUrl = compatibleProviderConfig.getOrDefault("baseUrl", "");
            state.getBaseUrlField().setText(baseUrl);
            String apiKey = compatibleProviderConfig.getOrDefault("apiKey", "");
            state.getApiKeyField().setText(apiKey);
            String compatibleModelId = compatibleProviderConfig.getOrDefault("modelId", "");
            state.getModelIdField().setText(compatibleModelId);
        }
        // This publishes a validity flag even when no field text changes. For example, setText("")
        // on an already empty field fires no document event, so no listener would run.
        validateInputs(state);
    }

    /**
     * All three document events pass the field's full current text to the callback. setText on a
     * non-empty field fires a removal and then an insertion, so replacing "x" with "abc" calls
     * back with "" and then "abc"; the last call wins.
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

    /**
     * Checks only the selected mode's map. Official mode needs a non-blank API key; compatible
     * mode needs all three values. For example, a compatible entry with a base URL and key but a
     * model ID of "  " is invalid.
     */
    private void validateInputs(ConfigUIState state) {
        JComboBox<ComboBoxItem> providerCombo = state.getApiProviderComboBox();
        ComboBoxItem selectedProvider = (ComboBoxItem) providerCombo.getSelectedItem();
        boolean isOfficial = "official".equals(selectedProvider.getValue());
        Map<String, String> configMap = isOfficial ? officialProviderConfig : compatibleProviderConfig;
        String baseUrl = configMap.getOrDefault("baseUrl", "");
        String apiKey = configMap.getOrDefault("apiKey", "");
        String modelId = configMap.getOrDefault("modelId", "");

        boolean isValid = isOfficial
            ?  StringUtils.isNotBlank(apiKey)
            : StringUtils.isNotBlank(baseUrl) && StringUtils.isNotBlank(apiKey) && StringUtils.isNotBlank(modelId);

        // syncPublisher delivers the flag to subscribers right away, on the calling thread.
        messageBus.syncPublisher(ChatModelConfigNotifier.TOPIC).validate(isValid);
    }

    @Override
    public void saveConfig(ConfigUIState state) {
        // Values are read from the widgets rather than the maps. Official mode forces the fixed
        // URL and the model combo's value, whatever the hidden fields contain.
        ComboBoxItem apiProviderItem = (ComboBoxItem) state.getApiProviderComboBox().getSelectedItem();
        String apiProvider = apiProviderItem.getValue();
         // official : compatible
        boolean isOfficial = "official".equals(apiProvider);
        String baseUrl = isOfficial ? OFFICIAL_BASE_URL : state.getBaseUrlField().getText();
        String apiKey = state.getApiKeyField().getText();
        String modelId = isOfficial
            ? ((ComboBoxItem) state.getModelComboBox().getSelectedItem()).getValue()
            : state.getModelIdField().getText();

        // "deepseek" is the name that onSuccess filters on and the key that loadConfig looks up,
        // so all three must match.
        SetCurrentChatModelRpcRequest request = SetCurrentChatModelRpcRequest.create(project, "deepseek", apiProvider, baseUrl, apiKey, modelId);
        LspManager.getLsp().gfSetCurrentChatModel(request, new LspCallback<SetCurrentChatModelRpcResponse>() {
            @Override
            public void onSuccess(SetCurrentChatModelRpcResponse result) {
                SetCurrentChatModelRpcResponse.SetCurrentChatModelRpcResult rpcResult = result.getChatModels();
                // A null model list becomes empty, and selectedModel is null when no entry is
                // named "deepseek"; both are still published.
                List<Model> models = Optional.ofNullable(rpcResult.getModels()).orElse(Collections.emptyList());
                Model selectedModel = models.stream()
                    .filter(model -> "deepseek".equals(model.getName()))
                    .findFirst()
                    .orElse(null);

                // The callback's thread is not guaranteed to be the UI thread, so publishing is
                // moved there before subscribers update the UI.
                ThreadManager.getInstance().runUiThread(() -> {
                    messageBus.syncPublisher(ChatModelConfigUpdateNotifier.TOPIC).updateChatModels(models, selectedModel);
                });
            }

            @Override
            public void onFailed(int code, String msg, Object data, SetCurrentChatModelRpcResponse result) {
                // A failure is only logged. Nothing is published, so subscribers keep their
                // previous model list.
                LogManager.warn(OllamaConfigHandler.class, "Set current chat model failed, code: " + code + ", msg: " + msg);
            }
        });
    }

    @Override
    public void loadConfig(ConfigUIState state) {
       Map<String,  Model> configuredModelMap = CopilotSettingsService.getInstance().getConfiguredChatModelMap();

        // Only an entry that is stored and marked configured changes anything; otherwise the
        // widgets and maps keep their defaults.
        if (configuredModelMap.containsKey("deepseek")) {
            Model model = configuredModelMap.get("deepseek");
            if (model.isConfigured()) {
                String apiProvider = model.getApiProvider();
                // Selecting the provider can fire the provider listener, which runs resetInputs
                // before the maps are filled below. The later resetInputs call then pushes the
                // loaded values into the widgets.
                Arrays.stream(providers)
                    .filter(item -> item.getValue().equals(apiProvider))
                    .findFirst()
                    .ifPresent(state.getApiProviderComboBox()::setSelectedItem);

                boolean isOfficial = "official".equals(apiProvider);
                String authorization = model.getRequestHeader().getAuthorization();
                // The header's second space-separated token is taken as the key, so "Bearer abc"
                // yields "abc"; a header with no space is the key itself. A null or empty header gives "".
                String apiKey = TextUtils.isEmpty(authorization) ? "" : authorization.indexOf(' ') < 0 ? authorization : authorization.split(" ")[1];
                String modelId = model.getRequestBody().getModel();
                if (isOfficial) {
                    officialProviderConfig.put("apiKey", apiKey);
                    officialProviderConfig.put("modelId", modelId);
                } else {
                    // In compatible mode the stored request path becomes the base URL, mirroring
                    // how saveConfig sends the base URL field.
                    compatibleProviderConfig.put("baseUrl", model.getRequestPath());
                    compatibleProviderConfig.put("apiKey", apiKey);
                    compatibleProviderConfig.put("modelId", modelId);
                }
                resetInputs(state, isOfficial);
            }
        }
    }


}
