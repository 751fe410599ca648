/*
 * Describes one editor tab: its id, its label, the input it displays and flags for its state.
 * EditorTabGroupDto holds a list of these, and TabOperation carries one for each change.
 */
package com.tencent.code.intel.apibridge.extension.extension.editortabs.data;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;

import org.jetbrains.annotations.Nullable;

@Data
public class EditorTabDto extends BaseBean {
    private String id;
    private String label;
    /**
     * Declared as the base type so it can hold any BaseInputDto subclass; that object's kind field
     * tells which subclass it is.
     */
    private BaseInputDto input;
    @Nullable
    private String editorId;
    /**
     * These flags are boxed, so each can be null as well as true or false.
     */
    private Boolean isActive;
    private Boolean isPinned;
    private Boolean isPreview;

    private Boolean isDirty;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public BaseInputDto getInput() {
        return input;
    }

    public @Nullable String getEditorId() {
        return editorId;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public Boolean getIsPinned() {
        return isPinned;
    }

    public Boolean getIsPreview() {
        return isPreview;
    }

    public Boolean getIsDirty() {
        return isDirty;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setInput(BaseInputDto input) {
        this.input = input;
    }

    public void setEditorId(@Nullable String editorId) {
        this.editorId = editorId;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public void setIsPinned(Boolean isPinned) {
        this.isPinned = isPinned;
    }

    public void setIsPreview(Boolean isPreview) {
        this.isPreview = isPreview;
    }

    public void setIsDirty(Boolean isDirty) {
        this.isDirty = isDirty;
    }
}
