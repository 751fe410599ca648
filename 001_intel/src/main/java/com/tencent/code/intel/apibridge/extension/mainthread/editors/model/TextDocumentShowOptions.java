/*
 * Carries options for showing a text document: a column position, whether focus is kept, whether
 * the tab is pinned, and a Range to select.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.editors.model;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.jetbrains.annotations.Nullable;

/**
 * Every field is nullable, so readers must treat a missing value as not set.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TextDocumentShowOptions extends BaseBean {
    /**
     * 可选的预览列
     */
    @Nullable
    public Number position;

    /**
     * 是否保持焦点
     */
    @Nullable
    public Boolean preserveFocus;

    /**
     * 是否固定标签
     */
    @Nullable
    public Boolean pinned;

    /**
     * 编辑器中选中的区间
     */
    @Nullable
    public Range selection;
}
