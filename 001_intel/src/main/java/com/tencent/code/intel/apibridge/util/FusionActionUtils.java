/*
 * Looks up and runs IDE actions by id and builds prefixed action and command ids from a mutable
 * static publisher name shared by all callers.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.util.ShortCutUtils;

public class FusionActionUtils {

    public static String publisher = "tencentcloud";

    public static AnAction getAction(String actionId) {
        return ActionManager.getInstance().getAction(actionId);
    }

    public static void shortCutPerformAction(String actionId, DataContext dataContext) {
        AnAction action = getAction(actionId);
        if (action != null) {
            ShortCutUtils.performAnAction(action, dataContext);
        }
    }

    /**
     * Before building the id, one alternate publisher spelling is rewritten to the default, so
     * both spellings give the same prefix. For action "chat" and location hash "abc", the result
     * is publisher + ".chat_abc", which differs per project location.
     */
    public static String getInternalActionId(Project project, String actionId) {
        if (publisher.equals("Tencent-Cloud")) {
            publisher = "tencentcloud";
        }
        return publisher + "." + actionId + "_" + project.getLocationHash();
    }

    public static String getInternalCommandId(String actionId) {
        if (publisher.equals("Tencent-Cloud")) {
            publisher = "tencentcloud";
        }
        return publisher + "." + actionId;
    }

    public static void setPublisher(String publisher) {
        FusionActionUtils.publisher = publisher;
    }
}
