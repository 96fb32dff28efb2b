/*
 * Holds the parsed lines of proc_whitelist.txt, read through SystemBridge.readData, as a map from
 * package to its fields. load builds a new map and swaps it into the volatile field in one write,
 * so the static readers see the old data or the new, never a half-built map. getInstance loads
 * once on first use, and load may also be called directly to refresh.
 */
package com.solviren.master;

import java.util.HashMap;
import java.util.Map;

/**
 * The packages of proc_whitelist.txt, a "package type timeoutMs" line each: type "white" is never
 * judged, any other is a hex type such as 0x20000.
 */
public final class ProcWhiteList
{
    private static ProcWhiteList sInstance;
    private static volatile Map<String, String[]> entries = new HashMap<>();

    public static synchronized ProcWhiteList getInstance()
    {
        if ( sInstance == null )
        {
            load();
            sInstance = new ProcWhiteList();
        }
        return sInstance;
    }

    /**
     * Reads the data afresh.
     */
    static void load()
    {
        Map<String, String[]> loaded = new HashMap<>();
        for ( String[] fields : SystemBridge.readData( "proc_whitelist.txt" ) )
        {
            // A package listed twice keeps its last line.
            loaded.put( fields[0], fields );
        }
        entries = loaded;
    }

    public static boolean isWhiteListed( String pkg )
    {
        String[] fields = entries.get( pkg );
        return fields != null && fields[1].equals( "white" );
    }

    /**
     * The package's type, 0 when absent or whitelisted.
     */
    public static int getType( String pkg )
    {
        String[] fields = entries.get( pkg );
        // Integer.decode reads the 0x form as hex, so 0x20000 gives 131072; plain digits are read
        // as decimal.
        return fields == null || fields[1].equals( "white" ) ? 0 : Integer.decode( fields[1] );
    }

    /**
     * The package's timeout in ms, 0 when absent.
     */
    public static long getTimeout( String pkg )
    {
        String[] fields = entries.get( pkg );
        // Field 2 is read as decimal milliseconds, e.g. 300000 for five minutes.
        return fields == null ? 0L : Long.parseLong( fields[2] );
    }
}
