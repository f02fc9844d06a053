/*
 * Lazily creates one ThreadManager that owns an eight-thread fixed pool and a single-thread
 * executor for background work.
 */
package com.priberio.decode.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {

    private static ThreadManager instance;

    private final int poolSize = 8;
    ExecutorService threadPool;
    /**
     * Tasks submitted to this executor run one at a time in submission order.
     */
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();


    public ThreadManager(){
        threadPool = Executors.newFixedThreadPool(poolSize);
    }

    public static ThreadManager getInstance(){
        if(instance==null){
            instance = new ThreadManager();
        }
        return instance;
    }

    public ExecutorService getThreadPool(){
        // Builds a new pool only if the field was cleared. Otherwise it returns the pool created
        // in the constructor.
        if(threadPool == null){
            threadPool = Executors.newFixedThreadPool(poolSize);
            return threadPool;
        }else{
            return threadPool;
        }
    }

}
