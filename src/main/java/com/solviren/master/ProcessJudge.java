/*
 * Decides what to do with one background package and returns a bit code for the result.
 * judgeProcess first refreshes the home, current, input-method and screen-on keep packages, and
 * the uids of protected processes, from SystemBridge and ProcStateReader. It then tests the
 * package against a fixed order of exemptions. When nothing keeps the package and the power policy
 * is enabled, it stops the package and returns 0x1000000. fillProcInfo loads a ProcInfo's type,
 * timeout, uid and, for three types, a uid statistic; the judger calls it before it schedules idle
 * checks.
 */
package com.solviren.master;

import android.os.Process;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessJudge
{
    /**
     * A lazy singleton made by double-checked locking. The field is not volatile.
     */
    private static ProcessJudge sInstance = null;
    /**
     * These fields are rewritten at the start of every judgeProcess call and only hold the values
     * from the latest call.
     */
    private String defaultHome = null;
    private String currentPkg = null;
    private String inputMethodPkg = null;
    private List<String> screenOnKeepList = null;
    private List<Integer> protectedUids = null;

    public static ProcessJudge getInstance()
    {
        if ( sInstance == null )
        {
            synchronized ( ProcessJudge.class )
            {
                if ( sInstance == null )
                {
                    sInstance = new ProcessJudge();
                }
            }
        }
        return sInstance;
    }

    /**
     * Judges whether the given process may be killed.
     *
     * @param procInfo
     *            the process to evaluate
     * @param timeoutMs
     *            not used
     * @return a result code
     */
    public final int judgeProcess( final ProcInfo procInfo, final int timeoutMs )
    {
        // Initialize predicate state for judgement
        defaultHome = SystemBridge.getDefaultHome();
        // The current, home and input-method packages are read here, and each one is kept with
        // code 0x20000 further down.
        currentPkg = SystemBridge.getCurrentPkg();
        inputMethodPkg = SystemBridge.getInputMethodPkg();
        screenOnKeepList = SystemBridge.getPkgList( 2 );
        ArrayList<Integer> protectedUidList;

        // Protected pids are turned into a set of uids, each pid adding its own uid and its shared
        // uids. The set removes duplicates before the list is built. A pid whose uid reads as 0
        // adds nothing.
        List<Integer> protectedPids = ProcStateReader.getProtectedPids();
        if ( protectedPids == null || protectedPids.size() == 0 )
        {
            protectedUidList = new ArrayList<>();
        }
        else
        {
            Set<Integer> protectedUidSet = new HashSet<>();
            for ( Integer pid : protectedPids )
            {
                if ( pid == null )
                {
                    continue;
                }
                int uid = ProcStateReader.getUid( pid );
                if ( uid != 0 )
                {
                    protectedUidSet.add( uid );
                    protectedUidSet.addAll( ProcStateReader.getSharedUids( pid ) );
                }
            }
            protectedUidList = new ArrayList<>( protectedUidSet );
        }
        protectedUids = protectedUidList;
        int resultCode = 0;

        // Checks run in a fixed order: empty name 0x10000, whitelist 0x20000, screen-on keep list
        // 0x40000, current/home/input method 0x20000, type 0xd0000 gives 0, then the protected-uid
        // check and the rules. The first match decides the result.
        if ( TextUtils.isEmpty( procInfo.pkg ) )
        {
            resultCode = 0x10000;
        }
        else
        {
            ProcWhiteList.getInstance();
            if ( ProcWhiteList.isWhiteListed( procInfo.pkg ) )
            {
                resultCode =  0x20000;
            }
            else
            {
                boolean kept = false;
                if ( ProcStateReader.isScreenOn() )
                {
                    // The keep list applies only while the screen is on. With the screen off, a
                    // package on the list goes on to the later checks.
                    for ( String keepPkg : screenOnKeepList )
                    {
                        if ( TextUtils.equals( keepPkg, procInfo.pkg ) )
                        {
                            kept = true;
                            break;
                        }
                    }
                }
                if ( kept )
                {
                    resultCode =  0x40000;
                }
                else
                {
                    // A type of 0 means not loaded yet, so it is filled from the whitelist here.
                    // The value is written back into the caller's ProcInfo.
                    if ( procInfo.type == 0 )
                    {
                        ProcWhiteList.getInstance();
                        procInfo.type = ProcWhiteList.getType( procInfo.pkg );
                    }

                    if ( TextUtils.equals( procInfo.pkg, currentPkg ) || TextUtils.equals( procInfo.pkg, defaultHome ) || TextUtils.equals( procInfo.pkg, inputMethodPkg ) )
                    {
                        resultCode =  0x20000;
                    }
                    else if ( procInfo.type == 0xd0000 )
                    {
                        // Type 0xd0000 returns 0 at once: nothing is stopped and no bit is set.
                        resultCode =  0;
                    }
                    else
                    {
                        // PSS is read before the branches, so that the memory can be logged after
                        // a stop.
                        int pss = SystemBridge.getPss( procInfo.pkg );
                        // A type-0x20000 package is kept with 0x80000 straight away when
                        // keepServiceApps is on. Every other type, and any type when the setting
                        // is off, goes through the protected-uid and rule checks.
                        if ( procInfo.type != 0x20000 || !ProcSettings.keepServiceApps )
                        {
                            kept = false;
                            // When the type is still 0 after the whitelist lookup, the
                            // protected-uid loop is skipped and only the rule can keep the
                            // package.
                            if ( protectedUidList != null && procInfo.type != 0 )
                            {
                                for ( Integer uid : protectedUidList )
                                {
                                    if ( uid == null )
                                    {
                                        continue;
                                    }

                                    // The Integer unboxes here for an int comparison.
                                    if ( uid == procInfo.uid )
                                    {
                                        kept = true;
                                        break;
                                    }
                                    // Any process of the system uid being protected keeps every
                                    // package of type 0x60000, whatever the package's own uid.
                                    if ( uid == Process.SYSTEM_UID && procInfo.type == 0x60000 )
                                    {
                                        kept = true;
                                        break;
                                    }
                                }
                            }
                            if ( kept )
                            {
                                resultCode =  0x80000;
                            }
                            else
                            {
                                JudgeRule judgeRule;
                                // The rule is chosen from the type: 0x10000 uses SystemRule,
                                // 0x20000 and 0x30000 use ServiceRule, and any other type uses
                                // DefaultRule.
                                switch ( procInfo.type )
                                {
                                case 0x10000:
                                    judgeRule = new SystemRule();
                                    break;

                                case 0x20000:
                                case 0x30000:
                                    judgeRule = new ServiceRule();
                                    break;

                                default:
                                    judgeRule = new DefaultRule();
                                    break;
                                }

                                if ( judgeRule.shouldKeep( null, procInfo ) )
                                {
                                    resultCode =  0x80000;
                                }
                                else if ( TextUtils.equals( SystemBridge.getForegroundPkg(), procInfo.pkg ) )
                                {
                                    // The foreground package is spared with 0x400000 even when no
                                    // rule keeps it.
                                    resultCode =  0x400000;
                                }
                                else if ( !PowerPolicy.getInstance().isEnabled() )
                                {
                                    // With the power policy off, the judgement goes no further and
                                    // nothing is stopped.
                                    resultCode =  0x2000000;
                                }
                                else
                                {
                                    // This is the only path that stops a package. PSS is logged
                                    // after the stop, and only when it was non-zero.
                                    PkgHelper.stopPkg( procInfo.pkg, 0 );
                                    if ( pss != 0 )
                                    {
                                        ProcessLogReporter.logPss( procInfo.pkg, pss );
                                    }
                                    // ProcJudgeTask tests for this bit to remove the package from
                                    // the recent list.
                                    resultCode =  0x1000000;
                                }
                            }
                        }
                        else
                        {
                            resultCode = 0x80000;
                        }
                    }
                }
            }
        }

        return resultCode;
    }

    public static void fillProcInfo( final ProcInfo procInfo )
    {
        // An empty package name leaves the ProcInfo unchanged.
        if ( !TextUtils.isEmpty( procInfo.pkg ) )
        {
            if ( procInfo.type == 0 )
            {
                ProcWhiteList.getInstance();
                procInfo.type = ProcWhiteList.getType( procInfo.pkg );
            }
            ProcWhiteList.getInstance();
            // A whitelist timeout of 0 means none is set, and the 180000 ms default is used.
            procInfo.timeoutMs = ProcWhiteList.getTimeout( procInfo.pkg );
            if ( procInfo.timeoutMs == 0L )
            {
                procInfo.timeoutMs = 180000L;
            }
            try
            {
                if ( SystemBridge.mContext == null )
                    SystemBridge.getContext();
                // If the package lookup fails, the error is printed and uid keeps whatever value
                // it had before.
                SystemBridge.packageManager = SystemBridge.mContext.getPackageManager();
                android.content.pm.ApplicationInfo info = SystemBridge.packageManager.getApplicationInfo( procInfo.pkg, 0 );
                procInfo.uid = info.uid;
            }
            catch ( Throwable throwable )
            {
                throwable.printStackTrace();
            }
            // Only types 0x10000, 0x20000 and 0x30000 get a uid statistic. It starts at -1 and
            // stays -1 when uid is 0 or the read fails.
            if ( procInfo.type == 0x20000 || procInfo.type == 0x30000 || procInfo.type == 0x10000 )
            {
                procInfo.uidStat = -1L;
                try
                {
                    if ( procInfo.uid != 0 )
                    {
                        procInfo.uidStat = SystemBridge.getUidStat( procInfo.uid );
                    }
                }
                catch ( Throwable throwable )
                {
                    throwable.printStackTrace();
                }
            }
        }
    }
}
