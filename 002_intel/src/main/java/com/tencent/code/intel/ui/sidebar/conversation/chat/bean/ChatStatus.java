/*
 * Lifecycle states of a chat request: succeeded, cancelled, in progress, or failed.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

public enum ChatStatus {

    SUCCESS,
    CANCLED,
    PROCESSING,
    FAIL
}
