/*
 * Tab input for an editor that shows several text diffs at once, holding one TextDiffInputDto per
 * diff.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class MultiDiffEditorInputDto extends BaseInputDto {
    private List<TextDiffInputDto> diffEditors;

    /**
     * Sets kind to MultiDiffEditorInput so the typeKey on BaseInputDto identifies this subclass;
     * the given list reference is stored as is.
     */
    public MultiDiffEditorInputDto(List<TextDiffInputDto> diffEditors) {
        this.kind = TabInputKind.MultiDiffEditorInput;
        this.diffEditors = diffEditors;
    }

    public List<TextDiffInputDto> getDiffEditors() {
        return diffEditors;
    }

    public void setDiffEditors(List<TextDiffInputDto> diffEditors) {
        this.diffEditors = diffEditors;
    }
}
