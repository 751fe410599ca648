/*
 * Mutable holder that groups scalar settings with nested setting objects and lists. Lombok @Data
 * generates the accessors, equals, hashCode and toString, and no field is validated or given a
 * default.
 */
package com.tencent.code.intel.bean.product;

import java.util.List;

import lombok.Data;

@Data
public class ProductConfig {
    private boolean debug;
    private String productName;
    private String productNameShort;
    private String productChannel;
    private String endpoint;

    private Authentication authentication;
    private Chat chat;
    /**
     * Lists and nested objects stay null until they are set, so callers must check them before
     * use.
     */
    private List<Telemetry> telemetry;
    private Webview webview;
    private PromptMessages promptMessages;

    private ProductFeatures productFeatures;
    private FeatureToggles featureToggles;

    private List<Model> models;

    private Links links;

    private CommitMessageConfig commitMessage;
    private CodeReviewConfig codeReview;
    private UnitTestConfig unitTest;

    private NotifyConfiguration notify;
}
