/*
 * Background task that stages a plugin update from a local package file, to be applied when the
 * IDE next runs its startup action script. run guards against overlapping runs with the static
 * isDownloading flag, calls installFromDiskAndInstall, and reports true or false through the
 * callback in its finally block. installFromDiskAndInstall resolves the URL to a file and renames
 * it to a "-bak" sibling. It then queues commands that remove the old plugin directories, unzip
 * the package into the plugins directory and finally delete the package.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.ide.plugins.PluginInstaller;
import com.intellij.ide.startup.StartupActionScriptManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.callback.ObjectCallback;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public class UpdatePluginTask extends Task.Backgroundable {

    /**
     * Static, so both flags are shared by every instance. isUpdateTask is true for the whole of
     * any run, including one that returns early.
     */
    private static AtomicBoolean isDownloading = new AtomicBoolean();
    private static AtomicBoolean isUpdateTask = new AtomicBoolean();
    private String downloadUrl;

    @NotNull
    private final ObjectCallback<Boolean> callback;

    public UpdatePluginTask(String downloadUrl, ObjectCallback<Boolean> callback) {
        // No project is given and the task cannot be cancelled, because the third argument is
        // false.
        super(null, "Updating " + LocaleManager.get("plugin.copilot.name") + "...", false);
        this.downloadUrl = downloadUrl;
        this.callback = callback;
    }

    public void run(@NotNull ProgressIndicator progressIndicator) {
        // Stays false on an early return, an exception or a failed staging, so the callback
        // receives false in all of those cases.
        boolean status = false;
        boolean acquired = false;
        isUpdateTask.set(true);
        try {
            if (!isDownloading.compareAndSet(false, true)) {
                LogManager.info(UpdatePluginTask.class, "isDownloading");
                return;
            }
            acquired = true;
            LogManager.info(UpdatePluginTask.class, "start downloading plugin： " + downloadUrl);
            if (installFromDiskAndInstall(this.downloadUrl)) {
                status = true;
                LogManager.info(UpdatePluginTask.class, "copilot plugin update succeeded");
            } else {
                LogManager.info(UpdatePluginTask.class, "copilot plugin update failed");
            }
        } catch (Exception ex) {
            LogManager.warn(UpdatePluginTask.class, "update plugin failed:" + ex.toString());
        } finally {
            if (acquired) {
                isDownloading.set(false);
            }
            this.callback.onResult(status);
            isUpdateTask.set(false);
        }
    }

    private static boolean installFromDiskAndInstall(String fileUrl) {
        LogManager.info(UpdatePluginTask.class, "installFromDiskAndInstall:" + fileUrl);
        try {
            // The URL is normalised through VirtualFileUriBean. new File(URI) accepts only an
            // absolute file: URI, and any exception here goes to the catch below and gives a false
            // result.
            String currFileUrl = VirtualFileUriBean.from(LocalFileSystem.getInstance(), fileUrl).getUri();
            URI uri = URI.create(currFileUrl);
            final File toInstall = new File(uri);
            LogManager.info(UpdatePluginTask.class, "installFromDiskAndInstall currFileUrl:" + currFileUrl);
            if (!toInstall.exists()) {
                return false;
            }

            Path source = toInstall.toPath();
            // For /tmp/plugin.zip, the package is renamed to /tmp/plugin-bak.zip. A filesystem
            // that cannot move atomically throws, which also gives false.
            Path dest = source.resolveSibling(FileUtil.getNameWithoutExtension(toInstall.getName()) + "-bak." + FileUtilRt.getExtension(toInstall.getName()));
            Files.move(source, dest, StandardCopyOption.ATOMIC_MOVE);
            // 回滚，文件重命名失败
            if (!Files.exists(dest)) {
                LogManager.warn(UpdatePluginTask.class, "move to bak file failed :" + dest.toString());
                dest = source;
            }

            final List<StartupActionScriptManager.ActionCommand> source2Plugins = new ArrayList<>();
            final Path pluginsPath = Paths.get(PathManager.getPluginsPath());

            // Commands are queued in order. Both deletes run before the unzip so stale files do
            // not mix with the new ones, and the package is deleted only after it has been
            // unzipped.
            source2Plugins.add(new StartupActionScriptManager.DeleteCommand(pluginsPath.resolve("coding-copilot")));
            // 删除插件包根目录对应的已安装目录，保持干净的环境
            source2Plugins.add(new StartupActionScriptManager.DeleteCommand(pluginsPath.resolve(PluginInstaller.rootEntryName(dest))));
            // 解压插件到 pluginsPath
            source2Plugins.add(new StartupActionScriptManager.UnzipCommand(dest, pluginsPath));

            // 删除备份的插件包
            source2Plugins.add(new StartupActionScriptManager.DeleteCommand(dest));

            // Only queues the commands; nothing in the running IDE changes, and true means staging
            // succeeded.
            StartupActionScriptManager.addActionCommands(source2Plugins);

            LogManager.info(UpdatePluginTask.class, "AddActionCommands");
            return true;
        } catch (Exception ex) {
            LogManager.warn(UpdatePluginTask.class, "installFromDiskAndInstall:" + ex.toString());
            return false;
        }
    }
}
