/*
 * Dispatches AsyncTaskEx messages: code 1 finishes the task with data[0], 2 passes all data as
 * progress, 3 calls onCancelled, and other codes are ignored.
 */
package com.pridelin.market.asynctask;

import android.os.Handler;
import android.os.Message;

class InternalHandler extends Handler {
    @Override
    public void handleMessage(Message message) {
        AsyncTaskResult asynctaskresult = (AsyncTaskResult) message.obj;
        switch (message.what) {
        case 1:
            asynctaskresult.task.finish(asynctaskresult.data[0]);
            break;
        case 2:
            asynctaskresult.task.onProgressUpdate(asynctaskresult.data);
            break;
        case 3:
            asynctaskresult.task.onCancelled();
            break;
        default:
            break;
        }
    }
}
