/*
 * Bundles editor state for a code review: the request file, code references, whether text is
 * selected, and the virtual file. The fields are package-private. Lombok adds accessors,
 * constructors and equality that includes BaseBean.
 */
package com.tencent.code.intel.bean.item;

import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.bean.BaseBean;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class CodeReviewEditorContext extends BaseBean {

    CodeReviewRequestFile codeReviewRequestFile;
    CodeReferencesBean codeReferencesBean;
    boolean selectedText;
    VirtualFile virtualFile;

}
