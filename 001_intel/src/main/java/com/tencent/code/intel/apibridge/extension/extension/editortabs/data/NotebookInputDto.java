/*
 * Tab input for a notebook; its constructor sets the inherited kind to NotebookInput and adds
 * nothing else.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class NotebookInputDto extends BaseInputDto {
    public NotebookInputDto() {
        this.kind = TabInputKind.NotebookInput;
    }
}
