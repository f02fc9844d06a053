/*
 * Reads the type arguments a subclass gave its generic superclass, and can instantiate one of them
 * through its no-argument constructor; TUtil builds on newGenericInstance.
 */
package com.priberio.lib.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 读取对象父类上声明的泛型参数
 */
public class ReflectionUtils {

    /**
     * obj 的父类的第 index 个类型参数；父类没有类型参数时返回 null
     */
    public static Class<?> getGenericClass(Object obj, int index) {
        Type type = obj.getClass().getGenericSuperclass();
        // Only the direct superclass is examined: for A extends B<String>, index 0 gives String,
        // but a subclass of A gets null.
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        if (index >= args.length) {
            return null;
        }
        Type arg = args[index];
        // A parameterized argument such as List<String> becomes List; a type variable or wildcard
        // gives null.
        if (arg instanceof ParameterizedType) {
            arg = ((ParameterizedType) arg).getRawType();
        }
        return arg instanceof Class ? (Class<?>) arg : null;
    }

    /**
     * 用无参构造方法创建第 index 个类型参数的实例；无法创建时返回 null
     */
    public static Object newGenericInstance(Object obj, int index) {
        Class<?> clazz = getGenericClass(obj, index);
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }
}
