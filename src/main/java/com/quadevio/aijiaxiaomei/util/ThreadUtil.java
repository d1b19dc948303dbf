/*
 * Runs background work on one cached thread pool held in a static field. submit and executeMore
 * create the pool on demand; close shuts it down and clears the field, so the next call builds a
 * fresh pool.
 */
package com.quadevio.aijiaxiaomei.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 *线程工具类
 */
public class ThreadUtil {

    private volatile static ExecutorService moreExecutorService;
    public static Future<Boolean> submit(Callable<Boolean> callable){
        start();
        Future<Boolean> future = null;
        if(!moreExecutorService.isTerminated() && !moreExecutorService.isShutdown()){
            if(callable != null){
                future = moreExecutorService.submit(callable);
            }
        }
        // Null when the callable is null or the pool is already shut down or terminated.
        return future;
    }

    /**
     * 创建一个可扩展得线程池，用来执行异步请求
     * @param r
     */
    public static void executeMore(Runnable r){
        start();
        if(moreExecutorService != null && !moreExecutorService.isTerminated() &&
                !moreExecutorService.isShutdown()){
            if(r != null){
                moreExecutorService.execute(r);
            }
        }
    }

    public static void close(){
        if(moreExecutorService != null){
            // shutdownNow interrupts running tasks and discards queued ones.
            moreExecutorService.shutdownNow();
            moreExecutorService = null;
        }
    }

    public static void start(){
        if(moreExecutorService == null){
            moreExecutorService = Executors.newCachedThreadPool();
        }
    }
}
