package com.tencent.code.intel.common;

/**
 * Inlay 的接受模式
 *
 */
public enum InlayAcceptMode {
    /**
     * 接受所有行;
     */
    ALL,

    /**
     * 只接受第一行;
     */
    LINE,

    /**
     * 只接受第一个单词；
     */
    WORD,
}
