/*
 * One callback taking the screen code; MasterService passes these codes to
 * ProcessJudger.onScreenState.
 */
package com.solviren.master;

/**
 * Told of the screen: 1 on, 2 off, 3 user present.
 */
public interface ProcEventListener
{
    void onScreenState( int screenState );
}
