/*
 * Relays a system broadcast to the app's own action. init maps the system locale-change action to
 * a private action and registers one LocaleReceiver for each mapped action. sendAction later turns
 * a received action into its mapped action and broadcasts it, aimed at the tracked target package
 * when one is known. init must run first, or the map is empty and sendAction drops everything.
 */
package com.solviren.master;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class BroadcastRelay
{
    /**
     * Maps an incoming system action to the action that is re-broadcast. It is static and shared
     * by every caller.
     */
    private static Map<String, String> actionMap = new HashMap<>();
    /**
     * Filled lazily on the first pass of init's loop, then reused for every registration.
     */
    private static Context appContext;

    public static void init()
    {
        // Each call to init puts this entry again and registers a fresh receiver for every key, so
        // calling init twice gives two receivers for the same action.
        actionMap.put( "android.intent.action.LOCALE_CHANGED", "com.solviren.master.action.LOCALE_SETTING_CHANAGE" );
        Iterator<String> actions = actionMap.keySet().iterator();
        while ( actions.hasNext() )
        {
            String action = actions.next();

            if ( appContext == null )
                appContext = PkgHelper.getContext();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction( action );
            LocaleReceiver receiver = new LocaleReceiver();
            appContext.registerReceiver( receiver, intentFilter );
        }
    }

    public static void sendAction( Context context, String action )
    {
        if ( TextUtils.isEmpty( action ) )
        {
            return;
        }

        // An action with no mapping ends here silently. For example, anything other than the
        // locale-change action returns without a broadcast.
        String targetAction = actionMap.get( action );
        if ( TextUtils.isEmpty( targetAction ) )
        {
            return;
        }

        String pkgName = ForegroundTracker.getTargetPkg();
        Intent intent = new Intent( targetAction );
        // With no known target package, the intent is not limited to a package and goes to every
        // receiver of the mapped action.
        if ( !TextUtils.isEmpty( pkgName ) )
        {
            intent.setPackage( pkgName );
        }
        context.sendBroadcast( intent );
    }

}
