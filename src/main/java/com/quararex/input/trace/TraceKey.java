/*
 * Holds a labelled key rectangle (left, top, width, height as shorts) that can travel through an
 * Android Parcel. writeToParcel writes the label and then the four coordinates as ints. The Parcel
 * constructor reads them back in that same order and narrows each int to a short.
 */
package com.quararex.input.trace;

import android.os.Parcel;
import android.os.Parcelable;

public class TraceKey implements Parcelable
{
    /**
     * Android finds this static CREATOR field by name when it rebuilds instances from a Parcel; it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new TraceKeyCreator();
    public static final int MAX_KEY_LABEL_NUM = 10;
    public short height;
    public String label;
    public short left;
    public short top;
    public short width;
    
    public TraceKey()
    {
        this(null, (short)0, (short)0, (short)0, (short)0);
    }
    
    /**
     * The read order must match writeToParcel exactly; changing one side without the other
     * misreads every field that follows.
     */
    public TraceKey(Parcel parcel)
    {
        super();
        this.label = parcel.readString();
        this.left = ((short)parcel.readInt());
        this.top = ((short)parcel.readInt());
        this.width = ((short)parcel.readInt());
        this.height = ((short)parcel.readInt());
    }
    
    public TraceKey(String label, short left, short top, short width, short height)
    {
        super();
        this.label = label;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
    
    public int describeContents()
    {
        return 0;
    }
    
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(this.label);
        parcel.writeInt(this.left);
        parcel.writeInt(this.top);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
    }
}
