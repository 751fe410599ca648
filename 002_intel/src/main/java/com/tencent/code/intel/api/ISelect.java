/*
 * Declares a single select callback that receives one presetPrompt flag.
 */
package com.tencent.code.intel.api;

public interface ISelect {

    void select(boolean presetPrompt);
}
