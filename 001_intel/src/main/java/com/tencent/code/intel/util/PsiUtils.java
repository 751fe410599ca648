package com.tencent.code.intel.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;

import java.lang.reflect.Method;

/**
 * 通过类名和反射判断、读取Psi元素，不直接引用相关类
 */
public class PsiUtils {

    private static final Logger log = Logger.getInstance(PsiUtils.class);

    public static boolean instanceOf(Object obj, String... possibleClassName) {
        if (obj == null || possibleClassName == null) {
            return false;
        }

        String objClassName = obj.getClass().getName();

        for (String className : possibleClassName) {
            if (className.equals(objClassName)) {
                return true;
            }

            if (className.contains("$")) {
                continue;
            }

            try {
                Class temp = Class.forName(className, true, Thread.currentThread()
                        .getContextClassLoader());

                if (temp.isInstance(obj)) {
                    return true;
                }
            } catch (ClassNotFoundException e) {
                log.debug("fail to instanceOf Class using context class loader: " + className);
            }

            try {
                Class temp = Class.forName(className, true, obj.getClass().getClassLoader());

                if (!temp.isInstance(obj)) {
                    continue;
                }
                return true;
            } catch (ClassNotFoundException e) {
                log.debug("fail to instanceOf Class using object's class loader: " + className);
            }

        }

        return false;
    }


    public static PsiElement getNameIdentifierFromClass(PsiElement element) {
        try {
            Method method = element.getClass().getMethod("getNameIdentifier");
            return (PsiElement) method.invoke(element);
        } catch (Exception e) {
            return null;
        }
    }


    public static String getName(PsiElement element, String className) {
        try {
            Class clazz = Class.forName(className);
            if (!clazz.isInstance(element)) {
                return null;
            }

            Method method = clazz.getMethod("getName");
            Object result = method.invoke(element);
            return result.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
