/*
 * Starts MasterService through Robolectric before each test and drives its judger as a device
 * would. It switches the top app one second at a time, sends screen and locale broadcasts, and
 * moves the clock in 180 s steps. Each test then checks the judger's recent list, procCache,
 * pending handler messages, force stops or broadcasts. Where work finishes on another thread, the
 * test waits with await.
 */
package com.solviren.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The jobs that run from the start: the service, its tracker, receivers and judger.
 */
public class MasterServiceTest extends HostTest
{
    static final Duration SECOND = Duration.ofSeconds( 1 );
    /**
     * One idle check; a stop needs two of them.
     */
    static final Duration IDLE_CHECK = Duration.ofSeconds( 180 );

    ProcessJudger judger;

    @Before
    public void start()
    {
        // create runs onCreate, so the tracker and screen receiver are live before each test body.
        judger = Robolectric.buildService( MasterService.class ).create().get().judger;
    }

    /**
     * Puts each app in front for a second, as the user switches through them.
     */
    void switchThrough( String... pkgs )
    {
        for ( String pkg : pkgs )
        {
            setTop( pkg );
            // One second lets ForegroundTracker poll once and see the new top.
            advance( judger, SECOND );
        }
    }

    @Test
    public void startFeedsTheJudgerTheTopAppAndTheScreen()
    {
        switchThrough( "com.example.a" );
        assertEquals( "com.example.a", ForegroundTracker.getTargetPkg() );
        assertEquals( Arrays.asList( "com.example.a" ), judger.recentPkgs );

        sendBroadcast( Intent.ACTION_SCREEN_OFF );
        // Screen off leaves message 4 waiting on the judger's handler, and screen on removes it
        // before it runs.
        assertTrue( judger.mHandler.hasMessages( 4 ) );
        sendBroadcast( Intent.ACTION_SCREEN_ON );
        assertFalse( judger.mHandler.hasMessages( 4 ) );
    }

    @Test
    public void switchesFillTheRecentListAndLogShownApps() throws Exception
    {
        switchThrough( "com.example.a", "com.android.phone", "com.example.c", "com.example.d", "com.example.e" );

        // Three recent apps and the top one; the oldest was pushed out to an idle check.
        assertEquals( Arrays.asList( "com.android.phone", "com.example.c", "com.example.d", "com.example.e" ), judger.recentPkgs );
        assertTrue( ProcessJudger.procCache.containsKey( "com.example.a" ) );
        // Every shown app but the whitelisted one is logged.
        await( () -> logs( 2 ).size() >= 4 );
        // The short wait lets any extra log arrive, so the exact comparison below would catch one
        // too many.
        Thread.sleep( 200L );
        List<String> logged = new ArrayList<>();
        for ( Bundle log : logs( 2 ) )
        {
            logged.add( log.getString( "pkg" ) );
        }
        // Logs arrive in any order, so they are sorted before comparing.
        Collections.sort( logged );
        assertEquals( Arrays.asList( "com.example.a", "com.example.c", "com.example.d", "com.example.e" ), logged );
    }

    @Test
    public void anAppIdlePastItsTimeoutIsStopped() throws Exception
    {
        install( "com.example.a", 10100 );
        // Only a has a running, cached process; b to e have none.
        setProcesses( process( "com.example.a", 10100, IMPORTANCE_CACHED ) );
        switchThrough( "com.example.a", "com.example.b", "com.example.c", "com.example.d", "com.example.e" );

        advance( judger, IDLE_CHECK );
        // After one 180 s check a is still running; the stop is expected only after the second.
        assertFalse( activityManager().isPackageForceStoppedAsUser( "com.example.a", 0 ) );
        advance( judger, IDLE_CHECK );
        await( () -> activityManager().isPackageForceStoppedAsUser( "com.example.a", 0 ) );
        await( () -> logs( 1 ).size() == 1 );
        assertEquals( "com.example.a", logs( 1 ).get( 0 ).getString( "pkg" ) );
        // One process at PssShadow's 2048 kB.
        assertEquals( 2048, logs( 1 ).get( 0 ).getInt( "pss" ) );
        // b is still in the recent list, so it is not stopped.
        assertFalse( activityManager().isPackageForceStoppedAsUser( "com.example.b", 0 ) );
    }

    @Test
    public void screenOffScansTheRunningAppsThirtySecondsOn() throws Exception
    {
        switchThrough( "com.example.a" );
        setProcesses( process( "com.example.a", 10100, IMPORTANCE_CACHED ), process( "com.android.systemui", 10101, IMPORTANCE_CACHED ),
                process( "com.example.b", 10102, IMPORTANCE_CACHED ) );
        sendBroadcast( Intent.ACTION_SCREEN_OFF );
        // 29 s after screen off nothing has been queued; the scan runs at the 30th second.
        advance( judger, Duration.ofSeconds( 29 ) );
        assertTrue( ProcessJudger.procCache.isEmpty() );

        advance( judger, SECOND );
        // Not the recent app, nor the whitelisted one: the running app and the screen-on keep list.
        List<String> scanned = Arrays.asList( "com.example.b", "com.android.soundrecorder", "com.android.fmradio" );
        await( () -> ProcessJudger.procCache.keySet().containsAll( scanned ) );
        assertEquals( 3, ProcessJudger.procCache.size() );
    }

    @Test
    public void userPresentQueuesTheRecentAppsOlderThanTheTop()
    {
        switchThrough( "com.example.a", "com.example.b", "com.example.c" );
        sendBroadcast( Intent.ACTION_USER_PRESENT );
        // User present is handled on the judger's looper, so that looper is idled before checking.
        shadowOf( judger.mHandler.getLooper() ).idle();
        assertEquals( 2, ProcessJudger.procCache.size() );
        assertTrue( ProcessJudger.procCache.keySet().containsAll( Arrays.asList( "com.example.a", "com.example.b" ) ) );
    }

    @Test
    public void localeChangeIsRelayedToTheTargetPackage()
    {
        // Before any switch the target is null, so the relayed intent names no package; after one
        // switch it is addressed to com.example.a.
        sendBroadcast( Intent.ACTION_LOCALE_CHANGED );
        switchThrough( "com.example.a" );
        sendBroadcast( Intent.ACTION_LOCALE_CHANGED );

        List<Intent> relayed = sent( "com.solviren.master.action.LOCALE_SETTING_CHANAGE" );
        assertEquals( 2, relayed.size() );
        assertNull( relayed.get( 0 ).getPackage() );
        assertEquals( "com.example.a", relayed.get( 1 ).getPackage() );
    }
}
