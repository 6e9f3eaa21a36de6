/*
 * Rebuilds HwrPoint objects from a Parcel through HwrPoint's Parcel constructor, and allocates
 * HwrPoint arrays of the requested length.
 */
package com.quararex.input.hwr;

import android.os.Parcel;
import android.os.Parcelable;

final class HwrPointCreator implements Parcelable.Creator
{

    @Override
    public final Object[] newArray(int i)
    {
        return new HwrPoint[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new HwrPoint(parcel);
    }
}
