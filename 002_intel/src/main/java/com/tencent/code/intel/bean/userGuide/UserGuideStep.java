/*
 * Describes one guide step: its kind, title, description, action label and position, plus whether
 * it is checked and expanded.
 */
package com.tencent.code.intel.bean.userGuide;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserGuideStep {
    private UserGuideStepType stepType;
    private String title;
    private String desc;
    private String actionText;
    private int index;
    /**
     * The fields start with "is", yet the accessors are isChecked and setChecked; these names
     * follow JavaBean boolean rules, so bean tooling sees properties named checked and expand.
     */
    private boolean isChecked = false;
    private boolean isExpand = false;

    public UserGuideStepType getStepType() {
        return stepType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getActionText() {
        return actionText;
    }

    public int getIndex() {
        return index;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setStepType(UserGuideStepType stepType) {
        this.stepType = stepType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
