/*
 * Parcelable creator that builds TracePoint objects by passing the Parcel to TracePoint's Parcel
 * constructor, and allocates TracePoint arrays of the requested size.
 */
package com.quararex.input.trace;

import android.os.Parcel;
import android.os.Parcelable;

final class TracePointCreator implements Parcelable.Creator
{
    TracePointCreator()
    {
        return;
    }
    
    public final Object createFromParcel(Parcel parcel)
    {
        return new TracePoint(parcel);
    }
    
    public final Object[] newArray(int size)
    {
        return new TracePoint[size];
    }
}
