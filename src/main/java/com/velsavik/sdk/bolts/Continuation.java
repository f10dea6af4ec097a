package com.velsavik.sdk.bolts;

/**
 * Work to run after a Task completes; see Task.continueWith.
 */
public interface Continuation<TTaskResult, TContinuationResult> {
    /**
     * An exception thrown here is logged by Task, and the next task still completes.
     */
    TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
