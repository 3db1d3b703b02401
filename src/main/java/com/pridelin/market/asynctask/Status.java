package com.pridelin.market.asynctask;

public enum Status { 
    /**
     * Indicates that the task has not been executed yet. 任务已提交,但未执行
     */
    PENDING,
    /**
     * Indicates that the task is running. 任务正在执行
     */
    RUNNING,
    /**
     * Indicates that the task has finished.任务已经执行完成
     */
    FINISHED,
}
