/*
 * Wraps a Runnable as a Callable that returns 0 when the run finishes and -1 when it throws
 * anything. Failures therefore come back as a value and not as an exception from call.
 */
package com.solviren.master;

import java.util.concurrent.Callable;

final class RunnableAdapter
    implements Callable
{
        private Runnable task;

        @Override
        public final Object call()
        {
            return runTask();
        }

        public RunnableAdapter( Runnable runner )
        {
            task = runner;
        }

        private Integer runTask()
        {
            try
            {
                task.run();
                return Integer.valueOf( 0 );
            }
            catch ( Throwable throwable )
            {
                return Integer.valueOf( -1 );
            }
        }
    }
