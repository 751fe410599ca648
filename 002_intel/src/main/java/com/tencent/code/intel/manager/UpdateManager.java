/*
 * Updates the plugin in one of two ways: through the IDE's own plugin update check, or by
 * downloading a zip from a given URL and scheduling it to be unpacked into the plugins directory
 * on the next IDE start. It also asks the language server whether a newer unit-test generator is
 * available. Static AtomicBoolean flags shared by all calls block overlapping update tasks, report
 * a download already in progress, and remember an installed update awaiting restart.
 * silenceUpdateForGFCopilot rejects debug builds, claims the task flag and queues a background
 * task, and that task always hands its UpdateBean to the callback.
 */
package com.tencent.code.intel.manager;

import com.intellij.ide.IdeBundle;
import com.intellij.ide.plugins.PluginInstaller;
import com.intellij.ide.startup.StartupActionScriptManager;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.updateSettings.impl.PluginDownloader;
import com.intellij.openapi.updateSettings.impl.UpdateChecker;
import com.intellij.openapi.updateSettings.impl.UpdateSettings;
import com.tencent.code.intel.bean.item.UpdateBean;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestGetConfigRpcRequest;
import com.tencent.code.intel.bean.response.Notification.NewVersionNfResponse;
import com.tencent.code.intel.bean.response.Rpc.ut.UnitTestGetConfigRpcResponse;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.callback.ObjectCallback;
import com.tencent.code.intel.common.PluginInfo;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.ui.sidebar.ut.UnitTestService;
import com.tencent.code.intel.util.HttpClientUtils;
import com.tencent.code.intel.util.PluginUtils;

