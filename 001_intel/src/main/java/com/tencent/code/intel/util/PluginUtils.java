/*
 * Static helpers that read the running IDE's environment (build baseline, product code, system
 * properties for projector, host and client modes, and the descriptor registered under COPILOT_ID)
 * and perform a few side effects: launching the IDE application on macOS, invoking a registered
 * action, and listing enabled plugins from a fixed id list. There is no mutable state, but several
 * methods build on each other. getBuildVersion returns 0 on failure, so the version gates in
 * canShowFullLineNotification and getContentFactory treat an unknown build as the oldest.
 * getPluginVersion depends on compareVersion, whose -2 error code also counts as "lower".
 */
package com.tencent.code.intel.util;

import com.intellij.ide.DataManager;
import com.intellij.ide.lightEdit.LightEdit;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.SystemInfoRt;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.common.PluginInfo;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PluginUtils {
    private static final String UNKNOWN_VERSION = "unknown";
    private static final String LOWER_SUFFIX = "-saas-lower";
    private static final String SAAS_PLUGIN_ID = "com.tencent.cloud.codingcopilot";

    public static boolean isCodeIndexEnable() {
        // Code indexing is off only in the client process that isGatewayClient detects, and on in
        // every other mode.
        return !isGatewayClient();
    }

    public static void openIDE() {
        // Launching is attempted only on macOS and never in internal mode.
        if (!isMac() || isDebug()) {
            return;
        }

        String ideName = ApplicationInfo.getInstance().getVersionName();
        // In host or client mode the product version name is replaced by getGatewayName, because
        // "open -a" launches an application by its name.
        if (isGatewayClient() || isGatewayHost()) {
            ideName = getGatewayName();
        }
        try {
            //"open -a AppName"
            ProcessBuilder pb = new ProcessBuilder("/usr/bin/open", "-a", ideName);
            // The process is not awaited, so only a failure to start it is seen, as a logged
            // IOException.
            pb.start();
        } catch (IOException e) {
            LogManager.warn(PluginUtils.class, "openIDE:" + e.toString());
        }
    }

    public static boolean canShowFullLineNotification() {
        int version = getBuildVersion();
        // Both bounds are inclusive, so only baselines 241 and 242 qualify. A failed build lookup
        // gives 0 and therefore false.
        boolean isFullLineVersion = version >= 241 && version <= 242;
        boolean isShow = CopilotSettingsService.getInstance().isShowFullLineNotification();
        String ideName = ApplicationInfo.getInstance().getVersionName();
        // An empty or missing version name also suppresses the notification.
        boolean isIdeSupport = !TextUtils.isEmpty(ideName) && !ideName.contains("JetBrains Rider");
        return isFullLineVersion && isShow && isIdeSupport;
    }

    public static boolean isSupportedIDE(@Nullable Project project) {
        // A projector server with the property set to "true" is accepted without the LightEdit
        // check.
        if (isRemoteIDE()) {
            return true;
        }
        // Any project that LightEdit owns is rejected. The project may be null.
        return !LightEdit.owns(project);
    }

    public static boolean isRemoteIDE() {
        return "true".equals(System.getProperty("org.jetbrains.projector.server.enable"));
    }

    /**
     * 比较版本大小
     *
     * @param version1 示例：2.3.1
     * @param version2 示例：1.2.2
     */
    public static int compareVersion(String version1, String version2) {
        // The result is 1, -1 or 0, or -2 if any segment is not an integer or an argument is null.
        // Missing segments count as 0, so "2.3" against "2.3.1" compares 0 with 1 at index 2 and
        // gives -1. Segments are compared numerically, so "1.10" against "1.9" gives 1.
        int result = 0;
        try {
            String[] split1 = version1.split("\\.");
            String[] split2 = version2.split("\\.");

            int len = Math.max(split1.length, split2.length);
            for (int i = 0; i < len; i++) {
                int number1 = i < split1.length ? Integer.parseInt(split1[i]) : 0;
                int number2 = i < split2.length ? Integer.parseInt(split2[i]) : 0;
                if (number1 == number2) {
                    continue;
                }
                result = number1 > number2 ? 1 : -1;
                break;
            }
        } catch (Exception e) {
            result = -2;
            LogManager.warn(PluginUtils.class, "compareVersion:" + e.toString());
        }
        return result;
    }

    public static ContentFactory getContentFactory() {
        try {
            // Before IDEA 2022.2
            Class<?> contentFactoryClass;
            // Builds before 222 reach the instance through the nested SERVICE class. Reflection
            // lets the same code run on both layouts, and a build of 0 takes the SERVICE path.
            if (getBuildVersion() < 222) {
                contentFactoryClass = Class.forName("com.intellij.ui.content.ContentFactory$SERVICE");
            } else {
                contentFactoryClass = Class.forName("com.intellij.ui.content.ContentFactory");
            }
            Method instanceMethod = contentFactoryClass.getMethod("getInstance");
            return (ContentFactory) instanceMethod.invoke(null);
        } catch (Exception e) {
            // Any reflection failure yields null, so callers must handle a missing factory.
            return null;
        }
    }

    public static boolean isDebug() {
        return ApplicationManager.getApplication().isInternal();
    }

    public static boolean isDarkTheme() {
        return UIUtil.isUnderDarcula();
    }

    public static boolean isMac() {
        return SystemInfoRt.isMac;
    }

    public static boolean isWindows() {
        return SystemInfoRt.isWindows;
    }

    /**
     * Detects a Gateway host process by "Host" in its launch command.
     */
    public static boolean isGatewayHost() {
        String sunJavaCommand = System.getProperty("sun.java.command");
        // Any launch command containing the substring "Host" matches, whether it appears in the
        // main class or in an argument.
        return !TextUtils.isEmpty(sunJavaCommand) && sunJavaCommand.contains("Host");
    }

    public static boolean isGatewayClient() {
        String platformPrefix = System.getProperty("idea.platform.prefix");
        return !TextUtils.isEmpty(platformPrefix) && platformPrefix.equals("JetBrainsClient");
    }

    public static String getGatewayName() {
        String gatewayName = System.getProperty("idea.gateway.name");
        // A missing or whitespace-only property falls back to the fixed default name.
        if (!TextUtils.isBlank(gatewayName)) {
            return gatewayName;
        }
        return "Jetbrains Gateway";
    }

    public static boolean isJCEFEnable() {
        return JBCefApp.isSupported();
    }

    public static int getBuildVersion() {
        try {
            // This is the first component of the build number, for example 241 for a build 241.x.
            return ApplicationInfo.getInstance().getBuild().getBaselineVersion();
        } catch (Exception exception) {
            LogManager.warn(PluginUtils.class, "getBuildVersion error:" + exception.getMessage());
        }
        return 0;
    }

    /**
     * This id is shared by version, getPluginVersion, path and isGFCopilotPlugin to look up this
     * plugin's own descriptor.
     */
    public static final PluginId COPILOT_ID = PluginId.getId(PluginInfo.PLUGIN_ID);

    public static String version() {
        IdeaPluginDescriptor plugin = PluginManagerCore.getPlugin(COPILOT_ID);
        // Without a registered descriptor, every version query returns "unknown".
        return plugin != null ? plugin.getVersion() : UNKNOWN_VERSION;
    }

    /**
     * saas老版本加上后缀 -saas-lower
     */
    public static String getPluginVersion() {
        IdeaPluginDescriptor plugin = PluginManagerCore.getPlugin(COPILOT_ID);
        if (plugin == null) {
            return UNKNOWN_VERSION;
        }
        String version = plugin.getVersion();
        try {
            // The suffix is added only for the SAAS_PLUGIN_ID plugin whose since-build compares
            // below 211. For example, since-build "203.5" gives -1 and "1.0" becomes
            // "1.0-saas-lower". An unparsable since-build gives -2, which also passes the < 0
            // test.
            if (plugin.getPluginId().getIdString().equals(SAAS_PLUGIN_ID)
                && plugin.getSinceBuild() != null
                && compareVersion(plugin.getSinceBuild(), "211") < 0) {
                version = version + LOWER_SUFFIX;
            }
        } catch (Exception exception) {
            LogManager.warn(PluginUtils.class, "version parse error:" + exception.getMessage());
        }
        return version;
    }

    public static Path path() {
        IdeaPluginDescriptor plugin = PluginManagerCore.getPlugin(COPILOT_ID);
        // Returns null when the plugin is not registered.
        return plugin != null ? plugin.getPluginPath() : null;
    }

    public static boolean isPycharm() {
        String product = ApplicationInfo.getInstance().getBuild().getProductCode();
        // The exact product code "PY" is required.
        return product.equals("PY");
    }

    public static boolean isGoLand() {
        return "GO".equals(ApplicationInfo.getInstance().getBuild().getProductCode());
    }

    public static boolean isGFCopilotPlugin(@NotNull PluginDescriptor pluginDescriptor) {
        return pluginDescriptor.getPluginId().equals(COPILOT_ID);
    }

    public static boolean isPluginAvailable() {
        // Both services must be obtainable, and a process detected as a host is excluded even when
        // they are.
        if (InlayService.getInstance() == null) {
            return false;
        }
        if (CopilotSettingsService.getInstance() == null) {
            return false;
        }
        if (isGatewayHost()) {
            return false;
        }
        return true;
    }

    public static String getPluginServerError() {
        // Lowercasing with Locale.ROOT keeps the result independent of the user's locale. The
        // "(os/arch)" text is passed as the argument of the localized "lsp_start_error" message.
        final String os = SystemInfo.OS_NAME.toLowerCase(Locale.ROOT);
        final String arch = SystemInfo.OS_ARCH.toLowerCase(Locale.ROOT);
        return LocaleManager.get("lsp_start_error", "(" + os + "/" + arch + ")");
    }

    public static boolean actionPerformed(String actionId) {
        try {
            ActionManager actionManager = ActionManager.getInstance();
            AnAction myAction = actionManager.getAction(actionId);

            // The event carries no input event, an empty place string and the data context of the
            // currently focused component. An unregistered id gives a null action, and the
            // resulting exception is logged and reported as false.
            AnActionEvent event = AnActionEvent.createFromAnAction(myAction, null, "",
                    DataManager.getInstance().getDataContext());
            myAction.actionPerformed(event);
            return true;
        } catch (Exception e) {
            LogManager.warn(PluginUtils.class, "actionPerformed error:" + e.toString());
            return false;
        }
    }

    public static String getAllSamePlugins() {
        // The literal pieces are joined before splitting, so ids broken across the concatenation
        // boundaries come out whole once split on commas.
        String somePluginIds = "com.intellij.ml.llm,com.github.copilot,com.alibabacloud.intellij.cosy,com.tabnine"
                + ".TabNine,com.nnthink.aixcoder,com.codota.csp.intellij,com.codeium.intellij,ai.swiq,app"
                + ".aicommit.plugin,com.diffblue.intellij.cover.plugin,co.bito.bito-intellij,com.marscode,"
                + "com.baidu.comate,com.smallcloud.codify,ai.codegeex.plugin";
        List<String> somePluginIdList = new ArrayList<>();
        somePluginIdList.addAll(
                Arrays.stream(somePluginIds.split(",")).map(String::toLowerCase).collect(Collectors.toList()));
        List<String> samePluginIds = new ArrayList<>();
        for (IdeaPluginDescriptor plugin : PluginManager.getLoadedPlugins()) {
            // Both sides are lowercased, so matching ignores case. Only enabled plugins count, and
            // each is reported with its id's original casing.
            if (plugin.isEnabled() && somePluginIdList.contains(plugin.getPluginId().toString().toLowerCase())) {
                samePluginIds.add(plugin.getPluginId().toString());
            }
        }
        // Yields an empty string when none of the listed plugins is enabled.
        return String.join(",", samePluginIds);
    }
}
