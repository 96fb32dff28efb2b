/*
 * Tells the system side that a user-interface app is starting. When run, it compares its package
 * with the tracked target package and sends an action carrying the package name only when the two
 * differ and the package is a UI app.
 */
package com.solviren.master;

import android.os.Bundle;
import android.text.TextUtils;

public final class AppUiStartTask implements Runnable
{
    private String pkgName;

    public AppUiStartTask( String pkg )
    {
        pkgName = pkg;
    }

    @Override
    public final void run()
    {
        try
        {
            String topPkg = ForegroundTracker.getTargetPkg();
            // An empty name is skipped, and so is the package that is already the target, so
            // nothing is sent for an app already on top.
            if ( !TextUtils.isEmpty( pkgName ) && !pkgName.equals( topPkg ) )
            {
                if ( PkgHelper.isUiApp( pkgName ) )
                {
                    Bundle bundle = new Bundle();
                    bundle.putString( "pkg_name", pkgName );
                    SystemBridge.sendAction( "com.solviren.processwall.ACTION_APP_UI_START", bundle, null );
                }
            }
        }
        catch ( Throwable e )
        {
            // Any failure is printed and swallowed, so the thread that runs this task never sees
            // an exception.
            e.printStackTrace();
        }
    }
}
