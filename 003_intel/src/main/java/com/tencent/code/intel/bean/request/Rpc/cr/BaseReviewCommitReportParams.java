/*
 * Shared report fields that request parameter classes extend; Lombok @Data supplies accessors, and
 * platform starts as "jetbrains" unless a caller overwrites it.
 */
package com.tencent.code.intel.bean.request.Rpc.cr;

import lombok.Data;

@Data
public class BaseReviewCommitReportParams {
    protected String eventType;

    protected Integer level;

    protected Integer aiNoteId;

    protected String aiNoteModel;

    protected String platform = "jetbrains";

    protected String triggerType;

    protected String triggerChannel;

    protected Boolean useContext;

    protected String language;
}
