/*
 * Accepts the inline completion one line at a time, passing LINE mode to the shared handler, which
 * calls acceptByLine on each run.
 */
package com.tencent.code.intel.action.inlay;

import com.tencent.code.intel.common.InlayAcceptMode;

/**
 * Copilot accept completion by line action
 *
 */
public class AcceptCompletionLineByLineAction extends BaseCompletionAction {

    /**
     * Action id
     */
    public static final String ACTION_ID = "com.tencent.code.intel.action.inlay.AcceptCompletionLineByLineAction";

    public AcceptCompletionLineByLineAction() {
        super(InlayAcceptMode.LINE);
    }
}
