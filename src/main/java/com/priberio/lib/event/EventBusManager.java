/*
 * Keeps one static registry of subscribers; nothing in this class delivers events to them.
 */
package com.priberio.lib.event;

import java.util.HashSet;
import java.util.Set;

/**
 * 事件订阅者登记
 */
public class EventBusManager {

    private static final EventBusManager instance = new EventBusManager();

    private final Set<Object> subscribers = new HashSet<>();

    public static EventBusManager getInstance() {
        return instance;
    }

    public synchronized void register(Object subscriber) {
        // A set, so registering the same object twice stores it only once.
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        // Removing an object that was never registered changes nothing.
        subscribers.remove(subscriber);
    }
}
