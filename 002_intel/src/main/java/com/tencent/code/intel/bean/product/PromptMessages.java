/*
 * Carries prompt texts for commit messages, a knowledge base and codebase keywords as plain string
 * fields. Lombok @Data generates the accessors, equals, hashCode and toString, and every field
 * starts null.
 */
package com.tencent.code.intel.bean.product;

import lombok.Data;

@Data
public class PromptMessages {
    /**
     * 提交信息系统消息
     */
    private String systemMessageForCommit;

    /**
     * 自动提交信息
     */
    private String messageForAutoCommit;

    /**
     * 默认提交信息
     */
    private String messageForDefaultCommit;

    /**
     * 提交信息
     */
    private String messageForConventionalCommit;

    /**
     * 知识库信息
     */
    private String messageForKnowledgeBase;

    /**
     * 代码库关键词信息
     */
    private String messageForCodebaseKeywords;

    /**
     * 代码库系统信息
     */
    private String systemMessageForCodebase;

}
