/*
 * Accepts the inline completion one word at a time, passing WORD mode to the shared handler, which
 * calls acceptByWord on each run.
 */
package com.tencent.code.intel.action.inlay;

import com.tencent.code.intel.common.InlayAcceptMode;

/**
 * Copilot accept completion by word action
 *
 */
public class AcceptCompletionByWordAction extends BaseCompletionAction {

    /**
     * Action id
     */
    public static final String ACTION_ID = "com.tencent.code.intel.action.inlay.AcceptCompletionByWordAction";


    public AcceptCompletionByWordAction() {
        super(InlayAcceptMode.WORD);
    }
}
