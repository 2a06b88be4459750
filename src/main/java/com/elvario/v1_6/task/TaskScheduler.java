/*
 * Runs the tasks in a queue once per engine tick, with at most one leader deciding which other
 * tasks may run. The leader is chosen lazily: invalidate drops it and sets a dirty flag, and the
 * next runTasks walks the queue again before running anything. Tasks call add, remove, invalidate
 * and considerLeader themselves as their state changes.
 */
package com.elvario.v1_6.task;

import com.elvario.v1_6.util.CollisionSweep;

public final class TaskScheduler {

    public TaskScheduler() {

        queue = new CollisionSweep();
    }

    public final void runTasks( long elapsedMillis, double elapsedSeconds ){

        if( dirty ){

            selectLeader();
        }

        Task task = ( Task ) queue.getHead();

        while( task != null ){

            // Read before the task runs: a task that stops or disposes itself is unlinked.
            Task next = ( Task ) task.getNext();

            // A skipped task keeps its place and is checked again next tick; if it was demoted,
            // canRun may have suspended it.
            if( canRun( task ) && task.hasState( Task.STATE_RUNNING ) ){

                // A pending task runs once with a full period, bypassing the elapsed-time count.
                if( !task.consumePending() ){

                    int count = task.advance( elapsedMillis );

                    // Elapsed time is split evenly across the due runs, millis with integer
                    // division. For example, 100 ms over 3 runs gives 33 ms each.
                    long runMillis = elapsedMillis;
                    double runSeconds = elapsedSeconds;

                    // A count of 0 means no period is due yet, so the loop below does not run.
                    if( count > 0 ){

                        runMillis /= count;
                        runSeconds /= count;
                    }

                    // Stops early when the repeats run out or when the listener stopped or paused
                    // the task.
                    while( count > 0 && task.getRemainingRepeats() > 0 ){

                        task.execute( runMillis, runSeconds );

                        --count;

                        if( !task.isRunning() ){
                            break;
                        }
                    }
                }
                else {

                    task.runNow();
                }

                // Also reached after runNow, so a pending run can use up the last repeat.
                if( task.getRemainingRepeats() < 1 ){
                    task.stop();
                }
            }
            task = next;
        }
    }

    /**
     * Drops the leader without setting dirty. Tasks are offered leadership again when they start
     * or configure.
     */
    public final void clear(){

        queue.clear();

        if( current != null ){

            current.leader = false;
            current        = null;
        }
    }

    final void add( Task task ){

        queue.sweep( task );
    }

    /**
     * Leadership is recomputed at the next runTasks, not here.
     */
    final void invalidate(){

        if( current != null ){

            current.leader = false;
            current        = null;
        }

        dirty = true;
    }

    /**
     * Removing the leader forces a new leader to be chosen.
     */
    final void remove( Task task ){

        if( current == task ){

            invalidate();
        }

        queue.remove( task );
    }

    /**
     * Makes the task the leader when its weight, priority and the current
     * leader's mode allow it.
     *
     * @return True if the task is the leader afterwards.
     */
    final boolean considerLeader( Task task ){

        // For example, with a FIFO leader at key 5, a task at key 5 takes over, but not with a
        // SORTED or LOCK leader. A task at key 6 takes over unless the leader is LOCK. While a
        // leader exists, a lower key never leads.
        if( task.weight == Task.CONFIG_IGNORE ){

            return false;
        }

        if( current == null ){

            task.leader = true;
            current = task;
        }
        else if( current.getPriorityKey() == task.getPriorityKey() ){

            if( current.mode == Task.CONFIG_SORTED || current.mode == Task.CONFIG_LOCK ){
                ; // leader stays the same in the conditions above.
            }
            else {

                current.leader = false;
                task.leader = true;
                current = task;
            }
        }
        else if( current.getPriorityKey() < task.getPriorityKey() && current.mode != Task.CONFIG_LOCK ){

            current.leader = false;
            task.leader = true;
            current = task;
        }

        if( current == task ){
            return true;
        }
        return false;
    }

    /**
     * While the engine cannot update, no task runs, and tasks are disposed once the engine is
     * stopping. Otherwise a LOCK leader blocks every other task. A FIFO leader blocks lower keys,
     * a SORTED leader also blocks equal keys, and other modes block none.
     */
    private final boolean canRun( Task task ){

        if( task.getEngine().canUpdate() ){

            if( current == null || task == current ){
                return true;
            }

            if( current.mode == Task.CONFIG_LOCK ){

                demote( task );
                return false;
            }

            double leaderKey = this.current.getPriorityKey();
            double key     = task.getPriorityKey();

            switch( this.current.mode ){

                case Task.CONFIG_FIFO:{

                    if( key < leaderKey ){

                        demote( task );
                        return false;
                    }
                    break;
                }

                case Task.CONFIG_SORTED:{

                    if( key <= leaderKey ){

                        demote( task );
                        return false;
                    }
                    break;
                }

                default:
            }
            return true;
        }
        else if( task.getEngine().isStopping() ){
            task.dispose();
        }
        return false;
    }

    /**
     * Only a BACKGROUND-weighted leader suspends blocked tasks; under any other weight they stay
     * running and are just skipped.
     */
    private final void demote( Task task ){

        switch( current.weight ){

            case Task.CONFIG_BACKGROUND:{

                task.suspend();
                break;
            }

            default:
        }
    }

    /**
     * Offers leadership to running tasks from the head of the queue. It stops at the first task
     * whose key is below that of the leader found so far.
     */
    private final void selectLeader(){

        dirty = false;

        Task task = ( Task ) queue.getHead();

        Task leader = null;

        while( task != null ){

            if( leader != null && task.getPriorityKey() < leader.getPriorityKey() ){
                break;
            }

            if( task.hasState( Task.STATE_RUNNING ) && considerLeader( task ) ){
                leader = task;
            }
            task = ( Task ) task.getNext();
        }
    }

    private Task current;

    private CollisionSweep queue;

    private boolean dirty = false;
}
