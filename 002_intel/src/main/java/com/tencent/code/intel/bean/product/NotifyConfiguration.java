/*
 * Notices of the product configuration: the activities shown as chat banners.
 */
package com.tencent.code.intel.bean.product;

import java.util.List;

import lombok.Data;

@Data
public class NotifyConfiguration {
    private List<ActivityInfo> activities;

    @Data
    public static class ActivityInfo {
        private String id;
        private String content;
        private String link;
        private String status;
    }
}
