/*
 * Options for showing a text document, each of which may be null: a position, whether focus is
 * kept, whether the editor is pinned, and a Range to select.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.editors.model;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
@Data
@EqualsAndHashCode(callSuper = true)
public class TextDocumentShowOptions extends BaseBean {
    @Nullable
    public Number position;
    @Nullable
    public Boolean preserveFocus;
    @Nullable
    public Boolean pinned;
    @Nullable
    public Range selection;
}
