/*
 * Editor attribute keys for patch display: PATCH_INSERTED falls back to the diff-inserted colours,
 * and PATCH_DELETED falls back to the diff-conflict colours rather than the diff-deleted ones.
 */
package com.tencent.code.intel.apibridge.constant;

import com.intellij.openapi.diff.DiffColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

public class TextAttributesSetting {
    public static TextAttributesKey DIFF_INSERTED = TextAttributesKey.createTextAttributesKey("PATCH_INSERTED", DiffColors.DIFF_INSERTED);
    public static TextAttributesKey DIFF_DELETED = TextAttributesKey.createTextAttributesKey("PATCH_DELETED", DiffColors.DIFF_CONFLICT);
}
