package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

/**
 * 用于表示可取消的对象。
 */
public interface Cancellable {

    /**
     * 检查是否已经被取消。
     *
     * @return 如果已经被取消，返回true；否则返回false。
     */
    boolean isCancelled();

    /**
     * 取消操作。
     */
    void cancel();
}
