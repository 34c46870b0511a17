package com.almevel.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that Parcelable requires to rebuild WifiProfile objects and arrays.
 */
final class WifiProfileCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel parcel)
  {
    return new WifiProfile(parcel);
  }
  
  public final Object[] newArray(int size)
  {
    return new WifiProfile[size];
  }
}
