/*
 * Binder-side stub that unpacks incoming calls for the notify-clean callback interface and
 * forwards them to the abstract notifyClean and notifyCleanResult methods. Each call writes back
 * an int result. Any other transaction code goes to Binder's default handling.
 */
package com.solviren.master;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class NotifyCenterCallbackStub extends Binder
        implements INotifyCenterCallback
{
    @Override
    public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException
    {
        switch ( code )
        {
        case 1:
        {
            // enforceInterface rejects a parcel whose interface token does not match this
            // descriptor, before any argument is read.
            data.enforceInterface( "com.solviren.kingmaster.service.notifyclean.INotifyCenterCallback" );
            CleanResult cleanresult;
            // The caller writes a non-zero int before a parcelled CleanResult, and 0 when it
            // passes null. The handler therefore receives null in the zero case.
            if ( data.readInt() != 0 )
            {
                cleanresult = CleanResult.CREATOR.createFromParcel( data );
            }
            else
            {
                cleanresult = null;
            }
            int k = notifyClean( cleanresult );
            // The no-exception marker has to be written before the result, because the proxy reads
            // the reply in that order.
            reply.writeNoException();
            reply.writeInt( k );
        }
            return true;

        // Reads its arguments exactly as case 1 does, but calls notifyCleanResult.
        case 2:
        {
            data.enforceInterface( "com.solviren.kingmaster.service.notifyclean.INotifyCenterCallback" );
            CleanResult cleanresult;
            if ( data.readInt() != 0 )
            {
                cleanresult = CleanResult.CREATOR.createFromParcel( data );
            }
            else
            {
                cleanresult = null;
            }
            int j = notifyCleanResult( cleanresult );
            reply.writeNoException();
            reply.writeInt( j );
        }
            return true;

        // The reply is the interface descriptor.
        case INTERFACE_TRANSACTION:
            reply.writeString( "com.solviren.kingmaster.service.notifyclean.INotifyCenterCallback" );
            return true;
        }
        return super.onTransact( code, data, reply, flags );
    }
}
