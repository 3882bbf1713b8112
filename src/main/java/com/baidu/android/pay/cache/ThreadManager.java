/*
 * Runs cache tasks on a shared thread pool whose waiting queue is ordered by each task's resource
 * type. exec hands a CacheFutureTask straight to execute, so the queue holds the task objects
 * themselves and TaskComparator can read their DownloadTask type; lower sTypeMap values run first.
 * Because the PriorityBlockingQueue is unbounded, tasks wait in it instead of starting threads
 * beyond the five core ones.
 */
package com.baidu.android.pay.cache;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager {
	private static final int CORE_POOL_SIZE = 5;

	private static final int MAXI_POOL_SIZE = 128;

	private static final int KEEP_ALIVE = 10;
	
	/**
	 * Rank per type: api and null 0, raw 1, image 2, unknow 3. An api task queued after an image
	 * task still runs first.
	 */
	final static HashMap<ResType, Integer> sTypeMap = new HashMap<ResType, Integer>();
	static {
		sTypeMap.put(ResType.api, 0);
		sTypeMap.put(ResType.raw, 1);
		sTypeMap.put(ResType.image, 2);
		sTypeMap.put(ResType.unknow, 3);
		// Unknow type, but earlyer than unknow
		sTypeMap.put(null, 0);
	}
	
	private static final Comparator<Runnable> sComparator = new TaskComparator();

	private static final BlockingQueue<Runnable> sWorkQueue = new PriorityBlockingQueue<Runnable>(
			10, sComparator);

	private static final ThreadFactory sThreadFactory = new CacheThreadFactory();

	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXI_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			sWorkQueue, sThreadFactory);

	static void exec(CacheFutureTask cacheTask) {
		sExecutor.execute(cacheTask);
	}
	
	static class TaskComparator implements Comparator{ 
		public int compareTasks( Runnable r1, Runnable r2) { 
			// Anything that is not a CacheFutureTask ranks equal to everything, so its place in
			// the queue is not set by type.
			if (!(r1 instanceof CacheFutureTask)|| !(r2 instanceof CacheFutureTask)) {
				return 0;
			}

			DownloadTask task1 = ((CacheFutureTask)r1).getTask();
			DownloadTask task2 = ((CacheFutureTask)r2).getTask();
			return sTypeMap.get(task1.mTaskInfo.mType) - sTypeMap.get(task2.mTaskInfo.mType);
		} 
	
		public int compare(Object o1, Object o2) { 
			return compareTasks((Runnable) o1, (Runnable) o2);
		} 
	} 
	
	/**
	 * 
	 * Thread Factory
	 */
	static class CacheThreadFactory implements ThreadFactory {
		private final AtomicInteger threadNumber = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			// Threads are named CacheTask #1, #2 and so on, counting across the factory's
			// lifetime.
			return new Thread(r, "CacheTask #" + threadNumber.getAndIncrement());
		}

	}
}
