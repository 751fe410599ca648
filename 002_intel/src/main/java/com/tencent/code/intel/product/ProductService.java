/*
 * Holds the product configuration delivered through LspManager and answers feature,
 * authentication, endpoint, telemetry, model and chat queries from it. The constructor registers
 * loadProductConfig as LspManager's product-change callback. Each load stores the new config,
 * refreshes the chat page's slash items when a project is given, and publishes a change event on
 * the application message bus. Until a config is loaded, almost every accessor returns null, false
 * or an empty list. Each boolean flag is true only when its feature section exists and the flag
 * inside it is set.
 */
package com.tencent.code.intel.product;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;
import com.tencent.code.intel.bean.product.Agent;
import com.tencent.code.intel.bean.product.Authentication;
import com.tencent.code.intel.bean.product.Chat;
import com.tencent.code.intel.bean.product.CodeReviewConfig;
import com.tencent.code.intel.bean.product.CommitMessageConfig;
import com.tencent.code.intel.bean.product.FeatureToggles;
import com.tencent.code.intel.bean.product.Links;
import com.tencent.code.intel.bean.product.Model;
import com.tencent.code.intel.bean.product.NotifyConfiguration;
import com.tencent.code.intel.bean.product.ProductConfig;
import com.tencent.code.intel.bean.product.ProductFeatures;
import com.tencent.code.intel.bean.product.PromptMessages;
import com.tencent.code.intel.bean.product.Telemetry;
import com.tencent.code.intel.bean.product.UnitTestConfig;
import com.tencent.code.intel.bean.product.Variable;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.listener.ProductConfigChangeNotifier;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ChatPagePanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatTextarea;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ComponentUtils;
import com.tencent.code.intel.util.PluginUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.util.TextUtils;

public class ProductService {

  /**
   * Created lazily by getInstance on first use. That creation also runs the constructor, which
   * binds the LspManager callback.
   */
  public static ProductService productService;

  public static synchronized ProductService getInstance() {
    if (productService == null) {
      productService = new ProductService();
    }
    return productService;
  }

  /**
   * The callback is the single-argument loadProductConfig, so configs delivered through LspManager
   * take the project-less path and skip the chat-panel refresh.
   */
  public ProductService() {
    LspManager lspManager = LspManager.getInstance();
    lspManager.setProductChangeListener(this::loadProductConfig);
  }

  /**
   * Null until the first load. getProductNameShort, getProductChannel and getKnowledgeBaseIds read
   * it without a null check, so they need a loaded config.
   */
  private ProductConfig productConfig;

  /**
   * Passing no project skips the chat-panel refresh, but the config is still stored and
   * subscribers are still notified.
   */
  public ProductConfig loadProductConfig(ProductConfig productConfig) {
    return loadProductConfig(null, productConfig);
  }

  public ProductConfig loadProductConfig(Project project, ProductConfig productConfig) {
    LogManager.info(ProductService.class, "loadProductConfig success");
    // Stored before the refresh is queued and before subscribers are notified, so both already see
    // the new config.
    this.productConfig = productConfig;
    if (project != null) {
      // The refresh is queued to the UI thread because it reads and updates tool-window Swing
      // components, which the IntelliJ platform requires to happen on that thread.
      ThreadManager.getInstance().runUiThread(() -> {
        try {
          ToolWindow toolWindow = CopilotToolWindowFactory.getToolWindow(project);
          if (toolWindow != null && toolWindow.getContentManager() != null) {
            Content selectedContent = toolWindow.getContentManager().getSelectedContent();
            // Only a ChatPagePanel shown as the selected tab is refreshed. A missing tool window,
            // a missing content manager, no selection or any other kind of tab is left alone.
            if (selectedContent != null && (selectedContent.getComponent() instanceof ChatPagePanel)) {
              ChatPagePanel chatPagePanel = (ChatPagePanel) toolWindow.getContentManager().getSelectedContent()
                      .getComponent();
              // findTargetComponent searches the chat page's component tree for its ChatTextarea,
              // whose agent slash items are then reloaded from the new config.
              ChatTextarea chatTextarea = (ChatTextarea) ComponentUtils.findTargetComponent(chatPagePanel,
                      ChatTextarea.class);
              chatTextarea.reLoadAllChatAgentSlashItems();
            }
          }
        } catch (Exception e) {
          LogManager.warn(ProductService.class, "reLoadAllChatAgentSlashItems failed" + e);
        }
      });
    }
    // syncPublisher delivers onProductConfigChange to every subscriber of the topic on the calling
    // thread before this method returns.
    ApplicationManager.getApplication().getMessageBus().syncPublisher(ProductConfigChangeNotifier.TOPIC)
            .onProductConfigChange();
    return this.productConfig;
  }


