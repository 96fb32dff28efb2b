package com.solviren.master;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs each Runnable message on a worker executor while the handler thread waits up to msg.arg1 ms
 * for it. Because the handler waits, tasks finish or time out one at a time in the order they were
 * sent. A task that runs past its limit makes the handler shut the executor down and drop it. The
 * next message then starts a fresh single-thread executor.
 */
public final class TimedRunnableHandler extends Handler
{
    /**
     * Created on the first task and replaced after a timeout.
     */
    private volatile ExecutorService executor;

    public TimedRunnableHandler( Looper looper )
    {
        super( looper );
        executor = null;
    }

    @Override
    public final void handleMessage( Message msg )
    {
        if ( msg != null )
        {
            switch ( msg.what )
            {
                case 0x1:
                    // Messages that do not carry a Runnable are ignored.
                    if ( msg.obj != null && ( msg.obj instanceof Runnable ) )
                    {
                        try
                        {
                            Runnable runner = (Runnable) msg.obj;

                            if ( executor == null )
                            {
                                executor = Executors.newSingleThreadExecutor();
                            }
                            TaskFuture taskFuture = new TaskFuture( runner );
                            executor.execute( taskFuture );

                            try
                            {
                                // Blocks this handler thread. With arg1 30000, later messages wait
                                // up to 30 seconds behind a slow task.
                                taskFuture.get( msg.arg1, TimeUnit.MILLISECONDS );
                            }
                            catch ( InterruptedException e )
                            {
                                // Ignore exception
                            }
                            catch ( TimeoutException e )
                            {
                                // Task timed out. Forcibly stop
                                // executor
                                if ( executor != null )
                                {
                                    try
                                    {
                                        // shutdownNow interrupts the running task and drops any
                                        // queued work. A task that ignores the interrupt can keep
                                        // running on its old thread.
                                        executor.shutdownNow();
                                    }
                                    catch ( Throwable e1 )
                                    {
                                        // Ignore exception
                                    }
                                    // Clearing the field makes the next task create a new executor
                                    // and not reuse the one that was shut down.
                                    executor = null;
                                }
                            }
                            catch ( ExecutionException e )
                            {
                                // Ignore exception
                            }
                        }
                        catch ( Throwable e )
                        {
                            // Ignore exception
                        }
                    }
                    return;

                default:
                    break;
            }
        }
    }
}
