/*
 * Single-use background task base: execute runs onPreExecute on the calling thread, then submits a
 * FutureTask wrapping a WorkerCallable to a shared pool. When the future completes, TaskFutureTask
 * posts the result or a cancellation to the shared InternalHandler, which calls finish or
 * onCancelled on that handler's thread.
 */
package com.pridelin.market.asynctask;

import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AsyncTaskEx {

    private final TaskCallable mWorker;
    private final FutureTask mFuture;
    /**
     * Moves from PENDING to RUNNING in execute and to FINISHED only in finish, so a cancelled task
     * stays RUNNING.
     */
    private volatile Status mStatus = Status.PENDING;
    private static final ThreadFactory sThreadFactory = new ThreadFactoryEx();
    private static final LinkedBlockingQueue sWorkQueue = new LinkedBlockingQueue();
    /**
     * With an unbounded work queue the pool does not grow past its five core threads; extra tasks
     * wait in the queue.
     */
    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(
            5, 10, 10L, TimeUnit.SECONDS, sWorkQueue, sThreadFactory);
    /**
     * A no-argument Handler binds to the Looper of the thread that initializes this class, so the
     * callbacks run there.
     */
    static final InternalHandler sHandler = new InternalHandler();

    public AsyncTaskEx() {
        mWorker = new WorkerCallable(this);
        mFuture = new TaskFutureTask(this, mWorker);
    }

    void finish(Object result) {
        onPostExecute(result);
        mStatus = Status.FINISHED;
    }

    protected abstract Object doInBackground(Object... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }

    protected void onProgressUpdate(Object... values) {
    }

    public final AsyncTaskEx execute(Object... params) { 
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
            case RUNNING:  
                throw new IllegalStateException(
                        "Cannot execute task: the task is already running.");
            case FINISHED:
                throw new IllegalStateException(
                        "Cannot execute task: the task has already been executed (a task can be executed only once)");

            default:
                break;
            }
        }
        mStatus = Status.RUNNING;
        onPreExecute();
        mWorker.params = params;
        sExecutor.execute(mFuture);
        return this;
    }
}
