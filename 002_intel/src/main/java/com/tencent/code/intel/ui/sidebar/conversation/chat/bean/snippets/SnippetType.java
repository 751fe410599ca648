/*
 * Kinds of snippet: path info, related code, and, for tests, the code under test and example
 * tests.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets;

public enum SnippetType {

    /**
     * 代码的路径信息
     */
    PATH,

    /**
     * 与此文件相关的代码
     */
    RELATED_CODE,

    /**
     * 用例文件-待测试的文件源代码
     */
    TEST_CURRENT,

    /**
     * 用例文件-用来提供formatter的 测试代码
     */
    TEST_EXAMPLE,
}
