/*
 * One method, shouldKeep, given the Context and a ProcInfo; true means keep.
 */
package com.solviren.master;

import android.content.Context;

/**
 * Decides by a process's type whether it is kept.
 */
public interface JudgeRule
{
    boolean shouldKeep( Context context, ProcInfo procInfo );
}
