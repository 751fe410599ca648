/*
 * Callback contract for a streamed result: onNext receives each piece of content, then onComplete
 * or onError ends the stream, and isCancelled lets the producer check whether to stop. The two
 * built-in error codes are Integer.MIN_VALUE and the value just above it.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

public interface Consumer {

    // agentRequest 为 null
    int ERROR_CODE_CHAT_AGENT_REQUEST_NULL = -2147483648;

    // agentRequest 不合法
    int ERROR_CODE_CHAT_AGENT_REQUEST_INVALID = -2147483647;

    void onNext(Object content);

    void onComplete();

    void onError(int code, Error error);

    boolean isCancelled();

    interface Error {
        String getMsg();
    }

    class StringError implements Error {
        private final String msg;

        public StringError(String msg) {
            this.msg = msg;
        }

        @Override
        public String getMsg() {
            return msg;
        }
    }

    /**
     * The message is returned unchanged, just as in StringError; only the type marks it as HTML.
     */
    class HtmlStringError implements Error {
        private final String htmlErrorMsg;

        public HtmlStringError(String htmlErrorMsg) {
            this.htmlErrorMsg = htmlErrorMsg;
        }

        @Override
        public String getMsg() {
            return htmlErrorMsg;
        }
    }
}
