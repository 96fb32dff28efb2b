/*
 * A single, eagerly created instance holds a volatile flag, so a change made by setEnabled on one
 * thread is seen by isEnabled on any other.
 */
package com.solviren.master;

/**
 * Whether idle apps are judged and stopped at all; on until set off.
 */
public final class PowerPolicy
{
    private static final PowerPolicy sInstance = new PowerPolicy();
    private volatile boolean enabled = true;

    public static PowerPolicy getInstance()
    {
        return sInstance;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }
}
