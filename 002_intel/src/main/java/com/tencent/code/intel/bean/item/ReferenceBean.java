/*
 * A link shown under a chat answer; for files the chat can open it and tell a callback.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FileRefClickBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Data
public class ReferenceBean extends BaseBean {
    private String text;
    private String link;
    private boolean systemFile;
    private boolean ignoreRange;
    private boolean dontSelectByRange;
    private transient FileRefClickBean.NavigatedCallback navigatedCallback;

    public ReferenceBean(String text, String link) {
        this.text = text;
        this.link = link;
    }
}
