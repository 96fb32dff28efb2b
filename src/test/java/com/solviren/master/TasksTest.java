/*
 * Checks four helpers. PureTaskQueue runs posted tasks one at a time in post order, survives a
 * throwing task and holds a delayed task until the shadow clock reaches it. TimedRunnableHandler
 * cuts off a task that runs past the limit set in the message's arg1. NotifyCenterCallbackStub is
 * driven through raw transactions built the way a client proxy would build them.
 * ProcLogEntry.copyWithLogic is checked through its string form.
 */
package com.solviren.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The timed task queue, the notify-clean callback and the process log entry.
 */
public class TasksTest extends HostTest
{
    /**
     * The interface token every transaction writes, and the string the stub answers to
     * INTERFACE_TRANSACTION.
     */
    static final String DESCRIPTOR = "com.solviren.kingmaster.service.notifyclean.INotifyCenterCallback";

    /**
     * Synchronized because tasks append from queue and handler threads while the test thread reads
     * it.
     */
    final List<String> ran = Collections.synchronizedList( new ArrayList<>() );

    @Test
    public void queuedTasksRunOneAtATimeInOrder() throws Exception
    {
        // The first task sleeps 200 ms, so "second" arriving after "first" shows the tasks did not
        // overlap.
        PureTaskQueue.post( () -> {
            try
            {
                Thread.sleep( 200L );
            }
            catch ( InterruptedException e )
            {
                ran.add( "interrupted" );
            }
            ran.add( "first" );
        } );
        // The throwing task adds nothing; ran reaching size 2 shows the queue went on after it.
        PureTaskQueue.post( () -> {
            throw new IllegalStateException( "fails" );
        } );
        PureTaskQueue.post( () -> ran.add( "second" ) );
        // Held on the shadow clock, so it runs only after the five-second advance below.
        PureTaskQueue.postDelayed( () -> ran.add( "later" ), 5000L );
        await( () -> ran.size() == 2 );
        assertEquals( Arrays.asList( "first", "second" ), ran );

        ShadowSystemClock.advanceBy( Duration.ofSeconds( 5 ) );
        await( () -> ran.size() == 3 );
        assertEquals( "later", ran.get( 2 ) );
    }

    @Test
    public void aTaskOverItsLimitIsCutOffAndTheNextStillRuns() throws Exception
    {
        HandlerThread thread = new HandlerThread( "timed" );
        thread.start();
        TimedRunnableHandler handler = new TimedRunnableHandler( thread.getLooper() );
        Runnable slow = () -> {
            try
            {
                Thread.sleep( 10000L );
                ran.add( "finished" );
            }
            catch ( InterruptedException e )
            {
                ran.add( "cut off" );
            }
        };
        for ( Runnable task : new Runnable[] { slow, () -> ran.add( "next" ) } )
        {
            Message message = handler.obtainMessage( 1, task );
            // A limit of 100 against a 10000 ms sleep, so slow is interrupted and records "cut
            // off" instead of "finished".
            message.arg1 = 100;
            handler.sendMessage( message );
        }
        await( () -> ran.size() == 2 );
        // Only membership is checked, not the order of the two entries.
        assertTrue( ran.containsAll( Arrays.asList( "cut off", "next" ) ) );
    }

    /**
     * Writes the interface token, a presence flag of 0 or 1, then the parcelled result; the reply
     * holds an exception header before the int that the stub method returned.
     */
    static int transact( Binder binder, int code, CleanResult result ) throws Exception
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken( DESCRIPTOR );
        data.writeInt( result == null ? 0 : 1 );
        if ( result != null )
        {
            result.writeToParcel( data, 0 );
        }
        binder.transact( code, data, reply, 0 );
        reply.readException();
        return reply.readInt();
    }

    @Test
    public void theNotifyCleanCallbackAnswersThroughTheBinder() throws Exception
    {
        NotifyCenterCallbackStub callback = new NotifyCenterCallbackStub()
        {
            @Override
            public int notifyClean( CleanResult result )
            {
                return result == null ? 10 : 11;
            }

            @Override
            public int notifyCleanResult( CleanResult result )
            {
                return result == null ? 20 : 21;
            }
        };
        // Code 1 reaches notifyClean and code 2 reaches notifyCleanResult; getting 10 rather than
        // 11 shows that a flag of 0 arrives as a null result.
        assertEquals( 11, transact( callback, 1, new CleanResult() ) );
        assertEquals( 10, transact( callback, 1, null ) );
        assertEquals( 21, transact( callback, 2, new CleanResult() ) );
        assertEquals( 20, transact( callback, 2, null ) );

        Parcel reply = Parcel.obtain();
        callback.transact( IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0 );
        assertEquals( DESCRIPTOR, reply.readString() );
    }

    @Test
    public void aCopiedLogEntryHasActionOneTheNewLogicAndTheElapsedTime()
    {
        // created is 250 ms before the shadow clock, so the copy's timemcost reads 250 measured
        // from the same clock.
        long created = ShadowSystem.currentTimeMillis() - 250L;
        // copyWithLogic(3, 5) gives action 1 and logic 5 in the text, while uid, pid, desc and
        // code 7 carry over from the original.
        String copy = new ProcLogEntry( 10001L, 42L, 7, created, 0, 3, "idle" ).copyWithLogic( 3, 5 ).toString();
        assertTrue( copy, copy.endsWith( " timemillis:" + created + " timemcost:250  uid:10001  pid:42  desc:idle  code:7  action:1  logic:5" ) );
    }
}
