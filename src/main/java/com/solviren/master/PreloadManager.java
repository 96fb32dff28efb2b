/*
 * Its one static method reloads ProcWhiteList, whose map is swapped whole so readers see old data
 * or new.
 */
package com.solviren.master;

public final class PreloadManager
{
    /**
     * Loads the whitelist data afresh for the sweep that follows.
     */
    public static void update()
    {
        ProcWhiteList.load();
    }
}
