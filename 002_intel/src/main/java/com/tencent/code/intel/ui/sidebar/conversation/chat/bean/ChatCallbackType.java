/*
 * Callback events raised during a chat turn, covering UI streaming, follow-ups, completion and
 * failures.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

/**
 * 聊天回调类型
 */
public enum ChatCallbackType {
    STREAM_FINISH, /*聊天窗 ui停止生成*/
    STREAM_READ, /*聊天窗 ui开始生成*/
    FOLLOW_UP,/*聊天窗 ui接收gs的特殊消息*/
    FINISH,/*当前回合对话完成*/
    ERROR,/*当前回合对话异常*/
    REQUEST_ABNORMAL/*向GS发送请求异常*/
}
