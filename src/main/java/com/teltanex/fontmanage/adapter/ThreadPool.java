/*
 * Lazily created, process-wide executor with five fixed worker threads. Tasks beyond five wait in
 * its queue, and the pool is never shut down.
 */
package com.teltanex.fontmanage.adapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告图片下载线程池
 */
public class ThreadPool {

	private static ThreadPool threadPool;
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	public static synchronized ThreadPool getInstance() {
		if (threadPool == null) {
			threadPool = new ThreadPool();
		}
		return threadPool;
	}

	public void addTask(Runnable runnable) {
		executorService.execute(runnable);
	}
}
