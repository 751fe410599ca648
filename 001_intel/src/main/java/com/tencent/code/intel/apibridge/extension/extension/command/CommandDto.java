package com.tencent.code.intel.apibridge.extension.extension.command;

import com.alibaba.fastjson2.annotation.JSONField;
import com.tencent.code.intel.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A command of the extension host: its id, title and arguments.
 * A label may hold icons written as $(name) before or in its text.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CommandDto extends BaseBean {
    private static final Pattern ICON = Pattern.compile("\\$\\(([^)]+)\\)");

    private String id;
    private String title;
    private List<Object> arguments;
    @JSONField(serialize = false)
    private String label;

    /**
     * The label without its icons
     */
    @JSONField(serialize = false)
    public String getText() {
        return label == null ? "" : ICON.matcher(label).replaceAll("").trim();
    }

    /**
     * The names of the icons in the label, in order
     */
    @JSONField(serialize = false)
    public List<String> getIconLabels() {
        List<String> icons = new ArrayList<>();
        if (label == null) {
            return icons;
        }
        Matcher matcher = ICON.matcher(label);
        while (matcher.find()) {
            icons.add(matcher.group(1));
        }
        return icons;
    }
}
