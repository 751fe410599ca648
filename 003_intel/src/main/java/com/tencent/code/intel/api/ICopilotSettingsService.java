/*
 * Declares the contract for a plugin's stored settings: login and activation state, feature
 * toggles, chat history, network proxy and endpoint values, commit-message and output-language
 * options, and update tracking. Most values are read and written through paired getters and
 * setters. getValueForKey and updateKey give untyped access by string key. reset takes no
 * arguments, so it acts on the store as a whole rather than on one key.
 */
package com.tencent.code.intel.api;

import java.util.HashMap;
import java.util.List;

public interface ICopilotSettingsService {
    void setLogin(boolean state);

    boolean isLogin();

    boolean isActivate();

    void setActivate(boolean activate);

    boolean isFirstInstall();

    void setFirstInstall(boolean isFirst);


    boolean isOpenGenerateFunction();

    void setOpenGenerateFunction(boolean state);

    void setChatMessages(List<String> chatMessages);

    List<String> getChatMessages();

    String getUpdateVersion();

    void setUpdateVersion(String version);

    long getIgnoreBeforeUpdateTime();

    void setIgnoreBeforeUpdateTime(long time);


    /**
     * The boxed Boolean lets this return null, unlike the other flags, even though the matching
     * setter takes a primitive; unboxing a null result throws NullPointerException, so callers
     * should check it first.
     */
    Boolean getUserSetPrivacyResult(String username);

    void setUserSetPrivacyResult(String username, boolean sentData);

    /**
     * Usernames are recorded through setUserLogged, which takes only the name, so this interface
     * offers no way to unmark a user.
     */
    boolean isOnceLoggedUser(String username);

    void setUserLogged(String username);

    boolean isShowFullLineNotification();

    void setShowFullLineNotification(boolean show);

    boolean isFuncTipsEnable();

    void setFuncTipsEnable(boolean enable);

    boolean isLoginSSOEnable();

    void setLoginSSOEnable(boolean enable);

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

    void setCustomEndpoint(String ep);

    String getCommitMessageStyle();

    void setCommitMessageStyle(String codeStyle);

    String getCommitMessageLanguage();

    void setCommitMessageLanguage(String language);

    /**
     * Both this getter and its setter use boxed Boolean, so null can be stored and returned;
     * auto-unboxing the result without a check can throw.
     */
    Boolean isCommitMessageTAPDEnable();

    void setCommitMessageTAPDEnable(Boolean enable);

    String getNetworkProxyType();

    void setNetworkProxyType(String type);

    String getEnvEndpoint();

    void setEnvEndpoint(String ep);

    String getEnvRouteMode();

    void setEnvRouteMode(String type);

    String getEnvRouteCustom();

    void setEnvRouteCustom(String type);

    String getNetworkProxyAddress();

    void setNetworkProxyAddress(String ep);

    boolean isTabOverTimes();

    void setTabOverTimes(boolean over);

    boolean isShowInlayTool();

    void setShowInlayTool(boolean showToolTips);

    /**
     * Maps a language key to a Boolean flag and exposes the concrete HashMap type in both
     * directions.
     */
    HashMap<String, Boolean> getDisabledLanguages();

    void setDisabledLanguages(HashMap<String, Boolean> languages);

    boolean isEnableCodeIndexingForCompletion();

    void setEnableCodeIndexingForCompletion(boolean enableCodeIndexingForCompletion);

    /**
     * Checked per folder name; the paired setter records a folder by name only and takes no
     * boolean argument.
     */
    boolean isCodeIndexWorkspaceFolder(String folderName);

    void setCodeIndexWorkspaceFolder(String folderName);

    boolean isC2CEnable();

    void setC2CEnable(boolean enable);

    boolean isSmartAdaptiveCompletionSpeed();

    void setSmartAdaptiveCompletionSpeed(boolean enable);

    void reset();

    boolean isNextEditSuggestionEnable();

    void setNextEditSuggestionEnable(boolean enable);

    String getChatModelOutputLanguage();

    void setChatModelOutputLanguage(String language);

    String getChatModelDocumentLanguage();

    void setChatModelDocumentLanguage(String language);

    void setSelectedCompletionModel(String modelKey);
    
    String getSelectedCompletionModel();

    boolean getAutoRun();

    void setAutoRun(boolean newAutoRun);

    boolean getTaskList();

    void setTaskList(boolean newTaskList);

    /**
     * Returns Object, so callers must cast to the type stored under that key; a wrong cast fails
     * at runtime with ClassCastException.
     */
    Object getValueForKey(String key);

    void updateKey(String key, Object newValue);

    /**
     * This flag is read-only here, since no setter is declared for it, unlike the autoRun and
     * taskList pairs.
     */
    boolean isEnableTaskListFeature();

    boolean isEnableWorkspaceRules();

    void setEnableWorkspaceRules(boolean enableWorkspaceRules);

    boolean isEnableClientProductPriority();
    
    void setEnableClientProductPriority(boolean enableClientProductPriority);
}
