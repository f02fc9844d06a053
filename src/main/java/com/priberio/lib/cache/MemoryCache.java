/*
 * Process-wide key-value store held by one static instance, with put and get locked on it.
 */
package com.priberio.lib.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的键值缓存
 */
public class MemoryCache {

    private static final MemoryCache instance = new MemoryCache();

    private final Map<String, Object> cache = new HashMap<>();

    public static MemoryCache getInstance() {
        return instance;
    }

    public synchronized void put(String key, Object value) {
        // Replaces any earlier value for the same key; entries are never removed or evicted.
        cache.put(key, value);
    }

    public synchronized Object get(String key) {
        // Returns null for a key that was never put.
        return cache.get(key);
    }
}
