/*
 * Holds one endpoint string, set through either constructor or the setter.
 */
package com.tencent.code.intel.bean.product;

import lombok.Data;

@Data
public class UnitTestConfig {
  private String endPoint;

  public UnitTestConfig(String endPoint) {
    this.endPoint = endPoint;
  }

  // 无参构造函数
  public UnitTestConfig() {
  }

  // getter 和 setter 方法
  public String getEndPoint() {
    return endPoint;
  }

  public void setEndPoint(String endPoint) {
    this.endPoint = endPoint;
  }
}
