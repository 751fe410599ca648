/*
 * Followup provider that requests nothing: its handle never reports cancellation, and cancel does
 * nothing.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider;

import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;

public class EmptyFollowupProvider implements FollowupProvider {

    @Override
    public Cancellable provideFollowups(String result) {
        return new Cancellable() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void cancel() {

            }
        };
    }
}