  /**
   * This and the other section getters below return null when no config is loaded, so callers must
   * null-check the result before reading from it.
   */
  public PromptMessages getPromptMessages() {
    if (productConfig == null) {
      return null;
    }
    return productConfig.getPromptMessages();
  }

  public CommitMessageConfig getCommitMessage() {
    if (productConfig == null) {
      return null;
    }
    return productConfig.getCommitMessage();
  }

  public CodeReviewConfig getCodeReviewConfig() {
    if (productConfig == null) {
      return null;
    }
    return productConfig.getCodeReview();
  }

  public ProductFeatures getProductFeatures() {
    if (productConfig == null) {
      return null;
    }
    return productConfig.getProductFeatures();
  }

  public FeatureToggles getFeatureToggles() {
    if (productConfig == null) {
      return null;
    }
    return productConfig.getFeatureToggles();
  }

  /**
   * Returns an empty list when there is no config or the config has no chat section; otherwise
   * returns the chat section's agent list as it is.
   */
  public List<Agent> getAgents() {
    return productConfig != null && productConfig.getChat() != null ? productConfig.getChat().getAgents()
            : Collections.emptyList();
  }

  public String getEndPoint() {
    return productConfig != null ? productConfig.getEndpoint() : null;
  }

  public Authentication getAuthentication() {
    if (productConfig == null) {
      return null;
    }
    return productConfig.getAuthentication();
  }

  /**
   * Returns the whole unit test section of the config, not just an endpoint string.
   */
  public UnitTestConfig getUnitTestEndPoint() {
    return productConfig != null ? productConfig.getUnitTest() : null;
  }

  /**
   * All the isXxxAuth checks below compare this value against one enum constant. With no config or
   * no authentication section they all return false.
   */
  public Authentication.AuthenticationType getAuthType() {
    if (getAuthentication() == null) {
      return null;
    }
    return getAuthentication().getType();
  }

  /**
   * Each check is true for exactly one authentication type, so at most one of these checks is true
   * at a time.
   */
  public boolean isGFAuth() {
    return getAuthType() != null && getAuthType() == Authentication.AuthenticationType.gongfeng;
  }

  public boolean isTencentCloudAuth() {
    return getAuthType() != null && getAuthType() == Authentication.AuthenticationType.tencentCloud;
  }

  public boolean isCustomTokenAuth() {
    return getAuthType() != null && getAuthType() == Authentication.AuthenticationType.customToken;
  }

  public boolean isMultipleAuth() {
    return getAuthType() != null && getAuthType() == Authentication.AuthenticationType.multiple;
  }

  public boolean isExternalLink() {
    return getAuthType() != null && getAuthType() == Authentication.AuthenticationType.externalLink;
  }

  public boolean isExternalLinkV2() {
    return getAuthType() != null && getAuthType() == Authentication.AuthenticationType.externalLinkV2;
  }

  public boolean isCustomHostname() {
    return getAuthType() != null && getAuthType() == Authentication.AuthenticationType.customHostname;
  }

