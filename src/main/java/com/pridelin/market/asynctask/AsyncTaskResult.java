/*
 * Message payload that pairs a task with its result or progress values.
 */
package com.pridelin.market.asynctask;

class AsyncTaskResult {

    final Object data[];
    final AsyncTaskEx task;

    AsyncTaskResult(AsyncTaskEx asynctaskex, Object... aobj) {
        task = asynctaskex;
        data = aobj;
    }
}
