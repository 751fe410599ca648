/*
 * Holds two origin strings for a webview, a proxy CSP origin and a CDN origin.
 */
package com.tencent.code.intel.bean.product;

import lombok.Data;

@Data
public class Webview {
  private String proxyCspOrigin;
  private String cdnOrigin;

  public String getProxyCspOrigin() {
    return proxyCspOrigin;
  }

  public String getCdnOrigin() {
    return cdnOrigin;
  }

  public void setProxyCspOrigin(String proxyCspOrigin) {
    this.proxyCspOrigin = proxyCspOrigin;
  }

  public void setCdnOrigin(String cdnOrigin) {
    this.cdnOrigin = cdnOrigin;
  }
}
