/*
 * Keeps a process when the uid's current byte count differs from the stored uidStat. E.g. stored
 * 5000 and now 5200 keeps it, while a stored -1 never does.
 */
package com.solviren.master;

import android.content.Context;

/**
 * Keeps a process whose uid moved traffic since uidStat was read.
 */
public class ServiceRule implements JudgeRule
{
    @Override
    public boolean shouldKeep( Context context, ProcInfo procInfo )
    {
        return procInfo.uidStat != -1L && SystemBridge.getUidStat( procInfo.uid ) != procInfo.uidStat;
    }
}
