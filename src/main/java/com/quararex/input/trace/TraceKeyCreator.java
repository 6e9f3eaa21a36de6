/*
 * Rebuilds TraceKey objects from a Parcel through TraceKey's Parcel constructor, and allocates
 * TraceKey arrays of the requested size.
 */
package com.quararex.input.trace;

import android.os.Parcel;
import android.os.Parcelable;

final class TraceKeyCreator implements Parcelable.Creator
{
    TraceKeyCreator()
    {
        return;
    }
    
    public final Object createFromParcel(Parcel parcel)
    {
        return new TraceKey(parcel);
    }
    
    public final Object[] newArray(int size)
    {
        return new TraceKey[size];
    }
}
