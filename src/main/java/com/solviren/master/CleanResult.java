/*
 * An empty Parcelable: writeToParcel writes nothing and the creator reads nothing back. Any parcel
 * round trip therefore yields a new instance with no state, and arrays come from newArray at the
 * asked size.
 */
package com.solviren.master;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a notification clean, as it crosses the binder; it carries no field.
 */
public final class CleanResult implements Parcelable
{
    public static final Parcelable.Creator<CleanResult> CREATOR = new Parcelable.Creator<CleanResult>()
    {
        @Override
        public CleanResult createFromParcel( Parcel in )
        {
            // Reads nothing, matching writeToParcel, so the parcel's position is left where it
            // was.
            return new CleanResult();
        }

        @Override
        public CleanResult[] newArray( int size )
        {
            return new CleanResult[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel out, int flags )
    {
    }
}
