/*
 * Sends log records to the system side as one action with a bundle whose "log" key marks the kind:
 * 1 for a PSS sample, 2 for a shown package and 3 for a forwarded bundle. Each method swallows
 * every failure, so a logging error never reaches the caller.
 */
package com.solviren.master;

import android.os.Bundle;

public class ProcessLogReporter
{
    /**
     * A lazily created singleton. Only logPkg needs the instance; the other two methods are
     * static.
     */
    private static ProcessLogReporter sInstance = null;

    public static ProcessLogReporter getInstance()
    {
        if ( sInstance == null )
        {
            synchronized ( ProcessLogReporter.class )
            {
                if ( sInstance == null )
                {
                    sInstance = new ProcessLogReporter();
                }
            }
        }
        return sInstance;
    }

    public static void logPss( final String pkg, final int pss )
    {
        try
        {
            Bundle bundle = new Bundle();
            bundle.putInt( "log", 1 );
            bundle.putString( "pkg", pkg );
            bundle.putInt( "pss", pss );
            SystemBridge.sendAction( "com.solviren.processwall.ACTION_LOG", bundle, null );
        }
        catch ( Throwable e )
        {
        }
    }

    public final void logPkg( final String pkg )
    {
        try
        {
            Bundle bundle = new Bundle();
            bundle.putInt( "log", 2 );
            bundle.putString( "pkg", pkg );
            SystemBridge.sendAction( "com.solviren.processwall.ACTION_LOG", bundle, null );
        }
        catch ( Throwable e )
        {
        }
    }

    public static void logBundle( final Bundle bundle )
    {
        try
        {
            Bundle record = new Bundle();
            record.putInt( "log", 3 );
            // The caller's entries are copied after the kind, so a "log" key in the given bundle
            // replaces the 3.
            record.putAll( bundle );
            SystemBridge.sendAction( "com.solviren.processwall.ACTION_LOG", record, null );
        }
        catch ( Throwable e )
        {
        }
    }
}
