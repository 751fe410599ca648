/*
 * Process-wide singleton holding the current settings as a nested JSON tree, plus a flat list of
 * dotted keys. update builds the tree from configuration items, setSettingContent replaces it with
 * given JSON, and updateSetting refreshes one value under "codingcopilot" and notifies every open
 * project.
 */
package com.tencent.code.intel.apibridge.configuration;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.tencent.code.intel.api.ICopilotSettingsService;
import com.tencent.code.intel.apibridge.configuration.item.ConfigurationBaseItem;
import com.tencent.code.intel.apibridge.extension.extension.configuration.ExtHostConfiguration;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SettingService {
    private JSONObject settingContent;
    private List<String> keyList;

    private static SettingService sharedInstance = new SettingService();

    public static SettingService getInstance() {
        return sharedInstance;
    }

    public void update(List<ConfigurationBaseItem> settingContent) {
        try {
            Map<String, Object> map = new HashMap<>();
            ICopilotSettingsService service = CopilotSettingsService.getInstance();
            settingContent.forEach(item -> {
                // A key such as "a.b.c" becomes nested maps a → b → c. Items that share a prefix
                // reuse the same intermediate maps.
                String[] keyList = item.getSettingKey().split("\\.");
                Map<String, Object> itemMap = map;
                for (int i = 0; i < keyList.length - 1; i++) {
                    String key = keyList[i];
                    // Assumes any existing entry at a prefix is a map. If an earlier item stored a
                    // leaf there, the cast fails and the whole update falls into the catch before
                    // either field is assigned.
                    Map<String, Object> tempMap = itemMap.get(key) == null ? new HashMap<>() : (Map<String, Object>) itemMap.get(key);
                    itemMap.put(key, tempMap);
                    itemMap = tempMap;
                }
                // The current value is looked up by the last key segment only, and the item's
                // default is used when that value is null.
                Object value = service.getValueForKey(keyList[keyList.length - 1]);
                itemMap.put(keyList[keyList.length - 1], value == null ? item.getDefaultValue() : value);
            });
            keyList = settingContent.stream()
                    .map(ConfigurationBaseItem::getSettingKey)
                    .collect(Collectors.toList());
            this.settingContent = JSONObject.from(map);
        } catch (Exception e) {
            LogManager.warn(SettingService.class, "update setting error:" + e);
        }
    }

    public void setSettingContent(JSONObject settingContent) {
        this.settingContent = settingContent;
        // Lists only two levels: {"codingcopilot":{"a":1,"b":{"c":2}}} gives "codingcopilot.a" and
        // "codingcopilot.b".
        keyList = settingContent.entrySet()
                .stream()
                .flatMap(entry -> {
                    JSONObject obj = JSONObject.from(entry.getValue());
                    return obj.keySet().stream().map(key -> entry.getKey() + "." + key);
                })
                .collect(Collectors.toList());
    }

    public JSONObject getSettingContent() {
        // Returns a fresh empty object each time nothing is loaded, so writes to it are not kept.
        return settingContent == null ? JSONObject.parseObject("{}") : settingContent;
    }

    public List<String> getKeyList() {
        return keyList == null ? new ArrayList<>() : keyList;
    }

    public void updateSetting(String key) {
        if (settingContent == null) {
            return;
        }
        JSONObject realSetting = settingContent.getJSONObject("codingcopilot");
        try {
            // Values are compared by their string forms, and an equal value means no store and no
            // notification. A null on either side throws, which is logged, and the code then goes
            // on to store and notify.
            if (realSetting.get(key).toString().equals(CopilotSettingsService.getInstance().getValueForKey(key).toString())) {
                return;
            }
        } catch (Exception e) {
            LogManager.warn(SettingService.class, "updateSetting error: " + e);
        }
        realSetting.put(key, CopilotSettingsService.getInstance().getValueForKey(key));
        // Each open project gets its own change event listing only this key.
        for (Project openProject : ProjectManager.getInstance().getOpenProjects()) {
            ExtHostConfiguration.acceptConfigurationChanged(openProject, null, List.of(key));
        }
    }
}
