/*
 * Gathers the platform calls the code needs behind static methods. The application context is
 * taken lazily from ActivityThread.currentApplication and cached in mContext; the package manager,
 * ActivityManager, settings and broadcasts are all reached from it. The tests clear mContext so
 * each test's application is used. It also reads the bundled text data files for ProcWhiteList and
 * getPkgList, and reads per-uid traffic and per-package memory.
 */
package com.solviren.master;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The system calls that the judger and its tasks make, in one place.
 */
public final class SystemBridge
{
    /**
     * Null until the first getContext; package-private so tests can reset it.
     */
    static Context mContext;
    static PackageManager packageManager;

    public static Context getContext()
    {
        if ( mContext == null )
        {
            // A null result is not kept as a cached context, so the next call asks again.
            mContext = ActivityThread.currentApplication();
        }
        return mContext;
    }

    public static ActivityManager getActivityManager()
    {
        return (ActivityManager) getContext().getSystemService( Context.ACTIVITY_SERVICE );
    }

    /**
     * The package that resolves HOME, or null.
     */
    public static String getDefaultHome()
    {
        Intent intent = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_HOME );
        // MATCH_DEFAULT_ONLY keeps only activities that also carry the DEFAULT category;
        // resolveActivity gives null when nothing matches.
        ResolveInfo info = getContext().getPackageManager().resolveActivity( intent, PackageManager.MATCH_DEFAULT_ONLY );
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    public static String getCurrentPkg()
    {
        // Reads ForegroundTracker's static target, so this is null until a first top app is seen.
        return ForegroundTracker.getTargetPkg();
    }

    /**
     * The package of a running process of importance FOREGROUND, or null.
     */
    public static String getForegroundPkg()
    {
        for ( ActivityManager.RunningAppProcessInfo process : getActivityManager().getRunningAppProcesses() )
        {
            // The first FOREGROUND process with a package list wins, and of its packages only the
            // first is returned.
            if ( process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.pkgList != null )
            {
                return process.pkgList[0];
            }
        }
        return null;
    }

    /**
     * The package of the default input method, or null.
     */
    public static String getInputMethodPkg()
    {
        // The setting holds a flattened component such as com.example.ime/.Service;
        // unflattenFromString gives null for text without a slash.
        String id = Settings.Secure.getString( getContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD );
        ComponentName component = id == null ? null : ComponentName.unflattenFromString( id );
        return component == null ? null : component.getPackageName();
    }

    /**
     * The packages of one kind in pkg_list.txt; kind 2 is kept while the screen is on.
     */
    public static List<String> getPkgList( int kind )
    {
        List<String> pkgs = new ArrayList<>();
        for ( String[] fields : readData( "pkg_list.txt" ) )
        {
            if ( fields[0].equals( String.valueOf( kind ) ) )
            {
                pkgs.add( fields[1] );
            }
        }
        return pkgs;
    }

    /**
     * Total PSS in kB of the package's running processes, 0 when unknown.
     */
    public static int getPss( String pkg )
    {
        try
        {
            ActivityManager am = getActivityManager();
            // Takes the pids of every running process whose pkgList names the package, so a
            // package spread over several processes, or sharing one, counts each.
            int[] pids = am.getRunningAppProcesses().stream()
                    .filter( process -> process.pkgList != null && Arrays.asList( process.pkgList ).contains( pkg ) )
                    .mapToInt( process -> process.pid ).toArray();
            int pss = 0;
            // One MemoryInfo comes back per pid and their totals are summed; two processes of 2048
            // kB give 4096, and no pids give 0.
            for ( Debug.MemoryInfo info : am.getProcessMemoryInfo( pids ) )
            {
                pss += info.getTotalPss();
            }
            return pss;
        }
        catch ( Throwable e )
        {
            // Any failure, such as a missing process list, gives 0 instead of an exception.
            return 0;
        }
    }

    /**
     * Bytes the uid has received and sent.
     */
    public static long getUidStat( int uid )
    {
        // Received plus sent bytes for the uid; ServiceRule compares two readings of this sum, so
        // only its change matters.
        return TrafficStats.getUidRxBytes( uid ) + TrafficStats.getUidTxBytes( uid );
    }

    public static void sendAction( String action, Bundle extras, String permission )
    {
        Intent intent = new Intent( action );
        intent.putExtras( extras );
        // Only receivers holding the given permission get it; null asks for none.
        getContext().sendBroadcast( intent, permission );
    }

    public static void sendBroadcast( String action )
    {
        getContext().sendBroadcast( new Intent( action ) );
    }

    /**
     * The lines of a data file beside this class, split at white space; blank lines are left out.
     */
    static List<String[]> readData( String name )
    {
        List<String[]> lines = new ArrayList<>();
        // The resource name is resolved next to this class's package on the classpath. When it is
        // missing, building the reader fails, the catch reports it and an empty list is returned.
        try ( BufferedReader reader = new BufferedReader( new InputStreamReader( SystemBridge.class.getResourceAsStream( name ), StandardCharsets.UTF_8 ) ) )
        {
            String line;
            while ( ( line = reader.readLine() ) != null )
            {
                // Trimming keeps leading spaces from making an empty first field; e.g. '  com.a
                // white  0' gives com.a, white and 0. A blank line gives one empty field, which
                // the length check drops along with any one-word line.
                String[] fields = line.trim().split( "\\s+" );
                if ( fields.length > 1 )
                {
                    lines.add( fields );
                }
            }
        }
        catch ( Throwable e )
        {
            // The error is only printed; lines read before it are still returned.
            e.printStackTrace();
        }
        return lines;
    }
}
