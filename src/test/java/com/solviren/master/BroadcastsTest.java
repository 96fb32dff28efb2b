/*
 * Checks three kinds of outgoing broadcast against the shadow host: the app UI start action, the
 * process log action with its int kind, and the log reminder. For the reminder the test moves
 * Robolectric's clock to time the sends. Each test calls the sending code directly and reads back
 * what the application recorded, using sent and logs.
 */
package com.solviren.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/**
 * The broadcasts that go out: app UI start, process logs and the log reminder.
 */
public class BroadcastsTest extends HostTest
{
    void installLaunchable( String pkg ) throws Exception
    {
        // An activity with a MAIN and LAUNCHER filter gives the package a launch intent, which is
        // what PkgHelper.isUiApp checks.
        ComponentName main = new ComponentName( pkg, pkg + ".Main" );
        IntentFilter launcher = new IntentFilter( Intent.ACTION_MAIN );
        launcher.addCategory( Intent.CATEGORY_LAUNCHER );
        ShadowPackageManager packageManager = shadowOf( app.getPackageManager() );
        packageManager.addActivityIfNotPresent( main );
        packageManager.addIntentFilterForActivity( main, launcher );
    }

    @Test
    public void appUiStartIsSentForALaunchableAppNotInFront() throws Exception
    {
        installLaunchable( "com.example.ui" );
        installLaunchable( "com.example.top" );
        install( "com.example.plain", 10100 );
        setTop( "com.example.top" );
        // One run sets ForegroundTracker's static target to com.example.top; its repost never runs
        // because the main looper is not idled here.
        new ForegroundTracker( new ProcessJudger() ).run();

        // Only com.example.ui is launchable and not in front. com.example.top is in front,
        // com.example.plain has no launch intent, and the empty name is expected to send nothing
        // either.
        for ( String pkg : new String[] { "com.example.ui", "com.example.top", "", "com.example.plain" } )
        {
            new AppUiStartTask( pkg ).run();
        }
        List<Intent> sent = sent( "com.solviren.processwall.ACTION_APP_UI_START" );
        assertEquals( 1, sent.size() );
        assertEquals( "com.example.ui", sent.get( 0 ).getStringExtra( "pkg_name" ) );
    }

    @Test
    public void processLogsGoOutUnderOneActionByKind()
    {
        // Kind 1 carries pkg and pss, kind 2 the package and kind 3 the given bundle's extras, all
        // under the one LOG action.
        ProcessLogReporter.logPss( "com.example.a", 512 );
        ProcessLogReporter.getInstance().logPkg( "com.example.b" );
        Bundle extras = new Bundle();
        extras.putString( "reason", "idle" );
        ProcessLogReporter.logBundle( extras );

        assertEquals( 3, sent( LOG ).size() );
        assertEquals( "com.example.a", logs( 1 ).get( 0 ).getString( "pkg" ) );
        assertEquals( 512, logs( 1 ).get( 0 ).getInt( "pss" ) );
        assertEquals( "com.example.b", logs( 2 ).get( 0 ).getString( "pkg" ) );
        assertEquals( "idle", logs( 3 ).get( 0 ).getString( "reason" ) );
    }

    @Test
    public void theLogReminderGoesOutAtMostOncePerTenMinutes()
    {
        String reminder = "com.solviren.puremode.ACTION_PERFORM_LOG_REMINDER";
        // The clock moves five minutes twice. The test expects nothing before ten minutes and
        // exactly one reminder after, even though it is asked twice then.
        PureLogReminder.remindIfDue();
        ShadowSystemClock.advanceBy( Duration.ofMinutes( 5 ) );
        PureLogReminder.remindIfDue();
        assertTrue( sent( reminder ).isEmpty() );

        ShadowSystemClock.advanceBy( Duration.ofMinutes( 5 ) );
        PureLogReminder.remindIfDue();
        PureLogReminder.remindIfDue();
        assertEquals( 1, sent( reminder ).size() );
    }
}
