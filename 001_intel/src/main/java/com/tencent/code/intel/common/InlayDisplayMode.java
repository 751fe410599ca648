/*
 * Four plain constants naming display modes, with no fields or methods.
 */
package com.tencent.code.intel.common;

public enum InlayDisplayMode {
    AfterLine,
    Block,
    AfterLineAndBlock,
    Line,
}
