package com.tencent.code.intel.api;

/**
 * Marker interface for Copilot actions.
 */
public interface ICopilotAction {
}
