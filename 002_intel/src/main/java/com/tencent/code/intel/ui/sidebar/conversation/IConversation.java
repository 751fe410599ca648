/*
 * Declares the contract for a chat conversation view. Methods prefixed "on" take a request bean to
 * handle, some with a callback that receives results. Methods prefixed "send" push beans such as
 * themes, font sizes, partial answers, completion results, failures and errors. release frees the
 * implementation's resources, and getComponent returns the Swing component that hosts it.
 * Implementations that do not override the two defaults always report not running and ignore
 * status changes.
 */
package com.tencent.code.intel.ui.sidebar.conversation;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.api.IComponent;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.ui.sidebar.conversation.bean.AuthBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CancelBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CopyBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionDoneBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionFailBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionPartialBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FileRefClickBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FontSizeBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.InsertBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.LogBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.RaffleReplyBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.RatingBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.ReadyBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.ShowErrorBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.ThemeStyleBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.UnitTestBean;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatSummaryNotifier;

import javax.swing.JComponent;

public interface IConversation {
    /**
     * 对话已就绪
     */
    void onReady(ReadyBean bean);

    /**
     * 接收日志
     */
    void onLog(LogBean bean);

    /**
     * 评分内容
     */
    void onRating(RatingBean bean);

    /**
     * 取消对话
     */
    void onCancel(CancelBean bean);

    /**
     * 新一轮
     */
    void onFetchChatCompletion(FetchChatCompletionBean bean);

    /**
     * Same request as the single-argument form, with a Consumer that receives the result instead
     * of the default handling.
     */
    void onFetchChatCompletion(FetchChatCompletionBean bean, Consumer consumer);

    /**
     * Takes the same bean type as a normal completion request and delivers its result to the given
     * Consumer.
     */
    void onFetchFollowup(FetchChatCompletionBean bean, Consumer consumer);

    /**
     * Reports its result to a ChatSummaryNotifier rather than a Consumer.
     */
    void onSummaryChatCompletion(FetchChatCompletionBean bean, ChatSummaryNotifier consumer);

    /**
     * 文件点击
     */
    void onFileRefClick(FileRefClickBean bean);

    /**
     * 显示弹框
     */
    void onShowCodePop(InsertBean bean);

    /**
     * 复制至剪切板
     */
    void onCopy(CopyBean bean);

    /**
     * 执行单测用例
     */
    void onUnitTest(UnitTestBean bean);

    /**
     * 发送授权确认框
     */
    void sendAuth(AuthBean bean);

    /**
     * 发送当前主题
     */
    void sendThemeStyle(ThemeStyleBean bean);

    /**
     * 发送当前字体大小
     */
    void sendFontSize(FontSizeBean bean);

    /**
     * 答案生成结束
     */
    void sendFetchChatCompletionDone(FetchChatCompletionDoneBean bean);

    /**
     * 答案生成失败
     */
    void sendFetchChatCompletionFail(FetchChatCompletionFailBean bean);

    /**
     * 答案增量
     */
    void sendFetchChatCompletionPartial(FetchChatCompletionPartialBean bean);

    /**
     * 系统消息内容
     */
    void sendSystemReply(RaffleReplyBean bean);

    /**
     * Starts an action from raw input text, a command constant and a chat type string.
     */
    void sendIntentionAction(String input, Constant.CHAT_CMD cmd, String chatType);

    /**
     * Starts the same kind of action from a project and a prepared ChatTriggerData instead of
     * separate strings.
     */
    void sendIntentionAction(Project project, ChatTriggerData triggerData);

    /**
     * 生成单测树状结构
     */
    void sendUnitTestTree(Object data);

    /**
     * 错误消息
     */
    void sendShowError(ShowErrorBean bean);

    /**
     * 释放所有资源
     */
    void release();

    /**
     * 组件获取
     */
    JComponent getComponent(IComponent component);

    /**
     * The default reports not running; implementations that track activity override this together
     * with setStatus.
     */
    default boolean isRunning() {
        return false;
    }

    /**
     * The default ignores the status, so isRunning keeps returning false unless both are
     * overridden.
     */
    default void setStatus(boolean status) {
    }
}
