/*
 * Runs the whole service on the fake host and prints its outcome instead of asserting it. It
 * prints the recent list after five one-second switches. After screen off and two 180 s idle
 * checks, it prints which of the seven packages were force-stopped and every broadcast whose
 * action starts with com.solviren.
 */
package com.solviren.master;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.TreeSet;

/**
 * The README's example, run as: mvn -B -q test -Dtest=Example. It plays the host only: installs
 * seven apps with a running process each, puts five in front in turn, turns the screen off and
 * moves the clock; then it prints what MasterService did.
 */
public class Example extends HostTest
{
    @Test
    public void run() throws Exception
    {
        String[] shown = { "com.example.browser", "com.example.camera", "com.example.chat", "com.example.maps", "com.example.notes" };
        String[] all = { shown[0], shown[1], shown[2], shown[3], shown[4], "com.android.soundrecorder", "com.android.fmradio" };
        ActivityManager.RunningAppProcessInfo[] processes = new ActivityManager.RunningAppProcessInfo[all.length];
        for ( int i = 0; i < all.length; i++ )
        {
            // Uids run from 10100 to 10106 and each pid equals its uid; all are cached, so none
            // counts as protected by importance.
            install( all[i], 10100 + i );
            processes[i] = process( all[i], 10100 + i, IMPORTANCE_CACHED );
        }
        setProcesses( processes );

        // The same judger that the service's tracker and screen receiver drive.
        ProcessJudger judger = Robolectric.buildService( MasterService.class ).create().get().judger;
        for ( String pkg : shown )
        {
            setTop( pkg );
            advance( judger, Duration.ofSeconds( 1 ) );
        }
        System.out.println( "recent apps: " + judger.recentPkgs );
        shadowOf( app.getSystemService( PowerManager.class ) ).setIsInteractive( false );
        sendBroadcast( Intent.ACTION_SCREEN_OFF );
        // Thirty seconds after screen off, the running-apps scan starts.
        advance( judger, Duration.ofSeconds( 30 ) );
        // The scan pauses 3 s after each app that it queues.
        Thread.sleep( 10000L );
        // Two idle checks, as MasterServiceTest needs before an idle app is stopped.
        advance( judger, Duration.ofSeconds( 180 ) );
        advance( judger, Duration.ofSeconds( 180 ) );
        // Lets work still running on other threads finish before the results are read.
        Thread.sleep( 1000L );

        System.out.println( "force-stopped:" );
        for ( String pkg : all )
        {
            if ( activityManager().isPackageForceStoppedAsUser( pkg, 0 ) )
            {
                System.out.println( "  " + pkg );
            }
        }
        System.out.println( "broadcasts sent:" );
        for ( Intent intent : shadowOf( app ).getBroadcastIntents().toArray( new Intent[0] ) )
        {
            if ( intent.getAction().startsWith( "com.solviren" ) )
            {
                Bundle extras = intent.getExtras();
                StringBuilder line = new StringBuilder( "  " + intent.getAction() );
                // Keys are sorted so each printed line lists extras in the same order on every
                // run.
                for ( String key : new TreeSet<>( extras.keySet() ) )
                {
                    line.append( ' ' ).append( key ).append( '=' ).append( extras.get( key ) );
                }
                System.out.println( line );
            }
        }
    }
}
