/*
 * Base for the Robolectric tests, standing in for the device. It installs packages with chosen
 * uids and sets the top task and running processes on the shadow ActivityManager. It shadows
 * getProcessMemoryInfo and TrafficStats so memory and traffic are fixed. Before each test,
 * resetHost clears the project's static state. Its helpers send broadcasts and run loopers so
 * posted work happens, collect the broadcasts the app sent, and wait for work on other threads.
 */
package com.solviren.master;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android host for the tests: apps, tasks, processes, memory and traffic. Robolectric
 * gives each test a new application, while the project's statics outlive it: they start afresh.
 */
@RunWith( RobolectricTestRunner.class )
@Config( shadows = { HostTest.PssShadow.class, HostTest.TrafficShadow.class } )
public abstract class HostTest
{
    // The action all process logs go out under; logs tells them apart by their int extra log.
    static final String LOG = "com.solviren.processwall.ACTION_LOG";

    Application app;

    @Before
    public void resetHost() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        // Cleared so SystemBridge takes this test's application, not the previous test's.
        SystemBridge.mContext = null;
        // Private statics are reset by reflection, so these names must match the fields' names.
        setStatic( BroadcastRelay.class, "appContext", null );
        setStatic( ForegroundTracker.class, "targetPkg", null );
        // These statics are shared by every test, so each is set back to its starting value here.
        ProcessJudger.procCache.clear();
        PowerPolicy.getInstance().setEnabled( true );
        ProcSettings.keepServiceApps = false;
        ProcSettings.pauseScan = false;
        TrafficShadow.bytes = 0L;
    }

    static void setStatic( Class<?> type, String name, Object value ) throws Exception
    {
        // getDeclaredField finds fields declared on that very class, private ones included;
        // setAccessible lets a private one be written.
        Field field = type.getDeclaredField( name );
        field.setAccessible( true );
        field.set( null, value );
    }

    void install( String pkg, int uid )
    {
        // The uid set here is what getApplicationInfo reports, which ProcStateReader.getSharedUids
        // reads.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf( app.getPackageManager() ).installPackage( info );
    }

    ShadowActivityManager activityManager()
    {
        return shadowOf( (ActivityManager) app.getSystemService( ActivityManager.class ) );
    }

    void setTop( String pkg )
    {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A single task, so getTopPkg, which asks for one task, sees this package.
        task.topActivity = new ComponentName( pkg, pkg + ".Main" );
        activityManager().setTasks( Arrays.asList( task ) );
    }

    /**
     * A running process of one package; its pid is its uid.
     */
    static ActivityManager.RunningAppProcessInfo process( String pkg, int uid, int importance )
    {
        // The constructor's second argument is the pid, so pid equals uid, e.g. 10100 for both.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo( pkg, uid, new String[] { pkg } );
        process.uid = uid;
        process.importance = importance;
        return process;
    }

    void setProcesses( ActivityManager.RunningAppProcessInfo... processes )
    {
        // Replaces the whole running list; the host then reports only these processes.
        activityManager().setProcesses( Arrays.asList( processes ) );
    }

    void sendBroadcast( String action )
    {
        app.sendBroadcast( new Intent( action ) );
        // Idling the main looper delivers the broadcast to registered receivers before this
        // returns.
        shadowOf( Looper.getMainLooper() ).idle();
    }

    /**
     * Moves the clock, runs the main looper, then waits for the judger's thread.
     */
    void advance( ProcessJudger judger, Duration duration )
    {
        // Runs main-looper tasks due within the duration while moving the clock, so
        // ForegroundTracker polls once a second, e.g. 180 times in a 180 s step.
        shadowOf( Looper.getMainLooper() ).idleFor( duration );
        // Then runs whatever is queued on the judger's handler looper, so work posted there has
        // run on return.
        shadowOf( judger.mHandler.getLooper() ).idle();
    }

    List<Intent> sent( String action )
    {
        List<Intent> sent = new ArrayList<>();
        for ( Intent intent : shadowOf( app ).getBroadcastIntents().toArray( new Intent[0] ) )
        {
            if ( action.equals( intent.getAction() ) )
            {
                sent.add( intent );
            }
        }
        return sent;
    }

    List<Bundle> logs( int kind )
    {
        List<Bundle> logs = new ArrayList<>();
        for ( Intent intent : sent( LOG ) )
        {
            if ( intent.getIntExtra( "log", 0 ) == kind )
            {
                logs.add( intent.getExtras() );
            }
        }
        return logs;
    }

    /**
     * Waits up to 10 s for work on other threads.
     */
    static void await( BooleanSupplier condition ) throws InterruptedException
    {
        // 200 tries 50 ms apart make the 10 s; the final assert fails the test if the condition
        // never held.
        for ( int i = 0; i < 200 && !condition.getAsBoolean(); i++ )
        {
            Thread.sleep( 50L );
        }
        assertTrue( condition.getAsBoolean() );
    }

    /**
     * Each process of a package holds 2048 kB.
     */
    @Implements( ActivityManager.class )
    public static class PssShadow extends ShadowActivityManager
    {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo( int[] pids )
        {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for ( int i = 0; i < pids.length; i++ )
            {
                infos[i] = new Debug.MemoryInfo();
                // Only otherPss is set, and the tests expect each process to report 2048 kB in
                // total.
                infos[i].otherPss = 2048;
            }
            return infos;
        }
    }

    /**
     * Every uid has received bytes and sent nothing.
     */
    @Implements( TrafficStats.class )
    public static class TrafficShadow
    {
        /**
         * Volatile so a value set by a test is seen on the judger's thread; every uid reports it,
         * so getUidStat gives this for all uids.
         */
        static volatile long bytes;

        @Implementation
        protected static long getUidRxBytes( int uid )
        {
            return bytes;
        }

        @Implementation
        protected static long getUidTxBytes( int uid )
        {
            return 0L;
        }
    }
}
