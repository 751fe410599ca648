/*
 * Holds request context for a chat call: language, workspace structure, selections, files, visible
 * area, user input and source, a regenerate flag, git remote and a write-pattern flag. Lombok
 * generates accessors, both constructors and equality that includes BaseBean.
 */
package com.tencent.code.intel.bean.item;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.tencent.code.intel.bean.BaseBean;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class ChatRequestExtras extends BaseBean {

    private String language;
    private String workspace_structure;
    private List<ActiveSelection> active_selections;
    private List<SelectedFile> selected_files;
    private VisualArea visual_area;
    private String user_input;
    private String request_source;
    /**
     * The annotation pins the JSON name to is_regenerate, which matches the key used in toMap.
     */
    @JsonProperty(value = "is_regenerate")
    private boolean is_regenerate;
    private String git_remote;
    /**
     * The false initializer applies to the no-arg constructor. The all-args constructor sets it
     * explicitly.
     */
    private boolean enable_write_pattern = false;

    /**
     * Builds a fresh map keyed by the field names. Null fields still appear as keys with null
     * values. The lists are stored by reference, not copied.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("language", language);
        map.put("workspace_structure", workspace_structure);
        map.put("active_selections", active_selections);
        map.put("selected_files", selected_files);
        map.put("user_input", user_input);
        map.put("request_source", request_source);
        map.put("visual_area", visual_area);
        map.put("is_regenerate", is_regenerate);
        map.put("git_remote", git_remote);
        map.put("enable_write_pattern", enable_write_pattern);
        return map;
    }
}
