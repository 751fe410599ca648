/*
 * Callback that is given a Swing component to work on.
 */
package com.tencent.code.intel.api;

import javax.swing.JComponent;

public interface IComponent {

  void onComponent(JComponent jComponent);
}
