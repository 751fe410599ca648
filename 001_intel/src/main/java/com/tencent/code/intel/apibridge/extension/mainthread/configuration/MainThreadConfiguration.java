/*
 * Applies configuration requests from the extension side to the IDE settings.
 * $updateConfigurationOption and $removeConfigurationOption both go through
 * updateConfigurationOption. That method first forwards the dotted key to CopilotSettingsService,
 * then edits the nested JSON held by SettingService. $initExtensionConfiguration turns a map of
 * declared options into setting items. Each of these three requests is answered with null once its
 * work is done.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.configuration;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.configuration.SettingService;
import com.tencent.code.intel.apibridge.configuration.item.ConfigurationBaseItem;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.util.JsonRpcUtils;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class MainThreadConfiguration extends MainThreadBaseProxy {

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        switch (name) {
            case "$updateConfigurationOption":
                // args[1] holds the dotted key and args[2] the new value; args[0] is not read
                // here.
                updateConfigurationOption(project, args.get(1).toString(), args.get(2));
                complete.accept(null);
                break;
            case "$removeConfigurationOption":
                // Removal is an update with a null value, which deletes the leaf key instead of
                // setting it.
                updateConfigurationOption(project, args.get(1).toString(), null);
                complete.accept(null);
                break;
            case "$initExtensionConfiguration":
                initExtConfig(args);
                complete.accept(null);
                break;
            default:
                break;
        }
    }

    private void initExtConfig(List<Object> args) {
        try {
            // args[0] maps each setting key to its description, and every entry becomes a
            // ConfigurationBaseItem tagged with that key. If converting any entry throws, the
            // exception is swallowed and SettingService.update is never called.
            JSONObject config = JSONObject.from(args.get(0));
            List<ConfigurationBaseItem> items = config.entrySet().stream().map(entry -> {
                ConfigurationBaseItem item = JsonRpcUtils.toJavaObject(entry.getValue(), ConfigurationBaseItem.class);
                item.setSettingKey(entry.getKey());
                return item;
            }).collect(Collectors.toList());
            SettingService.getInstance().update(items);
        } catch (Exception ignored) {
        }

    }

    private void updateConfigurationOption(Project project, String key, Object value) {
        CopilotSettingsService.getInstance().updateKey(key, value);
        JSONObject settingContent = SettingService.getInstance().getSettingContent();
        // The key is split on literal dots, which is why the regex needs the escape. So
        // "editor.font.size" walks settingContent.editor.font and then sets or removes "size".
        List<String> keys = List.of(key.split("\\."));
        JSONObject filed = settingContent;
        for (int i = 0; i < keys.size(); i++) {
            if (i == keys.size() - 1) {
                if (value != null) {
                    filed.put(keys.get(i), value);
                } else {
                    filed.remove(keys.get(i));
                }
            } else {
                JSONObject next = filed.getJSONObject(keys.get(i));
                // When setting, a missing intermediate object is created, so value 12 for "a.b" on
                // {} yields {a:{b:12}}. When removing, a missing object means there is nothing to
                // delete, so the walk stops without changes.
                if (next == null) {
                    if (value == null) {
                        break;
                    }
                    next = new JSONObject();
                    filed.put(keys.get(i), next);
                }
                filed = next;
            }
        }
        // The edited tree is handed back so that SettingService stores the whole updated content.
        SettingService.getInstance().setSettingContent(settingContent);
    }
}
