/*
 * Callback that takes three values of any types to display a chat-call error.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

public interface ChatCallErrorDisplayConsumer<T,U,V> {
    void display(T t, U u, V v);
}
