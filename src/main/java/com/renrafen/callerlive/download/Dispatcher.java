/*
 * Lazily builds one thread pool and hands each enqueued DownloadRunnable to it.
 */
package com.renrafen.callerlive.download;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public final class Dispatcher {
    private int maxLoadingRequests = 6;
    private ExecutorService executorService;
    private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    public synchronized ExecutorService executorService() {
        if (executorService == null) {
            // Built on first use under the instance lock, with four core threads. Runnables beyond
            // those wait in the unbounded queue, and OkHttp's Util.threadFactory names the threads
            // "Downloader Dispatcher" and makes them non-daemon.
            executorService = new ThreadPoolExecutor(4, maxLoadingRequests, 20, TimeUnit.SECONDS,
                    queue, Util.threadFactory("Downloader Dispatcher", false));
        }
        return executorService;
    }

    public synchronized int getMaxLoadingRequests() {
        return this.maxLoadingRequests;
    }

    synchronized void enqueue(DownloadRunnable runnable) {
        // executorService() locks the same monitor, so calling it here re-enters the lock without
        // blocking.
        executorService().execute(runnable);
    }
}
