/*
 * Drives ProcessJudge.judgeProcess to each code it returns, then checks what fillProcInfo reads
 * into a ProcInfo. The judge helper builds the ProcInfo by hand, so each case controls type, uid
 * and uidStat itself. Shared state set through HostTest helpers changes which branch judgeProcess
 * takes: the top app, the running processes, PowerPolicy, the ProcSettings flags and
 * TrafficShadow.bytes. Each assertion therefore depends on the setup lines before it in the same
 * test.
 */
package com.solviren.master;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Test;

/**
 * Each code of ProcessJudge.judgeProcess, and what fillProcInfo reads.
 */
public class ProcessJudgeTest extends HostTest
{
    /**
     * Skips fillProcInfo so the fields under test hold exactly the given values; judgeProcess is
     * always called here with a second argument of 1.
     */
    static int judge( String pkg, int type, int uid, long uidStat )
    {
        ProcInfo info = new ProcInfo( pkg );
        info.type = type;
        info.uid = uid;
        info.uidStat = uidStat;
        return ProcessJudge.getInstance().judgeProcess( info, 1 );
    }

    @Test
    public void leavesAloneEmptyWhitelistedAndScreenOnKeptApps()
    {
        // An empty package name gives 0x10000, and systemui gives the whitelisted code 0x20000.
        assertEquals( 0x10000, judge( "", 0, 0, 0L ) );
        assertEquals( 0x20000, judge( "com.android.systemui", 0, 0, 0L ) );
        assertEquals( 0x40000, judge( "com.android.fmradio", 0, 0, 0L ) );
        // With the screen off, fmradio's answer changes from 0x40000 to 0x1000000, the code a
        // force-stopped app gets below, so that keep holds only while the screen is interactive.
        shadowOf( app.getSystemService( PowerManager.class ) ).setIsInteractive( false );
        assertEquals( 0x1000000, judge( "com.android.fmradio", 0, 0, 0L ) );
    }

    @Test
    public void leavesAloneTheCurrentHomeInputMethodAndUntouchableApps()
    {
        setTop( "com.example.top" );
        // The tracker runs once after setTop so the top package is recorded before it is judged.
        new ForegroundTracker( new ProcessJudger() ).run();
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        // The home activity and default input method are registered so both can be recognised; the
        // input method setting is a component string, and its package com.example.ime is what gets
        // the 0x20000 answer.
        shadowOf( app.getPackageManager() ).addResolveInfoForIntent( new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_HOME ), home );
        Settings.Secure.putString( app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.ime/.Ime" );

        assertEquals( 0x20000, judge( "com.example.top", 0, 0, 0L ) );
        assertEquals( 0x20000, judge( "com.example.home", 0, 0, 0L ) );
        assertEquals( 0x20000, judge( "com.example.ime", 0, 0, 0L ) );
        // The type comes from the whitelist data.
        assertEquals( 0, judge( "com.android.deskclock", 0, 0, 0L ) );
    }

    @Test
    public void keepsProtectedProcessesAndWhatTheRulesKeep()
    {
        setProcesses( process( "com.example.p", 10100, IMPORTANCE_PERCEPTIBLE ), process( "android", 1000, IMPORTANCE_FOREGROUND ) );
        // Type 0x40000 with a perceptible process running under uid 10100 counts as protected and
        // gets 0x80000.
        assertEquals( 0x80000, judge( "com.example.p", 0x40000, 10100, 0L ) );
        // An unclassified process skips the protected check.
        assertEquals( 0x1000000, judge( "com.example.p", 0, 10100, 0L ) );
        // No running process has uid 10200, so this keep comes from type 0x60000 alone.
        assertEquals( 0x80000, judge( "com.example.q", 0x60000, 10200, 0L ) );

        // keepServiceApps makes type 0x20000 a keep; it is switched off again because the 0x20000
        // case below expects a stop.
        ProcSettings.keepServiceApps = true;
        assertEquals( 0x80000, judge( "com.example.q", 0x20000, 10200, 0L ) );
        ProcSettings.keepServiceApps = false;

        // SystemRule keeps unreadable traffic; both rules keep traffic that moved since it was read.
        assertEquals( 0x80000, judge( "com.example.q", 0x10000, 10200, -1L ) );
        assertEquals( 0x1000000, judge( "com.example.q", 0x20000, 10200, -1L ) );
        // TrafficShadow.bytes is the current reading: a ProcInfo read at 5 now sees 7 and is kept,
        // one read at 7 sees no change and is stopped, and type 0x40000 is stopped even though its
        // traffic moved.
        TrafficShadow.bytes = 7L;
        assertEquals( 0x80000, judge( "com.example.q", 0x30000, 10200, 5L ) );
        assertEquals( 0x1000000, judge( "com.example.q", 0x30000, 10200, 7L ) );
        assertEquals( 0x1000000, judge( "com.example.q", 0x40000, 10200, 5L ) );
    }

    @Test
    public void stopsAnAppUnlessForegroundOrPolicyOff()
    {
        setProcesses( process( "com.example.f", 10100, IMPORTANCE_FOREGROUND ), process( "com.example.s", 10101, IMPORTANCE_CACHED ) );
        // A foreground process gets 0x400000 and is left running.
        assertEquals( 0x400000, judge( "com.example.f", 0, 10100, 0L ) );
        PowerPolicy.getInstance().setEnabled( false );
        // With the policy off the cached app gets 0x2000000, and the empty log 1 shows no stop was
        // recorded.
        assertEquals( 0x2000000, judge( "com.example.s", 0, 10101, 0L ) );
        assertTrue( logs( 1 ).isEmpty() );

        PowerPolicy.getInstance().setEnabled( true );
        // Once the policy is on again the same app gets 0x1000000, is force-stopped for user 0,
        // and one entry carrying its PSS is logged.
        assertEquals( 0x1000000, judge( "com.example.s", 0, 10101, 0L ) );
        assertTrue( activityManager().isPackageForceStoppedAsUser( "com.example.s", 0 ) );
        assertEquals( 2048, logs( 1 ).get( 0 ).getInt( "pss" ) );
        // No process, no PSS: nothing logged.
        assertEquals( 0x1000000, judge( "com.example.gone", 0, 0, 0L ) );
        assertEquals( 1, logs( 1 ).size() );
    }

    @Test
    public void fillProcInfoReadsTypeTimeoutUidAndTraffic()
    {
        // Installing under uid 10300 lets fillProcInfo resolve the uid, and the shadow's 42 bytes
        // become uidStat.
        install( "com.android.email", 10300 );
        TrafficShadow.bytes = 42L;
        ProcInfo email = new ProcInfo( "com.android.email" );
        ProcessJudge.fillProcInfo( email );
        // The type 0x20000 and the 600000 ms timeout for com.android.email come from the whitelist
        // data.
        assertEquals( 0x20000, email.type );
        assertEquals( 600000L, email.timeoutMs );
        assertEquals( 10300, email.uid );
        assertEquals( 42L, email.uidStat );

        // Not installed: no uid, so no traffic; an absent timeout is 3 minutes.
        ProcInfo settings = new ProcInfo( "com.android.settings" );
        ProcessJudge.fillProcInfo( settings );
        assertEquals( 180000L, settings.timeoutMs );
        assertEquals( -1L, settings.uidStat );
    }
}
