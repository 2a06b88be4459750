/*
 * Callback that Task.execute invokes once per run, with the running task.
 */
package com.elvario.v1_6.task;

public interface TaskListener {

    public abstract void onRun( Task task );
}
