package com.velsavik.sdk.bolts;

import android.os.Handler;
import android.os.Looper;

import com.velsavik.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work that finishes later, with continuations run once it is done. Results are not kept: no
 * caller reads them.
 */
public class Task<TResult> {
    /**
     * A cached pool starts a thread whenever none is idle, so each callInBackground begins at
     * once.
     */
    private static final ExecutorService BACKGROUND_EXECUTOR = Executors.newCachedThreadPool();

    /** Runs each command on the main thread, posted to the main looper. */
    public static final Executor UI_THREAD_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Even when called from the main thread, the command is posted, so it runs after the
            // current message and not inline.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    private final Object lock = new Object();
    private boolean complete;
    /**
     * Set to null by complete(). After that, continueWith runs continuations itself instead of
     * adding them here.
     */
    private List<Runnable> continuations = new ArrayList<>();

    private Task() {
    }

    /**
     * Runs the callable on a background thread; the task completes when it returns or throws.
     */
    public static <T> Task<T> callInBackground(final Callable<T> callable) {
        final Task<T> task = new Task<>();
        BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    callable.call();
                } catch (Exception e) {
                    LogUtils.e("Task.callInBackground", e);
                }
                // Reached whether call() returned or threw, so continuations always run. The
                // callable's result is dropped.
                task.complete();
            }
        });
        return task;
    }

    /**
     * Once this task completes, successfully or not, runs the continuation on the executor with
     * this task. The returned task completes when the continuation has run.
     */
    public <R> Task<R> continueWith(final Continuation<TResult, R> continuation, final Executor executor) {
        final Task<R> next = new Task<>();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            continuation.then(Task.this);
                        } catch (Exception e) {
                            LogUtils.e("Task.continueWith", e);
                        }
                        // Runs after the continuation, even one that threw, so a chain of tasks
                        // keeps going.
                        next.complete();
                    }
                });
            }
        };
        // Checked under the lock, so a continuation added while complete() runs either lands in
        // the list it takes or runs below. It is never lost or run twice.
        synchronized (lock) {
            if (!complete) {
                continuations.add(run);
                return next;
            }
        }
        // Runs outside the lock: it only hands the work to the executor.
        run.run();
        return next;
    }

    private void complete() {
        List<Runnable> pending;
        // The list is swapped out under the lock and run outside it, so executors never run while
        // the lock is held.
        synchronized (lock) {
            complete = true;
            pending = continuations;
            continuations = null;
        }
        for (Runnable runnable : pending) {
            runnable.run();
        }
    }
}
