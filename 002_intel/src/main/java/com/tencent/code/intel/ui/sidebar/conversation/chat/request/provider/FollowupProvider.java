/*
 * Starts followup generation for a finished answer and returns a handle for cancelling it.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;

public interface FollowupProvider {
    public Cancellable provideFollowups(String result);
}
