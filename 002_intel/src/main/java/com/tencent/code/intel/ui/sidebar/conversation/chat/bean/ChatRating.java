/*
 * Possible ratings of a chat answer; UNRATED is the neutral state.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

public enum ChatRating {
    UNRATED,
    HELPFUL,
    UNHELPFUL,
}
