/*
 * Level of a review comment, by the code the review service gives it.
 */
package com.tencent.code.intel.bean.item;

public enum CodeReviewTaskResultLevelEnum {
    SERIOUS(1);

    private final Integer code;

    CodeReviewTaskResultLevelEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    public static CodeReviewTaskResultLevelEnum fromCode(int code) {
        for (CodeReviewTaskResultLevelEnum level : values()) {
            if (level.code == code) {
                return level;
            }
        }
        return null;
    }
}
