/*
 * Declares two int-returning callbacks, each taking a CleanResult and able to throw
 * RemoteException as binder calls do.
 */
package com.solviren.master;

import android.os.RemoteException;

/**
 * Told of a notification clean and of its result.
 */
public interface INotifyCenterCallback
{
    int notifyClean( CleanResult result ) throws RemoteException;

    int notifyCleanResult( CleanResult result ) throws RemoteException;
}
