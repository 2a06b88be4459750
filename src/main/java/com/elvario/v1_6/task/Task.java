/*
 * Schedules a piece of periodic work on an engine's TaskScheduler. Each tick the scheduler asks
 * the task how many periods are due and calls execute that many times, and execute hands the task
 * to its listener's onRun. A task moves between idle, running, paused, stopped and dead, driven by
 * start, pause, suspend, stop and kill. Any change that takes the leader out of running tells the
 * scheduler to pick a new leader. A task is also its own list node in the scheduler's queue, and
 * its successor waits suspended until this task stops.
 */
package com.elvario.v1_6.task;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.Prioritized;

public class Task implements Prioritized, TaskListener {

    /**
     * Registers with the engine's scheduler and sets the defaults before onInit runs, so an
     * override of onInit sees an idle, queued task.
     */
    public Task( TaskListener listener, EngineTask engine ){

        this.engine   = engine;
        this.listener = listener;

        attach( engine.getTaskQueue() );

        onInit();
    }

    public Task( EngineTask engine ){

        this.engine   = engine;
        // With no listener given, execute calls this task's own onRun, which does nothing unless
        // overridden.
        this.listener = this;

        attach( engine.getTaskQueue() );

        onInit();
    }

    public void onInit(){}

    /**
     * Equality is by task id, which each instance draws from a static counter.
     */
    public final boolean equals( Object obj ){

        if( obj instanceof Task ){

            Task other = ( Task ) obj;

            if( other.getTaskId() == taskId ){
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by identity, since a task's value is the task itself.
     */
    public final boolean sameValueAs( ListNode node ){

        if( this == node.getValue() ){
            return true;
        }
        return false;
    }

    /**
     * Does nothing on a dead or stopped task. A stopped leader makes the scheduler reselect. The
     * successor is started before auto-disposal, and kill( false ) leaves that successor alive.
     */
    public final void stop(){

        if( state != STATE_DEAD && state != STATE_STOPPED ){

            state  = STATE_STOPPED;

            if( leader ){

                scheduler.invalidate();
            }

            if( successor != null ){

                successor.start();
            }

            if( autoDispose ){

                kill( false );
            }
        }
    }

    /**
     * Runs when no separate listener was given; it is empty unless overridden.
     */
    public void onRun( Task task ){}

    public final double getAccumulated(){

        return accumulated;
    }

    public final long getElapsedMillis(){

        return elapsedMillis;
    }

    public final double getElapsedSeconds(){

        return elapsedSeconds;
    }

    public final EngineTask getEngine(){

        return engine;
    }

    public final ListNode getNext(){

        return next;
    }

    public final Object getValue(){

        return this;
    }

    public final ListNode getPrev(){

        return prev;
    }

    public final double getPriorityKey(){

        return priority;
    }

    public final int getRemainingRepeats(){

        return remainingRepeats;
    }

    public final double getPriority(){

        return priority;
    }

    /**
     * Makes the next scheduler tick run the task once with its full period, instead of advancing
     * by the elapsed time.
     */
    public final void markPending(){

        pending = true;
    }

    public final void setMarkOnReset( boolean b ){

        markOnReset = b;
    }

    public final boolean hasState( int key ){

        if( state == key ){
            return true;
        }
        return false;
    }

    public final boolean isRunning(){

        return hasState( STATE_RUNNING );
    }

    public final void dispose(){

        kill( true );
    }

    /**
     * Unlinks the task from the scheduler, which also clears leadership if this task led. Only a
     * deep kill disposes the successor, and each successor then disposes its own.
     */
    public final void kill( boolean deep ){

        scheduler.remove( this );

        if( successor != null && deep ){

            successor.dispose();
            successor = null;
        }

        state = STATE_DEAD;
    }

    /**
     * Only a running task pauses. A later start resumes it without a reset, keeping its
     * accumulated time and remaining repeats.
     */
    public final void pause(){

        if( state == STATE_RUNNING ){

            state = STATE_PAUSED;

            if( leader ){

                scheduler.invalidate();
            }
        }
    }

    /**
     * Stores the leader mode and weight. A running task is offered leadership at once; other tasks
     * are offered it only later, through selectLeader.
     */
    public final void configure( int mode, int weight ){

         this.weight = weight;
         this.mode   = mode;

         if( hasState( STATE_RUNNING ) ){

             scheduler.considerLeader( this );
         }
    }

    /**
     * Clears the accumulated total and the run count, but not the period remainder kept in
     * accumulatedTime.
     */
    public final void resetAccumulated(){

        accumulated = 0.0;
        runCount    = 0;
    }

    public final void setAccumulated( double amount ){

        accumulated = amount;
    }

    /**
     * A negative period clamps to 0, which advance treats as one run per tick. The partial-period
     * remainder is dropped. For example, 250 gives 0.25 seconds.
     */
    public final void setPeriodMillis( long millis ){

        if( millis < 0L ){

            periodMillis  = 0L;
            periodSeconds = 0.0;
        }
        else {

            periodMillis  = millis;
            periodSeconds = millis / 1000.0;
        }

        accumulatedTime = 0L;
    }

    public final void setAutoDispose( boolean dispose ){

        autoDispose = dispose;
    }

    /**
     * A replaced successor is disposed unless it is the same task. The new successor is suspended,
     * so it stays out of the run loop until stop starts it.
     */
    public final void setSuccessor( Task task ){

        if( successor != null && successor != task ){

            successor.dispose();
        }

        successor = task;

        if( task != null ){

            task.suspend();
        }
    }

    public final void setNext( ListNode next ){

        this.next = next;
    }

    public final void setPrev( ListNode prev ){

        this.prev = prev;
    }

    public final void setPriority( double priority ){

        this.priority = priority;
    }

    /**
     * Also refills the remaining count. INFINITE_VALUE turns off the countdown in execute.
     */
    public final void setRepeatCount( int value ){

        repeatCount = value;

        remainingRepeats = value;
    }

    public final void setCoalesce( boolean value ){

        coalesce = value;
    }

    /**
     * An equal priority counts as belonging after the entry.
     */
    public final boolean belongsAfter( Prioritized entry ){

        if( priority <= entry.getPriority() ){
            return true;
        }
        return false;
    }

    /**
     * A dead task stays dead. A paused task resumes without a reset. Stopped and idle tasks reset,
     * which refills their repeats and may mark them pending. A running task is left as it is.
     * configure then re-offers leadership with the current mode and weight.
     */
    public final void start(){

        switch( state ){

            case STATE_DEAD :{

                DebugAssert.fail( "start() on dead task: " + taskId );

                break;
            }

            case STATE_PAUSED :{

                state = STATE_RUNNING;

                break;
            }

            case STATE_STOPPED :{

                reset();

                state = STATE_RUNNING;

                break;
            }

            case STATE_IDLE :{

                reset();

                state = STATE_RUNNING;

                break;
            }

            default :
        }

        configure( mode, weight );
    }

    /**
     * Returns a running task to idle, so the next start resets it; unlike pause, its progress is
     * lost.
     */
    public final void suspend(){

        if( state == STATE_RUNNING ){

            state = STATE_IDLE;

            if( leader ){

                scheduler.invalidate();
            }
        }
    }

    /**
     * Runs once as though exactly one period passed; the scheduler uses this for pending runs.
     */
    protected final void runNow(){

        execute( periodMillis, periodSeconds );
    }

    /**
     * Stores the per-run time, adds it to the accumulated total, counts the run and calls the
     * listener, then uses up one repeat unless repeats are infinite. The listener may stop or
     * pause the task, and the scheduler checks for that after each call.
     */
    protected final void execute( long millis, double seconds ){

        elapsedMillis  = millis;
        elapsedSeconds = seconds;

       	accumulate( elapsedMillis );

        ++runCount;

       	listener.onRun( this );

       	if( repeatCount != INFINITE_VALUE ){
       		--remainingRepeats;
       	}
    }

    protected final long getTaskId(){

        return taskId;
    }

    /**
     * Adds the elapsed time and returns how many periods are due.
     */
    protected final int advance( long elapsedMillis ){

        // Without coalescing, each due period counts once and the remainder carries over: a period
        // of 30 with 100 elapsed gives a count of 3 and leaves 10. With coalescing, the same input
        // gives a count of 1 and clears the remainder.
        accumulatedTime += elapsedMillis;

    	int count = 0;

     	if( periodMillis > 0L ){

     		if( !coalesce ){

     			while( accumulatedTime >= periodMillis ){

     				++count;

     				accumulatedTime -= periodMillis;

     				accumulate( periodMillis );
     			}
     		}
     		else if( accumulatedTime >= periodMillis ){

     			count = 1;

     	 		accumulate( accumulatedTime );

     		 	accumulatedTime = 0L;
     		}
        }
        else {

            // A zero period runs once per tick, whatever time has elapsed.
            count = 1;
        }
        return count;
    }

    /**
     * Returns the pending flag and clears it, so each mark triggers one run.
     */
    protected final boolean consumePending(){

        boolean ret  = pending;
        pending = false;

        return ret;
    }

    protected final void accumulate( long elapsedMillis ){

        accumulated += elapsedMillis;
    }

    /**
     * Defaults are no period, infinite repeats, priority 0, auto-dispose and no coalescing. The
     * task is queued as idle, so it does not run until start is called.
     */
    private final void attach( TaskScheduler scheduler ){

        reset();

        setPeriodMillis( 0L );

        setRepeatCount( INFINITE_VALUE );

        setPriority( 0.0 );

        setAutoDispose( true );

        setCoalesce( false );

        pending = false;

        this.scheduler = scheduler;

        this.scheduler.add( this );

        state = STATE_IDLE;
    }

    /**
     * Restores the repeat budget from repeatCount and drops timing progress. With markOnReset set,
     * the first tick after a start runs at once.
     */
    private final void reset(){

        resetAccumulated();

        accumulatedTime  = 0L;

        remainingRepeats = repeatCount;

        if( markOnReset ){

            markPending();
        }

        elapsedMillis  = 0;
        elapsedSeconds = 0;
    }

    // Task states.
    static final int      STATE_NEW         = -2;
    static final int      STATE_DEAD        = -1;
    static final int      STATE_IDLE        = 0;
    static final int      STATE_RUNNING     = 1;
    static final int      STATE_PAUSED      = 2;
    static final int      STATE_STOPPED     = 3;

    // Leader modes.
    static final int      CONFIG_FIFO       = 0;
    static final int      CONFIG_SORTED     = 1;
    static final int      CONFIG_LOCK       = 2;

    // Weights.
    static final int      CONFIG_IGNORE     = 0;
    static final int      CONFIG_BACKGROUND = 2;

    /**
     * The repeat count that means run forever; execute never counts it down.
     */
    private static final int INFINITE_VALUE = Integer.MAX_VALUE;

    private ListNode      next;
    private ListNode      prev;

    private TaskScheduler scheduler  = null;

    private EngineTask    engine     = null;
    private TaskListener  listener;

    /**
     * Milliseconds carried toward the next due period.
     */
    private long          accumulatedTime;

    private long          periodMillis;
    private long          elapsedMillis;

    private double        periodSeconds;
    private double        elapsedSeconds;

    private double        priority;
    private double        accumulated;

    private int           repeatCount;
    private int           remainingRepeats;
    private int           runCount;
    private int           state         = STATE_NEW;

    private boolean       pending;
    private boolean       coalesce;
    private boolean       markOnReset   = false;
    private boolean       autoDispose;

    /**
     * Taken from the shared counter when the task is constructed.
     */
    private final long    taskId        = nextId++;

    private static long   nextId        = 0L;

    /**
     * Started when this task stops, and held suspended until then.
     */
    private Task          successor;

    /**
     * Package-private, so TaskScheduler can read the mode and weight and set the leader flag.
     */
    int                   weight        = CONFIG_IGNORE;
    int                   mode          = CONFIG_FIFO;
    boolean               leader        = false;
}
