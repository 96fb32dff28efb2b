/*
 * Runs on the main looper, asking PkgHelper.getTopPkg every 1000 ms because run reposts itself. On
 * each change it stores the new package in the static, volatile targetPkg, shared by every tracker
 * and read elsewhere through getTargetPkg. It then tells the listener first of the package that
 * left and then of the one that came. start posts the first run, and each call begins a loop of
 * its own.
 */
package com.solviren.master;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Polls the top app each second on the main looper and tells the listener of each change.
 */
public final class ForegroundTracker implements Runnable
{
    private static volatile String targetPkg;
    private final PkgSwitchListener listener;
    private final Handler handler = new Handler( Looper.getMainLooper() );

    public ForegroundTracker( PkgSwitchListener listener )
    {
        this.listener = listener;
    }

    public void start()
    {
        handler.post( this );
    }

    @Override
    public void run()
    {
        String topPkg = PkgHelper.getTopPkg();
        // A null or empty top leaves targetPkg as it was; e.g. a then b gives onPkgSwitchStart(a),
        // then onPkgChanged(a) and onPkgSwitchStart(b).
        if ( !TextUtils.isEmpty( topPkg ) && !topPkg.equals( targetPkg ) )
        {
            String previous = targetPkg;
            targetPkg = topPkg;
            // No previous package is known before the first switch.
            if ( previous != null )
            {
                listener.onPkgChanged( previous );
            }
            listener.onPkgSwitchStart( topPkg );
        }
        handler.postDelayed( this, 1000L );
    }

    /**
     * The package that the last switch went to.
     */
    public static String getTargetPkg()
    {
        return targetPkg;
    }
}
