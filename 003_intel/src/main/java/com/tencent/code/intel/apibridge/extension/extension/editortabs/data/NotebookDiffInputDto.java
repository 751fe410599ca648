/*
 * Tab input for a notebook diff, made of a notebook type string plus two documents, original and
 * modified, each given as UriComponents.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class NotebookDiffInputDto extends BaseInputDto {

    private String notebookType;
    private UriComponents original;
    private UriComponents modified;

    /**
     * Fixes kind to NotebookDiffInput and stores the three arguments unchanged; nothing is
     * checked, so a null argument ends up as a null field.
     */
    public NotebookDiffInputDto(String notebookType, UriComponents original, UriComponents modified) {
        this.kind = TabInputKind.NotebookDiffInput;
        this.notebookType = notebookType;
        this.original = original;
        this.modified = modified;
    }

    public String getNotebookType() {
        return notebookType;
    }

    public UriComponents getOriginal() {
        return original;
    }

    public UriComponents getModified() {
        return modified;
    }

    public void setNotebookType(String notebookType) {
        this.notebookType = notebookType;
    }

    public void setOriginal(UriComponents original) {
        this.original = original;
    }

    public void setModified(UriComponents modified) {
        this.modified = modified;
    }
}
