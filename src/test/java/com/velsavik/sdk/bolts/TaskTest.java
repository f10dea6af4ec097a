/*
 * Checks that a Task continuation given UI_THREAD_EXECUTOR runs on the main thread after its
 * background callable, whether the callable returns or throws. Two tasks are started, one that
 * returns and one that fails. Each records its thread once in the callable and once in the
 * continuation, so four entries are expected.
 */
package com.velsavik.sdk.bolts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Test
    public void continuationRunsOnMainThreadAfterWorkEvenWhenItFails() throws Exception {
        final List<Thread> threads = new CopyOnWriteArrayList<>();
        for (final boolean fails : new boolean[]{false, true}) {
            Task.callInBackground(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    threads.add(Thread.currentThread());
                    if (fails) {
                        throw new Exception("no advertising id");
                    }
                    return "id";
                }
            }).continueWith(new Continuation<String, Void>() {
                @Override
                public Void then(Task<String> task) {
                    threads.add(Thread.currentThread());
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
        // The main looper is idled in a loop so that the posted continuations can run, stopping
        // after five seconds or once four threads are recorded.
        long end = System.currentTimeMillis() + 5000;
        while (threads.size() < 4 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(4, threads.size());
        int onMain = 0;
        for (Thread thread : threads) {
            if (thread == Looper.getMainLooper().getThread()) {
                onMain++;
            }
        }
        // Exactly two entries, the continuations, are on the main thread; the first entry, a
        // callable, is not, and the last entry, a continuation, is.
        assertEquals(2, onMain);
        assertNotEquals(Looper.getMainLooper().getThread(), threads.get(0));
        assertSame(Looper.getMainLooper().getThread(), threads.get(3));
    }
}
