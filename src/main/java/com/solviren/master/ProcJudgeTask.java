/*
 * Judges one idle process on ProcessJudger's executor and feeds the outcome back into the judger.
 * If ProcessJudge keeps the process (bit 0x80000), the process gets a fresh idle timestamp, is
 * re-cached and a new idle check is queued on the handler. If ProcessJudge stopped the package
 * (bit 0x1000000), message 11 removes the package from the recent list.
 */
package com.solviren.master;

import android.os.Message;
import android.os.SystemClock;

final class ProcJudgeTask implements Runnable
{
    private ProcInfo proc;
    private ProcessJudger owner;

    @Override
    public void run()
    {
        try
        {
            // The second argument is the timeoutMs that judgeProcess does not read.
            int judgeResult = ProcessJudge.getInstance().judgeProcess( proc, 1 );
            if ( ( judgeResult & 0x80000 ) != 0 )
            {
                if ( proc != null )
                {
                    // Restarts the idle clock. A package that is kept is checked again instead of
                    // being dropped from tracking.
                    proc.lastActive = SystemClock.elapsedRealtime();
                    ProcessJudge.fillProcInfo( proc );
                    // This overrides the timeout that fillProcInfo just set. When the check
                    // arrives 180000 ms later, elapsed is at least 180000, which exceeds 179900,
                    // so case 1 sends the process for judging again rather than waiting another
                    // round.
                    proc.timeoutMs = 179900L;
                    ProcessJudger.procCache.put( proc.pkg, proc );
                    // Any earlier idle check for the same ProcInfo object is removed first, so one
                    // object never has two pending checks.
                    owner.mHandler.removeMessages( 1, proc );
                    Message msg = owner.mHandler.obtainMessage();
                    msg.obj = proc;
                    msg.what = 1;
                    owner.mHandler.sendMessageDelayed( msg, 180000L );
                }
            }
            else if ( ( judgeResult & 0x1000000 ) != 0 )
            {
                Message msg = owner.mHandler.obtainMessage();
                msg.obj = proc.pkg;
                msg.what = 11;
                // handleMessage is called directly rather than sent, so case 11 runs at once on
                // this executor thread and not on the handler's looper.
                owner.mHandler.handleMessage( msg );
            }
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
        }
    }

    ProcJudgeTask( ProcessJudger owner, ProcInfo proc )
    {
        this.owner = owner;
        this.proc = proc;
    }
}
