/*
 * Runs every message for ProcessJudger on the looper that the judger's HandlerThread owns, by
 * passing each one to dispatch. A failure in one message is printed and swallowed, so the looper
 * thread keeps handling later messages.
 */
package com.solviren.master;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class JudgeHandler extends Handler
{
    private ProcessJudger owner;

    public JudgeHandler( ProcessJudger procJudger, Looper looper )
    {
        super( looper );
        owner = procJudger;
    }

    @Override
    public final void handleMessage( Message message )
    {
        try
        {
            owner.dispatch( message );
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
        }
    }
}
