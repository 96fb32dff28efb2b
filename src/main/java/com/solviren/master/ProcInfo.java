/*
 * A mutable record with public fields; only pkg is set by the constructor, so the rest stay zero
 * until filled. The rules read uidStat -1 as unread.
 */
package com.solviren.master;

/**
 * One package under idle watch: its whitelist type, uid, last time it went idle, its timeout and
 * the traffic of its uid when last read.
 */
public final class ProcInfo
{
    public String pkg;
    public int type;
    public int uid;
    public long lastActive;
    public long timeoutMs;
    public long uidStat;

    public ProcInfo( String pkg )
    {
        this.pkg = pkg;
    }
}
