/*
 * Enum of event names whose toString returns the lowercase string given to each constant, e.g.
 * GF_COPILOT_UNIT_TEST_SHOW prints gf_copilot_unit_test_show.
 */
package com.tencent.code.intel.bean.request.Rpc.ut;

public enum UnitTestReportEvents {
    GF_COPILOT_UNIT_TEST_SHOW("gf_copilot_unit_test_show"),
    GF_COPILOT_UNIT_TEST_CHANGE_CONFIG("gf_copilot_unit_test_change_config"),
    GF_COPILOT_UNIT_TEST_GENERATE("gf_copilot_unit_test_generate"),
    GF_COPILOT_UNIT_TEST_VIEW("gf_copilot_unit_test_view"),
    GF_COPILOT_UNIT_TEST_ACCEPT("gf_copilot_unit_test_accept"),
    GF_COPILOT_UNIT_TEST_DELETE("gf_copilot_unit_test_delete"),
    GF_COPILOT_UNIT_TEST_IGNORE("gf_copilot_unit_test_ignore"),
    GF_COPILOT_UNIT_TEST_VIEW_REPORT("gf_copilot_unit_test_view_report"),
    GF_COPILOT_UNIT_TEST_GENERATE_PROJECT("gf_copilot_unit_test_generate_project");

    private final String value;

    UnitTestReportEvents(String value) {
        this.value = value;
    }

    /**
     * String concatenation and logging show the lowercase value, but Enum.valueOf still expects
     * the constant name, not this string.
     */
    @Override
    public String toString() {
        return value;
    }
}
