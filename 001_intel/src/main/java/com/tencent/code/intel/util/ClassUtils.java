/*
 * Reflection helpers: one checks whether a public method exists, and the other calls the IDE's
 * plugin installer method by name. Both report failure by logging at info level and returning
 * false instead of throwing.
 */
package com.tencent.code.intel.util;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.manager.LogManager;

import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClassUtils {
  /**
   * getMethod only sees public methods, inherited ones included, so a non-public method with a
   * matching signature still reports false.
   */
  public static boolean isMethodExist(Class<?> clazz, String methodName, Class<?> ... parameterTypes) {
    try {
      clazz.getMethod(methodName, parameterTypes);
    } catch (NoSuchMethodException e) {
      LogManager.info(ClassUtils.class, "isMethodExist:" + e.toString());
      return false;
    }
    return true;
  }

  @Deprecated
  public static boolean installFromDisk(@NotNull File file, @Nullable Project project, @Nullable JComponent parent) {
    try {
      Class<?> clz = Class.forName("com.intellij.ide.plugins.PluginInstaller");
      // getDeclaredMethod plus setAccessible lets the call reach the method even if it is not
      // public. The null receiver on invoke means the method is expected to be static, and any
      // reflection or invocation error falls to the catch below.
      Method method = clz.getDeclaredMethod("installFromDisk", File.class, Project.class, JComponent.class);
      method.setAccessible(true);
      boolean ret = (boolean)method.invoke(null, file, project, parent);
      return ret;
    } catch (Exception e) {
      LogManager.info(ClassUtils.class, "installFromDisk:" + e.toString());
      return false;
    }
  }
}
