/*
 * FutureTask that reports the end of an AsyncTaskEx to the shared handler: a normal result is
 * posted as code 1 and a cancellation as code 3, while a failure inside doInBackground is rethrown
 * as a RuntimeException.
 */
package com.pridelin.market.asynctask;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class TaskFutureTask extends FutureTask { 

    final AsyncTaskEx task;

    TaskFutureTask(AsyncTaskEx asynctaskex, Callable callable) {
        super(callable);
        task = asynctaskex;
    }

    @Override
    protected void done() { 
        Object obj = null;
        try {
            obj = get();
        } catch (InterruptedException interruptedexception) {
            // An interrupted get is only logged; obj stays null and is still posted as the result.
            Log.w("AsyncTaskEx", interruptedexception);

        } catch (ExecutionException executionexception) {
            // The cause is unwrapped from the ExecutionException, so the error thrown inside
            // doInBackground becomes the cause.
            throw new RuntimeException(
                    "An error occured while executing doInBackground()",
                    executionexception.getCause());

        } catch (CancellationException cancellationexception) {
            // Cancellation posts code 3 with no data and returns before the result message.
            task.sHandler.obtainMessage(
                    3,
                    new AsyncTaskResult(task, (Object[]) null))
                    .sendToTarget();
            return;

        } catch (Throwable throwable) {
            throw new RuntimeException(
                    "An error occured while executing doInBackground()",
                    throwable);
        }
        task.sHandler.obtainMessage(1,
                new AsyncTaskResult(task, new Object[] { obj })).sendToTarget();
    }
}
