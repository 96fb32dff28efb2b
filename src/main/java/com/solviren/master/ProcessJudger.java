/*
 * Tracks package switches and decides which background packages to hand to ProcessJudge, using
 * messages on one HandlerThread. Switch events become message 7, which records the shown package
 * (3) and updates the recent list (8). A package pushed out of the recent list, or found by a scan
 * (12), is queued (2): a cached ProcInfo gets an idle timestamp and a check (1) every 180000 ms. A
 * check that finds the package idle past its timeout sends 14, which judges it on the executor.
 * Screen-state events start a scan (4), a preload update (13) or a flush of the recent list (9).
 */
package com.solviren.master;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ProcessJudger implements ProcEventListener, PkgSwitchListener
{

    /**
     * Ordered from oldest to newest. A switch moves a package to the end, and trimming removes
     * from the front. The handler thread changes this list, and RunningAppsScanner reads it from
     * an executor thread.
     */
    ArrayList<String> recentPkgs;
    Handler mHandler;
    private ExecutorService executor;

    /**
     * Holds one ProcInfo per package, so the same object is reused. That matters because
     * removeMessages(1, proc) matches pending checks by that object.
     */
    static Map<String, ProcInfo> procCache = new HashMap<>();
    /**
     * Holds the package from the last onPkgChanged, which onPkgSwitchStart sends on as the
     * previous package.
     */
    private String pendingPkg = "";
    private Runnable scanTask;
    /**
     * Static, so only the first switch handled in the process also records the previous package.
     */
    private static boolean firstRun = true;

    public ProcessJudger()
    {
        recentPkgs = new ArrayList<>();
        scanTask = new RunningAppsScanner( this );

        HandlerThread thread = new HandlerThread( "procJudger" );
        thread.start();
        mHandler = new JudgeHandler( this, thread.getLooper() );
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public final void onPkgChanged( String pkg )
    {
        // The 1200 ms delay gives onPkgSwitchStart a chance to cancel this message and send an
        // exact pair instead.
        pendingPkg = pkg;
        Message message = mHandler.obtainMessage();
        message.obj = pkg;
        message.what = 7;
        message.arg1 = 2;
        mHandler.sendMessageDelayed( message, 1200L );
    }

    @Override
    public final void onPkgSwitchStart( String pkg )
    {
        mHandler.removeMessages( 7 );
        Message message = mHandler.obtainMessage();
        // Packs the new and previous packages into one string split on ';'. For example, "a;b"
        // gives pkg a and lastPkg b.
        message.obj = pkg + ";" + pendingPkg;
        message.what = 7;
        message.arg1 = 1;
        mHandler.sendMessage( message );
    }

    private static String currentTopPkg()
    {
        String topPkg = SystemBridge.getCurrentPkg();
        // "android" or an empty name is treated as unknown, and PkgHelper supplies the top package
        // instead.
        if ( TextUtils.isEmpty( topPkg ) || TextUtils.equals( topPkg, "android" ) )
        {
            topPkg = PkgHelper.getTopPkg();
        }
        return topPkg;
    }

    private void enqueueProc( final String pkg )
    {
        ProcWhiteList.getInstance();
        // Whitelisted packages are never tracked for idleness.
        if ( ProcWhiteList.isWhiteListed( pkg ) )
        {
            return;
        }

        Message message = mHandler.obtainMessage();
        message.obj = pkg;
        message.what = 2;
        mHandler.sendMessage( message );
    }

    @Override
    public final void onScreenState( int screenState )
    {
        if ( mHandler == null )
        {
            return;
        }

        // Screen events do nothing while the power policy is off.
        if ( PowerPolicy.getInstance().isEnabled() )
        {
            switch ( screenState )
            {
            case 1:
                mHandler.removeMessages( 4 );
                break;

            // Cancels a pending flush and scan, runs a preload update now, and schedules a
            // running-app scan 30000 ms later.
            case 2:
                mHandler.removeMessages( 9 );
                mHandler.removeMessages( 4 );
                mHandler.sendEmptyMessage( 13 );
                mHandler.sendEmptyMessageDelayed( 4, 30000L );
                break;

            case 3:
                mHandler.sendEmptyMessage( 9 );
                break;
            }
        }
    }

    public final void dispatch( Message message )
    {
        switch ( message.what )
        {
        case 7:
            String pkg = "";
            String lastPkg = "";
            if ( message.arg1 == 1 )
            {
                try
                {
                    String parts[] = message.obj.toString().split( ";" );
                    if ( parts.length > 1 )
                    {
                        pkg = parts[0];
                        lastPkg = parts[1];
                    }
                    else if ( parts.length > 0 )
                    {
                        pkg = parts[0];
                    }
                }
                catch ( Throwable throwable )
                {
                    throwable.printStackTrace();
                }
            }
            else
            {
                // In a delayed switch, the foreground package read now is the new one, and the
                // package saved at the event is the previous one.
                pkg = SystemBridge.getForegroundPkg();
                lastPkg = message.obj.toString();
            }

            if ( !TextUtils.isEmpty( pkg ) )
            {
                // A switch to the same package is ignored, so no show message or recent-list
                // update is sent.
                if ( !TextUtils.equals( lastPkg, pkg ) )
                {
                    Message msg = mHandler.obtainMessage();
                    msg.obj = pkg;
                    msg.what = 3;
                    mHandler.sendMessage( msg );
                    if ( firstRun )
                    {
                        enqueueRecent( lastPkg );
                        firstRun = false;
                    }
                    enqueueRecent( pkg );
                }
            }
            break;

        case 8:
            String recentPkg = message.obj.toString();
            if ( recentPkgs.contains( recentPkg ) )
            {
                // Removing and re-adding moves an existing package to the newest end without
                // adding a duplicate.
                recentPkgs.remove( recentPkg );
                recentPkgs.add( recentPkg );
            }
            else if ( !TextUtils.equals( recentPkg, "com.android.systemui" ) && !TextUtils.equals( recentPkg, "android" ) )
            {
                recentPkgs.add( recentPkg );
                String topPkg = currentTopPkg();
                // Keeps up to 3 recent packages, or 4 when the top package is among them. For
                // example, a 4th entry with top absent queues the oldest entry that is not the top
                // package and removes that entry.
                int limit = 3;
                if ( recentPkgs.contains( topPkg ) )
                {
                    limit = 4;
                }
                if ( recentPkgs.size() > limit )
                {
                    // At most one package is evicted for each added one. The top package is never
                    // evicted, even when it is the oldest.
                    for ( int i = 0; i < recentPkgs.size(); i++ )
                    {
                        String oldPkg = recentPkgs.get( i );
                        if ( !TextUtils.equals( topPkg, oldPkg ) )
                        {
                            enqueueProc( oldPkg );
                            recentPkgs.remove( i );
                            break;
                        }
                    }

                }
            }
            break;

        case 9:
            // Walks from oldest to newest, queuing each package until it reaches the current top
            // package, then stops. Packages after the top are not queued.
            Iterator<String> iterator = recentPkgs.iterator();
            do
            {
                if ( !iterator.hasNext() )
                {
                    break;
                }
                String next = iterator.next();
                if ( !TextUtils.isEmpty( next ) )
                {
                    if ( TextUtils.equals( next, currentTopPkg() ) )
                    {
                        break;
                    }
                    enqueueProc( next );
                }
            } while ( true );
            break;

        case 5:
            message.obj.toString();
            SystemBridge.getForegroundPkg();
            break;

        case 14:
            if ( PowerPolicy.getInstance().isEnabled() )
            {
                ProcInfo procInfo = (ProcInfo) message.obj;
                // Judging runs on the executor so that the handler thread is not held up. The
                // check is skipped when the policy was turned off after the message was queued.
                executor.execute( new ProcJudgeTask(this, procInfo) );
            }
            break;

        case 6:
            message.obj.toString();
            break;

        case 1:
            ProcInfo idleProc = (ProcInfo) message.obj;
            // A lastActive of 0 means the package was shown again, and this check ends the idle
            // chain for it.
            if ( idleProc.lastActive != 0L )
            {
                Message msg = mHandler.obtainMessage();
                msg.obj = idleProc;
                // For example, with timeoutMs 180000 and 120000 ms elapsed, the check is resent
                // after another 180000 ms. Once more than 180000 ms have elapsed, the process is
                // sent for judging.
                if ( SystemClock.elapsedRealtime() - idleProc.lastActive > idleProc.timeoutMs )
                {
                    msg.what = 14;
                    mHandler.sendMessage( msg );
                }
                else
                {
                    msg.what = 1;
                    mHandler.sendMessageDelayed( msg, 180000L );
                }
            }
            break;

        case 2:
            String procName = message.obj.toString();
            ProcInfo proc = procCache.get( procName );
            if ( proc == null)
            {
                proc = new ProcInfo( procName );
            }
            // Re-queuing a package resets its idle clock and replaces any pending check with a new
            // one 180000 ms out.
            proc.lastActive = SystemClock.elapsedRealtime();
            mHandler.removeMessages( 1, proc );
            ProcessJudge.fillProcInfo( proc );
            procCache.put( procName, proc );
            Message msg = mHandler.obtainMessage();
            msg.obj = proc;
            msg.what = 1;
            mHandler.sendMessageDelayed( msg, 180000L );
            break;

        case 3:
            String shownPkg = message.obj.toString();
            ProcInfo info = procCache.get( shownPkg );
            if ( info != null )
            {
                // Showing a package stops its idle tracking: the timestamp is cleared and the
                // pending check removed.
                info.lastActive = 0L;
                mHandler.removeMessages( 1, info );
            }
            ProcWhiteList.getInstance();
            if ( !ProcWhiteList.isWhiteListed( shownPkg ) )
            {
                try
                {
                    executor.execute( new LogPkgTask( this, shownPkg ) );
                }
                catch ( Throwable throwable )
                {
                    throwable.printStackTrace();
                }
            }
            break;

        case 4:
            executor.execute( scanTask );
            break;

        case 13:
            executor.execute( new PreloadUpdateTask( this ) );
            break;

        case 11:
            String stoppedPkg = message.obj.toString();
            if ( !TextUtils.isEmpty( stoppedPkg ) && recentPkgs.contains( stoppedPkg ) )
            {
                recentPkgs.remove( stoppedPkg );
            }
            break;

        case 12:
            String scannedPkg = message.obj.toString();
            // The recent list is checked again here on the handler thread, because it may have
            // changed after the scanner read it.
            if ( !recentPkgs.contains( scannedPkg ) && !ProcSettings.pauseScan )
            {
                enqueueProc( scannedPkg );
            }
            break;

        default:
            break;
        }
    }

    /**
     * Recent-list updates go through message 8 so that recentPkgs changes only on the handler
     * thread.
     */
    private void enqueueRecent( String pkg )
    {
        if ( !TextUtils.isEmpty( pkg ) )
        {
            Message message = mHandler.obtainMessage();
            message.obj = pkg;
            message.what = 8;
            mHandler.sendMessage( message );
        }
    }

}