  public String getAuthEndpoint() {
    // Custom endpoint setting first, then the ACC_AUTH_ENDPOINT environment variable, then the configuration
    if (productConfig == null) {
      // With no config, null is returned even when a custom endpoint or the environment variable
      // is set.
      return null;
    }
    // TextUtils.isEmpty treats null and empty strings alike, so an empty setting falls through.
    // For example, with an empty custom endpoint and ACC_AUTH_ENDPOINT set, the variable wins even
    // when the authentication attributes carry an endpoint.
    if (!TextUtils.isEmpty(CopilotSettingsService.getInstance().getCustomEndpoint())) {
      return CopilotSettingsService.getInstance().getCustomEndpoint();
    }
    if (!TextUtils.isEmpty(System.getenv("ACC_AUTH_ENDPOINT"))) {
      return System.getenv("ACC_AUTH_ENDPOINT");
    }
    if (getAuthentication() != null && getAuthentication().getAttributes() != null && getAuthentication().getAttributes()
            .getEndpoint() != null) {
      return getAuthentication().getAttributes().getEndpoint();
    }
    // The last fallback is the product's general endpoint, which getEndPoint also returns.
    return productConfig.getEndpoint();
  }

  public String getOriginAuthEndpoint() {
    // Ignores the custom endpoint setting and the environment variable
    if (productConfig == null) {
      return null;
    }
    // Follows the same attribute-then-product order as the last two steps of getAuthEndpoint, so
    // the two methods agree whenever neither override is set.
    if (getAuthentication() != null && getAuthentication().getAttributes() != null && getAuthentication().getAttributes()
            .getEndpoint() != null) {
      return getAuthentication().getAttributes().getEndpoint();
    }
    return productConfig.getEndpoint();
  }


  public String getDomainSuffix() {
    if (productConfig == null) {
      return null;
    }
    // Uses the postfix from the authentication attributes when present; otherwise uses the
    // localized string for the key "ui.login.domain.suffix" from LocaleManager.
    if (getAuthentication() != null && getAuthentication().getAttributes() != null
            && getAuthentication().getAttributes()
            .getPostfixForHostname() != null) {
      return getAuthentication().getAttributes().getPostfixForHostname();
    }
    return LocaleManager.get("ui.login.domain.suffix");
  }

  public List<Telemetry> getTelemetryList() {
    if (productConfig == null) {
      return null;
    }
    return productConfig.getTelemetry();
  }

  /**
   * Returns null when there is no config, the list is empty or nothing matches. When several
   * entries share the type, the first in list order wins.
   */
  public Telemetry getTelemetryByType(String type) {
    List<Telemetry> listTelemetry = getTelemetryList();
    if (CollectionUtils.isEmpty(listTelemetry)) {
      return null;
    } else {
      return listTelemetry.stream().filter(item -> item.getType().equals(type)).findFirst().orElse(null);
    }
  }

  /**
   * Same lookup as getTelemetryByType, matched on name instead of type.
   */
  public Telemetry getTelemetryByName(String name) {
    List<Telemetry> listTelemetry = getTelemetryList();
    if (CollectionUtils.isEmpty(listTelemetry)) {
      return null;
    } else {
      return listTelemetry.stream().filter(item -> item.getName().equals(name)).findFirst().orElse(null);
    }
  }

  public Links getLinks() {
    if (productConfig == null) {
      return null;
    }
    return productConfig.getLinks();
  }

  /**
   * True once any config has been loaded, even if every section in it is empty.
   */
  public boolean isProductConfigEnable() {
    return productConfig != null;
  }

  public List<Variable> getVariables() {
    return productConfig != null && productConfig.getChat() != null ? productConfig.getChat().getVariables()
            : Collections.emptyList();
  }

