/*
 * Holds one process log record: uid, pid, code, action, logic, description, start time and elapsed
 * cost. It can make a copy with new logic and measured cost, and it formats itself as a one-line
 * text.
 */
package com.solviren.master;

import java.text.DateFormat;
import java.util.Date;

public final class ProcLogEntry
{
    /**
     * Stays 0 unless the entry was made by copyWithLogic.
     */
    private long costMillis;
    private int action;
    private int logic;
    private String desc;
    private int code;
    private long pid;
    private long timeMillis;
    private long uid;

    public ProcLogEntry( long uid, long pid, int code, long timeMillis, int action, int logic, String desc )
    {
        this.uid = uid;
        this.pid = pid;
        this.code = code;
        this.timeMillis = timeMillis;
        this.action = action;
        this.logic = logic;
        this.desc = desc;
    }

    public final ProcLogEntry copyWithLogic( int oldLogic, int newLogic )
    {
        // The copy always has action 1 and the new logic value. The other fields come from this
        // entry.
        ProcLogEntry newLog = new ProcLogEntry( uid, pid, code, timeMillis, 1, newLogic, desc );
        // Cost is the time from this entry's timestamp to now. For example, an entry stamped 5000
        // ms ago gets a costMillis of about 5000.
        newLog.costMillis = System.currentTimeMillis() - timeMillis;
        return newLog;
    }

    @Override
    public final String toString()
    {
        Date date = new Date( timeMillis );
        // Uses the default locale's date-time format, so the leading date text changes with the
        // device locale.
        DateFormat df = DateFormat.getDateTimeInstance();

        return ( df.format( date ) + " timemillis:" + timeMillis + " timemcost:" + costMillis + "  uid:" + uid + "  pid:" + pid + "  desc:" + desc + "  code:" + code + "  action:" + action + "  logic:" + logic );
    }
}
