/*
 * Two unsynchronised static switches, false until set; the tests reset both before each test.
 */
package com.solviren.master;

public final class ProcSettings
{
    /**
     * Keeps processes of type 0x20000 outright.
     */
    public static boolean keepServiceApps;

    /**
     * Skips the packages that the running-apps scan finds.
     */
    public static boolean pauseScan;
}
