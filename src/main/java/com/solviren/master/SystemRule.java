/*
 * Checks uidStat -1 first and otherwise defers to ServiceRule, so only an unchanged, readable
 * count lets the process go. E.g. -1 keeps it, while 5000 then 5000 does not.
 */
package com.solviren.master;

import android.content.Context;

/**
 * As ServiceRule, and also keeps a process whose traffic could not be read.
 */
public final class SystemRule extends ServiceRule
{
    @Override
    public boolean shouldKeep( Context context, ProcInfo procInfo )
    {
        return procInfo.uidStat == -1L || super.shouldKeep( context, procInfo );
    }
}
