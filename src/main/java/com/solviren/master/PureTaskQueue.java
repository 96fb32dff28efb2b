/*
 * Runs Runnables one at a time on a single lazily started "pure_task" HandlerThread whose
 * TimedRunnableHandler waits at most 30000 ms for each one. post and postDelayed only build the
 * message; the handler does the timing and running.
 */
package com.solviren.master;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public final class PureTaskQueue
{
    /**
     * An empty array used only as a lock object for creating the handler.
     */
    private static final byte lock[] = new byte[0];
    private static volatile Handler handler;

    private static void ensureHandler()
    {
        // Double-checked on a volatile field, so only one HandlerThread is started even when
        // callers race.
        if ( handler == null )
        {
            synchronized ( lock )
            {
                if ( handler == null )
                {
                    HandlerThread handlerThread = new HandlerThread( "pure_task" );
                    handlerThread.start();
                    handler = new TimedRunnableHandler( handlerThread.getLooper() );
                }
            }
        }
    }

    public static void post( Runnable runner )
    {
        postDelayed( runner, 0L );
    }

    public static void postDelayed( Runnable runner, long delayMillis )
    {
        // A null task is dropped without creating the handler.
        if ( runner == null )
        {
            return;
        }

        ensureHandler();
        if ( handler != null )
        {
            Message message = handler.obtainMessage( 0x1, runner );
            // arg1 carries the time limit in ms that TimedRunnableHandler waits for this task.
            message.arg1 = 30000;

            if ( delayMillis <= 0L )
            {
                handler.sendMessage( message );
            }
            else
            {
                handler.sendMessageDelayed( message, delayMillis );
            }
        }
    }
}
