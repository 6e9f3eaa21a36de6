/*
 * Carries one handwriting stroke point through a Parcel, widening each short coordinate to an int
 * on write and narrowing it back on read.
 */
package com.quararex.input.hwr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable point of a handwriting stroke. The parcel order is x, y.
 */
public class HwrPoint implements Parcelable
{
    public static final Parcelable.Creator CREATOR = new HwrPointCreator();
    public short x;
    public short y;
    
    public HwrPoint(Parcel parcel)
    {
        super();
        // The read order must match writeToParcel, x first; the cast gives back the exact short
        // because only short values were written.
        this.x = ((short)parcel.readInt());
        this.y = ((short)parcel.readInt());
    }
    
    public HwrPoint(short x, short y)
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
