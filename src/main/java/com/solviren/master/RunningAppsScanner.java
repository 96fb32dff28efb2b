/*
 * Scans for packages to send to ProcessJudger. It joins the package list of type 2 with every
 * package of every running app process, without duplicates, and for each non-empty package that is
 * neither whitelisted nor recent it posts message 12 to the judger's handler. It runs on the
 * judger's executor, so its pauses never block the handler.
 */
package com.solviren.master;

import android.app.ActivityManager;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class RunningAppsScanner implements Runnable
{
        private ProcessJudger owner;

        RunningAppsScanner( ProcessJudger owner )
        {
            this.owner = owner;
        }

        @Override
        public void run()
        {
            try
            {
                List<String> list = SystemBridge.getPkgList( 2 );
                // Copying into a HashSet removes duplicates, so a package shared by several
                // processes is posted at most once per scan. The scan order follows the set's own
                // order.
                Set<String> pkgSet = new HashSet<>( list );
                List<ActivityManager.RunningAppProcessInfo> appProcesses = SystemBridge.getActivityManager().getRunningAppProcesses();
                for ( Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses.iterator(); iterator.hasNext(); )
                {
                    ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
                    if ( processInfo.pkgList != null )
                    {
                        String pkgList[] = processInfo.pkgList;
                        int count = pkgList.length;
                        for ( int k = 0; k < count; k++ )
                        {
                            String pkg = pkgList[k];
                            // A process can list more than one package, and every one of them
                            // becomes a candidate.
                            pkgSet.add( pkg );
                        }
                    }
                }

                for ( Iterator<String> pkgIterator = pkgSet.iterator(); pkgIterator.hasNext(); )
                {
                    String pkg = pkgIterator.next();
                    if ( !TextUtils.isEmpty( pkg ) )
                    {
                        ProcWhiteList.getInstance();
                        if ( !ProcWhiteList.isWhiteListed( pkg ) && !owner.recentPkgs.contains( pkg ) )
                        {
                            Message message = owner.mHandler.obtainMessage();
                            message.obj = pkg;
                            message.what = 12;
                            owner.mHandler.sendMessage( message );
                            try
                            {
                                // Waits 3000 ms after each posted package, so a scan that posts n
                                // packages takes about 3n seconds. For example, five packages take
                                // about 15 seconds.
                                Thread.sleep( 3000L );
                            }
                            catch ( Throwable throwable )
                            {
                                throwable.printStackTrace();
                            }
                        }
                    }
                }

            }
            catch ( Throwable throwable )
            {
            }
        }
}
