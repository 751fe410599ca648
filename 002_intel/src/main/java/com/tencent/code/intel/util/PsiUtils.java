/*
 * Checks whether an object is an instance of any class given by name, without a compile-time
 * dependency on those classes. The exact runtime class name is compared first. Then each top-level
 * name is loaded through two class loaders so that subclass and interface matches are also found.
 */
package com.tencent.code.intel.util;

import com.intellij.openapi.diagnostic.Logger;

public class PsiUtils {
    private static final Logger log = Logger.getInstance(PsiUtils.class);

    /**
     * 判断给定对象是否是一个或多个类的实例，支持内部类检查。
     *
     * <p>该方法首先尝试通过类名进行简单比较，然后在可能的情况下
     * 尝试动态加载类进行进一步验证。
     *
     * @param obj                要检查的对象，允许为 null
     * @param possibleClassNames 目标类名列表，支持完全限定名和内部类名
     * @return 如果 obj 是任一指定类的实例，则返回 true；否则返回 false
     */
    public static boolean instanceOf(Object obj, String... possibleClassNames) {
        if (obj == null || possibleClassNames == null) {
            return false;
        }

        // getName uses '$' for nested classes, so names like "a.Outer$Inner" can still match
        // exactly here.
        String objClassName = obj.getClass().getName();

        for (String className : possibleClassNames) {
            if (className.equals(objClassName)) {
                return true;
            }

            // 避免尝试加载内部类名
            if (className.contains("$")) {
                continue;
            }

            // 尝试使用上下文类加载器加载类
            try {
                // Passing true runs the class's static initialisers if loading succeeds.
                Class<?> clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
                if (clazz.isInstance(obj)) {
                    return true;
                }
            } catch (ClassNotFoundException ex) {
                log.debug("fail to instanceOf Class using context class loader: " + className);
            }

            // 尝试使用对象的类加载器加载类
            try {
                // The object's own loader can see classes that the context loader cannot, such as
                // those in a separate plugin.
                Class<?> clazz = Class.forName(className, true, obj.getClass().getClassLoader());
                if (clazz.isInstance(obj)) {
                    return true;
                }
            } catch (ClassNotFoundException ex) {
                log.debug("fail to instanceOf Class using object's class loader: " + className);
            }
        }
        return false;
    }
}
