/*
 * Bundles one batch of changes: removed and added documents, removed and added editors, and the
 * new active editor.
 */
package com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data;

import com.tencent.code.intel.bean.BaseBean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.jetbrains.annotations.Nullable;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class DocumentsAndEditorsDelta extends BaseBean {
    /**
     * Every part may be null, so a reader must check each list before iterating it.
     */
    @Nullable
    private List<String> removedDocuments;
    @Nullable
    private List<ModelAddedData> addedDocuments;
    @Nullable
    private List<String> removedEditors;
    @Nullable
    private List<TextEditorAddData> addedEditors;
    @Nullable
    private String newActiveEditor;
}
