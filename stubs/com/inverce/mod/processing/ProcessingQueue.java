// Stand-in for Inverce Mod's processing queue (not served by any reachable registry): each added
// item is turned into its task at once by the mapper, and the tasks run one after another on a
// background thread of IM.onBg().
package com.inverce.mod.processing;

import com.inverce.mod.core.IM;
import com.inverce.mod.core.Log;
import com.inverce.mod.core.functional.IFunction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class ProcessingQueue<T> {
    private final IFunction<T, Runnable> mapper;
    private final Executor executor;
    private final ArrayDeque<Job<T>> pending = new ArrayDeque<>();
    private boolean running;

    public ProcessingQueue(IFunction<T, Runnable> mapper) {
        this(mapper, IM.onBg());
    }

    public ProcessingQueue(IFunction<T, Runnable> mapper, Executor executor) {
        this.mapper = mapper;
        this.executor = executor;
    }

    /** Maps each item to its task now (on the caller's thread) and queues the tasks; returns this. */
    public ProcessingQueue<T> add(List<? extends T> items) {
        List<Job<T>> jobs = new ArrayList<>();
        for (T item : items) jobs.add(new Job<>(item, mapper.apply(item)));
        synchronized (this) {
            pending.addAll(jobs);
            if (!running && !pending.isEmpty()) {
                running = true;
                executor.execute(this::drain);
            }
        }
        return this;
    }

    /** True while a task runs or waits. */
    public synchronized boolean isProcessing() {
        return running;
    }

    /** Drops the waiting tasks (a running one finishes) and returns their items. */
    public synchronized List<T> stop() {
        List<T> dropped = new ArrayList<>();
        for (Job<T> job : pending) dropped.add(job.item);
        pending.clear();
        return dropped;
    }

    private void drain() {
        while (true) {
            Job<T> job;
            synchronized (this) {
                job = pending.poll();
                if (job == null) {
                    running = false;
                    return;
                }
            }
            try {
                job.task.run();
            } catch (RuntimeException e) {
                Log.e("ProcessingQueue", "Task failed: " + e);
            }
        }
    }

    private static final class Job<T> {
        final T item;
        final Runnable task;

        Job(T item, Runnable task) {
            this.item = item;
            this.task = task;
        }
    }
}
