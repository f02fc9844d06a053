/*
 * Builds two statically shared thread pools when the class loads, and exposes the multi-thread
 * pool through a lazily created singleton. Both pools receive tasks through a SynchronousQueue,
 * which stores nothing. A task therefore runs only if a thread is free or can still be started;
 * otherwise the DiscardPolicy drops it without throwing. Core threads never time out, so the pools
 * stay at full size once filled.
 */
package com.priberio.decode.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Keeps the pool between 2 and 4 threads, aiming for one fewer than the CPU count: 8 CPUs
     * gives min(7,4)=4, while 2 CPUs gives min(1,4)=1, raised to 2.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount-1, 4));
    private static final int maxPoolSize = corePoolSize;
    /**
     * Numbers threads from 1 in creation order. It puts them in the security manager's group if
     * one is installed, else in the caller's group.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            final SecurityManager s = System.getSecurityManager();
            final ThreadGroup group = (s != null)? s.getThreadGroup() : Thread.currentThread()
                    .getThreadGroup();
            final String threadName = "Thread count #" + threadNumber.getAndIncrement();
            return new Thread(group, r, threadName);
        }
    };
    private static final BlockingQueue<Runnable> handoffQueue = new SynchronousQueue<>();
    private static final BlockingQueue<Runnable> singleQueue = new SynchronousQueue<>();
    private static final RejectedExecutionHandler rejectedHandler = new ThreadPoolExecutor.DiscardPolicy();
    private static final ExecutorService executor;
    private static final ExecutorService singleExecutor;
    private static ThreadPool instance;
    static {
        final ThreadPoolExecutor executorBuffer = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                0L, TimeUnit.MILLISECONDS, handoffQueue, threadFactory, rejectedHandler);
        executorBuffer.allowCoreThreadTimeOut(false);
        executor = executorBuffer;

        final ThreadPoolExecutor singleExecutorBuffer = new ThreadPoolExecutor(1,1,
                0L,TimeUnit.MILLISECONDS,singleQueue,rejectedHandler);
        singleExecutorBuffer.allowCoreThreadTimeOut(false);
        singleExecutor = singleExecutorBuffer;
    }

    public static synchronized ThreadPool getInstance() {
        if(instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }


}
