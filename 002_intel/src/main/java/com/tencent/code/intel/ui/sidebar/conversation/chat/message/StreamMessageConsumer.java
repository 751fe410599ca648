package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

/**
 * The interface Stream message consumer.
 *
 * @param <T> the type parameter
 * @param <U> the type parameter
 */
public interface StreamMessageConsumer<T, U> {

    /**
     * Display.
     *
     * @param data       the data
     * @param searchInfos the search infos
     */
    void display(T data, U searchInfos);
}
