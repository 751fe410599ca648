/*
 * Handles dynamic load and unload of this plugin, as identified by PluginUtils. Before unload, and
 * only while the plugin is available, it clears the inline suggestion in the selected editor,
 * clears LocaleManager's locale cache, and releases CopilotUIManager. Loads are only logged.
 */
package com.tencent.code.intel.listener;

import com.intellij.ide.plugins.DynamicPluginListener;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.CopilotUIManager;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.PluginUtils;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.jetbrains.annotations.NotNull;

public class CopilotPluginLoadListener implements DynamicPluginListener {

    @Override
    public void beforePluginUnload(@NotNull IdeaPluginDescriptor pluginDescriptor, boolean isUpdate) {
        if (PluginUtils.isGFCopilotPlugin(pluginDescriptor)) {
            LogManager.info(CopilotPluginLoadListener.class, "beforePluginUnload：" + pluginDescriptor.toString() + " isUpdate:" + isUpdate);
            // The unload is logged even when cleanup is skipped here.
            if (!PluginUtils.isPluginAvailable()) {
                return;
            }
            // Failures in this cleanup are swallowed, so the unload goes on.
            try {
                Editor editor = CopilotEditorUtils.getSelectEditor(null);
                if (editor != null) {
                    GFCopilotService.getInstance().escAndRestore(editor.getProject(), true);
                }
                // 清除缓存
                clearLocalCache();
                CopilotUIManager.getInstance().release();
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void pluginLoaded(@NotNull IdeaPluginDescriptor pluginDescriptor) {
        if (PluginUtils.isGFCopilotPlugin(pluginDescriptor)) {
            LogManager.info(CopilotPluginLoadListener.class, "pluginLoaded：" + pluginDescriptor.toString());
        }
    }

    public void clearLocalCache() {
        try {
            // Reflection with forceAccess reaches clearLocaleCache, inherited from DynamicBundle,
            // even if it is not public; a missing method or a failure inside it is logged as a warning.
            MethodUtils.invokeMethod(LocaleManager.INSTANCE, true, "clearLocaleCache");
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogManager.warn(CopilotPluginLoadListener.class, "clearLocalCache:" + e.toString());
        }
    }
}
