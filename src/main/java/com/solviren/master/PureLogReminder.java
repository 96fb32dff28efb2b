/*
 * Sends a log-reminder broadcast at most once every 600000 ms (10 minutes), keeping the time of
 * the last send in a static field.
 */
package com.solviren.master;

public final class PureLogReminder
{
    private static long lastReminder = 0L;

    public final static void remindIfDue()
    {
        long currentTimeMillis = System.currentTimeMillis();

        // The first call, or a clock that has gone backwards, only resets the timestamp and sends
        // nothing.
        if ( lastReminder == 0L || currentTimeMillis - lastReminder < 0L )
        {
            lastReminder = currentTimeMillis;
            return;
        }

        // For example, a last send at t gives no send at t+599999 and a send at t+600000.
        if ( currentTimeMillis - lastReminder >= 600000L )
        {
            SystemBridge.sendBroadcast( "com.solviren.puremode.ACTION_PERFORM_LOG_REMINDER" );
            lastReminder = currentTimeMillis;
        }
    }
}
