/*
 * Persistent settings for the plugin, as getter and setter pairs. They cover feature switches,
 * completion and chat options, commit message style, network proxy, unit test options, chat model
 * choice and the stored auth token. Some values are kept per user id or per language or provider
 * key instead of as a single value. CopilotLoginActivity reads getTokenInfo from the
 * implementation to decide whether to refresh the token.
 */
package com.tencent.code.intel.api;

import com.tencent.code.intel.bean.product.Model;
import com.tencent.code.intel.bean.response.auth.TokenInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ICopilotSettingsService {

    boolean isActivate();

    void setActivate(boolean activate);

    boolean isFirstInstall();

    void setFirstInstall(boolean firstInstall);

    boolean isOpenGenerateFunction();

    void setOpenGenerateFunction(boolean openGenerateFunction);

    void setChatMessages(List<String> chatMessages);

    List<String> getChatMessages();

    String getUpdateVersion();

    void setUpdateVersion(String currentVersion);

    long getIgnoreBeforeUpdateTime();

    void setIgnoreBeforeUpdateTime(long updateTime);

    /**
     * Keyed by user id. The boxed Boolean return type allows a user to have no stored privacy
     * choice, unlike the primitive flags elsewhere.
     */
    Boolean getUserSetPrivacyResult(String currentUserId);

    void setUserSetPrivacyResult(String currentUserId, boolean result);

    /**
     * Per-user flag set by setUserLogged, kept separately for each user id.
     */
    boolean isOnceLoggedUser(String currentUserId);

    void setUserLogged(String currentUserId);


    boolean isShowFullLineNotification();

    void setShowFullLineNotification(boolean showFullLineNotification);

    boolean isFuncTipsEnable();

    void setFuncTipsEnable(boolean funcTipsEnable);

    boolean isLoginSSOEnable();

    void setLoginSSOEnable(boolean loginSSOEnable);

    boolean isSideBySideEnable();

    void setSideBySideEnable(boolean sideBySideEnable);

    boolean isInlayTipEnable();

    void setInlayTipEnable(boolean inlayTipEnable);

    boolean isInlineChatEnable();
    void setInlineChatEnable(boolean inlineChatEnable);

    boolean isPreferInlineCompletionEnable();

    void setPreferInlineCompletionEnable(boolean preferInlineCompletionEnable);

    String getCodeStyle();

    void setCodeStyle(String codeStyle);

    String getCustomEndpoint();

    void setCustomEndpoint(String customEndpoint);

    String getCommitMessageStyle();

    void setCommitMessageStyle(String commitMessageStyle);

    String getCommitMessageLanguage();
    void setCommitMessageLanguage(String commitMessageLanguage);

    String getNetworkProxyType();

    void setNetworkProxyType(String networkProxyType);

    String getNetworkProxyAddress();

    void setNetworkProxyAddress(String networkProxyAddress);

    /**
     * The token refresh schedule reads this on every run and skips the refresh when it is null or
     * has an empty refresh token.
     */
    TokenInfo getTokenInfo();

    void setTokenInfo(TokenInfo tokenInfo);

    boolean isTabOverTimes();

    void setTabOverTimes(boolean tabOverTimes);

    boolean isShowInlayTool();

    void setShowInlayTool(boolean showInlayTool);

    /**
     * The getter returns the whole language map, while the setter changes a single language entry
     * at a time.
     */
    HashMap<String, Boolean> getDisabledLanguages();

    void setDisabledLanguages(String language, boolean disabled);

    boolean isDeviceOauthEnable();

    void setDeviceOauthEnable(boolean deviceOauthEnable);

    /**
     * URL and token pair used by the unit test feature, kept apart from the main token info.
     */
    String getUtRemoteUrl();

    void setUtRemoteUrl(String utRemoteUrl);

    String getUtRemoteToken();

    void setUtRemoteToken(String utRemoteToken);

    boolean isAutoGenUtEnable();
    void setAutoGenUtEnable(boolean autoGenUtEnable);

    String getUnitTestFramework();

    void setUnitTestFramework(String unitTestFramework);
    Model getSelectChatModel();

    void setSelectChatModel(Model selectChatModel);

    /**
     * Like the disabled languages, the whole map is read at once but written one provider entry at
     * a time.
     */
    Map<String, Model> getConfiguredChatModelMap();
    void setConfiguredChatModelMap(String provider, Model model);
}
