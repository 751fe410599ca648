/*
 * Tab input whose constructor sets the inherited kind to TerminalEditorInput; it declares no
 * fields of its own.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TabInputDto extends BaseInputDto {
    public TabInputDto() {
        this.kind = TabInputKind.TerminalEditorInput;
    }
}
