/*
 * Declares the plugin settings contract as getter and setter pairs. It covers feature toggles for
 * completion, inline chat, next-edit suggestions and code indexing; endpoint, route and proxy
 * strings; commit-message and chat-language preferences; and login, activation and token state. A
 * few settings are keyed by a string argument, such as a user id, a path or a provider.
 * getValueForKey with updateKey gives untyped access by key name.
 */
package com.tencent.code.intel.api;

import com.tencent.code.intel.bean.product.Model;
import com.tencent.code.intel.bean.response.auth.TokenInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ICopilotSettingsService {

    void setLogin(boolean login);

    boolean isLogin();

    boolean isActivate();

    void setActivate(boolean activate);

    boolean isFirstInstall();

    void setFirstInstall(boolean firstInstall);

    boolean isOpenGenerateFunction();

    void setOpenGenerateFunction(boolean openGenerateFunction);


    void setChatMessages(List<String> chatMessages);

    List<String> getChatMessages();

    String getUpdateVersion();

    void setUpdateVersion(String updateVersion);

    long getIgnoreBeforeUpdateTime();

    void setIgnoreBeforeUpdateTime(long ignoreBeforeUpdateTime);

    /**
     * Returns a boxed Boolean, so a caller must check for null before unboxing it into a boolean.
     */
    Boolean getUserSetPrivacyResult(String userId);

    void setUserSetPrivacyResult(String userId, boolean result);

    /**
     * Pairs with setUserLogged, and both take the same qq string as the key.
     */
    boolean isOnceLoggedUser(String qq);

    void setUserLogged(String qq);

    boolean isShowFullLineNotification();

    void setShowFullLineNotification(boolean showFullLineNotification);

    boolean isFuncTipsEnable();

    void setFuncTipsEnable(boolean addFuncTipsEnable);

    boolean isLoginSSOEnable();

    void setLoginSSOEnable(boolean loginSSOEnable);

    boolean isSideBySideEnable();

    void setSideBySideEnable(boolean enable);

    boolean isInlayTipEnable();

    void setInlayTipEnable(boolean enable);

    boolean isInlineChatEnable();

    void setInlineChatEnable(boolean enable);

    boolean isInlinePopupEnable();

    void setInlinePopupEnable(boolean enable);

    boolean isPreferInlineCompletionEnable();

    void setPreferInlineCompletionEnable(boolean enable);

    String getCodeStyle();

    void setCodeStyle(String codeStyle);

    String getCustomEndpoint();

    void setCustomEndpoint(String customEndpoint);

    String getCommitMessageStyle();

    void setCommitMessageStyle(String style);

    String getCommitMessageLanguage();

    void setCommitMessageLanguage(String language);

    /**
     * Unlike the other toggles, this getter and its setter use a boxed Boolean, so null can pass
     * through both.
     */
    Boolean isCommitMessageTAPDEnable();

    void setCommitMessageTAPDEnable(Boolean commitMessageTAPDEnable);

    String getNetworkProxyType();

    void setNetworkProxyType(String networkProxyType);

    String getEnvEndpoint();

    void setEnvEndpoint(String envEndpoint);

    String getEnvRouteMode();

    void setEnvRouteMode(String envRouteMode);

    String getEnvRouteCustom();

    void setEnvRouteCustom(String envRouteCustom);

    String getNetworkProxyAddress();

    void setNetworkProxyAddress(String networkProxyAddress);

    boolean isTabOverTimes();

    void setTabOverTimes(boolean enable);

    boolean isShowInlayTool();

    void setShowInlayTool(boolean isShowInlayTool);

    /**
     * Exposes the concrete HashMap type, so implementations must hand back a HashMap, and its
     * Boolean values may be null.
     */
    HashMap<String, Boolean> getDisabledLanguages();

    void setDisabledLanguages(HashMap<String, Boolean> disabledLanguages);

    boolean isEnableCodeIndexingForCompletion();

    void setEnableCodeIndexingForCompletion(boolean enableCodeIndexingForCompletion);

    /**
     * Path-keyed pair with setCodeIndexWorkspaceFolder, which takes only the path and no flag.
     */
    boolean isCodeIndexWorkspaceFolder(String path);

    void setCodeIndexWorkspaceFolder(String path);

    boolean isC2CEnable();

    void setC2CEnable(boolean enable);

    boolean isSmartAdaptiveCompletionSpeed();

    void setSmartAdaptiveCompletionSpeed(boolean enable);

    void reset();

    boolean isNextEditSuggestionEnable();

    void setNextEditSuggestionEnable(boolean nextEditSuggestion);

    String getChatModelOutputLanguage();

    void setChatModelOutputLanguage(String language);

    String getChatModelDocumentLanguage();

    void setChatModelDocumentLanguage(String language);

    /**
     * The completion model is chosen by a name string, while the chat model below is held as a
     * Model object.
     */
    void setSelectedCompletionModel(String modelCompletionName);

    String getSelectedCompletionModel();

    /**
     * Values are plain Object, so callers of getValueForKey must cast to the type that was stored
     * through updateKey.
     */
    Object getValueForKey(String key);

    void updateKey(String key, Object value);

    boolean isEnableWorkspaceRules();

    void setEnableWorkspaceRules(boolean enableWorkspaceRules);

    boolean isEnableClientProductPriority();

    void setEnableClientProductPriority(boolean enableClientProductPriority);

    TokenInfo getTokenInfo();

    void setTokenInfo(TokenInfo tokenInfo);

    boolean isDeviceOauthEnable();

    void setDeviceOauthEnable(boolean deviceOauthEnable);

    /**
     * Has no matching setter in this interface.
     */
    boolean isAutoGenUtEnable();

    String getUnitTestFramework();

    void setUnitTestFramework(String unitTestFramework);

    Model getSelectChatModel();

    void setSelectChatModel(Model selectChatModel);

    /**
     * The getter returns a whole map, while the setter takes a single provider and model pair.
     */
    Map<String, Model> getConfiguredChatModelMap();

    void setConfiguredChatModelMap(String provider, Model model);
}
