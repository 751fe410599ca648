/*
 * Holds four nullable Boolean flags that choose what snippet collection includes; the hand-written
 * getters turn an unset flag into false.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets;

import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class SnippetContext {
    private Boolean isCollectPathInfo;
    private Boolean isCollectTestFiles;
    private Boolean isCollectDependenceFiles;
    private Boolean isCropFileByRelated;

    /**
     * A null flag reads as false, so an unset field never unboxes into a NullPointerException; the
     * three getters below follow the same rule.
     */
    public boolean isCollectPathInfo() {
        return isCollectPathInfo != null && isCollectPathInfo;
    }

    public boolean isCollectTestFiles() {
        return isCollectTestFiles != null && isCollectTestFiles;
    }

    public boolean isCollectDependenceFiles() {
        return isCollectDependenceFiles != null && isCollectDependenceFiles;
    }

    public boolean isCropFileByRelated() {
        return isCropFileByRelated != null && isCropFileByRelated;
    }
}
