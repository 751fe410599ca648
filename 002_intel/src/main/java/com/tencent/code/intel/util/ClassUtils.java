/*
 * Reflection helpers. One tests whether a class exposes a given public method. The other looks up
 * a platform plugin-installer method by name and calls it reflectively. Both log failures under
 * the UpdateManager class and report them as false.
 */
package com.tencent.code.intel.util;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.UpdateManager;

import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClassUtils {

    public static boolean isMethodExist(Class<?> clazz, String methodName, Class<?>... parameterTypes) {

        try {
            // getMethod finds only public methods, inherited ones included, and the parameter
            // types must match exactly.
            clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            LogManager.info(UpdateManager.class, "isMethodExist:" + e.toString());
            return false;
        }
        return true;
    }

    @Deprecated
    public static boolean installFromDisk(@NotNull File file, @Nullable Project project, @Nullable JComponent parent) {
        try {
            Class<?> clz = Class.forName("com.intellij.ide.plugins.PluginInstaller");

            Method method = clz.getDeclaredMethod("installFromDisk",
                    File.class, Project.class, JComponent.class);

            // The null receiver means a static method is expected. Any exception is logged and
            // yields false, whether the class or method is missing, access is denied, or the call
            // itself throws.
            method.setAccessible(true);
            return (Boolean) method.invoke(null, file, project, parent);

        } catch (Exception e) {
            LogManager.info(UpdateManager.class, "installFromDisk:" + e.toString());
        }

        return false;
    }

}
