/*
 * Static helpers over SystemBridge's context and ActivityManager. They tell whether a package can
 * be launched and which package owns the top task, and they force-stop a package for one user.
 */
package com.solviren.master;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Package queries and the force stop.
 */
public final class PkgHelper
{
    public static Context getContext()
    {
        return SystemBridge.getContext();
    }

    /**
     * True when the package has a launch intent.
     */
    public static boolean isUiApp( String pkg )
    {
        return getContext().getPackageManager().getLaunchIntentForPackage( pkg ) != null;
    }

    /**
     * The package of the top running task, or null.
     */
    public static String getTopPkg()
    {
        // Only one task is asked for; a null or empty list, or a task with no top activity, gives
        // null, which ForegroundTracker ignores.
        List<ActivityManager.RunningTaskInfo> tasks = SystemBridge.getActivityManager().getRunningTasks( 1 );
        if ( tasks == null || tasks.isEmpty() || tasks.get( 0 ).topActivity == null )
        {
            return null;
        }
        return tasks.get( 0 ).topActivity.getPackageName();
    }

    /**
     * Stops every process of the package under the given user id through
     * ActivityManager.forceStopPackageAsUser.
     */
    public static void stopPkg( String pkg, int userId )
    {
        SystemBridge.getActivityManager().forceStopPackageAsUser( pkg, userId );
    }
}
