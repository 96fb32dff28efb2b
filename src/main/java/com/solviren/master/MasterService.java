/*
 * onCreate sets everything up: it initialises BroadcastRelay and builds one ProcessJudger. It
 * registers a receiver that maps screen on, off and user present to codes 1, 2 and 3 for
 * judger.onScreenState. It then starts a ForegroundTracker that reports top-app switches to the
 * same judger. onBind returns null, so nothing can bind.
 */
package com.solviren.master;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * The start: relays broadcasts, creates the judger, feeds it the screen's state and the top app.
 */
public final class MasterService extends Service
{
    /**
     * Package-private so tests can reach the judger that onCreate built.
     */
    ProcessJudger judger;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            switch ( intent.getAction() )
            {
            case Intent.ACTION_SCREEN_ON:
                judger.onScreenState( 1 );
                break;

            case Intent.ACTION_SCREEN_OFF:
                judger.onScreenState( 2 );
                break;

            case Intent.ACTION_USER_PRESENT:
                judger.onScreenState( 3 );
                break;
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        BroadcastRelay.init();
        // Created before the receiver is registered, since the receiver calls it on its first
        // broadcast.
        judger = new ProcessJudger();
        IntentFilter filter = new IntentFilter();
        filter.addAction( Intent.ACTION_SCREEN_ON );
        filter.addAction( Intent.ACTION_SCREEN_OFF );
        filter.addAction( Intent.ACTION_USER_PRESENT );
        registerReceiver( screenReceiver, filter );
        new ForegroundTracker( judger ).start();
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        return null;
    }
}
