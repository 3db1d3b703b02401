/*
 * Names pool threads "AsyncTaskEx #1", "#2" and so on; the atomic counter keeps the numbers
 * distinct when threads are created concurrently.
 */
package com.pridelin.market.asynctask;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class ThreadFactoryEx implements ThreadFactory {

    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, (new StringBuilder("AsyncTaskEx #"))
                .append(count.getAndIncrement()).toString());
    }

}
