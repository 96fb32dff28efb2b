/*
 * Passes the action of every broadcast it receives, with the receiving context, to
 * BroadcastRelay.sendAction; it filters nothing itself, so what arrives depends on its
 * registration.
 */
package com.solviren.master;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each received action to BroadcastRelay.
 */
public final class LocaleReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive( Context context, Intent intent )
    {
        BroadcastRelay.sendAction( context, intent.getAction() );
    }
}
