/*
 * Reflection helpers that turn lookup and access failures into a null result or a silent no-op, so
 * callers must check what they get back. findField searches only the class's own declared fields.
 * findMethod searches public methods, inherited ones included, and takes the first whose name
 * matches, whatever its parameters.
 */
package com.valsaro.weshop.utils.font;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ReflectUtils {

    static Field findField(Class<?> cls, String name) {
        Field field = null;
        try {
            field = cls.getDeclaredField(name);
            // Made accessible here so readField and writeField can reach private fields.
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            // Ignore
        }
        return field;
    }

    static Object readField(Field field, Object target) {
        Object value = null;
        try {
            value = field.get(target);
        } catch (IllegalAccessException e) {
            // Ignore
        }
        return value;
    }

    static void writeField(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            // Ignore
        }
    }

    static Method findMethod(Class<?> cls, String methodName) {
        Method method = null;
        // The order of getMethods is not specified, so when a name is overloaded, which overload
        // is returned is not fixed.
        for (Method method2 : cls.getMethods()) {
            if (method2.getName().equals(methodName)) {
                method = method2;
                method.setAccessible(true);
                break;
            }
        }
        return method;
    }

    /**
     * A null method is ignored, and exceptions from the invoked method are printed, not rethrown.
     */
    static void invokeMethod(Object target, Method method, Object... methodArgs) {
        if (method != null) {
            try {
                method.invoke(target, methodArgs);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
