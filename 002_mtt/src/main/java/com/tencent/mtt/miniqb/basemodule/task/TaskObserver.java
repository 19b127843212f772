package com.tencent.mtt.miniqb.basemodule.task;

/**
 * 任务监听
 * 
 */
public interface TaskObserver {

    /**
     * 任务开始创建
     * 
     * @param task
     */
    void onTaskCreated(Task task);

    /**
     * 任务开始运行
     * 
     * @param task
     */
    void onTaskStarted(Task task);

    /**
     * 任务进度
     * 
     * @param task
     */
    void onTaskProgress(Task task);

    /**
     * 任务结束，异常都试是运行失败
     * 
     * @param task
     */
    void onTaskFailed(Task task);

    /**
     * 任务运行结束,且结果正确
     * 
     * @param task
     */
    void onTaskCompleted(Task task);

    /**
     * 任务扩展事件
     */
    public void onTaskExtEvent(Task task);
}
