/*
 * Wraps a single DiagnosticsTemplate, with Lombok accessors and both empty and all-field
 * constructors.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Templates {
    private DiagnosticsTemplate diagnosticsTemplate;
}
