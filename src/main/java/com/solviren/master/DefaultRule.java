/*
 * A JudgeRule whose shouldKeep answers false for every process, whatever the context or its
 * ProcInfo.
 */
package com.solviren.master;

import android.content.Context;

/**
 * Keeps nothing.
 */
public final class DefaultRule implements JudgeRule
{
    @Override
    public boolean shouldKeep( Context context, ProcInfo procInfo )
    {
        return false;
    }
}
