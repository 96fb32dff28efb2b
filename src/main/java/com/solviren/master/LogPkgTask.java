/*
 * Runs on ProcessJudger's executor and reports a shown package through ProcessLogReporter.logPkg,
 * so the report is sent off the handler thread.
 */
package com.solviren.master;

final class LogPkgTask implements Runnable
{
        private String pkg;

        LogPkgTask( ProcessJudger procJudger, String pkg)
        {
            this.pkg = pkg;
        }

        @Override
        public void run()
        {
            ProcessLogReporter.getInstance().logPkg(pkg);
        }
    }