  /**
   * Flags come from two sections, FeatureToggles and ProductFeatures. Each check goes through
   * getInstance(), so it reads the shared instance's config rather than this object's.
   */
  public boolean isCompletionIndentFixEnabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles().isCompletionIndentFixEnabled();
  }

  public boolean isRateAssistantEnabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles().isRateAssistantEnabled();
  }

  public boolean isCompletionFeedbackEnabled() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures()
            .isCompletionFeedbackEnabled();
  }

  public boolean isCustomEndpointEnabled() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures().isCustomEndpointEnabled();
  }

  public boolean isCommitMessageGenerateEnabled() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures().isSourceCodeCommitMessage();
  }

  public boolean isCustomMessageChatProcessor() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles()
            .isCommitMessageChatProcessor();
  }

  public boolean isCommitMessageFeedbackEnabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles()
            .isCommitMessageFeedbackEnabled();
  }

  public boolean isKnowledgeBaseEnabled() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures().isKnowledgeBase();
  }

  public boolean isCodeReviewEnabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles().isCodeReviewEnabled();
  }

  public boolean isCodeReviewByChat() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles().isCodeReviewByChat();
  }

  /**
   * Reads the loaded config directly, so a config must already be loaded.
   */
  public String getProductNameShort() {
    return productConfig.getProductNameShort();
  }

  public String getProductChannel() {
    return productConfig.getProductChannel();
  }

  public boolean isChatVariablesEnabled() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures().isChatVariables();
  }

  public boolean isCodebaseEnabled() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures().isCodebase();
  }

  public boolean isApplyCodeEnabled() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures().isApplyCodeEnabled();
  }

  public boolean isInlineChatEnabled() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures().isInlineChat();
  }

  public boolean isTechDay1024Enabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles().isTechDay1024Enabled();
  }

  @Deprecated
  public boolean isCommitMessageReportEnabled() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures()
            .isCommitMessageReportEnabled();
  }

  public boolean isExpandSelectionInChatExtraEnabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles()
            .isExpandSelectionInChatExtraEnabled();
  }

  public boolean isServerResponseDiagnosticEnabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles()
            .isServerResponseDiagnosticEnabled();
  }

  public boolean isNotWebviewCommentsInlineChat() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures()
            .isNotWebviewCommentsInlineChat();
  }

  public boolean isZhiyanTraceEnabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles().isZhiyanTraceEnabled();
  }

  /**
   * The ProductFeatures flag alone is not enough; PluginUtils.isGoLand() must also return true.
   */
  public boolean isUnitTestGenerateEnabled() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures().isUnitTestGenerateEnabled()
            && PluginUtils.isGoLand();
  }

  /**
   * Returns the config's isDebug value, and false when no config is loaded.
   */
  public boolean isWolf() {
    return productConfig != null && productConfig.isDebug();
  }

  public boolean isAgentEnabled() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures().isAgent();
  }

  public boolean isGlobalPromptEnabled() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures().isGlobalPrompt();
  }

  /**
   * Returns null rather than an empty list when the config, its chat section or its prompt list is
   * missing.
   */
  public List<Chat.message> getGlobalPrompts() {
    if (productConfig != null && productConfig.getChat() != null && productConfig.getChat()
            .getGlobalPrompts() != null) {
      return productConfig.getChat().getGlobalPrompts();
    }
    return null;
  }

  /**
   * Finds the first agent with the given name, then that agent's first slash command with the
   * given name, then the command's "knowledgeBase" context variable, and returns that variable's
   * "knowledgeBaseIds" resolver option. A missing step at any point leaves the default empty list.
   * Any exception, such as no loaded config, is logged and also yields the empty list. Example:
   * agent "a", command "c", and a variable whose options map "knowledgeBaseIds" to ["k1"] gives
   * ["k1"].
   */
  public List<String> getKnowledgeBaseIds(String agent, String command) {
    // A local variable cannot be reassigned inside the lambdas, so the result is held in an
    // AtomicReference that starts as an empty list.
    AtomicReference<List<String>> knowledgeBaseIds = new AtomicReference<>(new ArrayList<>());
    try {
      productConfig.getChat().getAgents().stream().filter(a -> a.getName().equals(agent)).findFirst()
              .ifPresent(a -> a.getSlashCommands().stream().filter(c -> command.equals(c.getName())).findFirst()
                      .ifPresent(c -> {
                        if (c.getContextVariableCollectionStrategy() != null) {
                          c.getContextVariableCollectionStrategy().getContextVariables().stream()
                                  .filter(v -> v.getName().equals("knowledgeBase")).findFirst()
                                  .ifPresent(variable -> {
                                    if (variable.getResolverOptions() != null && variable.getResolverOptions()
                                            .containsKey("knowledgeBaseIds")) {
                                      // The option value is cast to List<String> without checking
                                      // its element types and returned as stored, not copied.
                                      knowledgeBaseIds.set(
                                              (List<String>) variable.getResolverOptions().get("knowledgeBaseIds"));
                                    }
                                  });
                        }
                      }));
    } catch (Exception e) {
      LogManager.warn(ProductService.class, "get knowledge base ids failed: " + e);
    }

    return knowledgeBaseIds.get();
  }

  /**
   * This check and the chat toggles that follow all read FeatureToggles; none of them is ever true
   * without a loaded config.
   */
  public boolean isChatInputCheckEnable() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles().isChatInputCheckEnable();
  }

  public boolean isChatSelectionEnabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles().isChatSelectionEnabled();
  }

  public boolean isMultiChatSelectionEnabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles()
            .isMultiChatSelectionEnabled();
  }

  public boolean isInlineChatAdditionMenuEnable() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles()
            .isInlineChatAdditionMenuEnable();
  }

  public boolean isChatSelectionAutoAddCurrentFileEnabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles()
            .isChatSelectionAutoAddCurrentFileEnabled();
  }

  public boolean isFollowupEnabled() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures().isFollowupEnabled();
  }

  public boolean isChatSimpleUILayoutOperationEnabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles()
            .isChatSimpleUILayoutOperationEnabled();
  }

  public boolean isInnerApplyCodeEnabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles().isInnerApplyCodeEnabled();
  }

  public boolean isOptimizeCodeEnabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles().isOptimizeCodeEnabled();
  }

  public boolean isInlineChatEditEnable() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles().isInlineChatEditEnable();
  }

  /**
   * Read from ProductFeatures, so a config that carries only FeatureToggles leaves this false.
   */
  public boolean isPrivacyEnable() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures().isPrivacyEnable();
  }

  public boolean isChatGhostCursorDecoratorEnabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles()
            .isChatGhostCursorDecoratorEnabled();
  }

  public boolean isSwitchChatModelEnabled() {
    return getInstance().getProductFeatures() != null && getInstance().getProductFeatures().isSwitchChatModel();
  }

  /**
   * Picks the first model whose type is "chat" and whose isDefault is Boolean.TRUE; a null
   * isDefault counts as not default. Returns null when no model matches.
   */
  public Model getDefaultChatModel() {
    if (productConfig == null) {
      return null;
    }
    return productConfig.getModels().stream()
            .filter(model -> "chat".equals(model.getType()) && Boolean.TRUE.equals(model.getIsDefault())).findFirst()
            .orElse(null);
  }

  /**
   * Returns null both when no config is loaded and when the config has no notify section.
   */
  public NotifyConfiguration getNotify() {
    if (productConfig != null && productConfig.getNotify() != null) {
      return productConfig.getNotify();
    }
    return null;
  }

  /**
   * Read from FeatureToggles; false when no config is loaded or the toggle section is missing.
   */
  public boolean isChatInputGongfengSelectedFileActionEnabled() {
    return getInstance().getFeatureToggles() != null && getInstance().getFeatureToggles()
            .isChatInputGongfengSelectedFileAction();
  }
}
