/*
 * Holds the plugin's user settings as one IntelliJ application service that is also its own
 * persisted state bean. The IDE calls getState to save and loadState to restore the fields. Most
 * setters that change a value shared with SettingService call updateSetting with a string key.
 * getValueForKey maps each such key back to a current value, converting to the wire form where
 * needed. updateKey takes incoming dotted keys, keeps only the last segment and routes the value
 * to the matching setter, so a remote change and a local change both go through the same notify
 * path.
 */
package com.tencent.code.intel.impl;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.MapAnnotation;
import com.intellij.util.xmlb.annotations.Property;
import com.tencent.code.intel.api.ICopilotSettingsService;
import com.tencent.code.intel.apibridge.configuration.SettingService;
import com.tencent.code.intel.bean.product.Model;
import com.tencent.code.intel.bean.response.auth.TokenInfo;
import com.tencent.code.intel.common.CodeStyle;
import com.tencent.code.intel.common.Language;
import com.tencent.code.intel.common.PluginInfo;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * The component name and the file name are fixed persistence identifiers, so renaming either would
 * leave previously saved settings unread.
 */
@State(name = "CopilotSettingsServiceImpl", storages = @Storage("CopilotSettingsService.xml"))
public class CopilotSettingsService
    implements ICopilotSettingsService, PersistentStateComponent<CopilotSettingsService> {


  // 用户是否在ide登陆某个智能源账号
  private boolean login = false;

  // 是否激活状态
  private boolean activate = true;
  // 是否首次安装
  private boolean isFirstInstall = true;
  // 功能代码生成开关
  private boolean openGenerateFunction = true;
  // 显示单行代码生成通知开关
  private boolean showFullLineNotification = true;
  private boolean isTabOverTimes = false;
  // 改变tab输入展示持久化状态
  private boolean showInlayTool = true;
  private boolean isInlayTip = true;
  private boolean isInlineChat = true;
  private boolean isInlinePopup = true;
  //settings.deviceOauthEnable
  private boolean deviceOauthEnable = false;

  private boolean isNextEditSuggestionEnable = true;

  /**
   * Has no initializer, so getChatMessages returns null until setChatMessages is called or a
   * loaded state supplies a value.
   */
  private List<String> chatMessages;

  /**
   * Read only by getUpdateVersion, and only as a fallback when updateVersionInfo is empty.
   * setUpdateVersion never writes this field.
   */
  private String updateVersion;
  private long ignoreBeforeUpdateTime;
  private boolean isFuncTips = false;
  private boolean sideBySideEnable = true;
  private boolean preferInlineCompletionEnable = true;
  private boolean c2cEnable = true;
  private boolean smartAdaptiveCompletionSpeed = true;
  private boolean isLoginSSO = false;
  private String codeStyle = CodeStyle.AUTO.getName();
  private String chatModelOutputLanguage = Language.Chinese.getName();
  private String chatModelDocumentLanguage = Language.Chinese.getName();

  /**
   * Volatile so the double-checked lazy initialisation in getInstance publishes the fully built
   * service to other threads.
   */
  private static volatile ICopilotSettingsService singleton;

  /**
   * The annotation names the XML attributes used for each map entry. A user with no entry yields
   * null from getUserSetPrivacyResult, which is distinct from false.
   */
  @MapAnnotation(keyAttributeName = "userId", valueAttributeName = "privacyEnable")
  private Map<String, Boolean> userSetPrivacyResult = new HashMap<>();


  /**
   * Keyed by language id with a boolean flag per language. The whole map is exchanged with
   * SettingService as one JSON object under the enableCompletionLanguage key.
   */
  @MapAnnotation(keyAttributeName = "languageId", valueAttributeName = "languageIdEnable")
  private HashMap<String, Boolean> disabledLanguages = new HashMap<>();

  /**
   * Kept free of duplicates by setUserLogged. Lookups are a linear contains over the list.
   */
  @Property
  private List<String> onceLoggedUsers = new ArrayList<>();
  private String customEndpoint;
  private String commitMessageStyle;
  private String commitMessageLanguage;
  /**
   * Boxed, so null means never set, and isCommitMessageTAPDEnable can return null.
   */
  private Boolean commitMessageTAPDEnable;

  private String networkProxyType;
  private String networkProxyAddress;

  /**
   * The empty string, "production" and the empty string below are also the substitutes
   * getValueForKey uses when these fields are null.
   */
  private String envEndpoint = "";

  private String envRouteMode = "production";

  private String envRouteCustom = "";

  private boolean enableCodeIndexingForCompletion;

  /**
   * Workspace paths opted into code indexing. setCodeIndexWorkspaceFolder keeps it duplicate-free,
   * and reset empties it.
   */
  private List<String> enableCodeIndexingWorkspaceFolder = new ArrayList<>();

  /**
   * Holds exactly two keys, "version" and "pluginId", which setUpdateVersion always writes
   * together.
   */
  @Property
  private Map<String, String> updateVersionInfo = new HashMap<>();

  private String selectedCompletionModel = "";

  // 工作空间额外提示词
  private boolean enableWorkspaceRules;

  private boolean enableClientProductPriority;

  private TokenInfo tokenInfo;

  private boolean autoGenUtEnable;

  private String unitTestFramework;

  private Model selectChatModel;

  @Property
  private Map<String, Model> configuredChatModelMap = new HashMap<>();

  /**
   * Double-checked locking: the unsynchronised null test skips the lock once the service is
   * cached. The second test inside the lock stops two racing threads from both fetching it.
   */
  public static ICopilotSettingsService getInstance() {
    try {
      if (singleton == null) {
        synchronized (ICopilotSettingsService.class) {
          if (singleton == null) {
            singleton = ApplicationManager.getApplication().
                getService(ICopilotSettingsService.class);
          }
        }
      }
    } catch (Exception ex) {
      // A failure is only logged. The method then returns the current singleton, which may still
      // be null, and the next call tries the lookup again.
      LogManager.warn(ICopilotSettingsService.class, ex.toString());
    }

    return singleton;
  }


  @Nullable
  @Override
  public CopilotSettingsService getState() {
    // Returning this makes the live object the serialised state, so every field value at save time
    // is what gets written.
    return this;
  }

  @Override
  public void loadState(@NotNull CopilotSettingsService copilotState) {
    LogManager.info(CopilotSettingsService.class, "copilotState");
    // Copies the deserialised values onto this existing instance rather than replacing it, so
    // callers already holding the singleton see the restored settings.
    XmlSerializerUtil.copyBean(copilotState, this);
  }

  @Override
  public boolean isLogin() {
    return login;
  }

  @Override
  public void setLogin(boolean login) {
    this.login = login;
  }

  @Override
  public boolean isActivate() {
    return activate;
  }

  @Override
  public void setActivate(boolean activate) {
    this.activate = activate;
    // The key string must match the case in getValueForKey, which answers enableAutoCompletions
    // with activate.
    SettingService.getInstance().updateSetting("enableAutoCompletions");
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
    // With a non-empty map, the stored pluginId decides the result. For example, {version: v,
    // pluginId: PLUGIN_ID} returns v, and a different pluginId returns an empty string. Only an
    // empty map falls back to the updateVersion field.
    if (!updateVersionInfo.isEmpty()) {
      String pluginId = updateVersionInfo.get("pluginId");
      if (PluginInfo.PLUGIN_ID.equals(pluginId)) {
        return updateVersionInfo.get("version");
      } else {
        // 不是当前插件id需要返回空字符串
        return "";
      }
    } else {
      return updateVersion;
    }
  }

  @Override
  public void setUpdateVersion(String updateVersion) {
    // Always tags the version with the current plugin id, so after any call getUpdateVersion reads
    // the map and ignores the updateVersion field.
    updateVersionInfo.put("version", updateVersion);
    updateVersionInfo.put("pluginId", PluginInfo.PLUGIN_ID);
  }

  @Override
  public long getIgnoreBeforeUpdateTime() {
    return ignoreBeforeUpdateTime;
  }

  @Override
  public void setIgnoreBeforeUpdateTime(long ignoreBeforeUpdateTime) {
    this.ignoreBeforeUpdateTime = ignoreBeforeUpdateTime;
  }

  @Override
  public Boolean getUserSetPrivacyResult(String userId) {
    return userSetPrivacyResult.get(userId);
  }

  @Override
  public void setUserSetPrivacyResult(String userId, boolean privacyEnable) {
    this.userSetPrivacyResult.put(userId, privacyEnable);
  }

  @Override
  public HashMap<String, Boolean> getDisabledLanguages() {
    // Returns the live map. Edits made through it bypass the updateSetting notification that
    // setDisabledLanguages sends.
    return disabledLanguages;
  }


  @Override
  public void setDisabledLanguages(HashMap<String, Boolean> disabledLanguages) {
    // Replaces the map reference rather than merging, so languages missing from the argument are
    // dropped.
    this.disabledLanguages = disabledLanguages;
    SettingService.getInstance().updateSetting("enableCompletionLanguage");
  }

  @Override
  public boolean isOnceLoggedUser(String userId) {
    return onceLoggedUsers.contains(userId);
  }

  @Override
  public void setUserLogged(String userId) {
    // Guards against duplicates, so repeated logins of the same user leave a single entry.
    if (!onceLoggedUsers.contains(userId)) {
      onceLoggedUsers.add(userId);
    }
  }

  @Override
  public boolean isShowFullLineNotification() {
    return showFullLineNotification;
  }

  @Override
  public void setShowFullLineNotification(boolean isShowFullLineNotification) {
    this.showFullLineNotification = isShowFullLineNotification;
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

  @Override
  public String getCodeStyle() {
    return codeStyle;
  }

  @Override
  public void setCodeStyle(String codeStyle) {
    this.codeStyle = codeStyle;
    // SettingService is told generationPreference. getValueForKey reduces the stored style to
    // oneLineMode or intelligentMode for that key.
    SettingService.getInstance().updateSetting("generationPreference");
  }

  @Override
  public boolean isFuncTipsEnable() {
    return isFuncTips;
  }

  @Override
  public void setFuncTipsEnable(boolean isFuncTips) {
    this.isFuncTips = isFuncTips;
    SettingService.getInstance().updateSetting("enableCodelens");
  }

  @Override
  public boolean isLoginSSOEnable() {
    return isLoginSSO;
  }

  @Override
  public void setLoginSSOEnable(boolean isLoginSSO) {
    this.isLoginSSO = isLoginSSO;
  }

  @Override
  public void setSideBySideEnable(boolean sideBySideEnable) {
    this.sideBySideEnable = sideBySideEnable;
  }

  @Override
  public boolean isInlayTipEnable() {
    return isInlayTip;
  }

  @Override
  public void setInlayTipEnable(boolean inlayTip) {
    isInlayTip = inlayTip;
    // The notified key, enableCloseCompletionShortcutTip, is the one getValueForKey answers with
    // isInlayTip.
    SettingService.getInstance().updateSetting("enableCloseCompletionShortcutTip");
  }

  @Override
  public boolean isInlineChatEnable() {
    return isInlineChat;
  }

  @Override
  public void setInlineChatEnable(boolean isInlineChat) {
    this.isInlineChat = isInlineChat;
    SettingService.getInstance().updateSetting("enableInlineChat");
  }

  @Override
  public boolean isInlinePopupEnable() {
    return isInlinePopup;
  }

  @Override
  public void setInlinePopupEnable(boolean isInlinePopup) {
    this.isInlinePopup = isInlinePopup;
  }

  @Override
  public String getCustomEndpoint() {
    return customEndpoint;
  }

  @Override
  public void setCustomEndpoint(String customEndpoint) {
    this.customEndpoint = customEndpoint;
  }

  @Override
  public String getCommitMessageStyle() {
    return commitMessageStyle;
  }

  @Override
  public void setCommitMessageStyle(String commitMessageStyle) {
    this.commitMessageStyle = commitMessageStyle;
    SettingService.getInstance().updateSetting("CommitMessageStyle");
  }

  @Override
  public String getCommitMessageLanguage() {
    return commitMessageLanguage;
  }

  @Override
  public void setCommitMessageLanguage(String commitMessageLanguage) {
    this.commitMessageLanguage = commitMessageLanguage;
    SettingService.getInstance().updateSetting("commitMessageLanguage");
  }

  @Override
  public Boolean isCommitMessageTAPDEnable() {
    return commitMessageTAPDEnable;
  }

  @Override
  public void setCommitMessageTAPDEnable(Boolean commitMessageTAPDEnable) {
    this.commitMessageTAPDEnable = commitMessageTAPDEnable;
  }

  @Override
  public String getNetworkProxyType() {
    return networkProxyType;
  }

  @Override
  public void setNetworkProxyType(String networkProxyType) {
    this.networkProxyType = networkProxyType;
    SettingService.getInstance().updateSetting("httpProxySettings");
  }

  @Override
  public String getNetworkProxyAddress() {
    return networkProxyAddress;
  }

  @Override
  public void setNetworkProxyAddress(String networkProxyAddress) {
    this.networkProxyAddress = networkProxyAddress;
    SettingService.getInstance().updateSetting("httpProxyURL");
  }

  @Override
  public String getEnvEndpoint() {
    return envEndpoint;
  }

  @Override
  public void setEnvEndpoint(String envEndpoint) {
    this.envEndpoint = envEndpoint;
    SettingService.getInstance().updateSetting("endpoint");
  }


  @Override
  public String getEnvRouteMode() {
    return envRouteMode;
  }

  @Override
  public void setEnvRouteMode(String envRouteMode) {
    this.envRouteMode = envRouteMode;
    SettingService.getInstance().updateSetting("envRouteMode");
  }

  @Override
  public String getEnvRouteCustom() {
    return envRouteCustom;
  }

  @Override
  public void setEnvRouteCustom(String envRouteCustom) {
    this.envRouteCustom = envRouteCustom;
    SettingService.getInstance().updateSetting("envRouteCustom");
  }

  @Override
  public boolean isTabOverTimes() {
    return isTabOverTimes;
  }

  @Override
  public void setTabOverTimes(boolean tabOverTimes) {
    isTabOverTimes = tabOverTimes;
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
  public boolean isEnableCodeIndexingForCompletion() {
    return enableCodeIndexingForCompletion;
  }

  @Override
  public void setEnableCodeIndexingForCompletion(boolean enableCodeIndexingForCompletion) {
    this.enableCodeIndexingForCompletion = enableCodeIndexingForCompletion;
  }

  @Override
  public boolean isCodeIndexWorkspaceFolder(String path) {
    return enableCodeIndexingWorkspaceFolder.contains(path);
  }

  @Override
  public void setCodeIndexWorkspaceFolder(String path) {
    // Same duplicate guard as setUserLogged, so isCodeIndexWorkspaceFolder stays a simple
    // contains.
    if (!enableCodeIndexingWorkspaceFolder.contains(path)) {
      enableCodeIndexingWorkspaceFolder.add(path);
    }
  }

  @Override
  public boolean isC2CEnable() {
    return this.c2cEnable;
  }

  @Override
  public void setC2CEnable(boolean onOff) {
    this.c2cEnable = onOff;
  }

  @Override
  public boolean isSmartAdaptiveCompletionSpeed() {
    return smartAdaptiveCompletionSpeed;
  }

  @Override
  public void setSmartAdaptiveCompletionSpeed(boolean onOff) {
    this.smartAdaptiveCompletionSpeed = onOff;
  }

  @Override
  public void reset() {
    // Clears only the code-indexing workspace folders. Every other setting keeps its value.
    enableCodeIndexingWorkspaceFolder.clear();
  }

  @Override
  public boolean isNextEditSuggestionEnable() {
    return isNextEditSuggestionEnable;
  }

  @Override
  public void setNextEditSuggestionEnable(boolean nextEditSuggestion) {
    isNextEditSuggestionEnable = nextEditSuggestion;
    SettingService.getInstance().updateSetting("enableNextEditSuggestions");
  }

  @Override
  public String getChatModelOutputLanguage() {
    return chatModelOutputLanguage;
  }

  @Override
  public void setChatModelOutputLanguage(String language) {
    this.chatModelOutputLanguage = language;
  }

  @Override
  public String getChatModelDocumentLanguage() {
    return chatModelDocumentLanguage;
  }

  @Override
  public void setChatModelDocumentLanguage(String language) {
    this.chatModelDocumentLanguage = language;
  }

  @Override
  public void setSelectedCompletionModel(String modelId) {
    this.selectedCompletionModel = modelId;
    SettingService.getInstance().updateSetting("selectedCompletionModel");
  }

  @Override
  public String getSelectedCompletionModel() {
    return selectedCompletionModel;
  }

  @Override
  public boolean isEnableWorkspaceRules() {
    return enableWorkspaceRules;
  }

  @Override
  public void setEnableWorkspaceRules(boolean enable) {
    this.enableWorkspaceRules = enable;
    SettingService.getInstance().updateSetting("enableWorkspaceRules");
    // After notifying, schedules a synchronous virtual file system refresh through ThreadManager
    // with a delay argument of 3000.
    ThreadManager.getInstance().runDelayUiThreadSave(3000, () -> {
      VirtualFileManager.getInstance().syncRefresh();
    });
  }
  @Override
  public boolean isEnableClientProductPriority() {
    return enableClientProductPriority;
  }

  @Override
  public void setEnableClientProductPriority(boolean enable) {
    this.enableClientProductPriority = enable;
    SettingService.getInstance().updateSetting("enableClientProductPriority");
  }

  @Override
  public TokenInfo getTokenInfo() {
    return tokenInfo;
  }

  @Override
  public void setTokenInfo(TokenInfo tokenInfo) {
    this.tokenInfo = tokenInfo;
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
  public boolean isAutoGenUtEnable() {
    return autoGenUtEnable;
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

  @Override
  public Map<String, Model> getConfiguredChatModelMap() {
    return configuredChatModelMap;
  }

  @Override
  public void setConfiguredChatModelMap(String provider, Model model) {
    configuredChatModelMap.put(provider, model);
  }

  @Override
  public String toString() {
    // Lists only a subset of fields. Login state, token info, endpoints, proxy and model settings
    // do not appear in the output.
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

  @Override
  public Object getValueForKey(String key) {
    // Each key that a setter passes to updateSetting has a case here. Three keys with no backing
    // field, floatShortcut, enableInlineChatAutoFormatCode and modelDocumentLanguage, return
    // constants, and unknown keys return null.
    switch (key) {
      case "enableAutoCompletions":
        return activate;
      case "enableNextEditSuggestions":
        return isNextEditSuggestionEnable();
      case "floatShortcut":
        return null;
      case "enableCompletionLanguage":
        // Converted to a JSON object so the flag map travels as one value. updateKey converts it
        // back with each value cast to Boolean.
        return JSONObject.from(getDisabledLanguages());
      case "enableCloseCompletionShortcutTip":
        return isInlayTipEnable();
      case "generationPreference":
        // Null is treated as "Moderate". Only "SingleLine" yields oneLineMode. For example, a null
        // or "Moderate" style yields intelligentMode, and "SingleLine" yields oneLineMode.
        String codeStyle = getCodeStyle() == null ? "Moderate" : getCodeStyle();
        return codeStyle.equals("SingleLine") ? "oneLineMode" : "intelligentMode";
      case "enableInlineChat":
        return isInlineChatEnable();
      case "enableInlineChatAutoFormatCode":
        return null;
      case "enableCodelens":
        return isFuncTipsEnable();
      case "enableWorkspaceRules":
        return isEnableWorkspaceRules();
      case "modelDocumentLanguage":
        return "Default";
      case "CommitMessageStyle":
        // Null and any unrecognised stored value both map to "Default". Stored "conventional"
        // becomes "ConventionalCommits". This mirrors the reverse mapping in updateKey.
        String commitMessageStyle = getCommitMessageStyle() == null ? "default" : getCommitMessageStyle();
        switch (commitMessageStyle) {
          case "auto":
            return "Auto";
          case "default":
            return "Default";
          case "conventional":
            return "ConventionalCommits";
          default:
            return "Default";
        }
      case "commitMessageLanguage":
        // A null language is reported as "zh-CN". The field itself stays null.
        return getCommitMessageLanguage() == null ? "zh-CN" : getCommitMessageLanguage();
      case "httpProxySettings":
        return getNetworkProxyType();
      case "httpProxyURL":
        // A null address, endpoint or custom route is reported as an empty string, and a null
        // route mode as "production", matching the field defaults.
        return getNetworkProxyAddress() == null ? "": getNetworkProxyAddress();
      case "endpoint":
        return getEnvEndpoint() == null ? "": getEnvEndpoint();
      case "envRouteMode":
        return getEnvRouteMode() == null ? "production": getEnvRouteMode();
      case "envRouteCustom":
        return getEnvRouteCustom() == null ? "": getEnvRouteCustom();
      case "selectedCompletionModel":
        return getSelectedCompletionModel();
      case "enableClientProductPriority":
        return isEnableClientProductPriority();
      default:
        return null;
    }
  }

  @Override
  public void updateKey(String key, Object value) {
    // Only the segment after the last dot selects the setting. For example, "a.b.enableInlineChat"
    // becomes "enableInlineChat". A key of only dots splits to an empty list, becomes the empty
    // string and matches no case, so nothing changes.
    List<String> keys = List.of(key.split("\\."));
    key = keys.isEmpty() ? "" : keys.get(keys.size() - 1);
    switch (key) {
      case "enableAutoCompletions":
        // The boolean settings cast value directly, so the value must be a non-null Boolean. A
        // null would fail on unboxing in the primitive setter, and another type fails the cast.
        setActivate((Boolean) value);
        break;
      case "enableNextEditSuggestions":
        setNextEditSuggestionEnable((Boolean) value);
        break;
      case "enableCompletionLanguage":
        // Rebuilds a fresh HashMap from the JSON entries, casting each value to Boolean, then goes
        // through setDisabledLanguages so the replacement is also notified.
        JSONObject languageSettings = JSONObject.from(value);
        HashMap<String, Boolean> disabledLanguages = new HashMap<>();
        languageSettings.forEach((k, v) -> disabledLanguages.put(k, (Boolean) v));
        setDisabledLanguages(disabledLanguages);
        break;
      case "enableCloseCompletionShortcutTip":
        setInlayTipEnable((Boolean) value);
        break;
      case "generationPreference":
        // Only "intelligentMode" maps to "Auto", and every other value, including "oneLineMode",
        // stores "SingleLine". Reading back then gives oneLineMode, so that case round-trips.
        setCodeStyle(value.equals("intelligentMode") ? "Auto" : "SingleLine");
        break;
      case "enableInlineChat":
        setInlineChatEnable((Boolean) value);
        break;
      case "enableCodelens":
        setFuncTipsEnable((Boolean) value);
        break;
      case "enableWorkspaceRules":
        setEnableWorkspaceRules((Boolean) value);
        break;
      case "CommitMessageStyle":
        // Each branch returns rather than breaks, which ends the method the same way. Unrecognised
        // styles are stored as "default".
        switch (value.toString()) {
          case "Auto":
            setCommitMessageStyle("auto");
            return;
          case "Default":
            setCommitMessageStyle("default");
            return;
          case "ConventionalCommits":
            setCommitMessageStyle("conventional");
            return;
          default:
            setCommitMessageStyle("default");
            return;
        }
      case "commitMessageLanguage":
        setCommitMessageLanguage(value.toString());
        break;
      // These three keys are accepted and ignored, because getValueForKey answers them with
      // constants and no field backs them.
      case "floatShortcut":
        break;
      case "enableInlineChatAutoFormatCode":
        break;
      case "modelDocumentLanguage":
        break;
      case "httpProxySettings":
        // Uses toString, so value must be non-null. The setter then notifies SettingService under
        // the same key, completing the round trip.
        setNetworkProxyType(value.toString());
        break;
      case "httpProxyURL":
        setNetworkProxyAddress(value.toString());
        break;
      case "endpoint":
        setEnvEndpoint(value.toString());
        break;
      case "envRouteMode":
        setEnvRouteMode(value.toString());
        break;
      case "envRouteCustom":
        setEnvRouteCustom(value.toString());
        break;
      case "selectedCompletionModel":
        setSelectedCompletionModel(value.toString());
        break;
      case "enableClientProductPriority":
        setEnableClientProductPriority((Boolean) value);
        break;
    }
  }
}
