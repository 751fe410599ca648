/*
 * Groups eight string settings, one per link; Lombok @Data supplies the accessors, and any field
 * left unset reads as null.
 */
package com.tencent.code.intel.bean.product;

import lombok.Data;

@Data
public class Links {
    private String helpDocument;
    private String issueFeedback;
    private String applyForTrial;
    private String termsOfService;
    private String privacyPolicy;
    private String realNameAuth;
    private String console;
    private String contactUs;
}
