/*
 * Callable base holding the params array that execute sets before submission.
 */
package com.pridelin.market.asynctask;

import java.util.concurrent.Callable;

abstract class TaskCallable implements Callable {
    Object params[];
}
