/*
 * A single shared Executor that runs tasks on a fixed pool with one thread per available
 * processor. Waiting tasks sit in a PriorityBlockingQueue, so the higher priority comes out first.
 * Each task passes through submit, where it is wrapped in a PriorityRunnable unless it already is
 * one; execute uses priority 5, and submit with true uses 10. The returned wrapper can be
 * cancelled before a worker reaches it.
 */
package com.welvetor.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutor implements Executor {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final PriorityExecutor INSTANCE = new PriorityExecutor();
    /**
     * Core and maximum sizes are equal, so the thread count stays fixed. The queue is unbounded,
     * so tasks are never refused for lack of room. Until all CPU_COUNT threads exist, each new
     * task goes straight to a new thread, so priority only orders tasks that actually wait.
     */
    private ExecutorService executor = new ThreadPoolExecutor(
            CPU_COUNT, CPU_COUNT, 0L, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(),
            Executors.defaultThreadFactory());

    private PriorityExecutor() {}

    public static PriorityExecutor getInstance() {
        return INSTANCE;
    }

    /**
     *
     * @param e
     * @param isHeigth
     *            false 优先级设为 5; true 优先级设为10
     */
    public PriorityRunnable submit(Runnable e, boolean isHeigth) {
        // A task that is already a PriorityRunnable keeps its own priority and isHeigth is ignored
        // for it.
        PriorityRunnable command = e instanceof PriorityRunnable?(PriorityRunnable)e:new PriorityRunnable(e, isHeigth?10:5);
        executor.execute(command);
        return command;
    }

    @Override
    public void execute(Runnable e) {
        submit(e, false);
    }

    public static class PriorityRunnable implements Comparable<PriorityRunnable>, Runnable {
        private int priority;
        private volatile boolean cancelled;

        private Runnable runnable;

        private boolean finished;


        public PriorityRunnable(Runnable runnable, int priority) {
            this.runnable = runnable;
            this.priority = priority;
        }

        /**
         * Returns -1 when this task's priority is higher, so it sorts first: 10 against 5 gives -1
         * and 5 against 10 gives 1. Equal priorities give 0, and the queue keeps no arrival order
         * among them.
         */
        public int comparePriority(PriorityRunnable another) {
            int ret = -1;
            if (another != null) {
                if (priority < another.priority) {// 优先级高的在前
                    ret = 1;
                } else if (priority == another.priority) {
                    ret = 0;
                }
            }
            return ret;
        }

        @Override
        final public void run() {
            // A cancelled task is skipped but still marked finished.
            if (!isCancelled() && (runnable != null)) {
                runnable.run();
            }
            finished = true;
        }

        /**
         * Only stops the task if it is set before a worker calls run; it neither removes the task
         * from the queue nor interrupts one that is running.
         */
        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public int compareTo(PriorityRunnable that) {
            return this.comparePriority(that);
        }
    }
}
