/*
 * Runs on a pool thread, sets that thread's priority to 10, then returns the task's doInBackground
 * result for the stored params.
 */
package com.pridelin.market.asynctask;

class WorkerCallable extends TaskCallable {

    final AsyncTaskEx task;

    WorkerCallable(AsyncTaskEx asynctaskex) {
        super();
        task = asynctaskex;
    }

    @Override
    public Object call() {
        android.os.Process.setThreadPriority(10);
        return task.doInBackground(params);
    }
}
