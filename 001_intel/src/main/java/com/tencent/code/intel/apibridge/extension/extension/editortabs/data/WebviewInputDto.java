/*
 * Tab input for a webview; its constructor sets the inherited kind to WebviewEditorInput and adds
 * nothing else.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WebviewInputDto extends BaseInputDto {
    public WebviewInputDto() {
        this.kind = TabInputKind.WebviewEditorInput;
    }
}
