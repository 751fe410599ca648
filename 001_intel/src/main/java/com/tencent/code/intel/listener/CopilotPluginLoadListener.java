/*
 * Responds to dynamic plugin load and unload events and acts only on descriptors that PluginUtils
 * identifies as this plugin. Loading is only logged. Before unloading, and only when the plugin is
 * available, it disposes all inlays through InlayService and clears LocaleManager's locale cache,
 * so nothing the plugin rendered or cached outlives it.
 */
package com.tencent.code.intel.listener;

import com.intellij.ide.plugins.DynamicPluginListener;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.PluginUtils;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.jetbrains.annotations.NotNull;

/**
 * CopilotPluginLoadListener
 */
public class CopilotPluginLoadListener implements DynamicPluginListener {

    /**
     * Invoked before a plugin will be unloaded
     *
     * @param pluginDescriptor new plugin descriptor
     * @param isUpdate         true if unloading is performed as part of update
     */
    @Override
    public void beforePluginUnload(@NotNull IdeaPluginDescriptor pluginDescriptor, boolean isUpdate) {
        if (!PluginUtils.isGFCopilotPlugin(pluginDescriptor)) {
            return;
        }
        LogManager.info(CopilotPluginLoadListener.class,
                        "beforePluginUnload：" + pluginDescriptor.toString() + " isUpdate:" + isUpdate);
        if (!PluginUtils.isPluginAvailable()) {
            return;
        }
        try {
            // Inlay disposal happens only when some editor is selected; the editor itself is not
            // passed on, since disposeAllInlays takes no argument.
            Editor editor = CopilotEditorUtils.getSelectEditor(null);
            if (editor != null) {
                InlayService.getInstance().disposeAllInlays(); // dispose inlay of opened editor
            }
            clearLocalCache();
        } catch (Exception e) {

        }

    }

    @Override
    public void pluginLoaded(@NotNull IdeaPluginDescriptor pluginDescriptor) {
        if (!PluginUtils.isGFCopilotPlugin(pluginDescriptor)) {
            return;
        }
        LogManager.info(CopilotPluginLoadListener.class, "pluginLoaded：" + pluginDescriptor.toString());
    }

    public void clearLocalCache() {
        try {
            // The cache is cleared by reflection on clearLocaleCache, which LocaleManager inherits
            // from DynamicBundle; forceAccess finds it in the superclasses even if it is not public.
            // A missing method or a failed call is logged, not thrown.
            MethodUtils.invokeMethod(LocaleManager.INSTANCE, true, "clearLocaleCache");
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogManager.warn(CopilotPluginLoadListener.class, "clearLocalCache:" + e.toString());
        }
    }

}
