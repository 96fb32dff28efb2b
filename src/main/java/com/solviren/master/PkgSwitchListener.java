/*
 * Both calls come from ForegroundTracker on the main looper; onPkgChanged is skipped at the first
 * switch.
 */
package com.solviren.master;

/**
 * Told of a change of the top app: the package that leaves, then the one that comes.
 */
public interface PkgSwitchListener
{
    void onPkgSwitchStart( String pkg );

    void onPkgChanged( String pkg );
}
