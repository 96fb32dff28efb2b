/*
 * A raw FutureTask built around a RunnableAdapter of the runner, so running it runs the runner and
 * get returns the adapter's result.
 */
package com.solviren.master;

import java.util.concurrent.FutureTask;

/**
 * A future whose result is RunnableAdapter's: 0 when the task ran, -1 when it threw.
 */
final class TaskFuture extends FutureTask
{
    TaskFuture( Runnable runner )
    {
        super( new RunnableAdapter( runner ) );
    }
}
