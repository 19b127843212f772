package com.tencent.mtt.miniqb.basemodule.task;

/**
 * Empty TaskObserver whose only action is on failure, handing the task to TaskManager.taskOver;
 * subclasses override the callbacks they need.
 */
public class TaskObserverBase implements TaskObserver {

    @Override
    public void onTaskFailed(Task task) {
        TaskManager.getInstance().taskOver(task);
    }

    @Override
    public void onTaskCreated(Task task) {
    }

    @Override
    public void onTaskStarted(Task task) {
    }

    @Override
    public void onTaskProgress(Task task) {
    }

    @Override
    public void onTaskCompleted(Task task) {
    }

    @Override
    public void onTaskExtEvent(Task task) {
    }

}
