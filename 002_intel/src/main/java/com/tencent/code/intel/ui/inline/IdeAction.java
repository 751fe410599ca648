/*
 * One editor action id that the inline chat routes, with the focus condition under which it does.
 */
package com.tencent.code.intel.ui.inline;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class IdeAction {

    private final String actionId;

    private final ActionScope scope;
}