import java.io.File;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public class UpdateManager {

    /** 是否在下载中. */
    private static AtomicBoolean isDownloading = new AtomicBoolean();
    /** 是否正在执行升级任务中. */
    private static AtomicBoolean isUpdateTask = new AtomicBoolean();
    /** 是否需要重启. */
    private static AtomicBoolean needReboot = new AtomicBoolean();
    private static final PluginId PLUGIN_ID = PluginId.getId(PluginInfo.PLUGIN_ID);
    /**
     * Name of the downloaded archive inside the per-IDE folder built by getUpdateFilepath.
     */
    private static String FILE_NAME = "CopilotPlugin.zip";
    /** 本地临时更新目录. */
    private static String GF_TEMP_FOLDER = ".gongfeng_copilot";

    /**
     * 插件升级，可静默升级
     */
    public static void silenceUpdateForGFCopilot(Project project, boolean silence,
            NewVersionNfResponse.Version versionBean, ObjectCallback<UpdateBean> callback) {

        // Debug builds get an immediate failed result with code -1, and no task is queued.
        if (PluginUtils.isDebug()) {
            callback.onResult(new UpdateBean(false, "调试阶段不允许升级", -1, null));
            return;
        }

        // compareAndSet checks and claims the flag in one atomic step, so only one caller queues a
        // task; later callers return without any callback until the task clears the flag in its
        // finally block.
        if (!isUpdateTask.compareAndSet(false, true)) {
            LogManager.info(NotificationService.class, "silenceUpdateForGFCopilot-isUpdateTask:" + silence);
            return;
        }
        LogManager.info(NotificationService.class, "silenceUpdateForGFCopilot:" + silence);

        new GFCopilotInstallTask(project, silence, versionBean, callback).queue();
    }

    /**
     * 借助jetbrain升级.
     */
    public static void updateForJetbrains() {
        // Copies the stored update settings into a fresh instance and forces a check with
        // third-party plugins allowed and no What's New editor, so the user's saved settings stay
        // untouched.
        UpdateSettings settings = new UpdateSettings();
        settings.getState().copyFrom(UpdateSettings.getInstance().getState());
        settings.getState().setCheckNeeded(true);
        settings.getState().setThirdPartyPluginsAllowed(true);
        settings.getState().setShowWhatsNewEditor(false);
        UpdateChecker.updateAndShowResult(null, settings);
    }

    public static void openGFCopilotSettings(Project project) {
        // Opens the Settings dialog on the Plugins page, switching to the UI thread if needed.
        ThreadManager.getInstance().runUiThreadSave(() -> ShowSettingsUtil.getInstance()
                .showSettingsDialog(project, IdeBundle.message("title.plugins")));

    }

    /**
     * Background task that does the update; the false passed to super makes it non-cancellable.
     */
    private final static class GFCopilotInstallTask extends Task.Backgroundable {
        private final boolean silence;
        @NotNull
        private final ObjectCallback<UpdateBean> callback;
        private final NewVersionNfResponse.Version versionBean;
        private final Project project;

        public GFCopilotInstallTask(Project project, boolean silence, NewVersionNfResponse.Version versionBean,
                @NotNull ObjectCallback<UpdateBean> callback) {
            super(null, "Updating " + LocaleManager.get("gf_copilot") + "...", false);
            this.silence = silence;
            this.callback = callback;
            this.versionBean = versionBean;
            this.project = project;
        }

        @Override
        public void run(@NotNull ProgressIndicator indicator) {
            isUpdateTask.set(true);
            UpdateBean updateBean = new UpdateBean();
            try {
                // Result codes set below: -1001 download in progress, -1003 installed and awaiting
                // restart (reported as success), -1002 no update from the IDE check, 10001 IDE
                // update found, -20001 custom download failed; a successful custom install sets no
                // code.
                if (isDownloading.get()) {
                    LogManager.info(NotificationService.class, "isDownloading");
                    updateBean.setCode(-1001);
                    updateBean.setMessage(LocaleManager.get("wait_update"));
                    return;
                }
                // 需要重启
                if (needReboot.get()) {
                    // Nothing in this class clears needReboot, so after one successful install
                    // every later run reports -1003 without downloading again.
                    LogManager.info(NotificationService.class, "needReboot");
                    updateBean.setSuccess(true);
                    updateBean.setCode(-1003);
                    updateBean.setMessage(LocaleManager.get("updated_reboot"));
                    return;
                }

                if (versionBean == null) { // 如果cdn地址传空，则按原来走jetbrain升级
                    // 检测有无更新插件
                    PluginDownloader pluginDownloader = getPluginDownloader();
                    if (pluginDownloader == null) {
                        LogManager.info(NotificationService.class, "no update plugins found");
                        updateBean.setCode(-1002);
                        updateBean.setMessage(LocaleManager.get("no_update"));
                        return;
                    }
                    LogManager.info(NotificationService.class, "update plugins found open setting");
                    updateBean.setCode(10001);
                    updateBean.setSuccess(true);
                    // Only reports the version that was found; nothing is installed on this
                    // branch.
                    updateBean.setMessage(LocaleManager.get("plugin_version", pluginDownloader.getPluginVersion()));
                } else {

                    // Set before the download so that an overlapping run returns -1001; the
                    // finally block clears it.
                    isDownloading.set(true);
                    LogManager.info(NotificationService.class, "开始自定义下载升级： " + versionBean.toString());
                    boolean result = installFromDiskAndInstall(versionBean.getDistUrl());
                    updateBean.setSuccess(result);
                    if (result) {
                        needReboot.set(true);
                        LogManager.info(NotificationService.class, "copilot plugin update succeeded");
                        updateBean.setMessage(LocaleManager.get("updated_reboot"));
                        // The new version is stored in settings only after the startup commands
                        // were registered.
                        CopilotSettingsService.getInstance().setUpdateVersion(versionBean.getVersion());
                    } else {
                        updateBean.setCode(-20001);
                        LogManager.info(NotificationService.class, "copilot plugin update failed");
                        updateBean.setMessage(LocaleManager.get("update_failed"));
                    }
                }
            } catch (Exception e) {
                // The bean keeps whatever was set before the exception and is still passed to the
                // callback.
                LogManager.info(NotificationService.class, "升级失败:" + e.toString());
            } finally {
                // The download flag is cleared before the callback and the task flag only after it
                // returns, so an update started from inside the callback is refused.
                isDownloading.set(false);
                callback.onResult(updateBean);
                isUpdateTask.set(false);
            }
        }
    }

    /**
     * 自定义升级
     */
    private static boolean installFromDiskAndInstall(String path) {
        // Downloads the URL into the temp zip and registers two startup actions: delete the
        // plugin's current folder under the plugins path, then unzip the new archive there.
        // Returns true only when the file exists after copying and the commands were added; any
        // exception gives false after a warning.
        LogManager.info(NotificationService.class, "installFromDiskAndInstall:" + path);
        InputStream inputStream = null;
        boolean res = false;
        try {
            File pluginFile = new File(getUpdateFilepath());
            // A zip left by an earlier run is removed first; REPLACE_EXISTING on the copy would
            // overwrite it anyway.
            if (pluginFile.exists()) {
                LogManager.info(UpdateManager.class, "Delete old file:" + pluginFile.getAbsolutePath());
                pluginFile.delete();
            }
            HttpResponse<InputStream> result = HttpClientUtils.doGetStream(path, null, null);
            inputStream = result.body();
            LogManager.info(UpdateManager.class, "Download new file:" + pluginFile.getAbsolutePath());

            Files.copy(inputStream, pluginFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (pluginFile.exists()) {
                ArrayList<StartupActionScriptManager.ActionCommand> commands = new ArrayList<>();
                Path ideDirectory = Paths.get(PathManager.getPluginsPath());
                File targetFile = pluginFile;
                commands.add(new StartupActionScriptManager.DeleteCommand(
                        ideDirectory.resolve(PluginInstaller.rootEntryName(targetFile.toPath()))));
                commands.add(new StartupActionScriptManager.UnzipCommand(targetFile.toPath(), ideDirectory));
                // The commands run at the next IDE start, which is why success is reported as
                // needing a restart.
                StartupActionScriptManager.addActionCommands(commands);
                LogManager.info(UpdateManager.class, "AddActionCommands");
                res = true;
            }
        } catch (Exception e) {
            LogManager.warn(NotificationService.class, "installFromDiskAndInstall:" + e.toString());
        } finally {
            // 关流
            if (inputStream != null) {
                // Closed in finally so the HTTP body stream is released on success and failure
                // alike.
                try {
                    inputStream.close();
                } catch (Exception e) {
                    LogManager.warn(UpdateManager.class, "inputStream.close error:" + e.toString());
                }
            }
        }
        return res;
    }

    private static String getUpdateFilepath() {
        // Builds home/.gongfeng_copilot/<IDE version name without spaces>/CopilotPlugin.zip and
        // creates the folders when missing; for example, a version name "Ab Cd 1" gives the folder
        // "AbCd1", which keeps different IDEs' downloads apart.
        String userDir = System.getProperty("user.home");
        LogManager.info(UpdateManager.class, "UserDir:" + userDir);
        String ideName = ApplicationInfo.getInstance().getVersionName();
        String folderName =
                userDir + File.separator + GF_TEMP_FOLDER + File.separator + ideName.replace(" ", "").trim();
        File folder = new File(folderName);
        if (folder.exists() == false) {
            folder.mkdirs();
        }

        String updateFilePath = folderName + File.separator + FILE_NAME;
        LogManager.info(UpdateManager.class, "UpdateFilePath:" + updateFilePath);
        return updateFilePath;
    }

    /**
     * 获取升级器: 空表示无可升级插件
     */
    private static PluginDownloader getPluginDownloader() {
        // Asks the IDE update checker for pending plugin updates and keeps the one whose ID equals
        // this plugin's; any exception during the lookup or logging is caught, leaving the result
        // null.
        LogManager.info(NotificationService.class, "getPluginDownloader");
        PluginDownloader pluginDownloader = null;
        try {
            Collection<PluginDownloader> availableUpdates = UpdateChecker.getPluginUpdates();
            String pluginId = PluginInfo.PLUGIN_ID;
            if (availableUpdates != null) {
                pluginDownloader = availableUpdates.stream()
                        .filter(downloader -> pluginId.equals(downloader.getPluginId()))
                        .findAny()
                        .orElse(null);
                LogManager.info(NotificationService.class,
                        "copilot plugin update available:" + pluginDownloader.getPluginVersion());
            }
        } catch (Exception e) {
            LogManager.warn(NotificationService.class, "getPluginDownloader:" + e.toString());
        }
        return pluginDownloader;
    }

    /**
     * 检测单测更新 请求get_config
     */
    public static void checkUnitTestUpdate(String platform) {
        // Requests the unit-test generator config from the language server. On success it stores
        // the refresh interval and time window, then downloads the generator from the returned URL
        // when no current version is recorded or compareVersion ranks the current version below
        // the latest.
        LspManager.getLsp().unitTestGetConfig(UnitTestGetConfigRpcRequest
                        .buildRequest(new UnitTestGetConfigRpcRequest.Params(platform)),
                new LspCallback<UnitTestGetConfigRpcResponse>() {
                    @Override
                    public void onSuccess(UnitTestGetConfigRpcResponse result) {
                        super.onSuccess(result);
                        String currUtVersion = UnitTestService.getGenerateVersion();
                        LogManager.info(UpdateManager.class, "current generate_ut version:" + currUtVersion);
                        String latestVersion = result.getResponse().getVersion();
                        LogManager.info(UpdateManager.class, "latest generate_ut version:" + latestVersion);
                        // 更新刷新间隔
                        UnitTestService.setConfigRefreshInterval(result.getResponse().getConfig_refresh_interval());
                        UnitTestService.setTimeWindow(result.getResponse().getTime_window());

                        if (currUtVersion.isEmpty() || UnitTestService.compareVersion(currUtVersion, latestVersion) < 0) {
                            UnitTestService.downloadGenerateUt(result.getResponse().getUrl());
                        }
                    }
                });
    }
}
