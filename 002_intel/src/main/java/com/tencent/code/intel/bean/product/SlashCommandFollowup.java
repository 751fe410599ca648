/*
 * Follow-up offered after a slash command's answer.
 */
package com.tencent.code.intel.bean.product;

import lombok.Data;

@Data
public class SlashCommandFollowup {
}
