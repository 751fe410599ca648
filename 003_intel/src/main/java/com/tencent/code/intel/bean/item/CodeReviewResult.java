/*
 * Holds one code review finding for JSON binding with fastjson2: annotated fields read and write
 * the snake_case keys shown, while the others use their own names. Lombok generates accessors, a
 * no-arg and an all-field constructor, and equals/hashCode that also take in the BaseBean part.
 */
package com.tencent.code.intel.bean.item;

import com.alibaba.fastjson2.annotation.JSONField;
import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class CodeReviewResult extends BaseBean {
    private int id;

    private String content;
    /**
     * The start and end line/column pairs are stored independently of display_line, which has its
     * own JSON key.
     */
    @JSONField(name = "start_line")
    private int startLine;
    @JSONField(name = "start_column")
    private int startColumn;
    @JSONField(name = "end_line")
    private int endLine;
    @JSONField(name = "end_column")
    private int endColumn;
    /**
     * 显示行号
     */
    @JSONField(name = "display_line")
    private int displayLine;
    private int level;
    private int iid;
    @JSONField(name = "cr_point_rule_text")
    private String crPointRuleText;
    @JSONField(name = "cr_point_rule_url")
    private String crPointRuleUrl;

    @JSONField(name = "cr_point")
    private String crPoint;
    @JSONField(name = "cr_point_original")
    private String crPointOriginal;
    @JSONField(name = "category")
    private String category;
}
