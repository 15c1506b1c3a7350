package com.xk72.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the calling thread. Short tasks share one pool of daemon threads; a registered
 * task is long-lived and gets a daemon thread of its own.
 */
public final class BackgroundTasks {

    /**
     * One counter serves pool threads and registered threads, so every thread name is unique.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * Idle pool threads are reused, and new ones are made as needed with no upper bound. Daemon
     * threads do not keep the JVM running.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "Background-" + counter.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private BackgroundTasks() {
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * The returned Future can cancel the task; cancel(true) interrupts it.
     */
    public static Future<?> submit(Runnable task) {
        return executor.submit(task);
    }

    public static void register(Runnable task) {
        // An anonymous task class has an empty simple name, which gives a thread name like "-7".
        Thread t = new Thread(task, task.getClass().getSimpleName() + "-" + counter.incrementAndGet());
        t.setDaemon(true);
        t.start();
    }
}
