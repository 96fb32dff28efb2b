/*
 * Exercises ProcessJudger through its handler, always advancing the judger's clock so that posted
 * messages run. Package switches build the recent list, and message 12 feeds scanned packages into
 * the static procCache idle queue. Advancing by the idle check lets queued entries be judged, then
 * either kept and rescheduled or force-stopped. procCache is static and shared by every judger,
 * while the recent list belongs to each instance.
 */
package com.solviren.master;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

/**
 * The judger's rules: the recent list, the idle queue, kept apps and the policy.
 */
public class ProcessJudgerTest extends HostTest
{
    /**
     * The step by which the tests advance the judger's clock, matching the 180-second re-check in
     * the kept-app test.
     */
    static final Duration IDLE_CHECK = Duration.ofSeconds( 180 );

    ProcessJudger judger;

    @Before
    public void createJudger()
    {
        judger = new ProcessJudger();
    }

    void switchTo( String pkg )
    {
        judger.onPkgSwitchStart( pkg );
        // Advancing by zero runs the message just posted, so the switch takes effect before the
        // next call.
        advance( judger, Duration.ZERO );
    }

    /**
     * A package that the running-apps scan hands on.
     */
    void scanned( String pkg )
    {
        // Message 12 carries the package as obj, and the zero advance processes it at once.
        judger.mHandler.obtainMessage( 12, pkg ).sendToTarget();
        advance( judger, Duration.ZERO );
    }

    @Test
    public void theTopAppStaysRecentWhenItIsTheOldest()
    {
        setTop( "com.example.top" );
        for ( String pkg : new String[] { "com.example.top", "com.example.b", "com.example.c", "com.example.d", "com.example.e" } )
        {
            switchTo( pkg );
        }
        // After five switches the list holds four entries: the oldest non-top entry b is evicted
        // while the top app keeps its place at the head, and b becomes the only procCache entry.
        assertEquals( Arrays.asList( "com.example.top", "com.example.c", "com.example.d", "com.example.e" ), judger.recentPkgs );
        assertEquals( Arrays.asList( "com.example.b" ), Arrays.asList( ProcessJudger.procCache.keySet().toArray() ) );
    }

    @Test
    public void whitelistedRecentAndPausedAppsAreNotQueued()
    {
        setTop( "com.example.top" );
        switchTo( "com.example.top" );
        // phone is whitelisted and top is recent, so neither is queued; b is skipped only while
        // pauseScan is on, as the later scan shows.
        scanned( "com.android.phone" );
        scanned( "com.example.top" );
        ProcSettings.pauseScan = true;
        scanned( "com.example.b" );
        assertTrue( ProcessJudger.procCache.isEmpty() );

        ProcSettings.pauseScan = false;
        scanned( "com.example.b" );
        assertTrue( ProcessJudger.procCache.containsKey( "com.example.b" ) );
    }

    @Test
    public void aKeptAppIsJudgedAgain180SecondsLater() throws Exception
    {
        install( "com.android.bluetooth", 10100 );
        setProcesses( process( "com.android.bluetooth", 10100, IMPORTANCE_PERCEPTIBLE ) );
        scanned( "com.android.bluetooth" );
        // Two intervals pass; the perceptible process is kept, not stopped, and is rescheduled as
        // message 1 with its ProcInfo as obj.
        advance( judger, IDLE_CHECK );
        advance( judger, IDLE_CHECK );
        ProcInfo kept = ProcessJudger.procCache.get( "com.android.bluetooth" );
        await( () -> judger.mHandler.hasMessages( 1, kept ) );
        // 179900 is 100 ms short of 180000, the wait set for the rescheduled check.
        assertEquals( 179900L, kept.timeoutMs );
        assertFalse( activityManager().isPackageForceStoppedAsUser( "com.android.bluetooth", 0 ) );

        // Once the process turns cached, one more interval judges it again; await polls until the
        // stop shows.
        setProcesses( process( "com.android.bluetooth", 10100, IMPORTANCE_CACHED ) );
        advance( judger, IDLE_CHECK );
        await( () -> activityManager().isPackageForceStoppedAsUser( "com.android.bluetooth", 0 ) );
    }

    @Test
    public void nothingIsJudgedOrScannedWhileThePolicyIsOff() throws Exception
    {
        PowerPolicy.getInstance().setEnabled( false );
        // With the policy off, onScreenState(2) posts no message 4.
        judger.onScreenState( 2 );
        assertFalse( judger.mHandler.hasMessages( 4 ) );

        // The scanned package goes through the same two intervals that stop a cached app, yet is
        // never stopped.
        scanned( "com.example.b" );
        advance( judger, IDLE_CHECK );
        advance( judger, IDLE_CHECK );
        assertFalse( activityManager().isPackageForceStoppedAsUser( "com.example.b", 0 ) );
    }
}
