/*
 * Lets Parcel rebuild WifiProfile objects: createFromParcel delegates to the Parcel constructor,
 * and newArray allocates an empty array of the requested size.
 */
package com.almevel.common;

import android.os.Parcel;
import android.os.Parcelable;

final class WifiProfileCreator
  implements Parcelable.Creator<WifiProfile>
{
  public final WifiProfile createFromParcel(Parcel parcel)
  {
    return new WifiProfile(parcel);
  }
  
  public final WifiProfile[] newArray(int size)
  {
    return new WifiProfile[size];
  }
}
