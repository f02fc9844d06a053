package com.priberio.lib.utils;

/**
 * 按泛型参数创建实例
 */
public class TUtil {

    /**
     * o 的父类第 i 个类型参数的新实例；无法创建时返回 null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getNewInstance(Object o, int i) {
        // Unchecked cast; a wrong T fails only where the result is used.
        return (T) ReflectionUtils.newGenericInstance(o, i);
    }
}
