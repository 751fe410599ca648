/*
 * Callback for a summary request: receives either the summary text or a failure.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.notifier;

public interface ChatSummaryNotifier {

    public void onSuccess(String summary);

    public void onFailed();
}
