/*
 * Holds the plugin's application-wide user settings as one mutable bean that the IntelliJ platform
 * saves to and restores from the XML storage named in @State. To save, the platform asks getState
 * for the object. To restore, it hands a freshly deserialized instance to loadState, which copies
 * that instance's values onto the live one. Callers reach the single instance through getInstance
 * and then read or change values through plain accessors. The map and list "setters" add or
 * overwrite one entry rather than replacing the whole collection. Field initializers supply the
 * defaults used before any saved state is loaded.
 */
package com.tencent.code.intel.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.MapAnnotation;
import com.intellij.util.xmlb.annotations.Property;
import com.tencent.code.intel.api.ICopilotSettingsService;
import com.tencent.code.intel.api.IInlayService;
import com.tencent.code.intel.bean.product.Model;
import com.tencent.code.intel.bean.response.auth.TokenInfo;
import com.tencent.code.intel.common.CodeStyle;
import com.tencent.code.intel.manager.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * The component name is the key under which the state is stored inside the storage file, so
 * renaming it or the storage file leaves earlier saved settings unread.
 */
@State(
        name = "CopilotSettingsServiceImpl",
        storages = @Storage("CopilotSettingsService.xml")
)
public class CopilotSettingsService implements ICopilotSettingsService,
        PersistentStateComponent<CopilotSettingsService> {

    private boolean activate = true;

    private boolean isFirstInstall = true;

    private boolean openGenerateFunction = true;

    private boolean showFullLineNotification = true;

    private boolean isTabOverTimes = false;

    private boolean showInlayTool = true;
    private boolean isInlayTip = true;
    private boolean isInlineChat = true;
    private boolean deviceOauthEnable = false;

    /**
     * No initializer, so getChatMessages returns null until a value is set or loaded.
     */
    private List<String> chatMessages;

    private String updateVersion;

    // 升级版本插件管理，不消息本次更新之前的升级通知。
    private long ignoreBeforeUpdateTime;

    private boolean isFuncTips = false;

    private boolean sideBySideEnable = true;
    private boolean preferInlineCompletionEnable = true;

    private boolean isLoginSSO = false;
    /**
     * Stored as the CodeStyle name string, defaulting to AUTO's name; setCodeStyle accepts any
     * string without checking it against the enum.
     */
    private String codeStyle = CodeStyle.AUTO.getName();
    /**
     * Static, so the serializer ignores it and it is never part of the saved state. It is volatile
     * so that the unlocked first check in getInstance sees a fully published reference.
     */
    private static volatile ICopilotSettingsService singleton;

    /**
     * Names the XML attributes written for each entry. A user id with no entry means no choice was
     * ever recorded, which getUserSetPrivacyResult reports as null.
     */
    @MapAnnotation(keyAttributeName = "userId",
            valueAttributeName = "privacyEnable")
    private Map<String, Boolean> userSetPrivacyResult = new HashMap<>();

    /**
     * The value stored per language id is whatever flag setDisabledLanguages receives as enable.
     * Entries are only overwritten, never removed, by this class.
     */
    @MapAnnotation(keyAttributeName = "languageId",
            valueAttributeName = "languageIdEnable")
    private HashMap<String, Boolean> disabledLanguages = new HashMap<>();

    /**
     * Kept free of duplicates by setUserLogged; membership checks scan the list linearly.
     */
    @Property
    private List<String> onceLoggedUsers = new ArrayList<>();
    private String customEndpoint;
    private String commitMessageStyle;
    private String commitMessageLanguage;
    private String networkProxyType;
    private String networkProxyAddress;
    private com.tencent.code.intel.bean.response.auth.TokenInfo tokenInfo;
    private String domain;
    private boolean showBanner;

    //后台服务地址
    private String utRemoteUrl;
    private String utRemoteToken;
    private boolean autoGenUtEnable;
    private String unitTestFramework;

    private Model selectChatModel;

    @Property
    private Map<String, Model> configuredChatModelMap = new HashMap<>();

    /**
     * Double-checked lazy lookup of the application service. If the lookup throws, a warning is
     * logged and null is returned. Because singleton then stays null, the next call tries the
     * lookup again.
     */
    public static ICopilotSettingsService getInstance() {
        try {
            if (singleton == null) {
                synchronized (IInlayService.class) {
                    // The second check inside the lock stops two threads that both passed the
                    // first check from each fetching and assigning the service.
                    if (singleton == null) {
                        singleton = ApplicationManager.getApplication().getService(ICopilotSettingsService.class);
                    }
                }
            }
        } catch (Exception e) {
            LogManager.warn(ICopilotSettingsService.class, e.toString());
        }
        return singleton;
    }

    @Nullable
    @Override
    public CopilotSettingsService getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull CopilotSettingsService copilotState) {
        LogManager.info(CopilotSettingsService.class, "copilotState");
        XmlSerializerUtil.copyBean(copilotState, this);
    }

    @Override
    public boolean isActivate() {
        return activate;
    }

    @Override
    public void setActivate(boolean activate) {
        this.activate = activate;
    }

    @Override
    public boolean isFirstInstall() {
        return isFirstInstall;
    }

    @Override
    public void setFirstInstall(boolean firstInstall) {
        isFirstInstall = firstInstall;
    }

    @Override
    public boolean isOpenGenerateFunction() {
        return openGenerateFunction;
    }

    @Override
    public void setOpenGenerateFunction(boolean openGenerateFunction) {
        this.openGenerateFunction = openGenerateFunction;
    }

    @Override
    public void setChatMessages(List<String> chatMessages) {
        this.chatMessages = chatMessages;
    }

    @Override
    public List<String> getChatMessages() {
        return chatMessages;
    }

    @Override
    public String getUpdateVersion() {
        return updateVersion;
    }

    @Override
    public void setUpdateVersion(String version) {
        updateVersion = version;
    }

    @Override
    public long getIgnoreBeforeUpdateTime() {
        return ignoreBeforeUpdateTime;
    }

    @Override
    public void setIgnoreBeforeUpdateTime(long ignoreBeforeUpdateTime) {
        this.ignoreBeforeUpdateTime = ignoreBeforeUpdateTime;
    }

    /**
     * Returns a boxed Boolean that is null when userId has no recorded choice, so a caller
     * unboxing it directly would get a NullPointerException.
     */
    @Override public Boolean getUserSetPrivacyResult(String userId) {
        return userSetPrivacyResult.get(userId);
    }

    /**
     * Replaces any earlier choice for the same userId.
     */
    @Override public void setUserSetPrivacyResult(String userId, boolean privacyEnable) {
        userSetPrivacyResult.put(userId , privacyEnable);
    }

    /**
     * Returns the live map, so changes made by a caller go straight into the state that is saved.
     */
    @Override public HashMap<String, Boolean> getDisabledLanguages() {
        return disabledLanguages;
    }

    /**
     * A repeated languageId overwrites the earlier flag; for example, calling with ("java", false)
     * and then ("java", true) leaves one entry holding true.
     */
    @Override public void setDisabledLanguages(String languageId, boolean enable) {
        disabledLanguages.put(languageId, enable);
    }

    /**
     * Uses equals on the stored ids, so only an exact string match counts as having logged in
     * before.
     */
    @Override public boolean isOnceLoggedUser(String userId) {
        return onceLoggedUsers.contains(userId);
    }

    @Override public void setUserLogged(String userId) {
        // The contains guard keeps each id once; calling this twice with the same id still leaves
        // a single entry.
        if (!onceLoggedUsers.contains(userId)) onceLoggedUsers.add(userId);
    }

    @Override
    public boolean isShowFullLineNotification() {
        return showFullLineNotification;
    }

    @Override
    public void setShowFullLineNotification(boolean showFullLineNotification) {
        this.showFullLineNotification = showFullLineNotification;
    }

    @Override
    public boolean isSideBySideEnable() {
        return sideBySideEnable;
    }

    @Override
    public boolean isPreferInlineCompletionEnable() {
        return preferInlineCompletionEnable;
    }

    @Override
    public void setPreferInlineCompletionEnable(boolean preferInlineCompletionEnable) {
        this.preferInlineCompletionEnable = preferInlineCompletionEnable;
    }

    @Override public String getCodeStyle() {
        return codeStyle;
    }

    @Override public void setCodeStyle(String codeStyle) {
        this.codeStyle = codeStyle;
    }

    @Override public boolean isFuncTipsEnable() {
        return isFuncTips;
    }

    @Override public void setFuncTipsEnable(boolean isFuncTips) {
        this.isFuncTips = isFuncTips;
    }

    @Override public boolean isLoginSSOEnable() {
        return isLoginSSO;
    }

    @Override public void setLoginSSOEnable(boolean isLoginSSO) {
        this.isLoginSSO = isLoginSSO;
    }
    @Override public void setSideBySideEnable(boolean sideBySideEnable) {
        this.sideBySideEnable = sideBySideEnable;
    }

    @Override public boolean isInlayTipEnable() {
        return isInlayTip;
    }

    @Override public void setInlayTipEnable(boolean inlayTipEnable) {
        isInlayTip = inlayTipEnable;
    }

    @Override public boolean isInlineChatEnable() {
        return isInlineChat;
    }

    @Override public void setInlineChatEnable(boolean inlineChatEnable) {
        isInlineChat = inlineChatEnable;
    }

    @Override public String getCustomEndpoint() {
        return customEndpoint;
    }

    @Override
    public void setCustomEndpoint(String customEndpoint) {
        this.customEndpoint = customEndpoint;
    }

    @Override public String getCommitMessageStyle() {
        return commitMessageStyle;
    }

    @Override public void setCommitMessageStyle(String commitMessageStyle) {
        this.commitMessageStyle = commitMessageStyle;
    }

    @Override public String getCommitMessageLanguage() {
        return commitMessageLanguage;
    }

    @Override public void setCommitMessageLanguage(String commitMessageLanguage) {
        this.commitMessageLanguage = commitMessageLanguage;
    }

    @Override public String getNetworkProxyType() {
        return networkProxyType;
    }

    @Override public void setNetworkProxyType(String proxyType) {
        networkProxyType = proxyType;
    }

    @Override public String getNetworkProxyAddress() {
        return networkProxyAddress;
    }

    @Override public void setNetworkProxyAddress(String proxyAddress) {
        networkProxyAddress = proxyAddress;
    }

    @Override public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    @Override public void setTokenInfo(TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    @Override public boolean isTabOverTimes() {
        return isTabOverTimes;
    }

    @Override public void setTabOverTimes(boolean overTimes) {
        isTabOverTimes = overTimes;
    }

    @Override
    public boolean isShowInlayTool() {
        return showInlayTool;
    }

    @Override
    public void setShowInlayTool(boolean showInlayTool) {
        this.showInlayTool = showInlayTool;
    }

    @Override
    public boolean isDeviceOauthEnable() {
        return deviceOauthEnable;
    }

    @Override
    public void setDeviceOauthEnable(boolean deviceOauthEnable) {
        this.deviceOauthEnable = deviceOauthEnable;
    }

    @Override
    public String getUtRemoteUrl() {
        return utRemoteUrl;
    }

    @Override
    public void setUtRemoteUrl(String utRemoteUrl) {
        this.utRemoteUrl = utRemoteUrl;
    }

    @Override
    public String getUtRemoteToken() {
        return utRemoteToken;
    }

    @Override
    public void setUtRemoteToken(String utRemoteToken) {
        this.utRemoteToken = utRemoteToken;
    }

    @Override
    public boolean isAutoGenUtEnable() {
        return autoGenUtEnable;
    }

    @Override
    public void setAutoGenUtEnable(boolean autoGenUtEnable) {
        this.autoGenUtEnable = autoGenUtEnable;
    }

    @Override
    public String getUnitTestFramework() {
        return unitTestFramework;
    }

    @Override
    public void setUnitTestFramework(String unitTestFramework) {
        this.unitTestFramework = unitTestFramework;
    }

    @Override
    public Model getSelectChatModel() {
        return selectChatModel;
    }

    @Override
    public void setSelectChatModel(Model selectChatModel) {
        this.selectChatModel = selectChatModel;
    }

    /**
     * Returns the live map rather than a copy, so callers that change it alter the saved state
     * directly.
     */
    @Override
    public Map<String, Model> getConfiguredChatModelMap() {
        return configuredChatModelMap;
    }

    @Override
    public void setConfiguredChatModelMap(String modelName, Model model) {
        configuredChatModelMap.put(modelName, model);
    }

    @Override
    public String toString() {
        // Lists only a subset of the settings. The token, endpoint, proxy, commit-message,
        // unit-test, model, language and several boolean values are not included in this text.
        return "CopilotSettingsService{" +
                "activate=" + activate +
                ", isFirstInstall=" + isFirstInstall +
                ", openGenerateFunction=" + openGenerateFunction +
                ", showFullLineNotification=" + showFullLineNotification +
                ", chatMessages=" + chatMessages +
                ", updateVersion='" + updateVersion + '\'' +
                ", ignoreBeforeUpdateTime=" + ignoreBeforeUpdateTime +
                ", isFuncTips=" + isFuncTips +
                ", isLoginSSO=" + isLoginSSO +
                ", sideBySideEnable=" + sideBySideEnable +
                ", userSetPrivacyResult=" + userSetPrivacyResult +
                ", onceLoggedUsers=" + onceLoggedUsers +
                '}';
    }
}
