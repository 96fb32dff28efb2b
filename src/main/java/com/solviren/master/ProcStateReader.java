/*
 * Static queries over ActivityManager's running-process list and PowerManager's interactive state.
 * Each method asks for the list afresh, so its answer reflects the moment of the call. getUid and
 * getSharedUids find the process by pid through findProcess, a linear scan that takes the first
 * match.
 */
package com.solviren.master;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the state of running processes and of the screen.
 */
public final class ProcStateReader
{
    /**
     * The pids of running processes of importance PERCEPTIBLE or above.
     */
    public static List<Integer> getProtectedPids()
    {
        List<Integer> pids = new ArrayList<>();
        for ( ActivityManager.RunningAppProcessInfo process : SystemBridge.getActivityManager().getRunningAppProcesses() )
        {
            // Importance numbers grow as a process matters less, so this keeps FOREGROUND, VISIBLE
            // and PERCEPTIBLE processes and drops service, cached and similar ones.
            if ( process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE )
            {
                pids.add( process.pid );
            }
        }
        return pids;
    }

    /**
     * The uid of the process, 0 when unknown.
     */
    public static int getUid( Object pid )
    {
        ActivityManager.RunningAppProcessInfo process = findProcess( pid );
        return process == null ? 0 : process.uid;
    }

    /**
     * The uids of the packages in the process.
     */
    public static List<Integer> getSharedUids( Object pid )
    {
        // Gives one uid per package of the process, in pkgList order. Packages sharing a uid
        // repeat it, and a package the PackageManager no longer knows is left out, so the list may
        // be shorter than pkgList or empty.
        List<Integer> uids = new ArrayList<>();
        ActivityManager.RunningAppProcessInfo process = findProcess( pid );
        if ( process != null && process.pkgList != null )
        {
            for ( String pkg : process.pkgList )
            {
                try
                {
                    uids.add( SystemBridge.getContext().getPackageManager().getApplicationInfo( pkg, 0 ).uid );
                }
                catch ( PackageManager.NameNotFoundException e )
                {
                    // Not installed: no uid.
                }
            }
        }
        return uids;
    }

    public static boolean isScreenOn()
    {
        // isInteractive follows the screen turning on and off.
        return ( (PowerManager) SystemBridge.getContext().getSystemService( Context.POWER_SERVICE ) ).isInteractive();
    }

    private static ActivityManager.RunningAppProcessInfo findProcess( Object pid )
    {
        for ( ActivityManager.RunningAppProcessInfo process : SystemBridge.getActivityManager().getRunningAppProcesses() )
        {
            // process.pid is boxed to Integer for equals, so only an Integer pid can match, e.g.
            // Integer 10100 finds the process with pid 10100.
            if ( pid.equals( process.pid ) )
            {
                return process;
            }
        }
        return null;
    }
}
