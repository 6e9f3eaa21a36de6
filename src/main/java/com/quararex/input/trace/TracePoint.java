/*
 * Holds one trace coordinate pair as shorts so it can be passed through a Parcel.
 */
package com.quararex.input.trace;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable point of a trace. The parcel order is x, y.
 */
public class TracePoint implements Parcelable
{
    public static final Parcelable.Creator CREATOR = new TracePointCreator();
    public short x;
    public short y;
    
    public TracePoint(Parcel parcel)
    {
        super();
        // Each short was written as an int, so the cast only drops sign-extension bits; reads must
        // follow the write order.
        this.x = ((short)parcel.readInt());
        this.y = ((short)parcel.readInt());
    }
    
    public TracePoint(short x, short y)
    {
        super();
        this.x = x;
        this.y = y;
    }
    
    public int describeContents()
    {
        return 0;
    }
    
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(this.x);
        parcel.writeInt(this.y);
    }
}
