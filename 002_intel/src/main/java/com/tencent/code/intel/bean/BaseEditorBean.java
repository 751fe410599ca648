/*
 * Bean that carries an IntelliJ editor and project on top of the BaseBean fields. dispose releases
 * both references. deepCopy gives the copy the same editor and project as the source.
 */
package com.tencent.code.intel.bean;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 拥有编辑器和工程属性的 bean
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Data
public class BaseEditorBean extends BaseBean implements Disposable {
    /**
     * 编辑器
     */
    protected transient Editor editor;
    /**
     * 工程
     */
    protected transient Project project;
    /**
     * 是否自动在结束时清理自己 dispose
     */
    private transient boolean autoFinishDispose = true;

    public BaseEditorBean(Editor editor, Project project) {
        this.editor = editor;
        this.project = project;
    }


    @Override
    public void dispose() {
        // Clearing the references keeps a disposed bean from holding the editor and project, and
        // the getters return null afterwards.
        this.editor = null;
        this.project = null;
    }

    @Override
    public BaseEditorBean deepCopy() {
        BaseEditorBean copy = (BaseEditorBean) super.deepCopy();
        // The editor and project are shared by reference, not duplicated, so the copy works on the
        // same editor.
        copy.editor = this.editor;
        copy.project = this.project;
        return copy;
    }
}
