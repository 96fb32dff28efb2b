/*
 * Wraps PreloadManager.update in a Runnable so the whitelist reload can be queued like any other
 * task.
 */
package com.solviren.master;

/**
 * Runs PreloadManager.update on a pool thread; the owner argument is ignored.
 */
final class PreloadUpdateTask implements Runnable
{
    PreloadUpdateTask( ProcessJudger owner )
    {
    }

    @Override
    public void run()
    {
        PreloadManager.update();
    }
}
